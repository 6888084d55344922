/*
 * Parcelable holder for a changed person with an id and four strings. writeToParcel and the Parcel
 * constructor must keep the same field order, with id first.
 */
package cn.fenletro.hrbp.bean.home;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fenletro.hrbp.bean.Entity;

public class ChangePerson extends Entity implements Parcelable {

	private String name;
	private String avtar;
	private String organize;
	private String content;

	/**
	 * The only constructor, so instances come from a Parcel through CREATOR. A read order that
	 * differs from writeToParcel would put each string in the wrong field.
	 */
	public ChangePerson(Parcel source) {
		this.id=source.readInt();
		this.name = source.readString();
		this.avtar = source.readString();
		this.organize = source.readString();
		this.content = source.readString();
	}

	public String getName() {
		return name;
	}

	public String getAvtar() {
		return avtar;
	}

	public String getOrganize() {
		return organize;
	}

	public String getContent() {
		return content;
	}

	@Override
	public int describeContents() {
		// No file descriptors or other special objects are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.name);
		dest.writeString(this.avtar);
		dest.writeString(this.organize);
		dest.writeString(this.content);
	}

	public static final Parcelable.Creator<ChangePerson> CREATOR = new Parcelable.Creator<ChangePerson>() {

		@Override
		public ChangePerson createFromParcel(Parcel source) {
			return new ChangePerson(source);
		}

		@Override
		public ChangePerson[] newArray(int size) {
			return new ChangePerson[size];
		}
	};
}
