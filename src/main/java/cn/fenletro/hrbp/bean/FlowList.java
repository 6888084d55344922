/*
 * Describes one reporting flow: its id, its leader value and the vacate_type that BasicInfo keys
 * it by. The ordered check_ids steps are parsed into FlowItem objects, each holding a name and a
 * tip.
 */
package cn.fenletro.hrbp.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流程相关（需要报备的）
 */
public class FlowList extends Entity {

    @EntityDescribe(name = "flow_id", needOpt = true)
    private int flow_id;
    @EntityDescribe(name = "leader", needOpt = true)
    private int leader;
    @EntityDescribe(name = "vacate_type", needOpt = true)
    private int vacate_type;
    
    private List<FlowItem> mItemList;

	public int getFlow_id() {
		return flow_id;
	}
	
	public int getVacate_type() {
		return vacate_type;
	}

	public int getLeader() {
		return leader;
	}

	public List<FlowItem> getItemList() {
		return mItemList;
	}
	
	@Override
	public void setDataFromJson(JSONObject json) throws JSONException {
		super.setDataFromJson(json);
		// Rebuilt on every call, so the list is empty rather than null when check_ids is absent;
		// an element that is not an object throws JSONException.
		mItemList = new ArrayList<FlowItem>();
		JSONArray jsonArr = json.optJSONArray("check_ids");
		if (jsonArr != null) {
			FlowItem fi;
			for (int i = 0; i < jsonArr.length(); ++i) {
				fi = new FlowItem();
				fi.setDataFromJson(jsonArr.getJSONObject(i));
				mItemList.add(fi);
			}
		}
	}

	/**
	 * One step's name and tip, both filled by the inherited parsing.
	 */
	public static class FlowItem extends Entity {
		
		@EntityDescribe(name = "flow_name", needOpt = true)
	    private String flow_name;
	    @EntityDescribe(name = "flow_tip", needOpt = true)
	    private String flow_tip;
	    
	    
		public String getFlow_name() {
			return flow_name;
		}
		public String getFlow_tip() {
			return flow_tip;
		}
	    
	}
}
