/*
 * Parses field-work attendance records from the data array of a JSON object and prepares each one
 * for display. After parsing, each record's sign_time string is split in two. Its first ten
 * characters become a day in milliseconds, used as the record's group key. Characters 11 to 15
 * become the time that is shown. getList returns the processed records.
 */
package cn.fenletro.hrbp.bean.fieldwork;

import android.text.TextUtils;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外勤 考勤记录 列表
 *
 */
public class RecordList extends ListEntityImpl<RecordList.RecordItem>{

  public static class RecordItem extends Entity{

    private String name;
    private int type;
    private String type_name;
    private String place;
    private double latitude;
    private double longitude;
    private String remarks;
    private String photos;
    private String sign_time;
    private String time;
    /**
     * The day of sign_time in milliseconds, so records from the same day share this value. It
     * stays 0 when sign_time is empty or shorter than ten characters.
     */
    private long mGroupIndex; // 所属分组

    public String getTime() {
      return time;
    }

    public void setTime(String time) {
      this.time = time;
    }

    public long getGroupIndex() {
      return mGroupIndex;
    }

    public void setGroupIndex(long groupIndex) {
      this.mGroupIndex = groupIndex;
    }

    public int getType() {
      return type;
    }

    public String getSignTime() {
      return sign_time;
    }

    public String getName() {
      return name;
    }

    public String getTypeName() {
      return type_name;
    }

    public String getPlace() {
      return place;
    }

    public String getRemarks() {
      return remarks;
    }

    public String getPhotos() {
      return photos;
    }

    public double getLatitude() {
      return latitude;
    }

    public double getLongitude() {
      return longitude;
    }
  }

  private List<RecordItem> mItemList;

  @Override
  public List<RecordItem> getList() {
    return mItemList;
  }

  @Override
  public void setDataFromJson(JSONObject response) throws JSONException {
    super.setDataFromJson(response);
    mItemList = GsonUtils.parseJsonArray(response.optString("data"), RecordItem.class);

    // 设置 record item

    for (int index = 0; index < mItemList.size(); index ++) {
      final RecordItem item = mItemList.get(index);

      final String signTime = item.getSignTime();
      if (!TextUtils.isEmpty(signTime)) {

        // 设置item 所属分组 (按日期)
        if (signTime.length() > 9) {
          // For a sign_time shaped yyyy-MM-dd HH:mm:ss, characters 0 to 9 hold the date and 11 to
          // 15 hold HH:mm. The length checks skip either step for shorter strings, and then time
          // keeps its parsed value.
          long groupIndex = DateUtils.parseToMillis(signTime.substring(0, 10), "yyyy-MM-dd");
          item.setGroupIndex(groupIndex);
        }

        // 设置item 的时间
        if (signTime.length() > 15) item.setTime(signTime.substring(11, 16));
      }
    }
  }
}
