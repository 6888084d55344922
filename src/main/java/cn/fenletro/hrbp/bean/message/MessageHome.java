/*
 * Holds the message home screen data: a count read with optInt from "count", which gives 0 when
 * the key is missing, and a list of Item entries parsed from "data".
 */
package cn.fenletro.hrbp.bean.message;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息首页实体
 */

public class MessageHome extends Entity {

	private int count;

	/**
	 * Starts empty so getMessageList returns a list before the first parse.
	 */
	private List<Item> mMessageList = new ArrayList<>();

	public int getCount() {
		return count;
	}

	public List<Item> getMessageList() {
		return mMessageList;
	}

	@Override
	public void setDataFromJson(JSONObject json) throws JSONException {
		super.setDataFromJson(json);
		count = json.optInt("count");
		mMessageList = GsonUtils.parseJsonArray(json.optString("data"),
				Item.class);
	}

	public static class Item extends Entity {

		private int no_read;

		private String type;

		private String image;

		private String name;

		private String msg;

		private String created_at;

		/**
		 * Lets callers build entries directly as well; title goes to name, content to msg, time to
		 * created_at and countNew to no_read, which getUn_num returns.
		 */
		public Item(String image, String title, String content, String time, String type, int countNew) {
			this.image = image;
			this.name = title;
			this.msg = content;
			this.created_at = time;
			this.type = type;
			this.no_read = countNew;
		}

		public String getIcon() {
			return image;
		}

		public String getTitle() {
			return name;
		}

		public String getContent() {
			return msg;
		}

		public String getTime() {
			return created_at;
		}

		public String getType() {
			return type;
		}

		public int getUn_num() {
			return no_read;
		}
	}
}
