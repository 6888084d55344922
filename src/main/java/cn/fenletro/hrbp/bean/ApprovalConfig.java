/*
 * Parses an approval settings object into five filter lists, one per key such as wait_list or
 * my_end_list, each decoded from its JSON text by GsonUtils into an ApprovalList. Each list pairs
 * type and status option groups, whose items carry a range of named choices plus client-side
 * enabled and selected flags.
 */
package cn.fenletro.hrbp.bean;

import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalConfig extends Entity{
	
	private ApprovalList mSendList;  //可发起审批
	 
	private ApprovalList mWaitList; //待审批
	
	private ApprovalList mCheckedList; //已审批
	
	private ApprovalList mMyWaitList; //待审批（我的审批）
	
	private ApprovalList mMyEndList; //已结束（我的审批）
	
	public ApprovalList getWaitList() {
		return mWaitList;
	}

	public ApprovalList getCheckedList() {
		return mCheckedList;
	}
	
	public ApprovalList getSendList() {
		return mSendList;
	}
	
	public ApprovalList getMyWaitList() {
		return mMyWaitList;
	}
	
	public ApprovalList getMyEndList() {
		return mMyEndList;
	}
	
	@Override
	public void setDataFromJson(JSONObject json) throws JSONException {
		// Runs the inherited parsing first, then replaces all five lists; optString yields an
		// empty string for a missing key, so what a list becomes then depends on
		// GsonUtils.fromJson2.
		super.setDataFromJson(json);
		mWaitList = GsonUtils.fromJson2(json.optString("wait_list"), ApprovalList.class);
		mCheckedList = GsonUtils.fromJson2(json.optString("checked_list"), ApprovalList.class);
		mSendList = GsonUtils.fromJson2(json.optString("send_list"), ApprovalList.class);

		mMyWaitList = GsonUtils.fromJson2(json.optString("my_wait_list"), ApprovalList.class);
		mMyEndList = GsonUtils.fromJson2(json.optString("my_end_list"), ApprovalList.class);
	}
	
	public static class ApprovalList extends Entity {
		
		private List<ApprovalItem> type;
		
		private List<ApprovalItem> status;

		public List<ApprovalItem> getType() {
			return type;
		}

		public List<ApprovalItem> getStatus() {
			return status;
		}
		
	}
	
	public static class ApprovalItem extends Entity {
		
		private String name;
		
		private List<Item> range;
		
		public String getName() {
			return name;
		}

		/**
		 * Neither flag is read by the parsing shown here; items start enabled and unselected until
		 * the setters change them.
		 */
		private boolean isEnable = true;
		
		private boolean isSelected = false;
		
		public List<Item> getRange() {
			return range;
		}

		public boolean isEnable() {
			return isEnable;
		}

		public void setEnable(boolean isEnable) {
			this.isEnable = isEnable;
		}

		public boolean isSelected() {
			return isSelected;
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}
		
	}
	
	public static class Item extends Entity {
		
		private String name;
		
		public String getName() {
			return name;
		}
	}
}
