/*
 * Holds one salary document for checking. setDataFromJson passes the "detail" text to
 * GsonUtils.fromJson2 as a Detail and the "node_detail" text to parseJsonArray as a Node list.
 * Every getter except getNodeList reads through mDetail, and those for current figures go one
 * level further into current_data. setDataFromJson must therefore run before any of them is
 * called.
 */
package cn.fenletro.hrbp.bean.home;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SalaryCheck extends Entity {
	private Detail mDetail;
	private List<Node> mNodeList;

	public int getEmployee_id() {
		return mDetail.create_id;
	}

	public String getAvatar() {
		return mDetail.create_img;
	}

	public String getName() {
		return mDetail.create_name;
	}

	public String getTitle() {
		return mDetail.title;
	}

	public int getDoc_status() {
		return mDetail.doc_status;
	}

	public long getCreated_at_unix() {
		// Returns the created_at number from the detail as it is, with no conversion.
		return mDetail.created_at;
	}

	public String getSalary_period() {
		return mDetail.salary_period;
	}

	public String getNum() {
		// Also depends on current_data being present in the detail text. If it was not mapped,
		// this getter and the three below throw NullPointerException.
		return mDetail.current_data.num;
	}

	public String getWages_total() {
		return mDetail.current_data.should_wages_total;
	}

	public String getSecurity_total() {
		return mDetail.current_data.social_security_total;
	}

	public String getSalary_total() {
		return mDetail.current_data.salary_total;
	}

	/**
	 * Unlike the current figures, the previous ones are handed out as a whole Data object for
	 * callers to read.
	 */
	public Data getPreviousData() {
		return mDetail.previous_data;
	}

	public boolean isIf_check() {
		return mDetail.button_status;
	}

	public List<ChangeLog> getChangeLogs() {
		return mDetail.change_logs;
	}

	public List<ChangePerson> getChangePerson() {
		return mDetail.change_person;
	}

	public List<Node> getNodeList() {
		return mNodeList;
	}

	public void setDataFromJson(JSONObject jsonObj) throws JSONException {
		super.setDataFromJson(jsonObj);
		mDetail = GsonUtils
				.fromJson2(jsonObj.optString("detail"),
						Detail.class);
		mNodeList = GsonUtils
				.parseJsonArray(jsonObj.optString("node_detail"),
						Node.class);
	}

	/**
	 * Filled only by GsonUtils.fromJson2 from the "detail" text. It has no setters, and the outer class
	 * reads its fields directly.
	 */
	public class Detail{
		private String title;
		private long created_at;
		private String create_name;
		private String create_img;
		private String salary_period;
		private List<ChangeLog> change_logs;
		private List<ChangePerson> change_person;
		private Data current_data;
		private Data previous_data;
		private boolean button_status;
		private int create_id;
		private int doc_status;
	}
	
	/**
	 * The shared shape of current_data and previous_data. Unlike Detail, it has getters, because
	 * getPreviousData gives it to callers.
	 */
	public class Data{
		private String num;
		private String should_wages_total;
		private String social_security_total;
		private String salary_total;
		private String title;
		public String getTitle() {
			return title;
		}
		public String getNum() {
			return num;
		}
		public String getShould_wages_total() {
			return should_wages_total;
		}
		public String getSocial_security_total() {
			return social_security_total;
		}
		public String getSalary_total() {
			return salary_total;
		}
		
	}
	
	/**
	 * One step of the "node_detail" array, mapped as a whole by parseJsonArray; its fields have no
	 * writer in this file.
	 */
	public class Node extends Entity{
		private String name;
		private String img;
		private int status;
		private String time;
		private int type;
		private List<String> person;
		
		public String getName() {
			return name;
		}
		public String getImg() {
			return img;
		}
		public int getStatus() {
			return status;
		}
		public String getTime() {
			return time;
		}
		public int getType() {
			return type;
		}
		public List<String> getPerson() {
			return person;
		}
	}
}
