/*
 * Parses a JSON array into ClassItem entries. The list starts empty, so getList is non-null before
 * any parse, and each call replaces the whole list.
 */
package cn.fenletro.hrbp.bean.notice;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ClassList extends Entity {

	private List<ClassItem> mClassItem = new ArrayList<ClassItem>();

	public List<ClassItem> getList() {
		return mClassItem;
	}

	@Override
	public void setDataFromJson(JSONArray json) throws JSONException {
		super.setDataFromJson(json);
		mClassItem = GsonUtils.parseJsonArray(json.toString(), ClassItem.class);
	}

}
