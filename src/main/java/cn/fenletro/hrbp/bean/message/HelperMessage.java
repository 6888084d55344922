/*
 * Parses the "data" array of a helper reply into Message items through GsonUtils.parseJsonArray;
 * getList returns null until setDataFromJson has run.
 */
package cn.fenletro.hrbp.bean.message;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小助手消息
 */
public class HelperMessage extends ListEntityImpl<HelperMessage.Message> {

	/**
	 * Replaced wholesale on each setDataFromJson call.
	 */
	List<Message> mMessageList;

	@Override
	public List<Message> getList() {
		return mMessageList;
	}

	@Override
	public void setDataFromJson(JSONObject json) throws JSONException {
		super.setDataFromJson(json);

		mMessageList = GsonUtils.parseJsonArray(json.optString("data"),
				Message.class);
	}

	/**
	 * Each getter returns one parsed field; getTime reads created_at.
	 */
	public static class Message extends Entity {

		/**
		 * The only field with a setter, so callers can change it on a parsed item.
		 */
		private int aniStatus;

		private int helper_id;

		private String sender;

		private String image;

		private String title;

		private int type;

		private String content;

		private String created_at;

		public int getAniStatus() {
			return aniStatus;
		}

		public void setAniStatus(int aniStatus) {
			this.aniStatus = aniStatus;
		}

		/**
		 * Returns the type field under the name content type.
		 */
		public int getContent_type() {
			return type;
		}

		public String getContent() {
			return content;
		}

		public String getTime() {
			return created_at;
		}

		public String getTitle() {
			return title;
		}

		public String getImage() {
			return image;
		}

		public String getSender() {
			return sender;
		}

		public int getHelper_id() {
			return helper_id;
		}
	}
}
