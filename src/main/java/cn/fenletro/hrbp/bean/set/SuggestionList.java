/*
 * Reads two lists from one JSON object, the "types" array and the "modules" array. Both are parsed
 * into SuggestionType entries that carry only a name.
 */
package cn.fenletro.hrbp.bean.set;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取反馈类型与意见反馈模块列表
 */
public class SuggestionList extends Entity {

	/**
	 * Both lists start empty, so the getters return a list before parsing; setDataFromJson
	 * replaces them with whatever GsonUtils returns.
	 */
	List<SuggestionType> mTypeList = new ArrayList<>();
	List<SuggestionType> mModuleList = new ArrayList<>();

	public List<SuggestionType> getTypeList() {
		return mTypeList;
	}

	public List<SuggestionType> getModuleList() {
		return mModuleList;
	}

	@Override
	public void setDataFromJson(JSONObject response) throws JSONException {
		super.setDataFromJson(response);
		mTypeList = GsonUtils.parseJsonArray(response.optString("types"), SuggestionType.class);
		mModuleList = GsonUtils.parseJsonArray(response.optString("modules"), SuggestionType.class);
	}

	public static class SuggestionType extends Entity {

		private String name;

		public String getName() {
			return name;
		}
	}
}
