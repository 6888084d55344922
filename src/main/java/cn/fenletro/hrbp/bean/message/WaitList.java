/*
 * Parses a list of pending items from the "data" array and a count from "new", then derives per
 * item a millisecond group index from created_at, an HH:mm receive string and a display time. The
 * time rule checks type first and then vacate_type, so the same item shape can show a raw
 * start-end pair, a month-day slice or a formatted range.
 */
package cn.fenletro.hrbp.bean.message;

import android.text.TextUtils;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitList extends ListEntityImpl<WaitList.Item> {

	private int mMessageCount;
	private List<Item> mItemList;

	public int getMessageCount() {
		return mMessageCount;
	}

	@Override
	public List<Item> getList() {
		return mItemList;
	}

	@Override
	public void setDataFromJson(JSONObject json) throws JSONException {
		super.setDataFromJson(json);

		mMessageCount = json.optInt("new");
		mItemList = GsonUtils.parseJsonArray(json.optString("data"),
				Item.class);
		for (int i = 0; i < mItemList.size(); i++) {
			Item item = mItemList.get(i);
			item.setGroupIndex(DateUtils.parseToMillis(item.getCreated_at(), "yyyy-MM-dd HH:mm"));

			// With created_at shaped yyyy-MM-dd HH:mm..., characters 11 to 15 give HH:mm; a value
			// of 15 characters or fewer leaves receive unset.
			if (!TextUtils.isEmpty(item.getCreated_at()) && item.getCreated_at().length() > 15) {
				item.setReceive(item.getCreated_at().substring(11, 16));
			}

			// Type 2 joins start_at and end_at unformatted with a hyphen; Java string
			// concatenation turns a null side into the text null.
			if (item.getType() == 2) {
				item.setTime(item.getStart_at() + "-" + item.getEnd_at());
			} else {
				// Vacate types 4 and 5 take characters 5 to 9 of start_at, the MM-dd part, and
				// leave time unset when start_at is empty or shorter than 10; all others go
				// through DateUtils.formatDateTimeRange with both flags.
				if (item.getVacate_type() == 5 || item.getVacate_type() == 4) {
					if (!TextUtils.isEmpty(item.getStart_at()) && item.getStart_at().length() > 9)
						item.setTime(item.getStart_at().substring(5, 10));
				} else {
					item.setTime(DateUtils.formatDateTimeRange(item.getStart_at(), item.getEnd_at(), item.getStart_flag(), item.getEnd_flag()));
				}
			}
		}
	}

	public static class Item extends Entity {

		private int status;

		private int type;

		private int is_new;

		private int vacate_type;

		private int doc_id;

		private String employee_name;

		private String vacate_type_name;

		private String title;

		private String msg;

		private String created_at;

		private String start_at;

		private String end_at;

		private String start_flag;

		private String end_flag;

		private String receive;

		private String time;

		private long mGroupIndex;

		public int getStatus() {
			return status;
		}

		public int getType() {
			return type;
		}

		public int getDoc_id() {
			return doc_id;
		}

		public int getVacate_type() {
			return vacate_type;
		}

		public String getEmployee_name() {
			return employee_name;
		}

		public String getVacate_type_name() {
			return vacate_type_name;
		}

		public String getTitle() {
			return title;
		}

		public String getMsg() {
			return msg;
		}

		public String getCreated_at() {
			return created_at;
		}

		public String getStart_at() {
			return start_at;
		}

		public String getEnd_at() {
			return end_at;
		}

		public String getStart_flag() {
			return start_flag;
		}

		public String getEnd_flag() {
			return end_flag;
		}

		/**
		 * True when is_new is 0.
		 */
		public boolean isNew() {
			return is_new == 0;
		}

		public String getReceive() {
			return receive;
		}

		public void setReceive(String receive) {
			this.receive = receive;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public long getGroupIndex() {
			return mGroupIndex;
		}

		public void setGroupIndex(long groupIndex) {
			this.mGroupIndex = groupIndex;
		}
	}
}
