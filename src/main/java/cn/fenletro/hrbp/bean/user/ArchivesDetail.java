/*
 * Turns a JSON array into display items by passing it to StyleConfig.parseItems after the base
 * entity handling. The list starts empty, so getSuperItems returns a list even before parsing.
 */
package cn.fenletro.hrbp.bean.user;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.widget.multitype.item.supperclass.StyleConfig;
import cn.fenletro.hrbp.widget.multitype.item.supperclass.SuperItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ArchivesDetail extends Entity {

	private ArrayList<SuperItem> mSuperItems = new ArrayList<>();

	public ArrayList<SuperItem> getSuperItems() {
		return mSuperItems;
	}

	@Override
	public void setDataFromJson(JSONArray response) throws JSONException {
		super.setDataFromJson(response);
		mSuperItems = StyleConfig.parseItems(response);
	}
}
