/*
 * Describes a nearby person: location strings, a geohash, a float distance and a nested
 * UserBeanSimple. It can be passed through an Android Parcel.
 */
package base.cn.figo.aiqilv.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NearPeopleBean implements Parcelable {
    public String id;
    public String geohash;
    public String latitude;
    public String longitude;
    public String update_time;

    public float distance;

    public UserBeanSimple user;

    public NearPeopleBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly, because a Parcel reads values
     * back by position. A new field has to be added at the same place in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.geohash);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.update_time);
        dest.writeFloat(this.distance);
        // A null user is written as a null marker and read back as null.
        dest.writeParcelable(this.user, 0);
    }

    protected NearPeopleBean(Parcel in) {
        this.id = in.readString();
        this.geohash = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.update_time = in.readString();
        this.distance = in.readFloat();
        // The class loader of UserBeanSimple lets the Parcel find that class when it unmarshals
        // the user.
        this.user = in.readParcelable(UserBeanSimple.class.getClassLoader());
    }

    public static final Creator<NearPeopleBean> CREATOR = new Creator<NearPeopleBean>() {
        @Override
        public NearPeopleBean createFromParcel(Parcel source) {
            return new NearPeopleBean(source);
        }

        @Override
        public NearPeopleBean[] newArray(int size) {
            return new NearPeopleBean[size];
        }
    };
}
