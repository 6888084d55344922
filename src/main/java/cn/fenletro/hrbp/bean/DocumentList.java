/*
 * Parses a document list response: after the inherited ListEntityImpl parsing, each object in the
 * required data array becomes a Document appended to mDocumentList, which getList returns. Each
 * document carries its creation time both as a Unix value and as text, plus title, status, name,
 * detail and sign, and a separate checked value kept on the client.
 */
package cn.fenletro.hrbp.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文档列表
 */
public class DocumentList extends ListEntityImpl<DocumentList.Document>{

	/**
	 * Only appended to, so a second setDataFromJson on this instance adds the new documents after
	 * the old ones.
	 */
	List<Document> mDocumentList = new ArrayList<Document>();
	
	@Override
	public List<Document> getList() {
		return mDocumentList;
	}

	@Override
	public void setDataFromJson(JSONObject json) throws JSONException {
		super.setDataFromJson(json);
		Document document;
		// Throws JSONException if data is missing or not an array.
		JSONArray jsonArr = json.getJSONArray("data");
		for (int i = 0; i < jsonArr.length(); ++i) {
			document = new Document();
			document.setDataFromJson(jsonArr.getJSONObject(i));
			mDocumentList.add(document);
		}
	}
	
	public static class Document extends Entity {

		@EntityDescribe(name = "created_at_unix", needOpt = true)
		private long 	created_at_unix;
		@EntityDescribe(name = "created_at", needOpt = true)
		private String created_at;
		@EntityDescribe(name = "title", needOpt = true)
		private String title;
		@EntityDescribe(name = "avatar_img", needOpt = true)
		private String avatar_img;
		@EntityDescribe(name = "status", needOpt = true)
		private int 	status;  		//1-待审批 2-已审批 3-已结束 4-待送审
		@EntityDescribe(name = "status_name", needOpt = true)
		private String status_name;   	//待审批 已审批 已结束
		@EntityDescribe(name = "name", needOpt = true)
		private String name;	//-请假申请
		@EntityDescribe(name = "detail", needOpt = true)
		private String detail;     	 //请假天数 启程地点 目的地点
		@EntityDescribe(name = "sign", needOpt = true)
		private int sign; //0-不能签到     //1-可以签到

		
		/**
		 * Unlike the other fields it has no EntityDescribe annotation; it starts at 0 and changes
		 * only through setChecked.
		 */
		private int checked;
		public String getCreated_at() {
			return created_at;
		}
		public String getTitle() {
			return title;
		}
		public String getAvatar_img() {
			return avatar_img;
		}
		public int getStatus() {
			return status;
		}
		public String getStatus_name() {
			return status_name;
		}

		public String getDetail() {
			return detail;
		}
		public int getSign() {
			return sign;
		}
		public long getCreated_at_unix() {
			return created_at_unix;
		}
		
		public String getName() {
			return name;
		}

		public int getChecked() {
			return checked;
		}
		public void setChecked(int checked) {
			this.checked = checked;
		}
		
		
	}
	
}
