/*
 * Holds one record in two forms: the SuperItem list it was built from, with values for known keys
 * copied into plain fields, and a separate key-value map with an action string for outgoing data.
 * setSuperItems fills the fields, while setData and getCompoundData fill the map and turn it into
 * JSON. Neither path touches the other's state, so changing the items does not change the map.
 */
package cn.fenletro.hrbp.bean.userinfo;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.widget.multitype.item.ArchivesItem;
import cn.fenletro.hrbp.widget.multitype.item.TextSelectItem;
import cn.fenletro.hrbp.widget.multitype.item.supperclass.SuperItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherInfo extends Entity {

    /**
     * Replaced as a whole by setSuperItems; starts empty so the getter returns a list before that.
     */
    private ArrayList<SuperItem> mSuperItems = new ArrayList<>();

    /**
     * Accumulates across setData calls; this class adds or overwrites entries and does not clear
     * them.
     */
    private Map<String, String> mDataMap = new HashMap<>();

    private String mAction = "";


    public ArrayList<SuperItem> getSuperItems() {
        return mSuperItems;
    }

    public String getAction() {
        return mAction;
    }

    public Map<String, String> getDataMap() {
        return mDataMap;
    }

    /**
     * Copies every map entry into a new JSONObject, so the result reflects the map at call time;
     * org.json drops a key whose value is null.
     */
    public JSONObject getCompoundData() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> item : mDataMap.entrySet()) {
            json.put(item.getKey(), item.getValue());
        }
        return json;
    }

    private String started_at;
    private String ended_at;
    private String company;
    private String organize;
    private String title;
    private String duty;
    private String name;

    /**
     * Keeps the given list itself and walks it once, copying values of recognised keys into
     * fields. Unknown keys are ignored, and a later item with the same key overwrites an earlier
     * one. A null key would make the string switch throw NullPointerException.
     */
    public void setSuperItems(ArrayList<SuperItem> items) {
        mSuperItems = items;
        for (int i = 0; i < items.size(); i++) {
            SuperItem item = items.get(i);
            switch (item.getKey()) {
                case "started_at":
                    started_at = item.getValue();
                    break;
                case "ended_at":
                    ended_at = item.getValue();
                    break;
                case "company":
                    company = item.getValue();
                    break;
                // An item keyed "title" fills organize, which getOrganize returns.
                case "title":
                    organize = item.getValue();
                    break;
                case "duty":
                    duty = item.getValue();
                    break;
                case "name":
                    name = item.getValue();
                    break;
                // For these items the stored value can be a key: a TextSelectItem looks it up in
                // values, an ArchivesItem of type 3 looks it up in extras, and any other item is
                // taken as is. The same three-way choice repeats for major and education.
                case "relation":
                    if (item instanceof TextSelectItem) {
                        TextSelectItem textitem = (TextSelectItem) item;
                        // E.g. a value of "2" yields the label stored under "2" in values rather
                        // than "2" itself.
                        relation = textitem.values.get(textitem.getValue());
                    } else if(item instanceof ArchivesItem) {
                        ArchivesItem archivesItem = (ArchivesItem) item;
                        if (archivesItem.getType() == 3) {
                            relation = archivesItem.extras.get(archivesItem.getValue());
                        } else {
                            relation = item.getValue();
                        }
                    } else {
                        relation = item.getValue();
                    }
                    break;
                case "phone":
                    phone = item.getValue();
                    break;
                case "school":
                    school = item.getValue();
                    break;
                case "major":
                    if (item instanceof TextSelectItem) {
                        TextSelectItem textitem = (TextSelectItem) item;
                        major = textitem.values.get(textitem.getValue());
                    } else if(item instanceof ArchivesItem) {
                        ArchivesItem archivesItem = (ArchivesItem) item;
                        if (archivesItem.getType() == 3) {
                            major = archivesItem.extras.get(archivesItem.getValue());
                        } else {
                            major = item.getValue();
                        }
                    } else {
                        major = item.getValue();
                    }
                    break;
                case "education":
                    if (item instanceof TextSelectItem) {
                        TextSelectItem textitem = (TextSelectItem) item;
                        education = textitem.values.get(textitem.getValue());
                    } else if(item instanceof ArchivesItem) {
                        ArchivesItem archivesItem = (ArchivesItem) item;
                        if (archivesItem.getType() == 3) {
                            education = archivesItem.extras.get(archivesItem.getValue());
                        } else {
                            education = item.getValue();
                        }
                    } else {
                        education = item.getValue();
                    }
                    break;
            }

        }
    }

    /**
     * Sets the action even when dataMap is null, in which case mDataMap is left as it was;
     * otherwise entries are merged in rather than replacing the whole map.
     */
    public void setData(String action, Map<String, String> dataMap) {
        mAction = action;
        if (dataMap == null) {
            return;
        }
        for (Map.Entry<?, ?> item : dataMap.entrySet()) {
            mDataMap.put((String) item.getKey(), (String) item.getValue());
        }
    }

    private String tmp_id;

    public void setTmp_id(String tmpid) {
        tmp_id = tmpid;
    }

    public String getTmp_id() {
        return tmp_id;
    }

    public String getStarted_at() {
        return started_at;
    }

    public String getEnded_at() {
        return ended_at;
    }

    public String getCompany() {
        return company;
    }

    public String getOrganize() {
        return organize;
    }

    public String getTitle() {
        return title;
    }

    public String getDuty() {
        return duty;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getRelation() {
        return relation;
    }

    public String getSchool() {
        return school;
    }

    public String getMajor() {
        return major;
    }

    public String getEducation() {
        return education;
    }

    private String phone;
    private String relation;
    private String school;
    private String major;
    private String education;
}
