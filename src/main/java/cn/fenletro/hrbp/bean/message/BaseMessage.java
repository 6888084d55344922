/*
 * Holds a page of messages read from a JSON object. setDataFromJson first lets the parent class
 * read the object, then parses the "data" string into Message entries, which getList hands out.
 * getList returns whatever the last call to setDataFromJson produced, so it depends on that call
 * having been made first.
 */
package cn.fenletro.hrbp.bean.message;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseMessage extends ListEntityImpl<BaseMessage.Message> {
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
	
	/**
	 * No field has a setter, so values come only from parsing; getTime exposes created_at under a
	 * different name.
	 */
	public static class Message extends Entity {
		private String created_at;
		private String content;
		private String title;
		private String image;
		private String type;
		private int public_id;
		private int helper_id;
		private int notify_type;
		
		public String getType() {
			return type;
		}
		
		public String getContent() {
			return content;
		}
		
		public String getTime() {
			return created_at;
		}
		
		public String getTitle() {
			return title;
		}
		
		public String getImage() {
			return image;
		}
		
		public int getPublic_id() {
			return public_id;
		}
		
		public int getHelper_id() {
			return helper_id;
		}

		public int getNotifyType() {
			return notify_type;
		}
	}

}
