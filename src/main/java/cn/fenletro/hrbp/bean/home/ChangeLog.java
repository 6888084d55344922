/*
 * Parcelable holder for one change-log entry, carrying an id, four strings and a string list
 * between Android components. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them.
 */
package cn.fenletro.hrbp.bean.home;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fenletro.hrbp.bean.Entity;

import java.util.ArrayList;
import java.util.List;

public class ChangeLog extends Entity implements Parcelable {

	private String name;
	private String avatar;
	private String organize;
	private String reason;
	/**
	 * Initialized before the constructor body runs, which readStringList needs because it fills an
	 * existing list rather than creating one.
	 */
	private List<String> list = new ArrayList<String>();

	public ChangeLog(Parcel source) {
		this.id = source.readInt();
		this.name = source.readString();
		this.avatar = source.readString();
		this.organize = source.readString();
		this.reason = source.readString();
		source.readStringList(this.list);
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getOrganize() {
		return organize;
	}

	public String getReason() {
		return reason;
	}

	public List<String> getList() {
		return list;
	}

	/**
	 * 0 declares no special objects, such as file descriptors, in the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the constructor's reads; swapping two writes would shift every
		// later field.
		dest.writeInt(this.id);
		dest.writeString(this.name);
		dest.writeString(this.avatar);
		dest.writeString(this.organize);
		dest.writeString(this.reason);
		dest.writeStringList(this.list);
	}

	public static final Parcelable.Creator<ChangeLog> CREATOR = new Parcelable.Creator<ChangeLog>() {

		@Override
		public ChangeLog createFromParcel(Parcel source) {
			return new ChangeLog(source);
		}

		@Override
		public ChangeLog[] newArray(int size) {
			return new ChangeLog[size];
		}

	};
}
