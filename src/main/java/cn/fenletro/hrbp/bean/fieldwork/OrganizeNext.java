/*
 * Holds one level of the organization tree for field-work statistics. setDataFromJson fills it
 * from one JSON object: the current organization's name, a detail flag, the child organizations as
 * NextItem entries and the employees as RankItem entries.
 */
package cn.fenletro.hrbp.bean.fieldwork;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外勤 下级组织
 *
 */
public class OrganizeNext extends Entity{

  private boolean mIsDetail;
  private String mOrganizeName;
  private List<NextItem> mOrganizeList;
  private List<RankItem> mEmployeeList;

  public boolean isDetail() {
    return mIsDetail;
  }

  public String getOrganizeName() {
    return mOrganizeName;
  }

  public List<NextItem> getOrganizeList() {
    return mOrganizeList;
  }

  public List<RankItem> getEmployeeList() {
    return mEmployeeList;
  }

  @Override
  public void setDataFromJson(JSONObject response) throws JSONException {
    super.setDataFromJson(response);
    // A missing is_detail key reads as false.
    mIsDetail = response.optBoolean("is_detail");
    mOrganizeName = response.optString("organize_name");
    // Each array is passed to the parser in its string form.
    mOrganizeList = GsonUtils.parseJsonArray(response.optString("organize"), NextItem.class);
    mEmployeeList = GsonUtils.parseJsonArray(response.optString("employee"), RankItem.class);
  }

  /**
   * One child organization entry from the organize array, filled by GsonUtils.parseJsonArray; it
   * has no setters, so its values come only from parsing.
   */
  public static class NextItem extends Entity{
    private int organize_id;
    private String organize_name;
    private boolean is_child;
    private String num;
    private String unit;

    public int getOrganizeId() {
      return organize_id;
    }

    public String getOrganizeName() {
      return organize_name;
    }

    public String getNum() {
      return num;
    }

    public boolean isChild() {
      return is_child;
    }

    public String getUnit() {
      return unit;
    }
  }
}
