/*
 * Reads the field-work settings flags for photo and place from a JSON object.
 */
package cn.fenletro.hrbp.bean.fieldwork;

import cn.fenletro.hrbp.bean.Entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外勤 设置
 *
 */
public class FieldworkSet extends Entity {

  private boolean mIsPhoto;
  private boolean mIsPlace;

  public boolean isPhoto() {
    return mIsPhoto;
  }

  public boolean isPlace() {
    return mIsPlace;
  }

  @Override
  public void setDataFromJson(JSONObject response) throws JSONException {
    super.setDataFromJson(response);
    // optInt gives 0 for a missing or non-numeric key, so a flag is true only when its value is
    // exactly 1.
    mIsPhoto = response.optInt("is_photo") == 1;
    mIsPlace = response.optInt("is_place") == 1;
  }
}
