package cn.fenletro.hrbp.bean;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's beans: an id, filled from the data node of a server reply. The JSONObject
 * form fills the fields annotated with {@link EntityDescribe}; subclasses that read more call
 * super first.
 */
public class Entity implements Serializable {

    protected int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDataFromJson(JSONObject json) throws JSONException {
        JsonToEntity.parse(this, json);
    }

    public void setDataFromJson(JSONArray json) throws JSONException {
    }
}
