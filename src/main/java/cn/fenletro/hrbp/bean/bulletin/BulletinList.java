/*
 * Parses the data array of a response into Bulletin records with no further processing. getList
 * returns an empty list until setDataFromJson replaces it with the parsed list.
 */
package cn.fenletro.hrbp.bean.bulletin;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.EntityDescribe;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BulletinList extends ListEntityImpl<BulletinList.Bulletin> {
    List<Bulletin> mBulletinList = new ArrayList<>();

    @Override
    public List<Bulletin> getList() {
        return mBulletinList;
    }

    @Override
    public void setDataFromJson(JSONObject paramJSONObject) throws JSONException {
        super.setDataFromJson(paramJSONObject);
        // getString throws JSONException when data is absent, so even an empty response must still
        // carry the key.
        mBulletinList = GsonUtils.parseJsonArray(paramJSONObject.getString("data"), Bulletin.class);
    }

    /**
     * Read-only holder for one notice. The annotations name each field's JSON key, and nothing in
     * the class assigns the fields, so an instance carries whatever the JSON parse fills in.
     */
    public static class Bulletin extends Entity {
        @EntityDescribe(name = "sender", needOpt = true)
        private String sender;// 发布者
        @EntityDescribe(name = "title", needOpt = true)
        private String title;// 公告主题
        @EntityDescribe(name = "content", needOpt = true)
        private String content;// 公告内容
        @EntityDescribe(name = "created_at", needOpt = true)
        private String created_at;// 公告日期
        @EntityDescribe(name = "signature", needOpt = true)
        private String signature;// 署名

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getSignature() {
            return signature;
        }

        public String getSender() {
            return sender;
        }
    }
}
