/*
 * Parses the "data" array of a reply into Message items via GsonUtils.parseJsonArray; getList
 * returns null until setDataFromJson runs.
 */
package cn.fenletro.hrbp.bean.message;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherMessage extends ListEntityImpl<OtherMessage.Message> {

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

		/**
		 * Has a setter, so its value can be changed on an item after parsing.
		 */
		private int aniStatus;

		private String sign;

		private String created_at;

		private String msg;

		/**
		 * Kept as a String here, while HelperMessage stores its type as an int.
		 */
		private String type;

		public int getAniStatus() {
			return aniStatus;
		}

		public void setAniStatus(int aniStatus) {
			this.aniStatus = aniStatus;
		}

		public String getContent() {
			return msg;
		}

		public String getCreated_at() {
			return created_at;
		}

		public String getContent_type() {
			return type;
		}

		/**
		 * Returns the sign field.
		 */
		public String getSignature() {
			return sign;
		}
	}
}
