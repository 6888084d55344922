/*
 * Turns a JSON array response into a list of comments. The base entity handling runs first, then
 * the array's text is handed to GsonUtils to build Comment objects, which getCommentList returns.
 */
package cn.fenletro.hrbp.bean.radio;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 评论列表
 */
public class CommentList extends Entity {

	/**
	 * Stays null until setDataFromJson has run.
	 */
	private List<Comment> mCommentList;

	public List<Comment> getCommentList() {
		return mCommentList;
	}

	@Override
	public void setDataFromJson(JSONArray response) throws JSONException {
		super.setDataFromJson(response);
		mCommentList = GsonUtils.parseJsonArray(response.toString(), Comment.class);
	}

	/**
	 * One entry of the array; it has no setters, so its fields are only set by the parsing in
	 * setDataFromJson.
	 */
	public class Comment extends Entity {

		private String avatar;
		private String created_at;
		private String created_name;
		private String employee_id;
		private String content;

		public String getAvatar() {
			return avatar;
		}

		public String getCreated_name() {
			return created_name;
		}

		public String getCreated_at() {
			return created_at;
		}

		public String getContent() {
			return content;
		}
	}

}
