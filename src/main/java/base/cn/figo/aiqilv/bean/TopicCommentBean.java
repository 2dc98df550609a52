/*
 * Holds one reply to a topic, with author details, favor state, a list of picture strings, and the
 * parent topic and user objects, and moves it through a Parcel. writeToParcel and the Parcel
 * constructor share one fixed field order, which differs from declaration order. The nested topic
 * and user come last, so a reordered field anywhere shifts every later read.
 */
package base.cn.figo.aiqilv.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TopicCommentBean implements Parcelable {

    public UserBeanSimple user;
    public TopicBean topic;

    private String id;
    private String tpid;
    private String uid;
    private String content;
    private String create_time;
    private String username;
    private int gender;
    private int age;
    private int favor;
    private String constellation;
    private int isFavor;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public int getIsFavor() {
        return isFavor;
    }

    public void setIsFavor(int isFavor) {
        this.isFavor = isFavor;
    }

    public int getFavor() {
        return favor;
    }

    public void setFavor(int favor) {
        this.favor = favor;
    }

    /**
     * getIsfavor and setIsfavor are a second spelling of the accessor pair and use the same
     * isFavor field as getIsFavor and setIsFavor. A write through either spelling is seen by the
     * other.
     */
    public int getIsfavor() {
        return isFavor;
    }

    public void setIsfavor(int isfavor) {
        this.isFavor = isfavor;
    }

    private String birthday;
    private String avatar;
    private String checked;

    public void setId(String id) {
        this.id = id;
    }

    public void setTpid(String tpid) {
        this.tpid = tpid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }

    public void setPic_list(List<String> pic_list) {
        this.pic_list = pic_list;
    }

    /**
     * Parcelled via writeStringList, so a null list round-trips as null rather than empty.
     */
    private List<String> pic_list;

    public String getId() {
        return id;
    }

    public String getTpid() {
        return tpid;
    }

    public String getUid() {
        return uid;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getUsername() {
        return username;
    }

    public int getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getChecked() {
        return checked;
    }

    public List<String> getPic_list() {
        return pic_list;
    }


    public TopicCommentBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.tpid);
        dest.writeString(this.uid);
        dest.writeString(this.content);
        dest.writeString(this.create_time);
        dest.writeString(this.username);
        // The int block is written as gender, favor, isFavor, age. The reader mirrors exactly this
        // sequence, so a new field added here needs a matching read at the same position in the
        // constructor.
        dest.writeInt(this.gender);
        dest.writeInt(this.favor);
        dest.writeInt(this.isFavor);
        dest.writeInt(this.age);
        dest.writeString(this.constellation);
        dest.writeString(this.birthday);
        dest.writeString(this.avatar);
        dest.writeString(this.checked);
        dest.writeStringList(this.pic_list);
        // Unlike QiYuBean, these nested objects receive the caller's flags, and topic is written
        // before user. A null for either one comes back as null.
        dest.writeParcelable(this.topic, flags);
        dest.writeParcelable(this.user, flags);
    }

    protected TopicCommentBean(Parcel in) {
        this.id = in.readString();
        this.tpid = in.readString();
        this.uid = in.readString();
        this.content = in.readString();
        this.create_time = in.readString();
        this.username = in.readString();
        this.gender = in.readInt();
        this.favor = in.readInt();
        this.isFavor = in.readInt();
        this.age = in.readInt();
        this.constellation = in.readString();
        this.birthday = in.readString();
        this.avatar = in.readString();
        this.checked = in.readString();
        // createStringArrayList returns an ArrayList, or null if writeStringList was given null.
        this.pic_list = in.createStringArrayList();
        // Each nested read passes its own class's loader so the right CREATOR can be found.
        this.topic = in.readParcelable(TopicBean.class.getClassLoader());
        this.user = in.readParcelable(UserBeanSimple.class.getClassLoader());
    }

    public static final Creator<TopicCommentBean> CREATOR = new Creator<TopicCommentBean>() {
        @Override
        public TopicCommentBean createFromParcel(Parcel source) {
            return new TopicCommentBean(source);
        }

        @Override
        public TopicCommentBean[] newArray(int size) {
            return new TopicCommentBean[size];
        }
    };
}
