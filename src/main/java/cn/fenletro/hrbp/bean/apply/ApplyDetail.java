/*
 * Holds the fields of one application, copied from the "applyer" object of a JSON response and
 * passed between components as a Parcelable. setDataFromJson lets the parent parse first, then
 * decodes "applyer" through GsonUtils into the nested Detail class and copies its fields across
 * with the setters. The isEdit flag is never read from JSON; callers set it, and it travels
 * through the parcel along with the other fields.
 */
package cn.fenletro.hrbp.bean.apply;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyDetail extends Entity implements Parcelable {

    /**
     * Local flag only: setDataFromJson never touches it, but writeToParcel and the Parcel
     * constructor carry it.
     */
    private boolean isEdit;
    private int vacate_type;
    private int type;
    private String length;
    private String date_start;
    private String start_flag;
    private String date_end;
    private String end_flag;
    private String reason;
    private String place;
    private String card_date;

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public int getVacate_type() {
        return vacate_type;
    }

    public int getType() {
        return type;
    }

    public String getLength() {
        return length;
    }

    public String getDate_start() {
        return date_start;
    }

    public String getStart_flag() {
        return start_flag;
    }

    public String getDate_end() {
        return date_end;
    }

    public String getEnd_flag() {
        return end_flag;
    }

    public String getReason() {
        return reason;
    }

    public String getPlace() {
        return place;
    }

    public String getCard_date() {
        return card_date;
    }

    public void setVacate_type(int vacate_type) {
        this.vacate_type = vacate_type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public void setDate_start(String date_start) {
        this.date_start = date_start;
    }

    public void setStart_flag(String start_flag) {
        this.start_flag = start_flag;
    }

    public void setDate_end(String date_end) {
        this.date_end = date_end;
    }

    public void setEnd_flag(String end_flag) {
        this.end_flag = end_flag;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setCard_date(String card_date) {
        this.card_date = card_date;
    }

    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        super.setDataFromJson(json);

        // optJSONObject gives null when "applyer" is missing or is not an object, and then every
        // field keeps the value it already had.
        JSONObject data = json.optJSONObject("applyer");
        if (data != null) {
            Detail detail = GsonUtils.fromJson2(
                    data.toString(),
                    Detail.class
            );
            // The id comes from inside "applyer" and replaces any id this object already held.
            setId(detail.getId());
            setVacate_type(detail.vacate_type);
            setType(detail.type);
            // The JSON key cost_days is stored as length, so getLength returns the cost_days
            // value.
            setLength(detail.cost_days);
            setDate_start(detail.date_start);
            setStart_flag(detail.start_flag);
            setDate_end(detail.date_end);
            setEnd_flag(detail.end_flag);
            setReason(detail.reason);
            setPlace(detail.place);
            setCard_date(detail.card_date);
        }
    }

    /**
     * Intermediate parsing target for the "applyer" object, used only inside setDataFromJson.
     */
    public static class Detail extends Entity {
        public int vacate_type;
        public int type;
        public String cost_days;
        public String date_start;
        public String start_flag;
        public String date_end;
        public String end_flag;
        public String reason;
        public String place;
        public String card_date;
    }

    /**
     * Builds an empty detail that setDataFromJson or the setters fill in later.
     */
    public ApplyDetail() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes out as the int 1 or 0. This order, isEdit first and card_date last, is
        // the one the Parcel constructor reads back.
        dest.writeInt(this.isEdit ? 1 : 0);
        dest.writeInt(this.id);
        dest.writeInt(this.vacate_type);
        dest.writeInt(this.type);
        dest.writeString(this.length);
        dest.writeString(this.date_start);
        dest.writeString(this.start_flag);
        dest.writeString(this.date_end);
        dest.writeString(this.end_flag);
        dest.writeString(this.reason);
        dest.writeString(this.place);
        dest.writeString(this.card_date);
    }

    public ApplyDetail(Parcel in) {
        // Any positive int counts as true, which matches the 1 written for true.
        this.isEdit = in.readInt() > 0;
        this.id = in.readInt();
        this.vacate_type = in.readInt();
        this.type = in.readInt();
        this.length = in.readString();
        this.date_start = in.readString();
        this.start_flag = in.readString();
        this.date_end = in.readString();
        this.end_flag = in.readString();
        this.reason = in.readString();
        this.place = in.readString();
        this.card_date = in.readString();
    }

    public static final Creator<ApplyDetail> CREATOR = new Creator<ApplyDetail>() {
        @Override
        public ApplyDetail createFromParcel(Parcel source) {
            return new ApplyDetail(source);
        }

        @Override
        public ApplyDetail[] newArray(int size) {
            return new ApplyDetail[size];
        }
    };
}
