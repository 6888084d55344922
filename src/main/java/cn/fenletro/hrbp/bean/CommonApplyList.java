/*
 * Parses a paged approval-request response: the inherited ListEntityImpl parsing runs first, then
 * each object in the required data array becomes a CommonApply appended to mApplyList, which
 * getList returns. CommonApply's fields carry EntityDescribe keys matching their names and are set
 * only through the inherited setDataFromJson, since nothing here assigns them.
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
public class CommonApplyList extends ListEntityImpl<CommonApplyList.CommonApply>{

	/**
	 * setDataFromJson never resets this list, so parsing a second response into the same instance
	 * appends its items after the first ones.
	 */
	List<CommonApply> mApplyList = new ArrayList<CommonApply>();
	
	@Override
	public List<CommonApply> getList() {
		return mApplyList;
	}

	@Override
	public void setDataFromJson(JSONObject json) throws JSONException {
		super.setDataFromJson(json);
		CommonApply ca;
		// getJSONArray throws JSONException when data is absent or not an array, so a response
		// without it fails instead of yielding an empty list.
		JSONArray jsonArr = json.getJSONArray("data");
		for (int i = 0; i < jsonArr.length(); ++i) {
			ca = new CommonApply();
			ca.setDataFromJson(jsonArr.getJSONObject(i));
			mApplyList.add(ca);
		}
	}
	
	public static class CommonApply extends Entity {
		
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
		@EntityDescribe(name = "approval_name", needOpt = true)
		private String approval_name;	//-请假申请
		@EntityDescribe(name = "sender", needOpt = true)
		private String sender;       	 //发送者
		@EntityDescribe(name = "detail", needOpt = true)
		private String detail;     	 //请假天数 启程地点 目的地点
		@EntityDescribe(name = "sign", needOpt = true)
		private int sign; //0-不能签到     //1-可以签到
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
		public String getApproval_name() {
			return approval_name;
		}
		public String getSender() {
			return sender;
		}
		public String getDetail() {
			return detail;
		}
		public int getSign() {
			return sign;
		}
		
		
	}
	
}
