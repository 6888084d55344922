/*
 * A single notice entry read from JSON. created_at is the only field with a setter, so NoticeList
 * can rewrite the date after parsing.
 */
package cn.fenletro.hrbp.bean.notice;

import cn.fenletro.hrbp.bean.Entity;

public class NoticeItem extends Entity {
    private int public_id;
    private String title;
    private String content;
    private String sender;
    private String class_name;
    private String created_at;
    private String image;
    private boolean is_attachment;
    private int is_read;

    public int getPublicId() {
        return public_id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSender() {
        return sender;
    }

    public String getCreatedAt() {
        return created_at;
    }

    public void setCreatedAt(String created_at) {
        this.created_at = created_at;
    }
    public String getClassName() {
        return class_name;
    }

    public String getImage() {
        return image;
    }

    public boolean isAttachment() {
        return is_attachment;
    }

    /**
     * is_read is an int, and only the value 1 counts as read; 0 or any other number gives false.
     */
    public boolean isRead() {
        return is_read == 1;
    }

}
