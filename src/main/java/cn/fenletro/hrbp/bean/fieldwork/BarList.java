/*
 * Turns a JSON array of bar entries into the list behind a field-work statistics bar chart.
 * setDataFromJson parses the entries and stores the first entry's start date in milliseconds. It
 * scales every bar against the largest value and marks the last real bar selected. It then pads
 * the list with two blank placeholder items at each end. setRange must be called before
 * setDataFromJson, because the range picks the date pattern used for that start.
 */
package cn.fenletro.hrbp.bean.fieldwork;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 外勤 统计 柱状图 列表
 *
 */
public class BarList extends Entity{

  public static final int TYPE_ITEM_DATA = 0;
  public static final int TYPE_ITEM_OTHER = 1;
  /**
   * Start of the first real bar in milliseconds; it is left unchanged when the array is empty.
   */
  private long mBarStart;
  private int mRange;

  public void setRange(int range) {
    this.mRange = range;
  }

  public static class BarItem extends Entity{

    private double radio;
    private String num;
    private String date_start;
    private String date_end;
    private int type;
    private boolean selected;

    public BarItem(int type, String num, String date_start, String date_end) {
      this.type = type;
      this.num = num;
      this.date_start = date_start;
      this.date_end = date_end;
    }

    public int getType(){
      return type;
    }

    public boolean isSelected() {
      return selected;
    }

    public void setSelected(boolean selected) {
      this.selected = selected;
    }

    public double getRadio() {
      return radio;
    }

    public void setRadio(double radio) {
      this.radio = radio;
    }

    public String getNum() {
      return num;
    }

    public String getDateStart() {
      return date_start;
    }

    public String getDateEnd() {
      return date_end;
    }
  }
  private List<BarItem> mItemList;

  public long getBarStart() {
    return mBarStart;
  }

  public List<BarItem> getItemList() {
    return mItemList;
  }

  @Override
  public void setDataFromJson(JSONArray response) throws JSONException {
    super.setDataFromJson(response);
    mItemList = GsonUtils.parseJsonArray(response.toString(), BarItem.class);
    final int count = mItemList.size();
    // 设置 日期时间
    double maxRadio = 0;
    for (int i = 0; i < count; i ++) {
      BarItem item = mItemList.get(i);
      if (i == 0) {
        // Range 2 means the start dates are month strings (yyyy-MM); any other range expects full
        // days (yyyy-MM-dd).
        mBarStart = mRange != 2
                ? DateUtils.parseToMillis(item.getDateStart(), "yyyy-MM-dd")
                : DateUtils.parseToMillis(item.getDateStart(), "yyyy-MM");
      }
      double radio = StringUtils.d(item.getNum());
      if (radio > maxRadio) {
        maxRadio = radio;
      }
    }

    // 设置 柱状图 高度比例
    for (int i = 0; i < count; i ++) {
      BarItem item = mItemList.get(i);
      // Heights are relative to the largest value: nums 2, 5 and 10 give 0.2, 0.5 and 1.0. When no
      // value is above zero, every height is 0, which avoids a division by zero.
      item.setRadio(maxRadio > 0 ? StringUtils.d(item.getNum()) / maxRadio : 0);
      if (i == count - 1) {
        item.setSelected(true);
      }
    }

    // 在柱状图 数据中 在 前后 加入一些空数据
    mItemList.add(new BarItem(TYPE_ITEM_OTHER, "", "", ""));
    // With count real bars, the list ends with count + 4 items, and the real data sits at indices
    // 2 to count + 1; the placeholders carry TYPE_ITEM_OTHER.
    mItemList.add(new BarItem(TYPE_ITEM_OTHER, "", "", ""));
    mItemList.add(0, new BarItem(TYPE_ITEM_OTHER, "", "", ""));
    mItemList.add(0, new BarItem(TYPE_ITEM_OTHER, "", "", ""));
  }
}
