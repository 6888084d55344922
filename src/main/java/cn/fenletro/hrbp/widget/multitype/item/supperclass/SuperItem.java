/*
 * Holds a form row's common state and writes it to a Parcel in a fixed order, booleans as 1 or 0,
 * which the Parcel constructor reads back in the same order. Parsing fills the title, value, key
 * and display value through the main constructor, then required, second key and position through
 * setters. Editing code changes the value, new value and changed flag, which the submit helpers in
 * StyleConfig read.
 */
package cn.fenletro.hrbp.widget.multitype.item.supperclass;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fenletro.hrbp.widget.multitype.library.Item;

/**
 * Base of the form rows: a titled field (key) holding a value, the text shown for it, and the
 * editing state. Subclasses write their own fields after the ones written here, and read them back
 * after the Parcel constructor.
 */
public abstract class SuperItem implements Item, Parcelable {

    private String title;
    private String value;
    private String key;
    private String displayValue;
    private String newValue;
    /**
     * Key of the second half of a dual row (for example the end of a date range).
     */
    private String secondKey;
    private boolean editable;
    private boolean changed;
    private boolean required;
    /**
     * Index of the row in the list it was parsed into.
     */
    private int position;

    public SuperItem(String title, String value, String key, String displayValue) {
        this.title = title;
        this.value = value;
        this.key = key;
        this.displayValue = displayValue;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. A new field has to go in
     * the same place in both, and subclasses read their own fields after this constructor returns.
     */
    public SuperItem(Parcel in) {
        title = in.readString();
        value = in.readString();
        key = in.readString();
        displayValue = in.readString();
        newValue = in.readString();
        secondKey = in.readString();
        editable = in.readInt() == 1;
        changed = in.readInt() == 1;
        required = in.readInt() == 1;
        position = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(value);
        dest.writeString(key);
        dest.writeString(displayValue);
        dest.writeString(newValue);
        dest.writeString(secondKey);
        dest.writeInt(editable ? 1 : 0);
        dest.writeInt(changed ? 1 : 0);
        dest.writeInt(required ? 1 : 0);
        dest.writeInt(position);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the same field as getTitle.
     */
    public String getName() {
        return title;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns the same field as getKey.
     */
    public String getField() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    /**
     * Same as setDisplayValue.
     */
    public void setShowValue(String showValue) {
        setDisplayValue(showValue);
    }


    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    public String getSecondKey() {
        return secondKey;
    }

    public void setSecondKey(String secondKey) {
        this.secondKey = secondKey;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * StyleConfig's submit helpers skip rows where this is false, except putItemValue.
     */
    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }


    /**
     * parseItems sets this to the number of rows kept before this one, so it equals the row's
     * index in the parsed list.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The row index, which the select list sends back with the chosen option.
     */
    public int getSelectKey() {
        return position;
    }
}
