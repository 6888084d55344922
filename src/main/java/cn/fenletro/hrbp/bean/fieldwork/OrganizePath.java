/*
 * Carries one organization id and name as a step in a hierarchy path. It implements Parcelable so
 * it can be written into a Parcel and rebuilt from it.
 */
package cn.fenletro.hrbp.bean.fieldwork;

import android.os.Parcel;
import android.os.Parcelable;

import cn.fenletro.hrbp.bean.Entity;

/**
 * 外勤 统计 面板信息 c层级树 路径 parcelable 对象
 *
 */
public class OrganizePath extends Entity implements Parcelable{

  private int mOrganizeId;
  private String mOrganizeName;

  public OrganizePath(int organizeId, String organizeName) {
    mOrganizeId = organizeId;
    mOrganizeName = organizeName;
  }

  public int getOrganizeId() {
    return mOrganizeId;
  }

  public String getOrganizeName() {
    return mOrganizeName;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Fields are written id first, then name; the Parcel constructor must read them in the same
    // order.
    dest.writeInt(mOrganizeId);
    dest.writeString(mOrganizeName);
  }

  /**
   * Static CREATOR field that the Android Parcelable mechanism uses to rebuild instances and
   * arrays.
   */
  public static final Parcelable.Creator<OrganizePath> CREATOR = new Parcelable.Creator<OrganizePath>() {   

    @Override   
    public OrganizePath createFromParcel(Parcel source) {
      return new OrganizePath(source);   
    }

    @Override   
    public OrganizePath[] newArray(int size) {   
      return new OrganizePath[size];   
    }   
  };

  public OrganizePath(Parcel source){
    mOrganizeId = source.readInt();
    mOrganizeName = source.readString();
  }
}
