/*
 * Converts a JSON array of field descriptors into display items and picks out the name along the
 * way. The "type" value chooses the item class. An "avatar" descriptor becomes an AvatarItem given
 * the "default" value, while "text" and "edit" become a TextClickItem that keeps the type.
 */
package cn.fenletro.hrbp.bean.user;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.widget.multitype.item.AvatarItem;
import cn.fenletro.hrbp.widget.multitype.item.TextClickItem;
import cn.fenletro.hrbp.widget.multitype.item.supperclass.SuperItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailInfo extends Entity {

	private ArrayList<SuperItem> mSuperItems = new ArrayList<>();
	private String mName;

	public String getName() {
		return mName;
	}

	public ArrayList<SuperItem> getSuperItems() {
		return mSuperItems;
	}

	@Override
	public void setDataFromJson(JSONArray response) throws JSONException {
		super.setDataFromJson(response);
		mSuperItems = parserJson2Item(response);
	}

	/**
	 * Public, and it also writes mName as a side effect, so calling it outside setDataFromJson
	 * changes what getName returns.
	 */
	public ArrayList<SuperItem> parserJson2Item(JSONArray jsonArray) throws JSONException {

		ArrayList<SuperItem> styleList = new ArrayList<>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);

			String type = jsonObject.optString("type");
			String name = jsonObject.optString("name");
			String value = jsonObject.optString("value");
			String field = jsonObject.optString("field");
			String texts = jsonObject.optString("value");

			// mName is set even when the descriptor's type is unknown and no item is made for it.
			if ("name".equals(field))
				mName = value;

			SuperItem item = null;
			switch (type) {
				case "avatar":
					String defaultAvatar = jsonObject.optString("default");
					item = new AvatarItem(name, value, field, texts);
					((AvatarItem) item).setAvatar(defaultAvatar);
					break;
				case "text":
				case "edit":
					item = new TextClickItem(name, value, field, texts);
					((TextClickItem) item).setContent(type);
					break;
			}

			// unknown types produce no item
			if (item != null) {
				// Positions come from the list size before adding, so they run 0, 1, 2 in list
				// order with no gaps. For example, types avatar, image and text give two items at
				// positions 0 and 1.
				item.setPosition(styleList.size());
				styleList.add(item);
			}
		}

		return styleList;
	}

}
