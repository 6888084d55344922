/*
 * Uses the same parsing shape as the apply list: inherited list parsing runs, then every object in
 * the required data array becomes a CommonApproval appended to mApprovalList. CommonApproval holds
 * the approval's time, title, avatar, status, name and sender, set through the inherited
 * setDataFromJson.
 */
package cn.fenletro.hrbp.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用审批列表接口
 */
public class CommonApprovalList extends ListEntityImpl<CommonApprovalList.CommonApproval>{

	/**
	 * Grows across calls to setDataFromJson, because entries are only ever added.
	 */
	List<CommonApproval> mApprovalList = new ArrayList<CommonApproval>();
	
	@Override
	public List<CommonApproval> getList() {
		return mApprovalList;
	}

	@Override
	public void setDataFromJson(JSONObject json) throws JSONException {
		super.setDataFromJson(json);
		CommonApproval ca;
		// A missing or non-array data key throws JSONException rather than giving an empty list.
		JSONArray jsonArr = json.getJSONArray("data");
		for (int i = 0; i < jsonArr.length(); ++i) {
			ca = new CommonApproval();
			ca.setDataFromJson(jsonArr.getJSONObject(i));
			mApprovalList.add(ca);
		}
	}
	
	public static class CommonApproval extends Entity {
		
		@EntityDescribe(name = "timestamp", needOpt = true)
		private long timestamp;
		@EntityDescribe(name = "created_at", needOpt = true)
		private String created_at;
		@EntityDescribe(name = "title", needOpt = true)
		private String title;
		@EntityDescribe(name = "avatar_img", needOpt = true)
		private String avatar_img;
		@EntityDescribe(name = "status", needOpt = true)
		private int 	status;  		//1-待审批 2-已审批 3-已结束 4-待送审
		@EntityDescribe(name = "status_name", needOpt = true)
		private String status_name;   	//待审批 已审批 已结束
		/**
		 * Read from the name key, where CommonApplyList.CommonApply reads approval_name.
		 */
		@EntityDescribe(name = "name", needOpt = true)
		private String name;	//-请假申请
		@EntityDescribe(name = "sender", needOpt = true)
		private String sender;       	 //发送者
		public long getTimestamp() {
			return timestamp;
		}
		public String getCreated_at() {
			return created_at;
		}
		public String getTitle() {
			return title;
		}
		public String getAvatar_img() {
			return avatar_img;
		}
		public int getStatus() {
			return status;
		}
		public String getStatus_name() {
			return status_name;
		}
		public String getName() {
			return name;
		}
		public String getSender() {
			return sender;
		}
		
		
	}
	
}
