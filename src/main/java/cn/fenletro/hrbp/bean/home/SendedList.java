/*
 * Builds the list of items the user has sent from a JSON response, in two passes. parseJsonArray
 * maps "data" to Sended objects, then each array element's nested "data" object fills the matching
 * entry's extra fields. Salary items (type 7) take title, num and wage total. The others take
 * dates, flags, days, place, reason, cancel status and vacate type, then get display strings from
 * DateUtils and UserManager. Sended also carries two view-state fields that setDataFromJson does
 * not derive and that callers set through setters.
 */
package cn.fenletro.hrbp.bean.home;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendedList extends ListEntityImpl<SendedList.Sended> {

	List<Sended> mSendedist = new ArrayList<Sended>();

	@Override
	public List<Sended> getList() {
		return mSendedist;
	}

	public void setDataFromJson(JSONObject jsonObj) throws JSONException {
		super.setDataFromJson(jsonObj);
		// The loop pairs array element i with mSendedist.get(i), so this list needs the array's
		// length and order.
		mSendedist = GsonUtils.parseJsonArray(jsonObj.optString("data"), Sended.class);
		JSONArray jsonArray = jsonObj.optJSONArray("data");
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			JSONObject obj = jsonArray.getJSONObject(i);
			if (obj != null) {
				JSONObject dataObj = obj.optJSONObject("data");
				// Entries whose element has no nested "data" object skip every derived field,
				// including created_at_unix.
				if (dataObj != null) {
					Sended sended = mSendedist.get(i);
					// receive_at comes from the first pass, since nothing in this file assigns it.
					// The result lands in created_at_unix, which getCreated_at_unix returns.
					sended.created_at_unix = DateUtils.parseToMillis(sended.receive_at,
							"yyyy-MM-dd HH:mm:ss");
					// type 7 is a salary document, the rest are attendance requests
					if (sended.getType() == 7) {
						sended.salary_title = dataObj.optString("title");
						sended.num = dataObj.optString("num");
						sended.should_wages_total = dataObj
								.optString("should_wages_total");
					} else {
						sended.date_start = dataObj.optString("date_start");
						sended.start_flag = dataObj.optString("start_flag");
						sended.date_end = dataObj.optString("date_end");
						sended.end_flag = dataObj.optString("end_flag");
						sended.card_date = dataObj.optString("card_date");
						sended.cost_days = dataObj.optString("cost_days");
						sended.place = dataObj.optString("place");
						sended.reason = dataObj.optString("reason");
						sended.status_cancle = dataObj.optInt("status_cancle");
						// vacate_type keeps the nested type for the sign type name below. The
						// outer type stays the item's kind and drives both the type 7 check and
						// the title.
						sended.vacate_type = dataObj.optInt("type");
						// Unlike the checking lists, the title is just UserManager.getVacateTypeName of the type,
						// with no name in front.
						sended.title = UserManager.getVacateTypeName(sended.type);
						sended.started_at = DateUtils
								.formatDateWithPeriod(sended.date_start,
										sended.start_flag);
						sended.ended_at = DateUtils.formatDateWithPeriod(sended.date_end,
								sended.end_flag);
						// No cancel-day text is built here. The cancel status is stored raw, and
						// callers can keep their own text in length_cancel.
						sended.day = DateUtils.formatDuration(sended.cost_days);
						sended.patch_type = UserManager.getSignTypeName(sended.vacate_type);
					}
				}
			}

		}
	}

	public static class Sended extends Entity {
		private String name;
		private String avatar;
		private String title;
		private long created_at_unix;
		private int type;
		private int doc_id;
		private int node_id;
		/**
		 * Exposed through getStatus rather than through a getter of its own name.
		 */
		private int doc_status;
		private String date_start;
		private String start_flag;
		private String date_end;
		private String end_flag;
		private String card_date;
		private String cost_days;
		private String place;
		private String reason;
		private String receive_at;
		private String started_at;
		private String ended_at;
		private String day;
		private String patch_type;
		private int status_cancle;
		/**
		 * Not derived in setDataFromJson; callers set it with setLength_cancel.
		 */
		private String length_cancel;
		/**
		 * View state with no source in the JSON handling here, set through setShowEnd.
		 */
		private boolean isShowEnd;
		private String salary_title;
		private String num;
		private String should_wages_total;
		private int vacate_type;

		public String getName() {
			return name;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getTitle() {
			return title;
		}

		public long getCreated_at_unix() {
			return created_at_unix;
		}

		public int getType() {
			return type;
		}

		public int getDoc_id() {
			return doc_id;
		}

		/**
		 * Returns node_id, the same naming as in Checking.
		 */
		public int getCheck_id() {
			return node_id;
		}

		public int getStatus() {
			return doc_status;
		}

		public String getCard_date() {
			return card_date;
		}

		public String getPatch_type() {
			return patch_type;
		}

		public String getDay() {
			return day;
		}

		public int getStatus_cancle() {
			return status_cancle;
		}

		public int getVacate_type() {
			return vacate_type;
		}

		public String getEnded_at() {
			return ended_at;
		}

		public String getStarted_at() {
			return started_at;
		}

		public String getReason() {
			return reason;
		}

		public String getPlace() {
			return place;
		}

		public String getDate_start() {
			return date_start;
		}

		public String getStart_flag() {
			return start_flag;
		}

		public String getDate_end() {
			return date_end;
		}

		public String getEnd_flag() {
			return end_flag;
		}

		public String getLength_cancel() {
			return length_cancel;
		}

		public void setLength_cancel(String length_cancel) {
			this.length_cancel = length_cancel;
		}

		public boolean isShowEnd() {
			return isShowEnd;
		}

		public void setShowEnd(boolean isShowEnd) {
			this.isShowEnd = isShowEnd;
		}

		public String getSalary_title() {
			return salary_title;
		}

		public String getNum() {
			return num;
		}

		public String getShould_wages_total() {
			return should_wages_total;
		}
	}
}
