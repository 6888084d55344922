/*
 * Parses a page of notices from the "data" string of a JSON object, then cuts each notice's
 * created_at down from minute precision to the date alone.
 */
package cn.fenletro.hrbp.bean.notice;

import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeList extends ListEntityImpl<NoticeItem> {

    private List<NoticeItem> mNoticeItems = new ArrayList<NoticeItem>();

    @Override
    public List<NoticeItem> getList() {
        return mNoticeItems;
    }

    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        super.setDataFromJson(json);

        mNoticeItems = GsonUtils.parseJsonArray(json.optString("data"), NoticeItem.class);
        for (int i = 0; i < mNoticeItems.size(); i++) {
            NoticeItem item = mNoticeItems.get(i);
            // A value in yyyy-MM-dd HH:mm form is parsed to milliseconds and formatted again as
            // yyyy-MM-dd, which drops the hour and minute.
            item.setCreatedAt(DateUtils.formatTime(DateUtils.parseToMillis(item.getCreatedAt(), "yyyy-MM-dd HH:mm"), "yyyy-MM-dd"));
        }
    }

}
