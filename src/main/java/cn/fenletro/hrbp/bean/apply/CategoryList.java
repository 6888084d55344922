/*
 * Parses a JSON array of form categories, each holding its list of forms, and lets both categories
 * and forms cross component boundaries as Parcelables. Unlike the other list beans, it takes a
 * JSONArray directly and replaces the whole list from it, without the parent's parsing. A
 * CategoryItem writes its forms as a typed list, so each FormItem's layout is nested inside its
 * category's parcel.
 */
package cn.fenletro.hrbp.bean.apply;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoryList extends ListEntityImpl<CategoryList.CategoryItem> {
    /**
     * Starts as an empty list, so getList does not return null before parsing.
     */
    List<CategoryItem> mItemList = new ArrayList<>();

    @Override
    public List<CategoryItem> getList() {
        return mItemList;
    }

    @Override
    public void setDataFromJson(JSONArray json) throws JSONException {
        mItemList = GsonUtils.parseJsonArray(json.toString(), CategoryItem.class);
    }

    public static class CategoryItem extends Entity implements Parcelable {
        private String name;
        private int is_hr;

        /**
         * The field initializer runs before the Parcel constructor body, so readTypedList has an
         * existing list to fill.
         */
        private List<FormItem> forms = new ArrayList<>();

        public CategoryItem(Parcel in) {
            this.id = in.readInt();
            this.is_hr = in.readInt();
            this.name = in.readString();
            // Reads back the count and the FormItems that writeTypedList wrote, rebuilding each
            // one through FormItem.CREATOR.
            in.readTypedList(forms, FormItem.CREATOR);
        }

        public boolean isHr() {
            // Only the value 1 means true; 0, 2 or any other value gives false.
            return is_hr == 1;
        }

        public String getName() {
            return name;
        }

        public List<FormItem> getFormList() {
            return forms;
        }

        public static final Creator<CategoryItem> CREATOR = new Creator<CategoryItem>() {
            @Override
            public CategoryItem createFromParcel(Parcel source) {
                return new CategoryItem(source);
            }

            @Override
            public CategoryItem[] newArray(int size) {
                return new CategoryItem[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order id, is_hr, name, forms must match the Parcel constructor exactly.
            dest.writeInt(this.id);
            dest.writeInt(this.is_hr);
            dest.writeString(this.name);
            dest.writeTypedList(this.forms);
        }
    }

    public static class FormItem extends Entity implements Parcelable {
        private String name;
        private String description;
        private String preset_name;
        private int enabled;

        public boolean enabled() {
            // As with isHr, only 1 counts as enabled.
            return enabled == 1;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getPresetName() {
            return preset_name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Same order that the FormItem Parcel constructor reads: id, enabled, then name,
            // description and preset_name.
            dest.writeInt(this.id);
            dest.writeInt(this.enabled);
            dest.writeString(this.name);
            dest.writeString(this.description);
            dest.writeString(this.preset_name);
        }

        public FormItem(Parcel in) {
            this.id = in.readInt();
            this.enabled = in.readInt();
            this.name = in.readString();
            this.description = in.readString();
            this.preset_name = in.readString();
        }

        public static final Creator<FormItem> CREATOR = new Creator<FormItem>() {
            @Override
            public FormItem createFromParcel(Parcel source) {
                return new FormItem(source);
            }

            @Override
            public FormItem[] newArray(int size) {
                return new FormItem[size];
            }
        };
    }
}
