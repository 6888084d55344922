/*
 * Holds the field-work statistics panel entries, parsed as PanelItem objects from a JSON array by
 * setDataFromJson.
 */
package cn.fenletro.hrbp.bean.fieldwork;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 外勤 统计 面板信息
 *
 */
public class PanelInfo extends Entity {

  /**
   * One panel entry with a value, its unit, a type string, a go_down flag and a list of detail
   * strings. It has no setters, so its values come only from parsing.
   */
  public static class PanelItem extends Entity{

    private String num;
    private String unit;
    private String type;
    private boolean go_down;
    private List<String> detail;

    public String getNum() {
      return num;
    }

    public String getUnit() {
      return unit;
    }

    public String getType() {
      return type;
    }

    public boolean isGoDown() {
      return go_down;
    }

    public List<String> getDetail() {
      return detail;
    }
  }

  private List<PanelItem> mItemList;

  public List<PanelItem> getItemList() {
    return mItemList;
  }

  @Override
  public void setDataFromJson(JSONArray response) throws JSONException {
    super.setDataFromJson(response);
    mItemList = GsonUtils.parseJsonArray(response.toString(), PanelItem.class);
  }
}
