/*
 * Holds one detailed record parsed from a JSON object. The base class handles the object first,
 * then setDataFromJson builds two child lists: the "attachment" array as Attachment entities and
 * the "node" array as CommonRoute entries. The scalar fields carry @EntityDescribe keys and have
 * no writer in this file. Both list getters return null until setDataFromJson has run, and each
 * later call swaps in fresh lists.
 */
package cn.fenletro.hrbp.bean.common;

import cn.fenletro.hrbp.bean.Attachment;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.EntityDescribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonDetail extends Entity {

	@EntityDescribe(name = "sign", needOpt = true)
	private int sign;

	@EntityDescribe(name = "employee_id", needOpt = true)
	private int employee_id;

	@EntityDescribe(name = "number", needOpt = true)
	private long number;

	@EntityDescribe(name = "timestamp", needOpt = true)
	private long timestamp;

	@EntityDescribe(name = "detail", needOpt = true)
	private String detail;

	@EntityDescribe(name = "status", needOpt = true)
	private String status;

	@EntityDescribe(name = "organize", needOpt = true)
	private String organize;

	@EntityDescribe(name = "sender", needOpt = true)
	private String sender;

	@EntityDescribe(name = "title", needOpt = true)
	private String title;

	@EntityDescribe(name = "avatar_img", needOpt = true)
	private String avatar_img;

	@EntityDescribe(name = "name", needOpt = true)
	private String name;

	@EntityDescribe(name = "created_at", needOpt = true)
	private String created_at;
	
	/**
	 * Null until parsing. Afterwards it is a list that is empty when "attachment" is missing, so
	 * callers that run after parsing need no null check.
	 */
	private List<Attachment> mAttachmentList;

	/**
	 * Filled from the "node" array in array order, so index 0 is the first node the response
	 * lists.
	 */
	private List<CommonRoute> mRouteList;
	

	public int getSign() {
		return sign;
	}

	public int getEmployee_id() {
		return employee_id;
	}

	public long getNumber() {
		return number;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getDetail() {
		return detail;
	}

	public String getStatus() {
		return status;
	}

	public String getOrganize() {
		return organize;
	}

	public String getSender() {
		return sender;
	}

	public String getTitle() {
		return title;
	}

	public String getAvatar_img() {
		return avatar_img;
	}

	public String getName() {
		return name;
	}

	public String getCreated_at() {
		return created_at;
	}
	
	public List<Attachment> getAttachmentList() {
		return mAttachmentList;
	}

	public List<CommonRoute> getRouteList() {
		return mRouteList;
	}

	public void setDataFromJson(JSONObject jsonObj) throws JSONException {
		super.setDataFromJson(jsonObj);
		// A new list on each call, so parsing twice replaces the attachments rather than adding to
		// them.
		mAttachmentList = new ArrayList<Attachment>();
		// optJSONArray gives null for a missing key or a non-array value, and the null check then
		// leaves the list empty.
		JSONArray attachArray = jsonObj.optJSONArray("attachment");
		if(attachArray != null){
			for (int n = 0; n < attachArray.length(); n++) {
				// getJSONObject throws JSONException if an element is not an object. That aborts
				// the parse after any attachments already added and leaves mRouteList as it was.
				JSONObject obj2 = attachArray.getJSONObject(n);
				Attachment attachment = new Attachment();
				attachment.setDataFromJson(obj2);
				mAttachmentList.add(attachment);
			}
		}
		
		mRouteList = new ArrayList<CommonRoute>();
		JSONArray routeArray = jsonObj.optJSONArray("node");
		if(routeArray != null){
			for (int n = 0; n < routeArray.length(); n++) {
				JSONObject obj2 = routeArray.getJSONObject(n);
				CommonRoute route = new CommonRoute();
				route.setDataFromJson(obj2);
				mRouteList.add(route);
			}
		}
	}

	public static class CommonRoute extends Entity {

		@EntityDescribe(name = "name", needOpt = true)
		private String name;

		@EntityDescribe(name = "title", needOpt = true)
		private String title;

		@EntityDescribe(name = "avatar_img", needOpt = true)
		private String avatar_img;

		@EntityDescribe(name = "opinion", needOpt = true)
		private String opinion;

		@EntityDescribe(name = "approval_at", needOpt = true)
		private String approval_at;

		@EntityDescribe(name = "created_at", needOpt = true)
		private String created_at;

		@EntityDescribe(name = "status", needOpt = true)
		private int status;

		@EntityDescribe(name = "result", needOpt = true)
		private String result;

		public String getResult() {
			return result;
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

		public String getName() {
			return name;
		}

		public String getApproval_at() {
			return approval_at;
		}

		public String getOpinion() {
			return opinion;
		}

		
	}
}
