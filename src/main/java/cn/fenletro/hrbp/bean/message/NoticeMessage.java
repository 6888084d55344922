/*
 * Parses the "data" array of a notice reply into Message items with content, time and public_id,
 * using GsonUtils.parseJsonArray; getList returns null until setDataFromJson runs.
 */
package cn.fenletro.hrbp.bean.message;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告消息
 */
public class NoticeMessage extends ListEntityImpl<NoticeMessage.Message> {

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

	public static class Message extends Entity {

		private String content;

		/**
		 * Kept as a String, unlike the int ids in the other message types.
		 */
		private String public_id;

		private String created_at;

		public String getContent() {
			return content;
		}

		/**
		 * Returns created_at as stored, without reformatting.
		 */
		public String getTime() {
			return created_at;
		}

		public String getPublic_id() {
			return public_id;
		}
	}
}
