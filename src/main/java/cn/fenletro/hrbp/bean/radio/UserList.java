/*
 * Parses a JSON array of people into Users objects through GsonUtils after the base entity
 * handling. Each entry also carries a selection mark that the UI can toggle.
 */
package cn.fenletro.hrbp.bean.radio;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 人员列表
 */
public class UserList extends Entity {

	private List<Users> mUserList;

	public List<Users> getUserList() {
		return mUserList;
	}

	@Override
	public void setDataFromJson(JSONArray response) throws JSONException {
		super.setDataFromJson(response);
		mUserList = GsonUtils.parseJsonArray(response.toString(), Users.class);
	}

	/**
	 * Ids here are kept as strings, while RadioList.Radio holds its ids as ints.
	 */
	public class Users extends Entity {


		private String radio_id;
		private String employee_id;
		private String employee_name;
		private String avatar;
		private String organize_name;

		/**
		 * Starts false; setSelected is its only writer in this class.
		 */
		private boolean mSelected;

		public boolean isSelected() {
			return mSelected;
		}

		public void setSelected(boolean selected) {
			mSelected = selected;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getRadio_id() {
			return radio_id;
		}

		public String getEmployee_id() {
			return employee_id;
		}

		public String getEmployee_name() {
			return employee_name;
		}

		public String getOrganize_name() {
			return organize_name;
		}
	}

}
