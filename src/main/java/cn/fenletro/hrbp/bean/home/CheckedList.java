/*
 * Builds the list of checked items from a JSON response in two passes. GsonUtils.parseJsonArray
 * first maps the whole "data" text to Checked objects, then a loop over the same array reads each
 * element's nested "data" object to fill derived fields. Type 7 items get salary fields; other
 * items get a composed title plus status and result names looked up from doc_status.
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

public class CheckedList extends ListEntityImpl<CheckedList.Checked> {
	List<Checked> mCheckedist = new ArrayList<Checked>();

	@Override
	public List<Checked> getList() {
		return mCheckedist;
	}

	public void setDataFromJson(JSONObject jsonObj) throws JSONException {
		super.setDataFromJson(jsonObj);
		// Replaces the initial list. The loop below updates mCheckedist.get(i) for array element
		// i, so this list must have one entry per array element in the same order.
		mCheckedist = GsonUtils.parseJsonArray(jsonObj.optString("data"), Checked.class);
		JSONArray jsonArray = jsonObj.optJSONArray("data");
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			JSONObject obj = jsonArray.getJSONObject(i);
			if (obj != null) {
				JSONObject dataObj = obj.optJSONObject("data");
				// Items without a nested "data" object are skipped, so none of the derived fields
				// below get set for them.
				if (dataObj != null) {
					Checked checked = mCheckedist.get(i);
					// receive_at has no writer in this file, so its text comes from the Gson pass
					// and must follow this pattern for the millisecond value to be right.
					checked.created_at_unix = DateUtils.parseToMillis(checked.receive_at,
							"yyyy-MM-dd HH:mm:ss");
					if (checked.getType() == 7) {
						checked.salary_title = dataObj.optString("title");
						checked.num = dataObj.optString("num");
						checked.should_wages_total = dataObj
								.optString("should_wages_total");
					} else {
						// The title joins the sender name, the literal "的" and the value from
						// UserManager.getVacateTypeName for the item type.
						checked.title = checked.name
								+ "的"
								+ UserManager.getVacateTypeName(checked.type);
						// The status name and the result name both come from doc_status, through
						// two different UserManager lookups.
						checked.status_name = UserManager
								.getStatusName(checked.doc_status);
						checked.vacate_result_name = UserManager
								.getResultName(checked.doc_status);
					}
				}
			}

		}
	}

	public static class Checked extends Entity {
		private String name;
		private String avatar;
		private String title;
		private long created_at_unix;
		private int type;
		private int doc_id;
		private int node_id;
		private String salary_title;
		private String num;
		private String should_wages_total;
		private String receive_at;
		private int doc_status;
		private String status_name;
		private String vacate_result_name;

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

		public int getNode_id() {
			return node_id;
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

		public String getStatus_name() {
			return status_name;
		}

		public String getVacate_result_name() {
			return vacate_result_name;
		}

	}
}
