/*
 * Parses the "data" array of an approval reply into Message items via GsonUtils.parseJsonArray;
 * the list stays null until setDataFromJson runs, so getList returns null before that.
 */
package cn.fenletro.hrbp.bean.message;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalMessage extends ListEntityImpl<ApprovalMessage.Message> {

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
	 * Getters expose fields under other names: getContent reads msg, getCheck_type reads type,
	 * getTime reads created_at, getAvatar_img reads avatar, getEmployee_name reads name and
	 * getVacate_id reads doc_id.
	 */
	public static class Message extends Entity {

		private String name;

		private String avatar;

		private String created_at;

		private String msg;

		private int type;

		private int status;

		private int check_id;

		private String status_name;

		private int doc_id;

		public String getContent() {
			return msg;
		}

		public int getCheck_type() {
			return type;
		}

		public String getTime() {
			return created_at;
		}

		public String getAvatar_img() {
			return avatar;
		}

		public String getStatus_name() {
			return status_name;
		}

		public String getEmployee_name() {
			return name;
		}

		public int getVacate_id() {
			return doc_id;
		}

		public int getStatus() {
			return status;
		}

		public int getCheck_id() {
			return check_id;
		}
	}
}
