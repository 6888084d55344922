/*
 * Models one node of the organization structure: a name, tree_pid, a count, and the employee ids
 * listed under children_employee_ids. setDataFromJson lets the base class fill the annotated
 * fields, then builds the id list from the JSON itself. A selection flag keeps UI state that does
 * not come from JSON.
 */
package cn.fenletro.hrbp.bean.contact;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.EntityDescribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Structure extends Entity {

    private boolean mSelected;
    @EntityDescribe(name = "name", needOpt = true)
    private String name;
    @EntityDescribe(name = "tree_pid", needOpt = true)
    private int tree_pid;
    @EntityDescribe(name = "count", needOpt = true)
    private int count;

    /**
     * Null before the first setDataFromJson call; after it, never null.
     */
    private List<Integer> children;

    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        super.setDataFromJson(json);
        // A fresh list on each call keeps repeated parses from piling up ids; if the key is
        // missing or not an array, the list stays empty.
        children = new ArrayList<>();
        JSONArray childJSON = json.optJSONArray("children_employee_ids");
        if (childJSON != null) {
            for (int i = 0; i < childJSON.length(); i++) {
                // optInt gives 0 for an element that is not a number, so [3, "x", 7] becomes [3,
                // 0, 7].
                children.add(childJSON.optInt(i));
            }
        }
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public String getName() {
        return name;
    }

    public int getTree_pid() {
        return tree_pid;
    }

    public int getCount() {
        return count;
    }

    public List<Integer> getChildren() {
        return children;
    }
}
