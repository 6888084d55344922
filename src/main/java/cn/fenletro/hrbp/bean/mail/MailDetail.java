/*
 * Models one mail's detail view plus its attachments. setDataFromJson maps the whole response
 * object into a nested DetailData through GsonUtils, then walks the "slave_data" array by hand to
 * build SlaveData entries with prefixed URLs, a photo flag and a formatted size. The outer class
 * mostly forwards each getter to DetailData, substituting 0, "", false or null when no detail was
 * parsed. The nested MailRead and MailVote types group employees by read state and vote choice.
 * Getters return only those defaults until setDataFromJson has run.
 */
package cn.fenletro.hrbp.bean.mail;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.common.URLs;
import cn.fenletro.hrbp.utils.GsonUtils;

import cwj.androidfilemanage.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailDetail extends Entity {

    /**
     * File names matching any of these extensions are flagged as photos in setDataFromJson; each
     * extension appears in both lower and upper case. The array is public, static and not final,
     * so a change made anywhere affects every later parse.
     */
    public static String[] mPicSuffix = new String[]{"png", "PNG", "jpg", "JPG", "jpeg", "JPEG", "gif", "GIF", "bmp", "BMP"};
    /**
     * Null until setDataFromJson runs; the forwarding getters below check it so they can be called
     * before parsing.
     */
    private DetailData mData;
    /**
     * Rebuilt as a new list on each parse, so it is empty rather than null after any parse and
     * null before one.
     */
    private List<SlaveData> mSlaveData;

    public DetailData getData() {
        return mData;
    }

    @Override
    public int getId() {
        // Overrides the Entity id with the id of the parsed DetailData, since the mail's fields
        // live in the nested object; 0 before parsing.
        return mData == null ? 0 : mData.getId();
    }

    public boolean isPending() {
        return mData != null && mData.isPending();
    }

    public boolean isComplete() {
        return mData != null && mData.isComplete();
    }

    public boolean isDelete() {
        return mData != null && mData.isDelete();
    }

    public String getMark() {
        return mData == null ? "" : mData.getMark();
    }

    public String getCreated_at() {
        return mData == null ? "" : mData.getCreated_at();
    }

    public int getCreator_id() {
        return mData == null ? 0 : mData.getCreator_id();
    }

    public String getCreator_avatar() {
        return mData == null ? "" : mData.getCreator_avatar();
    }

    public String getCreator_name() {
        return mData == null ? "" : mData.getCreator_name();
    }

    public String getTitle() {
        return mData == null ? "" : mData.getTitle();
    }

    public String getContent() {
        return mData == null ? "" : mData.getContent();
    }

    public String getContent_html() {
        return mData == null ? "" : mData.getContent_html();
    }

    public int getCommonId() {
        return mData == null ? 0 : mData.getCommonId();
    }

    public int getPreCommonId() {
        return mData == null ? 0 : mData.getPreCommonId();
    }

    public int getNextCommonId() {
        return mData == null ? 0 : mData.getNextCommonId();
    }

    public int getMailType() {
        return mData == null ? 0 : mData.getMailType();
    }

    /**
     * Unlike the other flags, this one defaults to true when no detail is parsed, so an unparsed
     * mail counts as read rather than unread.
     */
    public boolean isRead() {
        return mData == null || mData.isRead();
    }

    public boolean isVote() {
        return mData != null && mData.isVote();
    }

    public boolean isVoteFinish() {
        return mData != null && mData.isVoteFinish();
    }

    public boolean hasSlave() {
        return mData != null && mData.hasSlave();
    }

    public int ifAllSee() {
        return mData == null ? 0 : mData.ifAllSee();
    }

    public int getVoteResult() {
        return mData == null ? 0 : mData.getVoteResult();
    }

    public long getVoteEndAt() {
        return mData == null ? 0 : mData.getVoteEndAt();
    }

    public String getVoteEndAtTime() {
        return mData == null ? "" : mData.getVoteEndAtTime();
    }

    /**
     * The list getters return null, not an empty list, when there is no detail, and the read and
     * vote getters also return null when their sub-object is missing, so callers need a null
     * check.
     */
    public List<MailEmployee> getReceive_emps() {
        return mData == null ? null : mData.getReceive_emps();
    }

    public List<MailEmployee> getCopy_emps() {
        return mData == null ? null : mData.getCopy_emps();
    }

    public List<MailEmployee> getRead_emps() {
        return (mData == null || mData.getRead_detail() == null) ? null : mData.getRead_detail().getRead();
    }

    public List<MailEmployee> getUnRead_emps() {
        return (mData == null || mData.getRead_detail() == null) ? null : mData.getRead_detail().getUn_read();
    }

    public List<MailEmployee> getVote_Agree() {
        return (mData == null || mData.getVote_detail() == null) ? null : mData.getVote_detail().getAgree();
    }

    public List<MailEmployee> getVote_Reject() {
        return (mData == null || mData.getVote_detail() == null) ? null : mData.getVote_detail().getReject();
    }

    public List<MailEmployee> getVote_UnVote() {
        return (mData == null || mData.getVote_detail() == null) ? null : mData.getVote_detail().getUn_vote();
    }

    public List<SlaveData> getSlaveData() {
        return mSlaveData;
    }


    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        super.setDataFromJson(json);

        // The whole response object, not a sub-object, is handed to GsonUtils, so DetailData is
        // filled from the same top-level keys that also carry "slave_data".
        mData = GsonUtils.fromJson2(json.toString(), DetailData.class);
        mSlaveData = new ArrayList<>();
        JSONArray tempJsonArray = json.optJSONArray("slave_data");
        if (tempJsonArray != null) {
            for (int i = 0; i < tempJsonArray.length(); i++) {
                // getJSONObject throws JSONException if an element is not an object, which ends
                // the parse and leaves mSlaveData holding only the items added before it.
                JSONObject item = tempJsonArray.getJSONObject(i);
                SlaveData itemData = new SlaveData();
                itemData.setSlaveId(item.optString("id"));
                // Source and thumb arrive as relative paths and are joined onto the API base. A
                // missing path gives just the base, since optString returns an empty string.
                itemData.setSource(URLs.getApiBase() + item.optString("source"));
                itemData.setThumb(URLs.getApiBase() + item.optString("thumb"));
                String tempStr = item.optString("name");
                itemData.setName(tempStr);
                // The photo flag comes from FileUtil.hasSuffix over the name and mPicSuffix, while
                // the raw name is stored separately for display.
                itemData.setPhoto(FileUtil.hasSuffix(tempStr, mPicSuffix));
                // The raw size is kept alongside its formatted text so callers can use either; a
                // missing size gives 0.
                long tempSize = item.optLong("size");
                itemData.setSize(tempSize);
                itemData.setSizeStr(FileUtil.formatFileSize(tempSize));
                mSlaveData.add(itemData);
            }
        }
    }

    /**
     * Filled only through GsonUtils.fromJson2 in MailDetail.setDataFromJson, with no hand-written
     * parsing, so its field names are the only link to the response keys.
     */
    public static class DetailData extends Entity {

        private String mark;
        /**
         * The status fields are strings that count as set only when equal to "1"; null, "0" or any
         * other text reads as false. The setters let callers change status locally, e.g.
         * setIs_complete("1") makes isComplete() return true without a new parse.
         */
        private String is_pending;
        private String is_complete;
        private String is_delete;

        private int common_id;
        private int creator_id;
        private int mail_type;
        private String created_at;
        private String creator_avatar;
        private String creator_name;
        private String title;
        private String content;
        private int pre_mail_id;
        private int next_mail_id;
        /**
         * Numeric flags here are true only at exactly 1; 0, 2 or an unset field, which stays 0,
         * all read as false.
         */
        private int is_read;
        private int vote;
        private int if_allsee;
        private int vote_result;
        private long vote_end_at;
        private String vote_end_at_time;
        private int vote_status;
        private int has_slave;

        public void setMark(String mark) {
            this.mark = mark;
        }

        public void setIs_complete(String is_complete) {
            this.is_complete = is_complete;
        }

        public void setIs_pending(String is_pending) {
            this.is_pending = is_pending;
        }

        public void setIs_delete(String is_delete) {
            this.is_delete = is_delete;
        }

        private String content_html;

        private List<MailEmployee> receive_emps;
        private List<MailEmployee> copy_emps;
        private String deal_date;
        private MailRead read_detail;
        private MailVote vote_detail;

        /**
         * Returns "" for a null date, like getMark; most other string getters here pass null
         * through unchanged.
         */
        public String getDeal_date() {
            return deal_date == null ? "" : deal_date;
        }

        public String getMark() {
            return mark == null ? "" : mark;
        }

        public boolean isPending() {
            return "1".equals(is_pending);
        }

        public boolean isComplete() {
            return "1".equals(is_complete);
        }

        public boolean isDelete() {
            return "1".equals(is_delete);
        }

        public String getCreated_at() {
            return created_at;
        }

        public int getCreator_id() {
            return creator_id;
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

        public int getCommonId() {
            return common_id;
        }

        public int getPreCommonId() {
            return pre_mail_id;
        }

        public int getNextCommonId() {
            return next_mail_id;
        }

        public int getMailType() {
            return mail_type;
        }

        public boolean isRead() {
            return is_read == 1;
        }

        public boolean isVote() {
            return vote == 1;
        }

        public boolean isVoteFinish() {
            return vote_status == 1;
        }

        public boolean hasSlave() {
            return has_slave == 1;
        }

        public int ifAllSee() {
            return if_allsee;
        }

        public int getVoteResult() {
            return vote_result;
        }

        public long getVoteEndAt() {
            return vote_end_at;
        }

        public String getVoteEndAtTime() {
            return vote_end_at_time;
        }

        public String getContent_html() {
            return content_html;
        }

        public List<MailEmployee> getReceive_emps() {
            return receive_emps;
        }

        public List<MailEmployee> getCopy_emps() {
            return copy_emps;
        }

        public MailRead getRead_detail() {
            return read_detail;
        }

        public MailVote getVote_detail() {
            return vote_detail;
        }
    }

    /**
     * One employee entry shared by the recipient, copy, read and vote lists.
     */
    public static class MailEmployee extends Entity {
        private int eid;
        private String name;
        private String avatar;

        public int getEid() {
            return eid;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }
    }


    /**
     * Splits employees into those who have read the mail and those who have not; reached through
     * getRead_emps and getUnRead_emps on MailDetail.
     */
    public static class MailRead extends Entity {
        private List<MailEmployee> read;
        private List<MailEmployee> un_read;

        public List<MailEmployee> getRead() {
            return read;
        }

        public List<MailEmployee> getUn_read() {
            return un_read;
        }
    }

    /**
     * Splits employees into agree, reject and not-yet-voted groups, reached through the three
     * getVote_ getters on MailDetail.
     */
    public static class MailVote extends Entity {
        private List<MailEmployee> agree;
        private List<MailEmployee> un_vote;
        private List<MailEmployee> reject;

        public List<MailEmployee> getAgree() {
            return agree;
        }

        public List<MailEmployee> getReject() {
            return reject;
        }

        public List<MailEmployee> getUn_vote() {
            return un_vote;
        }
    }


}
