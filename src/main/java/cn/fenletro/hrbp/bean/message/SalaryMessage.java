/*
 * Parses a page of salary messages from the "data" string of a JSON object after the parent class
 * reads the object, and keeps them for getList. Each Message also carries view state, a fold flag
 * and a visible flag that callers change through setters, plus the SalaryDetail lines held in
 * field.
 */
package cn.fenletro.hrbp.bean.message;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SalaryMessage extends ListEntityImpl<SalaryMessage.Message> {
	
	List<Message> mMessageList;
	
	@Override
	public List<Message> getList() {
		return mMessageList;
	}
	
	@Override
	public void setDataFromJson(JSONObject json) throws JSONException {
		super.setDataFromJson(json);
		mMessageList = GsonUtils.parseJsonArray(json.optString("data"), Message.class);
	}
	
	public static class Message extends Entity {
		private String created_at;
		private String msg;
		private String date;
		private String remark;
		private String description;
		private String actual;
		
		/**
		 * Entries start folded, while isVisible starts false by Java's default.
		 */
		private boolean isFold = true;
		
		private boolean isVisible;
		private List<SalaryDetail> field;
		
		public boolean isVisible() {
			return isVisible;
		}
		
		public void setVisible(boolean isVisible) {
			this.isVisible = isVisible;
		}
		
		/**
		 * Returns an empty string in place of null, so callers can use the value without a null
		 * check.
		 */
		public String getDescription() {
			return description == null ? "" : description;
		}
		
		public String getRemark() {
			return remark == null ? "" : remark;
		}
		
		public boolean isFold() {
			return isFold;
		}

		public void setFold(boolean isFold) {
			this.isFold = isFold;
		}

		public String getContent() {
			return msg;
		}
		
		public String getTime() {
			return created_at;
		}
		
		public String getSalary_period() {
			return date;
		}
		
		public String getActual() {
			return actual;
		}
		
		public List<SalaryDetail> getField() {
			return field;
		}
	}

}
