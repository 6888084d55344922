/*
 * Holds the work home screen data: three counts read with optInt, so a missing key yields 0, and a
 * banner list parsed from the "banner" array by GsonUtils.parseJsonArray.
 */
package cn.fenletro.hrbp.bean.home;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页主页面
 */
public class WorkHome extends Entity {

	private int card;
	private int apply;
	private int wait;
	private List<Banner> mBannerList;

	public int getCard() {
		return card;
	}

	public int getApply() {
		return apply;
	}

	public int getWait() {
		return wait;
	}

	public List<Banner> getBannerList() {
		return mBannerList;
	}

	@Override
	public void setDataFromJson(JSONObject json) throws JSONException {
		super.setDataFromJson(json);
		card = json.optInt("card");
		apply = json.optInt("apply");
		wait = json.optInt("wait");
		mBannerList = GsonUtils.parseJsonArray(json.optString("banner"), Banner.class);
	}

	/**
	 * Each banner carries an image and a link, filled by the parse in setDataFromJson.
	 */
	public static class Banner extends cn.fenletro.hrbp.bean.Entity {
		public String image;
		public String link;
	}
}
