/*
 * Turns a JSON response into a list of copy records. After the base class handles the object, each
 * element of its "data" array becomes a CommonCopy, filled by that entity's own setDataFromJson
 * and appended to mCopyList, which getList returns.
 */
package cn.fenletro.hrbp.bean.common;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.EntityDescribe;
import cn.fenletro.hrbp.bean.ListEntityImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonCopyList extends ListEntityImpl<CommonCopyList.CommonCopy> {

	/**
	 * Created once with the object and never replaced, so a second setDataFromJson call appends
	 * after the entries already here.
	 */
	List<CommonCopy> mCopyList = new ArrayList<CommonCopy>();

	@Override
	public List<CommonCopy> getList() {
		return mCopyList;
	}

	public void setDataFromJson(JSONObject jsonObj) throws JSONException {
		super.setDataFromJson(jsonObj);
		// getJSONArray throws JSONException when "data" is absent or not an array, so such a
		// response fails the whole parse.
		JSONArray jsonArray = jsonObj.getJSONArray("data");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject obj = jsonArray.getJSONObject(i);
			CommonCopy entity = new CommonCopy();
			entity.setDataFromJson(obj);
			mCopyList.add(entity);
		}
	}

	public static class CommonCopy extends Entity {

		@EntityDescribe(name = "timestamp", needOpt = true)
		private long timestamp;

		@EntityDescribe(name = "created_at", needOpt = true)
		private String created_at;

		@EntityDescribe(name = "title", needOpt = true)
		private String title;

		@EntityDescribe(name = "avatar_img", needOpt = true)
		private String avatar_img;

		@EntityDescribe(name = "sender", needOpt = true)
		private String sender;

		@EntityDescribe(name = "detail", needOpt = true)
		private String detail;

		@EntityDescribe(name = "status", needOpt = true)
		private int status;

		@EntityDescribe(name = "status_name", needOpt = true)
		private String status_name;
		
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

		public String getSender() {
			return sender;
		}

		public String getDetail() {
			return detail;
		}

	}
}
