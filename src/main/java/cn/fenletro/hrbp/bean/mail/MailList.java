/*
 * Parses a mail list together with its summary counters. setDataFromJson reads the receive total,
 * unread and pending counts from top-level keys and hands the "data" value to GsonUtils to build
 * MailItem objects, which getList then returns. MailItem carries the per-row subset of a mail,
 * with statuses stored as "1" strings and flags stored as 1-valued ints.
 */
package cn.fenletro.hrbp.bean.mail;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MailList extends ListEntityImpl<MailList.MailItem> {

    /**
     * Null until setDataFromJson runs, and replaced wholesale by each parse rather than appended
     * to.
     */
    private List<MailItem> mItemList;
    private int mReceiveTotals;
    private int un_read;
    private int pending_count;

    public int getUn_read() {
        return un_read;
    }

    public int getPending_count() {
        return pending_count;
    }

    public int getReceiveTotals() {
        return mReceiveTotals;
    }

    @Override
    public List<MailItem> getList() {
        return mItemList;
    }

    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        super.setDataFromJson(json);
        mReceiveTotals = json.optInt("receive_totals");
        un_read = json.optInt("un_read");
        pending_count = json.optInt("pending_count");
        // optString returns the "data" array as its JSON text, which is the form parseJsonArray
        // takes; a missing key passes an empty string.
        mItemList = GsonUtils.parseJsonArray(json.optString("data"), MailItem.class);
    }


    /**
     * Filled by GsonUtils from each element of "data", so field names are the only link to the
     * keys. Here created_at is a long, while MailDetail.DetailData holds it as a String.
     */
    public static class MailItem extends Entity {
        private String mark;
        private String is_complete;
        private String is_delete;
        private int common_id;
        private int creator_id;
        private int has_slave;
        private long created_at;
        private String creator_avatar;
        private String creator_name;
        private String title;
        private String content;
        private int is_read;
        private int vote;

        private String is_pending;
        private int receive_id;
        private String receive_avatar;
        private String receive_name;
        private String deal_date;

        private String source;

        public int getReceive_id() {
            return receive_id;
        }

        /**
         * The receive, source, mark and deal_date getters turn null into "", so they never return
         * null; the creator, title and content getters return whatever was stored, null included.
         */
        public String getReceive_avatar() {
            return receive_avatar == null ? "" : receive_avatar;
        }

        public String getReceive_name() {
            return receive_name == null ? "" : receive_name;
        }

        public void setReceive_name(String receive_name) {
            this.receive_name = receive_name;
        }

        public void setIs_complete(String is_complete) {
            this.is_complete = is_complete;
        }

        public void setMark(String mark) {
            this.mark = mark;
        }

        /**
         * As in DetailData, the status setters change local state only; isPending and the other
         * status checks read true only for the exact string "1", so setIs_pending("0") or null
         * both make isPending() false.
         */
        public void setIs_pending(String is_pending) {
            this.is_pending = is_pending;
        }

        public void setIs_delete(String is_delete) {
            this.is_delete = is_delete;
        }

        public boolean isPending() {
            return "1".equals(is_pending);
        }

        public String getDeal_date() {
            return deal_date == null ? "" : deal_date;
        }

        public String getMark() {
            return mark == null ? "" : mark;
        }

        public boolean isComplete() {
            return "1".equals(is_complete);
        }

        public boolean isDelete() {
            return "1".equals(is_delete);
        }

        public String getSource() {
            return source == null ? "" : source;
        }

        public long getCreated_at() {
            return created_at;
        }

        public int getCreator_id() {
            return creator_id;
        }

        public int getCommon_id() {
            return common_id;
        }

        public String getCreator_avatar() {
            return creator_avatar;
        }

        public String getCreator_name() {
            return creator_name;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public boolean isRead() {
            return is_read == 1;
        }

        public boolean isVote() {
            return vote == 1;
        }

        public boolean hasSlave() {
            return has_slave == 1;
        }
    }
}
