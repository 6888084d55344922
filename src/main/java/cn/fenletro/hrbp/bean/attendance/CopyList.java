/*
 * Turns the data array of a response into Copy entries and fills each entry's display fields from
 * its raw ones. getList returns an empty list until setDataFromJson replaces it with the parsed
 * list.
 */
package cn.fenletro.hrbp.bean.attendance;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CopyList extends ListEntityImpl<CopyList.Copy> {
    List<Copy> mCopyList = new ArrayList<>();

    @Override
    public List<Copy> getList() {
        return mCopyList;
    }

    @Override
    public void setDataFromJson(JSONObject paramJSONObject) throws JSONException {
        super.setDataFromJson(paramJSONObject);
        mCopyList = GsonUtils.parseJsonArray(paramJSONObject.getString("data"), Copy.class);
        // Derived per item: created_at_unix comes from date_check using the given pattern and
        // title from vacate_type. status_name and vacate_result_name both come from the same
        // status value through different UserManager lookups.
        for (int i = 0; i < mCopyList.size(); i++) {
            Copy item = mCopyList.get(i);
            item.created_at_unix = DateUtils.parseToMillis(item.date_check, "yyyy-MM-dd HH:mm:ss");
            item.title = UserManager.getVacateTypeName(item.vacate_type);
            item.status_name = UserManager.getStatusName(item.status);
            item.vacate_result_name = UserManager.getResultName(item.status);
        }
    }

    /**
     * The fields are private, but the enclosing CopyList writes the derived ones directly, which
     * Java allows for nested classes. Other code reads them only through the getters.
     */
    public static class Copy extends Entity {
        private String name;// 申请人姓名
        private String avatar;// 申请人图像地址
        public int vacate_id;// 请假记录id
        private int vacate_type;// 请假种类标识 -1考勤打卡 -2加班 -3出差
        private String title;// 假别类型
        public String date_check;// 传阅时间
        private int status;// 状态
        private String status_name;// 状态显示
        private String vacate_result_name;// 状态简略显示
        private long created_at_unix;// 申请时间

        public int getVacate_id() {
            return vacate_id;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Returns the avatar field under the name avatar_img.
         */
        public String getAvatar_img() {
            return avatar;
        }

        public String getStatus_name() {
            return status_name;
        }

        public String getVacate_result_name() {
            return vacate_result_name;
        }

        public long getCreated_at_unix() {
            return created_at_unix;
        }
    }
}
