/*
 * Holds a compact user record with public fields and moves it through a Parcel, as UserBean does
 * for its follower and subscribe lists. writeToParcel and the Parcel constructor must keep the
 * same nine-value order; getIntro substitutes a fixed placeholder text for an empty intro.
 */
package base.cn.figo.aiqilv.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class UserBeanSimple implements Parcelable {

    public String uid;
    public String username;
    public String birthday;
    public int gender; // 性别1_男 2_女
    public String avatar;
    /**
     * The same placeholder is used as the field default and as getIntro's fallback; changing one
     * without the other gives different text for fresh and emptied records.
     */
    public String intro = "我很神秘哦，快来了解我吧！";
    public int age;
    public int constellation;
    public int is_subscribe;

    public UserBeanSimple() {

    }

    /**
     * Returns the placeholder when intro is null or "", e.g. after a parcel carried null.
     */
    public String getIntro() {
        return TextUtils.isEmpty(intro) ? "我很神秘哦，快来了解我吧！" : intro;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.username);
        dest.writeString(this.birthday);
        dest.writeInt(this.gender);
        dest.writeString(this.avatar);
        dest.writeString(this.intro);
        dest.writeInt(this.age);
        dest.writeInt(this.constellation);
        dest.writeInt(this.is_subscribe);
    }

    protected UserBeanSimple(Parcel in) {
        this.uid = in.readString();
        this.username = in.readString();
        this.birthday = in.readString();
        this.gender = in.readInt();
        this.avatar = in.readString();
        this.intro = in.readString();
        this.age = in.readInt();
        this.constellation = in.readInt();
        this.is_subscribe = in.readInt();
    }

    public static final Parcelable.Creator<UserBeanSimple> CREATOR = new Parcelable.Creator<UserBeanSimple>() {
        @Override
        public UserBeanSimple createFromParcel(Parcel source) {
            return new UserBeanSimple(source);
        }

        @Override
        public UserBeanSimple[] newArray(int size) {
            return new UserBeanSimple[size];
        }
    };
}
