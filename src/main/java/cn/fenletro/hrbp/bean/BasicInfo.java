/*
 * Turns the user's base profile JSON into plain fields, ordered lookup maps and nested beans in
 * one setDataFromJson pass. Scalar fields come from optInt, optString and optDouble; the nested
 * setting and my_organize_name objects supply unit and organisation values; three key/value arrays
 * become ordered maps; and flows, out_flows, shift and shift_today are handed to FlowList and
 * AlarmInfo for their own parsing. The getters only expose what that pass stored, so they return
 * defaults or nulls until it runs.
 */
package cn.fenletro.hrbp.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础信息
 */
public class BasicInfo extends Entity{

	private int is_leader;
	
	private int is_sCode;
	
	private String my_company_name;
	
	private String phone;
	
	private double overwork_min;
	
	/**
	 * 每单位多少小时
	 */
	private int unit_hour;
	
	/**
	 * 以什么单位结算
	 */
	private String unit_type;
	
	private int my_organize_id;
	
	private String my_organize_name;
	
	/**
	 * Each map links an integer key to its display text and keeps the order the server sent; a
	 * repeated key overwrites the text but keeps its first position.
	 */
	public LinkedHashMap<Integer, String> mLeaveMap;
	public LinkedHashMap<Integer, String> mCardMap;
	public LinkedHashMap<Integer, String> mOverworkMap;
	
	private List<FlowList> mFlowList;
	/**
	 * Holds the same FlowList objects as mFlowList, keyed by vacate_type, so a later flow with an
	 * equal vacate_type replaces the earlier one here while the list keeps both.
	 */
	private Map<Integer, FlowList> mFlowMap;
	private FlowList mOutFlows; //不需要报备
	
	private AlarmInfo mAlarmInfo;
	private AlarmInfo mAlarmToday;

	
	public int getIs_leader() {
		return is_leader;
	}

	public int getIs_sCode() {
		return is_sCode;
	}

	public String getPhone() {
		return phone;
	}

	public int getUnit_hour() {
		return unit_hour;
	}

	public String getUnit_type() {
		return unit_type;
	}

	public String getMy_company_name() {
		return my_company_name;
	}

	public int getMy_organize_id() {
		return my_organize_id;
	}

	public String getMy_organize_name() {
		return my_organize_name;
	}
	
	public LinkedHashMap<Integer, String> getLeaveMap() {
		return mLeaveMap;
	}
	
	public LinkedHashMap<Integer, String> getCardMap() {
		return mCardMap;
	}
	
	public LinkedHashMap<Integer, String> getOverworkMap() {
		return mOverworkMap;
	}
	
	public double getOverwork_min() {
		return overwork_min;
	}

	public List<FlowList> getFlowList() {
		return mFlowList;
	}
	
	public Map<Integer, FlowList> getFlowMap() {
		return mFlowMap;
	}
	
	public FlowList getOutFlows() {
		return mOutFlows;
	}
	
	public AlarmInfo getAlarmInfo() {
		return mAlarmInfo;
	}
	
	public AlarmInfo getAlarmToday() {
		return mAlarmToday;
	}

	@Override
	public void setDataFromJson(JSONObject json) throws JSONException {
		super.setDataFromJson(json);
		is_leader = json.optInt("is_leader");
		is_sCode = json.optInt("is_sCode");
		my_company_name = json.optString("my_company_name");
		phone = json.optString("phone");
		// org.json's optDouble returns NaN when the key is missing or not numeric, whereas optInt
		// falls back to 0.
		overwork_min = json.optDouble("overwork_min");
		JSONObject jsonSetting = json.optJSONObject("setting");
		// Without a setting object the two unit fields keep whatever they held before.
		if (jsonSetting != null) {
			unit_hour = jsonSetting.optInt("unit_hour");
			unit_type = jsonSetting.optString("unit_type");
		}

		
		JSONObject jsonOrganize = json.optJSONObject("my_organize_name");
		if (jsonOrganize != null) {
			my_organize_id = jsonOrganize.optInt("id");
			my_organize_name = jsonOrganize.optString("name");
		}
		 
		mLeaveMap = new LinkedHashMap<Integer, String>();
		JSONArray jsonArr;
		JSONObject jsonT;
		jsonArr = json.optJSONArray("leave_type");
		if (jsonArr != null) {
			for (int i = 0; i < jsonArr.length(); ++i) {
				// getJSONObject, getInt and getString throw JSONException when an element, its key
				// or its value is missing, which aborts the whole parse.
				jsonT = jsonArr.getJSONObject(i);
				mLeaveMap.put(jsonT.getInt("key"), jsonT.getString("value"));
			}
		}
		
		mCardMap = new LinkedHashMap<Integer, String>();
		jsonArr = json.optJSONArray("card_type");
		if (jsonArr != null) {
			for (int i = 0; i < jsonArr.length(); ++i) {
				jsonT = jsonArr.getJSONObject(i);
				mCardMap.put(jsonT.getInt("key"), jsonT.getString("value"));
			}
		}
		
		mOverworkMap = new LinkedHashMap<Integer, String>();
		jsonArr = json.optJSONArray("overwork_type");
		if (jsonArr != null) {
			for (int i = 0; i < jsonArr.length(); ++i) {
				jsonT = jsonArr.getJSONObject(i);
				mOverworkMap.put(jsonT.getInt("key"), jsonT.getString("value"));
			}
		}
		
		mFlowList = new ArrayList<FlowList>();
		mFlowMap = new HashMap<Integer, FlowList>();
		jsonArr = json.optJSONArray("flows");
		if (jsonArr != null) {
			FlowList flow;
			for (int i = 0; i < jsonArr.length(); ++i) {
				flow = new FlowList();
				flow.setDataFromJson(jsonArr.getJSONObject(i));
				mFlowList.add(flow);
				mFlowMap.put(flow.getVacate_type(), flow);
			}
		}
		
		jsonT = json.optJSONObject("out_flows");
		if (jsonT != null) {
			mOutFlows = new FlowList();
			mOutFlows.setDataFromJson(jsonT);
		}
		
		// Both AlarmInfo objects are created even when their key is absent, so getAlarmInfo and
		// getAlarmToday are non-null after parsing, though they may be unfilled.
		mAlarmInfo = new AlarmInfo();
		jsonT = json.optJSONObject("shift");
		if (jsonT != null) mAlarmInfo.setDataFromJson(jsonT);
		
		mAlarmToday = new AlarmInfo();
		jsonT = json.optJSONObject("shift_today");
		if (jsonT != null) mAlarmToday.setDataFromJson(jsonT);
	}
	
}
