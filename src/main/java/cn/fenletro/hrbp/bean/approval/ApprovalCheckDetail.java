/*
 * Describes one auditor's step in an approval's history: the auditor's id, name and avatar, the
 * comment, the audit time, the operation and whether it was a rejection. The class has getters
 * only, and it fills its fields from a Parcel so it can pass between Android components.
 */
package cn.fenletro.hrbp.bean.approval;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fenletro.hrbp.bean.Entity;

/**
 * 审批查看详情
 */
public class ApprovalCheckDetail extends Entity implements Parcelable{

    private int auditorId;
    private String name;
    private String avatar;
    private String comment;
    private String audited_at;
    private String operation;
    /**
     * Sent through the Parcel as an int, because Parcel is written here with writeInt.
     */
    private boolean is_reject;

    public int getAuditorId() {
        return auditorId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getComment() {
        return comment;
    }

    public String getAuditedAt() {
        return audited_at;
    }

    public String getOperation() {
        return operation;
    }

    public boolean isRreject() {
        return is_reject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The inherited id is not written. These seven writes must stay in the same order as the
        // reads in the Parcel constructor.
        out.writeInt(auditorId);
        out.writeString(name);
        out.writeString(avatar);
        out.writeString(comment);
        out.writeString(audited_at);
        out.writeString(operation);
        // true is written as 1 and false as 0; the reader maps only 1 back to true, so any other
        // int reads as false.
        out.writeInt(is_reject ? 1 : 0);
    }

    public ApprovalCheckDetail(Parcel in) {
        auditorId = in.readInt();
        name = in.readString();
        avatar = in.readString();
        comment = in.readString();
        audited_at = in.readString();
        operation = in.readString();
        is_reject = in.readInt() == 1;
    }

    public static final Creator<ApprovalCheckDetail> CREATOR = new Creator<ApprovalCheckDetail>() {
        @Override
        public ApprovalCheckDetail createFromParcel(Parcel in) {
            return new ApprovalCheckDetail(in);
        }

        @Override
        public ApprovalCheckDetail[] newArray(int size) {
            return new ApprovalCheckDetail[size];
        }
    };
}
