/*
 * Parses a page of work notifications from a JSON object. After the parent class reads it, the
 * "data" string becomes WorkItem entries and "un_read" becomes a count; getList and getUnRead
 * return the values from the last call. WorkItem combines resume, interview, meeting and document
 * details in one type, so each entry fills only some of them, and several getters turn null into
 * an empty string.
 */
package cn.fenletro.hrbp.bean.message;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkList extends ListEntityImpl<WorkList.WorkItem> {
	
	private List<WorkItem> mItemList;
	private int mUnRead;
	
	public int getUnRead() {
		return mUnRead;
	}
	
	@Override
	public List<WorkItem> getList() {
		return mItemList;
	}
	
	@Override
	public void setDataFromJson(JSONObject json) throws JSONException {
		super.setDataFromJson(json);
		mItemList = GsonUtils.parseJsonArray(json.optString("data"), WorkItem.class);
		// optInt returns 0 when un_read is missing or not numeric, so this step throws no
		// exception.
		mUnRead = json.optInt("un_read");
	}

	public static class WorkItem extends Entity {
		private String created_at;
		/**
		 * notify_type is text here rather than the int used by the other message types, so compare
		 * it as a string.
		 */
		private String notify_type;
		private String msg;
		private String msg_bold;
		private String avatar;
		private String resume_name;
		private String resume_id;
		private String employee_name;
		private String title;
		private String remark;
		private String start_at;
		private String end_at;
		private String date;
		private String place;
		private String meeting_id;
		
		private int class_type;
		private int doc_id;
		
		private int type;
		/**
		 * isRead treats only the exact string "1" as read, so null, "0" or "true" all count as
		 * unread.
		 */
		private String is_read;
		
		private String interview_time;
		private String interview_place;
		
		public String getRemark() {
			return remark == null ? "" : remark;
		}
		
		public String getInterviewPlace() {
			return interview_place == null ? "" : interview_place;
		}
		
		public String getInterviewTime() {
			return interview_time == null ? "" : interview_time;
		}
		
		public String getResumeName() {
			return resume_name == null ? "" : resume_name;
		}
		
		public String getResumeId() {
			return resume_id == null ? "" : resume_id;
		}
		
		public String getNotifyType() {
			return notify_type;
		}
		
		public String getCreatedAt() {
			return created_at;
		}
		
		public boolean isRead() {
			return "1".equals(is_read);
		}
		
		public int getDoc_id() {
			return doc_id;
		}
		
		public String getTitle() {
			return title;
		}
		
		public String getMsg() {
			return msg;
		}
		
		public int getType() {
			return type;
		}
		
		public String getEmployeeName() {
			return employee_name;
		}
		
		public String getAvatar() {
			return avatar;
		}
		
		public int getClassType() {
			return class_type;
		}

		public String getMsgBold() {
			return msg_bold;
		}

		public String getMeetingId() {
			return meeting_id;
		}
		
		public String getDate() {
			return date;
		}
		
		public String getStartAt() {
			return start_at;
		}
		
		public String getEndAt() {
			return end_at;
		}
		
		public String getPlace() {
			return place;
		}
	}
	
}
