/*
 * Builds the list of items awaiting a check from a JSON response. GsonUtils.parseJsonArray maps
 * the "data" text to Checking objects, then a loop revisits each array element and copies fields
 * from its nested "data" object onto the matching entry. Salary items take three fields; the
 * others take dates, flags, days, place and reason, and then get display strings built from them
 * with DateUtils and UserManager. Entries whose element lacks a nested object keep only what the
 * first pass set.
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

public class CheckingList extends ListEntityImpl<CheckingList.Checking> {

	List<Checking> mCheckingist = new ArrayList<Checking>();

	@Override
	public List<Checking> getList() {
		return mCheckingist;
	}

	public void setDataFromJson(JSONObject jsonObj) throws JSONException {
		super.setDataFromJson(jsonObj);
		// Array element i is later matched with mCheckingist.get(i), so this list must keep the
		// array's length and order.
		mCheckingist = GsonUtils.parseJsonArray(jsonObj.optString("data"), Checking.class);
		JSONArray jsonArray = jsonObj.optJSONArray("data");
		// The null check is part of the loop condition, so a missing or non-array "data" ends
		// parsing with the list from the first pass.
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			JSONObject obj = jsonArray.getJSONObject(i);
			if (obj != null) {
				JSONObject dataObj = obj.optJSONObject("data");
				if (dataObj != null) {
					Checking checking = mCheckingist.get(i);
					// receive_at is never assigned in this file, so it carries the value mapped by
					// the first pass.
					checking.created_at_unix = DateUtils.parseToMillis(checking.receive_at,
							"yyyy-MM-dd HH:mm:ss");

					// type 7 is a salary document, the rest are attendance requests
					if (checking.getType() == 7) {
						checking.salary_title = dataObj.optString("title");
						checking.num = dataObj.optString("num");
						checking.should_wages_total = dataObj
								.optString("should_wages_total");
					} else {
						checking.date_start = dataObj.optString("date_start");
						checking.start_flag = dataObj.optString("start_flag");
						checking.date_end = dataObj.optString("date_end");
						checking.end_flag = dataObj.optString("end_flag");
						checking.card_date = dataObj.optString("card_date");
						checking.cost_days = dataObj.optString("cost_days");
						checking.place = dataObj.optString("place");
						checking.reason = dataObj.optString("reason");
						// The nested "type" goes to vacate_type while the outer type field keeps
						// the item's kind. The title below uses the outer one, and the patch type
						// name uses this one.
						checking.vacate_type = dataObj.optInt("type");
						checking.status_cancle = dataObj
								.optInt("status_cancle");
						checking.fact_cost_days = dataObj
								.optString("fact_cost_days");
						// The title joins the name, the literal "的" and UserManager.getVacateTypeName of the outer
						// type.
						checking.title = checking.name
								+ "的"
								+ UserManager.getVacateTypeName(checking.type);
						// started_at and ended_at each pair a date with its flag. The flags are
						// read just above, so this step must come after them.
						checking.started_at = DateUtils
								.formatDateWithPeriod(checking.date_start,
										checking.start_flag);
						checking.ended_at = DateUtils.formatDateWithPeriod(
								checking.date_end, checking.end_flag);
						checking.day = DateUtils
								.formatDuration(checking.cost_days);
						checking.patch_type = UserManager.getSignTypeName(checking.vacate_type);
						// The fixed prefix is joined directly to DateUtils.formatDuration of
						// fact_cost_days, with no separator.
						checking.cancel_day = "销假后实际请假"
								+ DateUtils
										.formatDuration(checking.fact_cost_days);
					}
				}
			}

		}
	}
	
	public static class Checking extends Entity{
		private String name;
		private String avatar;
		private String title;
		private long created_at_unix;
		private int type;
		private int doc_id;
		private int node_id;
		private String date_start;
		private String start_flag;
		private String date_end;
		private String end_flag;
		private String card_date;
		private String cost_days;
		private String place;
		private String reason;
		private int vacate_type;
		private int status_cancle;
		private String fact_cost_days;
		private String receive_at;
		private String started_at;
		private String ended_at;
		private String day;
		private String patch_type;
		private String cancel_day;
		private String salary_title;
		private String num;
		private String should_wages_total;
		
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
		 * Returns node_id under another name; no field called check_id exists.
		 */
		public int getCheck_id() {
			return node_id;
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
		public int getStatus_cancle() {
			return status_cancle;
		}
		public String getCancel_day() {
			return cancel_day;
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
