/*
 * A single panel message entry whose fields come only from parsing, since none has a setter; each
 * getter returns its field unchanged.
 */
package cn.fenletro.hrbp.bean.message;

import cn.fenletro.hrbp.bean.Entity;

public class PanelMsg extends Entity {
	
	private int class_type; // 类别ID
	private String content;
	private String msg; // 内容
	private int helper_id; // 职能id
	private int public_id; // 公告id
	private String created_at; // 创建日期
	private int is_read; // 是否已读
	private int notify_type; // 消息类型
	private String title;
	private String image;
	
	public int getNotifyType() {
		return notify_type;
	}
	
	public String getCreatedAt() {
		return created_at;
	}

	/**
	 * is_read stays an int here, and no boolean conversion is done as it is in NoticeItem.isRead.
	 */
	public int getIsRead() {
		return is_read;
	}
	
	public int getPublicId() {
		return public_id;
	}
	
	public int getHelperId() {
		return helper_id;
	}
	
	public String getMsg() {
		return msg;
	}
	
	public String getImage() {
		return image;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getContent() {
		return content;
	}
	
	public int getClassType() {
		return class_type;
	}
}
