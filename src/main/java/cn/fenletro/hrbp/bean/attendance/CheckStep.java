/*
 * Holds one approval rule: a numeric range taken from between_and and stored in min and max, plus
 * the ordered approvers in check_step. setDataFromJson first lets the superclass load the object,
 * then derives the range and parses check_step, so min, max and check_step hold values only after
 * that call. Step is Parcelable, so a single approver can be passed between Android components.
 */
package cn.fenletro.hrbp.bean.attendance;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.EntityDescribe;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.StringUtils;

public class CheckStep extends Entity {
    @EntityDescribe(name = "conditon_id", needOpt = true)
    public String conditon_id;// 审核等级
    @EntityDescribe(name = "oaflow_id", needOpt = true)
    public String oaflow_id;// OA内部审批流程id
    @EntityDescribe(name = "between_and", needOpt = true)
    public String between_and;// 区间 1-5

    public int min;
    public int max;
    public List<Step> check_step;

    @Override
    public void setDataFromJson(JSONObject paramJSONObject) throws JSONException {
        super.setDataFromJson(paramJSONObject);
        // between_and is read only after the superclass call. "1-5" gives min from "1" and max
        // from "5". "3" or "3-" splits into one part, so max is Integer.MAX_VALUE, which leaves no
        // upper limit. "-" gives zero parts and "1-5-9" gives three, so neither case matches and
        // min and max keep their earlier values.
        if (!TextUtils.isEmpty(between_and)) {
            String[] arr = between_and.split("-");
            switch (arr.length) {
                case 1:
                    min = StringUtils.a((Object) arr[0]);
                    max = Integer.MAX_VALUE;
                    break;
                case 2:
                    min = StringUtils.a((Object) arr[0]);
                    max = StringUtils.a((Object) arr[1]);
                    break;
            }
        }
        // getString throws JSONException when check_step is absent, so that key is required even
        // though between_and is optional.
        check_step = GsonUtils.parseJsonArray(paramJSONObject.getString("check_step"), Step.class);
    }

    public static class Step extends Entity implements Parcelable {
        public String avatar;// 头像
        public String type;// 审核等级标识标题
        public int empid;// 审核人ID
        public int jobid;// 审核人岗位ID
        public int org;// 审核人所在集团ID
        public String name;// 审核人姓名
        public String uname;// 员工英文名

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.avatar);
            dest.writeString(this.type);
            dest.writeInt(this.empid);
            dest.writeInt(this.jobid);
            dest.writeInt(this.org);
            dest.writeString(this.name);
            dest.writeString(this.uname);
        }

        public Step(Parcel in) {
            this.avatar = in.readString();
            this.type = in.readString();
            this.empid = in.readInt();
            this.jobid = in.readInt();
            this.org = in.readInt();
            this.name = in.readString();
            this.uname = in.readString();
        }

        public static final Parcelable.Creator<Step> CREATOR = new Parcelable.Creator<Step>() {
            @Override
            public Step createFromParcel(Parcel source) {
                return new Step(source);
            }

            @Override
            public Step[] newArray(int size) {
                return new Step[size];
            }
        };
    }
}
