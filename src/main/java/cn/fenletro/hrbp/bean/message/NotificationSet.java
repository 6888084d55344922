/*
 * Parses notification settings from a JSON array and sets each item's checked state from its
 * result field. When an item whose class type equals WorkListFragment.TYPE_ALL_NOTICE is
 * unchecked, the whole list shrinks to that one item, so getItemList then returns a single entry.
 */
package cn.fenletro.hrbp.bean.message;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.feature.message.notification.WorkListFragment;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationSet extends Entity {
	
	private List<SetItem> mItemList;
	
	public List<SetItem> getItemList() {
		return mItemList;
	}
	
	@Override
	public void setDataFromJson(JSONArray json) throws JSONException {
		super.setDataFromJson(json);
		mItemList = GsonUtils.parseJsonArray(json.toString(), SetItem.class);
		
		// If several unchecked items match, the last one wins, because each later match overwrites
		// this variable.
		SetItem mSetItem = null;
		for (int i = 0; i < mItemList.size(); i++) {
			SetItem item = mItemList.get(i);
			// Only a result of 1 means checked; any other value, such as 0 or 2, leaves the item
			// unchecked.
			item.setChecked(item.getResult() == 1 ? true : false);
			if (!item.isChecked() && item.getClassType() == WorkListFragment.TYPE_ALL_NOTICE) {
				mSetItem = item;
			}
		}
		if (mSetItem != null) {
			mItemList = new ArrayList<SetItem>();
			mItemList.add(mSetItem);
		}
	}
	
	public static class SetItem extends Entity {
		private boolean isChecked;
		private String text;
		private int result;
		private int class_type;
		
		public boolean isChecked() {
			return isChecked;
		}

		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}
		
		public int getClassType() {
			return class_type;
		}

		public String getText() {
			return text;
		}
		
		public int getResult() {
			return result;
		}
	}

}
