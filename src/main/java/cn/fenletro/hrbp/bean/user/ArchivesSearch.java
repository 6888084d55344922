/*
 * Turns a JSON array of objects into SelectItem entries built from each object's "id" and "name"
 * strings. A missing key gives an empty string.
 */
package cn.fenletro.hrbp.bean.user;

import cn.fenletro.hrbp.bean.Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 档案搜索列表
 */

public class ArchivesSearch extends Entity {

	private List<SelectItem> mItemList = new ArrayList<>();

	public List<SelectItem> getList() {
		return mItemList;
	}

	@Override
	public void setDataFromJson(JSONArray response) throws JSONException {
		super.setDataFromJson(response);
		// A fresh list on each call, so repeated parsing replaces earlier results. getJSONObject
		// throws JSONException if an element is not an object.
		mItemList = new ArrayList<>();
		for (int i = 0; i < response.length(); i++) {
			JSONObject jsonObject = response.getJSONObject(i);
			mItemList.add(new SelectItem(jsonObject.optString("id"), jsonObject.optString("name")));
		}
	}
}
