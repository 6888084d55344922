/*
 * Holds the field-work employee ranking, parsed as RankItem objects from a JSON array; getItemList
 * returns the list built by the latest setDataFromJson call.
 */
package cn.fenletro.hrbp.bean.fieldwork;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 外勤 员工 排行
 *
 */
public class EmployeeRank extends Entity{

  private List<RankItem> mItemList;

  public List<RankItem> getItemList() {
    return mItemList;
  }

  @Override
  public void setDataFromJson(JSONArray response) throws JSONException {
    super.setDataFromJson(response);
    mItemList = GsonUtils.parseJsonArray(response.toString(), RankItem.class);
  }
}
