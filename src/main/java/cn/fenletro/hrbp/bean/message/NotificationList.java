/*
 * Turns a JSON array of notification summaries into NotificationItem objects. setDataFromJson lets
 * the parent class handle the array first, then turns the array back into text and parses each
 * element into an item. getList returns the list from the most recent call, and it is null before
 * any call because the field has no initializer.
 */
package cn.fenletro.hrbp.bean.message;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationList extends Entity {
	
	List<NotificationItem> mItemList;
	
	public List<NotificationItem> getList() {
		return mItemList;
	}
	
	@Override
	public void setDataFromJson(JSONArray json) throws JSONException {
		super.setDataFromJson(json);
		mItemList = GsonUtils.parseJsonArray(json.toString(), NotificationItem.class);
	}
	
	/**
	 * Integer fields such as no_disturbing and no_read_num are returned as stored; callers decide
	 * what their values mean.
	 */
	public static class NotificationItem extends Entity {
		private String created_at;
		private String avatar;
		private String name;
		private String msg;
		private int notify_type;
		private int no_read_num;
		private int no_disturbing;
		private int class_type;
		private int public_id;
		
		public int getNotifyType() {
			return notify_type;
		}
		
		public int getClassType() {
			return class_type;
		}
		
		public String getName() {
			return name;
		}
		
		public String getAvatar() {
			return avatar;
		}
		
		public String getCreatedAt() {
			return created_at;
		}
		
		public String getMsg() {
			return msg;
		}
		
		public int getNoReadNum() {
			return no_read_num;
		}
		
		public int getNoDisturbing() {
			return no_disturbing;
		}
		
		public int getPublicId() {
			return public_id;
		}
	}

}
