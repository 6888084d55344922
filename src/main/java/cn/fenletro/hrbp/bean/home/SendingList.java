/*
 * Turns a server reply into a list of Sending items. GsonUtils.parseJsonArray first parses the
 * "data" array as a whole, then the same array is walked again as a raw JSONArray so that each
 * element's nested "data" object can fill fields the bulk parse leaves alone. Items of type 7 get
 * salary fields from that nested object; every other type gets leave or sign-in fields plus
 * display strings built through DateUtils and UserManager. getList exposes the list once
 * setDataFromJson has run.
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

public class SendingList extends ListEntityImpl<SendingList.Sending> {

	/**
	 * Starts empty so getList returns a list before any parse; setDataFromJson replaces it with
	 * the parsed one.
	 */
	List<Sending> mSendingList = new ArrayList<>();

	@Override
	public List<Sending> getList() {
		return mSendingList;
	}

	@Override
	public void setDataFromJson(JSONObject json) throws JSONException {
		super.setDataFromJson(json);
		mSendingList = GsonUtils.parseJsonArray(json.optString("data"),
				Sending.class);

		JSONArray listJson = json.optJSONArray("data");
		// Index i is used for both the raw array and mSendingList, so the parsed list must hold an
		// entry for every raw element in the same order. Elements with no nested "data" object are
		// skipped and keep created_at_unix at 0 and the derived strings unset.
		for (int i = 0; listJson != null && i < listJson.length(); i++) {
			JSONObject jsonObject = listJson.getJSONObject(i);
			if (jsonObject != null) {
				JSONObject infoJson = jsonObject.optJSONObject("data");
				if (infoJson != null) {
					Sending item = mSendingList.get(i);
					// Converts receive_at, read with the pattern yyyy-MM-dd HH:mm:ss, into the
					// millisecond value returned by getCreated_at_unix.
					item.created_at_unix = DateUtils.parseToMillis(item.receive_at, "yyyy-MM-dd HH:mm:ss");
					if (item.getType() == 7) {
						item.salary_title = infoJson.optString("title");
						item.num = infoJson.optString("num");
						item.should_wages_total = infoJson.optString("should_wages_total");
					} else {
						item.date_start = infoJson.optString("date_start");
						item.start_flag = infoJson.optString("start_flag");
						item.date_end = infoJson.optString("date_end");
						item.end_flag = infoJson.optString("end_flag");
						item.card_date = infoJson.optString("card_date");
						item.cost_days = infoJson.optString("cost_days");
						item.place = infoJson.optString("place");
						item.reason = infoJson.optString("reason");

						// The nested "type" key lands in vacate_type, while title below is looked
						// up from the item's own type and patch_type from vacate_type.
						item.vacate_type = infoJson.optInt("type");
						item.title = UserManager.getVacateTypeName(item.type);
						item.started_at = DateUtils.formatDateWithPeriod(item.date_start, item.start_flag);
						item.ended_at = DateUtils.formatDateWithPeriod(item.date_end, item.end_flag);
						item.day = DateUtils.formatDuration(item.cost_days);

						item.patch_type = UserManager.getSignTypeName(item.vacate_type);
						item.status_name = UserManager.getStatusName(item.doc_status);
					}
				}
			}
		}
	}

	public static class Sending extends Entity {
		private String name;

		private String avatar;

		private String title;

		private long created_at_unix;

		private int doc_id;

		private int type;

		private int node_id;

		private String check_name;

		private String receive_at;

		private String date_start;

		private String start_flag;

		private String date_end;

		private String end_flag;

		private String card_date;

		private String cost_days;

		private String place;

		private String reason;

		private int vacate_type;

		private int doc_status;

		private String day;

		private String ended_at;

		private String started_at;

		private String patch_type;

		private String status_name;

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
		 * Returns node_id under the name check id.
		 */
		public int getCheck_id() {
			return node_id;
		}

		public String getCheck_name() {
			return check_name;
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

		public String getStatus_name() {
			return status_name;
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
