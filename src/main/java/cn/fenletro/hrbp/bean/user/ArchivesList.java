/*
 * Builds one OtherInfo per inner array of a JSON array of arrays. StyleConfig.parseItems turns
 * each inner array into display items, and the first object of that inner array supplies the
 * record's id and tmp_id.
 */
package cn.fenletro.hrbp.bean.user;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.userinfo.OtherInfo;
import cn.fenletro.hrbp.widget.multitype.item.supperclass.StyleConfig;
import cn.fenletro.hrbp.widget.multitype.item.supperclass.SuperItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchivesList extends Entity {

	private List<OtherInfo> mInfoList = new ArrayList<>();

	public List<OtherInfo> getInfoList() {
		return mInfoList;
	}

	@Override
	public void setDataFromJson(JSONArray response) throws JSONException {
		super.setDataFromJson(response);
		// Each call appends to mInfoList without clearing it first, so parsing twice keeps the
		// earlier records in place.
		for (int i = 0; i < response.length(); i++) {
			JSONArray array = response.getJSONArray(i);
			ArrayList<SuperItem> superItems = StyleConfig.parseItems(array);

			OtherInfo info = new OtherInfo();

			// An empty inner array still yields an OtherInfo, just without an id or tmp_id being
			// set.
			if (array.length() > 0) {
				JSONObject jsonObject = array.getJSONObject(0);
				int id = jsonObject.optInt("id");
				String tmp_id = jsonObject.optString("tmp_id");
				info.setId(id);
				info.setTmp_id(tmp_id);
			}

			info.setSuperItems(superItems);
			mInfoList.add(info);
		}

	}
}
