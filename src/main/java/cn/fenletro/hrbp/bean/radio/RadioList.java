/*
 * Parses a radio list response. ListEntityImpl handles the base fields, then the text under the
 * "data" key is turned into Radio objects through GsonUtils and returned by getList. Each Radio
 * exposes its integer flags as booleans.
 */
package cn.fenletro.hrbp.bean.radio;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广播列表
 */
public class RadioList extends ListEntityImpl<RadioList.Radio> {

	private List<Radio> mRadioList;

	@Override
	public List<Radio> getList() {
		return mRadioList;
	}

	@Override
	public void setDataFromJson(JSONObject response) throws JSONException {
		super.setDataFromJson(response);
		// The entries are read from the nested "data" key, not from the top-level object as in the
		// array-based beans of this package.
		mRadioList = GsonUtils.parseJsonArray(response.optString("data"), Radio.class);
	}

	/**
	 * Static, so it can be created without an enclosing RadioList instance.
	 */
	public static class Radio extends Entity {

		private int radio_id;
		private int created_id;
		private int employee_id;
		private int total;
		private int if_comment; // 是否对广播进行评论(1-是)
		private int if_commented; // 是否已评论(1-是)
		private int if_readed; // 是否已读(1-是)
		private int if_creator; // 是否为创建者(1-是)
		private String created_at;
		private String radio_title;
		private String created_name;
		private String radio_content;

		public int getRadio_id() {
			return radio_id;
		}


		public String getCreated_name() {
			return created_name;
		}

		public String getCreated_at() {
			return created_at;
		}

		public String getRadio_title() {
			return radio_title;
		}

		public String getRadio_content() {
			return radio_content;
		}

		/**
		 * Each flag check compares with exactly 1, so 0, an unset field or any other value gives
		 * false.
		 */
		public boolean isComment() {
			return if_comment == 1;
		}

		public boolean isCommented() {
			return if_commented == 1;
		}

		public boolean isReaded() {
			return if_readed == 1;
		}

		public boolean isCreator() {
			return if_creator == 1;
		}
	}
}
