/*
 * Gives every bean an id, list-end and link fields, and the two JSON entry points that subclasses
 * override. The array form does nothing here, so only subclasses that override it read arrays.
 * Serializable lets beans be put into Intents and Bundles.
 */
package cn.fenletro.hrbp.bean;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's beans: an id, filled from the data node of a server reply. The JSONObject
 * form reads "id" and the fields annotated with {@link EntityDescribe}; subclasses that read more
 * call super first. A list row may be the list's end marker, or link to a page of its own.
 */
public class Entity implements Serializable {

    protected int id;
    protected boolean end;
    protected String linkType;
    protected String linkUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Selection state of a row in the old message lists: 0 not selectable, 1 unselected, 2
     * selected.
     */
    protected int messageStatus;

    public int getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public boolean isEnd() {
        return end;
    }

    public String getLinkType() {
        return linkType;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setDataFromJson(JSONObject json) throws JSONException {
        // Keeps the current id when the key is missing. Example: with id 5 already set, a reply
        // without "id" leaves 5, while "id": 7 makes it 7.
        id = json.optInt("id", id);
        JsonToEntity.parse(this, json);
    }

    public void setDataFromJson(JSONArray json) throws JSONException {
    }
}
