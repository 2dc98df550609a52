/*
 * Carries one comment on a travel-partner post: the commenter's name, gender, birthday, avatar,
 * age and constellation. It can be passed through an Android Parcel.
 */
package base.cn.figo.aiqilv.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PartnerCommentBean implements Parcelable{

    public String id;
    public String uid; //发帖人的id
    public String ptid; //旅行结伴的id
    public String content;
    public String create_time;
    public String username;
    public int gender;
    public String birthday;
    public String avatar;
    public String checked;
    public int age;
    public int constellation;

    /**
     * Reads in the exact order writeToParcel writes: six strings, the gender int, three strings,
     * then the age and constellation ints. Reordering either side shifts every later value.
     */
    protected PartnerCommentBean(Parcel in) {
        id = in.readString();
        uid = in.readString();
        ptid = in.readString();
        content = in.readString();
        create_time = in.readString();
        username = in.readString();
        gender = in.readInt();
        birthday = in.readString();
        avatar = in.readString();
        checked = in.readString();
        age = in.readInt();
        constellation = in.readInt();
    }

    /**
     * No-argument form for code that fills the public fields directly.
     */
    public PartnerCommentBean() {

    }

    public static final Creator<PartnerCommentBean> CREATOR = new Creator<PartnerCommentBean>() {
        @Override
        public PartnerCommentBean createFromParcel(Parcel in) {
            return new PartnerCommentBean(in);
        }

        @Override
        public PartnerCommentBean[] newArray(int size) {
            return new PartnerCommentBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with the Parcel constructor above, field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(uid);
        dest.writeString(ptid);
        dest.writeString(content);
        dest.writeString(create_time);
        dest.writeString(username);
        dest.writeInt(gender);
        dest.writeString(birthday);
        dest.writeString(avatar);
        dest.writeString(checked);
        dest.writeInt(age);
        dest.writeInt(constellation);
    }
}
