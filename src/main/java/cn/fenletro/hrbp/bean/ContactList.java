package cn.fenletro.hrbp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *联系人或同组 组合数据
 *
 */
public class ContactList extends ListEntityImpl<ContactList.Contact> {

    private int size;
    public static final int ALL_SECTION_ID = 99999;
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_SECTION = 1;
    List<Contact> mContactList = new ArrayList<ContactList.Contact>();
    /**
     * 是否全局搜索
     */
    private boolean isSearch = false;
    /**
     * 是否排序
     */
    private boolean isSort = false;

    public void setSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    public void setSort(boolean isSort) {
        this.isSort = isSort;
    }

    public boolean isSort() {

        return isSort;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {

        return size;
    }

    public void setContactList(List<Contact> items) {
        mContactList = items;
    }

    @Override
    public List<Contact> getList() {
        return mContactList;
    }

    @Override
    public void setDataFromJson(JSONArray jsonArray) throws JSONException {
        super.setDataFromJson(jsonArray);
        if (isSearch) {//如果全局搜索
            this.mContactList = GsonUtils.parseJsonArray(jsonArray.toString(), Contact.class);
        } else {
            this.mContactList = new ArrayList<ContactList.Contact>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.optJSONObject(i);
                    if (item != null) {
                        if (isSort) {//联系人排序添加字母组
                            this.mContactList.add(new Contact(-size, "", "", "", item.optString("k"), ContactList.TYPE_SECTION));
                        }
                        JSONArray arr = item.optJSONArray("v");
                        if (arr != null) {
                            size+=arr.length();
                            this.mContactList.addAll(GsonUtils.parseJsonArray(arr.toString(), Contact.class));
                        }
                    }

                }
            }

        }
    }

    @Override
    public void setDataFromJson(JSONObject json) throws JSONException {
        super.setDataFromJson(json);
        this.mContactList = new ArrayList<ContactList.Contact>();
        if (json != null) {
            if (isSort){//联系人排序添加字母组
                this.mContactList.add(new Contact(-size, "", "", "", json.optString("k"), ContactList.TYPE_SECTION));
            }
            JSONArray arr = json.optJSONArray("v");
            if (arr != null){
                size+=arr.length();
                this.mContactList.addAll(GsonUtils.parseJsonArray(arr.toString(), Contact.class));
            }
        }
    }

    /**
     * 成员
     */
    public static class Contact extends Entity implements Parcelable {

        /**
         * 所在部门或机构
         */
        @EntityDescribe(name = "organize",needOpt = true)
        private String organize;

        /**
         * 职员名称
         */
        @EntityDescribe(name = "name",needOpt = true)
        private String name;

        /**
         * 头像
         */
        @EntityDescribe(name = "avatar",needOpt = true)
        private String avatar;

        /**
         * 字母组或type
         */
        @EntityDescribe(name = "letter",needOpt = true)
        private String letter;
        private int type;

        public Contact() {
            super();
        }

        public Contact(int id, String organize, String name, String avatar) {
            super();
            this.id = id;
            this.organize = organize;
            this.name = name;
            this.avatar = avatar;
        }

        public Contact(int id, String organize, String name, String avatar, String letter) {
            super();
            this.id = id;
            this.organize = organize;
            this.name = name;
            this.avatar = avatar;
            this.letter = letter;
        }
        public Contact(int id, String organize, String name, String avatar, String letter,int type) {
            super();
            this.id = id;
            this.organize = organize;
            this.name = name;
            this.avatar = avatar;
            this.letter = letter;
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        private boolean mSelected;

        public boolean isSelected() {
            return mSelected;
        }

        public void setSelected(boolean selected) {
            this.mSelected = selected;
        }

        public String getOrganize_name() {
            return organize;
        }

        public String getName() {
            return name;
        }

        public String getAvatar_img() {
            return avatar;
        }

        public String getLetter() {
            return letter;
        }

        /**
         * 实现Parcelable接口
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(organize);
            dest.writeString(name);
            dest.writeString(avatar);
            dest.writeString(letter);
            dest.writeInt(type);

        }

        public static final Parcelable.Creator<Contact> CREATOR = new Creator<Contact>() {

            @Override
            public Contact[] newArray(int size) {
                return new Contact[size];
            }


            @Override
            public Contact createFromParcel(Parcel source) {
                return new Contact(source);
            }
        };

        public Contact(Parcel source) {
            // 所写属性的顺序必须一致
            id = source.readInt();
            organize = source.readString();
            name = source.readString();
            avatar = source.readString();
            letter = source.readString();
            type = source.readInt();
        }
    }


}
