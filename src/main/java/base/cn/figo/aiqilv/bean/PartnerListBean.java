/*
 * One entry in the partner list: post fields, view and comment counts, a string picture list and a
 * nested poster UserBean. All of it is parcelable, and the nested bean is written inside the outer
 * parcel.
 */
package base.cn.figo.aiqilv.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PartnerListBean implements Parcelable {

    public String id;
    public String uid;
    public String begin_time;
    public String end_time;
    public String location;
    public String destination;
    public String desc;
    public String create_time;
    public String checked;
    /**
     * UserBean here is the nested class declared below. It shadows the package-level UserBean of
     * the same name.
     */
    public UserBean user;
    public List<String> pic_list;
    public int view;
    public int comment_num;

    public PartnerListBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.begin_time);
        dest.writeString(this.end_time);
        dest.writeString(this.location);
        dest.writeString(this.destination);
        dest.writeString(this.desc);
        dest.writeString(this.create_time);
        dest.writeString(this.checked);
        // The nested user is written with the caller's flags and read back with the nested class's
        // loader. A null user round-trips as null.
        dest.writeParcelable(this.user, flags);
        dest.writeStringList(this.pic_list);
        dest.writeInt(this.view);
        dest.writeInt(this.comment_num);
    }

    /**
     * Reads fields in the same order as writeToParcel, with the two ints last.
     */
    protected PartnerListBean(Parcel in) {
        this.id = in.readString();
        this.uid = in.readString();
        this.begin_time = in.readString();
        this.end_time = in.readString();
        this.location = in.readString();
        this.destination = in.readString();
        this.desc = in.readString();
        this.create_time = in.readString();
        this.checked = in.readString();
        this.user = in.readParcelable(UserBean.class.getClassLoader());
        this.pic_list = in.createStringArrayList();
        this.view = in.readInt();
        this.comment_num = in.readInt();
    }

    public static final Creator<PartnerListBean> CREATOR = new Creator<PartnerListBean>() {
        @Override
        public PartnerListBean createFromParcel(Parcel source) {
            return new PartnerListBean(source);
        }

        @Override
        public PartnerListBean[] newArray(int size) {
            return new PartnerListBean[size];
        }
    };

    /**
     * Poster summary. gender is a String here, unlike the int gender in the comment beans.
     */
    public static class UserBean implements Parcelable {

        public String username;
        public String birthday;
        public String gender;
        public String avatar;
        public int age;
        /**
         * Starts at 1 only for beans built with the no-argument constructor. A parceled bean takes
         * whatever value was written.
         */
        public int constellation = 1;

        public UserBean() {
        }

        /**
         * Order must match writeToParcel below: four strings, then age and constellation.
         */
        protected UserBean(Parcel in) {
            this.username = in.readString();
            this.birthday = in.readString();
            this.gender = in.readString();
            this.avatar = in.readString();
            this.age = in.readInt();
            this.constellation = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.username);
            dest.writeString(this.birthday);
            dest.writeString(this.gender);
            dest.writeString(this.avatar);
            dest.writeInt(this.age);
            dest.writeInt(this.constellation);
        }

        public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
            @Override
            public UserBean createFromParcel(Parcel source) {
                return new UserBean(source);
            }

            @Override
            public UserBean[] newArray(int size) {
                return new UserBean[size];
            }
        };
    }
}
