/*
 * Parses a profile summary made of four sections (base, work, education and family), each with a
 * score and a list of entries, plus two completion flags. setDataFromJson reads each section from
 * its own key with the same steps: take the score, create a fresh list, then turn the "data" text
 * of each node object into a typed item through GsonUtils. A section whose key is absent keeps its
 * previous score and list, which are 0 and null on a fresh object.
 */
package cn.fenletro.hrbp.bean.user;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchivesMain extends Entity {

	private int mBaseScore;
	private List<BaseItem> mBaseNodes;

	private int mWorkScore;
	private List<WorkItem> mWorkNodes;

	private int mEduScore;
	private List<EduItem> mEduNodes;

	private int mFamilyScore;
	private List<FamilyItem> mFamilyNodes;

	/**
	 * Raw int flags from the response; isCommit and isUpdate turn them into booleans by comparing
	 * with 1.
	 */
	private int isCommit;
	private int isUpdate;

	public int getBaseScore() {
		return mBaseScore;
	}

	public List<BaseItem> getBaseNodes() {
		return mBaseNodes;
	}

	public int getWorkScore() {
		return mWorkScore;
	}

	public List<WorkItem> getWorkNodes() {
		return mWorkNodes;
	}

	public int getEduScore() {
		return mEduScore;
	}

	public List<EduItem> getEduNodes() {
		return mEduNodes;
	}

	public int getFamilyScore() {
		return mFamilyScore;
	}

	public List<FamilyItem> getFamilyNodes() {
		return mFamilyNodes;
	}

	public boolean isCommit() {
		return isCommit == 1;
	}

	public boolean isUpdate() {
		return isUpdate == 1;
	}

	@Override
	public void setDataFromJson(JSONObject response) throws JSONException {
		super.setDataFromJson(response);
		JSONObject baseObject = response.optJSONObject("base");
		// optJSONObject returns null when "base" is missing or is not an object, and then this
		// whole section is skipped.
		if (null != baseObject) {
			mBaseScore = baseObject.optInt("score");

			// A new list on each call, so parsing again replaces the base entries instead of
			// adding to them.
			mBaseNodes = new ArrayList<>();
			JSONArray baseArray = baseObject.optJSONArray("nodes");
			for (int i = 0; i < baseArray.length(); i++) {
				// Array elements that are not objects give null from optJSONObject and are
				// dropped, so the list can be shorter than the array. For example, a nodes array
				// of three elements whose middle one is a number gives two items.
				JSONObject obj = baseArray.optJSONObject(i);
				if (null != obj) {
					// Each node's payload sits under "data" as nested JSON. optString returns it
					// as text, which GsonUtils then parses into a BaseItem.
					BaseItem baseItem = GsonUtils.fromJson2(obj.optString("data"), BaseItem.class);
					mBaseNodes.add(baseItem);
				}
			}
		}

		// The work, education and family sections repeat the base steps, each with its own key and
		// item type.
		JSONObject workObject = response.optJSONObject("work");
		if (null != workObject) {
			mWorkScore = workObject.optInt("score");

			mWorkNodes = new ArrayList<>();
			JSONArray workArray = workObject.optJSONArray("nodes");
			for (int i = 0; i < workArray.length(); i++) {
				JSONObject obj = workArray.optJSONObject(i);
				if (null != obj) {
					WorkItem workItem = GsonUtils.fromJson2(obj.optString("data"), WorkItem.class);
					mWorkNodes.add(workItem);
				}
			}
		}

		JSONObject eduObject = response.optJSONObject("education");
		if (null != eduObject) {
			mEduScore = eduObject.optInt("score");

			mEduNodes = new ArrayList<>();
			JSONArray eduArray = eduObject.optJSONArray("nodes");
			for (int i = 0; i < eduArray.length(); i++) {
				JSONObject obj = eduArray.optJSONObject(i);
				if (null != obj) {
					EduItem eduItem = GsonUtils.fromJson2(obj.optString("data"), EduItem.class);
					mEduNodes.add(eduItem);
				}
			}
		}

		JSONObject familyObject = response.optJSONObject("family");
		if (null != familyObject) {
			mFamilyScore = familyObject.optInt("score");

			mFamilyNodes = new ArrayList<>();
			JSONArray familyArray = familyObject.optJSONArray("nodes");
			for (int i = 0; i < familyArray.length(); i++) {
				JSONObject obj = familyArray.optJSONObject(i);
				if (null != obj) {
					FamilyItem familyItem = GsonUtils.fromJson2(obj.optString("data"), FamilyItem.class);
					mFamilyNodes.add(familyItem);
				}
			}
		}

		// Read last and unconditionally; a missing key gives 0, which the getters report as false.
		isUpdate = response.optInt("is_update"); // 1可编辑
		isCommit = response.optInt("is_commit"); // 1已完成

	}

	/**
	 * The item classes only expose what parsing stored. Some getters use other names than their
	 * fields, such as getRelation for relation_string and getDegree for education_string.
	 */
	public static class FamilyItem extends Entity {
		private String name;
		private String relation_string;
		private String phone;

		public String getName() {
			return name;
		}

		public String getRelation() {
			return relation_string;
		}

		public String getPhone() {
			return phone;
		}
	}

	public static class EduItem extends Entity {
		private String ended_at;
		private String started_at;
		private String school;
		private String education_string;

		public String getStarted_at() {
			return started_at;
		}

		public String getEnded_at() {
			return ended_at;
		}

		public String getSchool() {
			return school;
		}

		public String getDegree() {
			return education_string;
		}
	}

	public static class WorkItem extends Entity {
		private String ended_at;
		private String started_at;
		private String company;
		private String title;

		public String getStarted_at() {
			return started_at;
		}

		public String getEnded_at() {
			return ended_at;
		}

		public String getCompany() {
			return company;
		}

		public String getTitle() {
			return title;
		}
	}

	public static class BaseItem extends Entity {

		private String gender;
		private String passport;
		private String gender_string;

		public String getGender() {
			return gender;
		}

		public String getPassport() {
			return passport;
		}

		public String getGender_string() {
			return gender_string;
		}
	}
}
