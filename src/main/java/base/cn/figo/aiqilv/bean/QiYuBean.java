/*
 * Holds one post record with its author, picture content and two favor counters, and moves it
 * between Android components through a Parcel. writeToParcel writes every field and the Parcel
 * constructor reads them back in the same sequence, so the two must always be edited together.
 * CREATOR is the entry point the platform calls to rebuild single instances and arrays. The nested
 * ContentBean wraps the picture list and is parcelled as a nested Parcelable.
 */
package base.cn.figo.aiqilv.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class QiYuBean implements Parcelable {
    public String gender;
    public String constellation;
    private String id;

    public int getIsFavor() {
        return isFavor;
    }

    public void setIsFavor(int isFavor) {
        this.isFavor = isFavor;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public int getFavor() {
        return favor;
    }

    public void setFavor(int favor) {
        this.favor = favor;
    }

    private String uid;
    public int age;
    private ContentBean content;
    /**
     * The empty-string defaults on create_time, username and avatar hold only for the no-arg
     * constructor. The Parcel constructor overwrites them with whatever readString returns, which
     * is null if null was written.
     */
    private String create_time = "";
    private int checked;
    private int comment_num;
    private int favor;
    private int isFavor;
    private String username = "";
    private UserBeanSimple user;

    public UserBeanSimple getUser() {
        return user;
    }

    public void setUser(UserBeanSimple user) {
        this.user = user;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    private String avatar = "";

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public ContentBean getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getChecked() {
        return checked;
    }

    public String getUsername() {
        return username;
    }

    public QiYuBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.uid);
        // The public fields age, gender and constellation are written here, between uid and
        // content, so the reader must take them at the same point.
        dest.writeInt(this.age);
        dest.writeString(this.gender);
        dest.writeString(this.constellation);
        // Passing 0 instead of the incoming flags writes nested objects without return-value
        // flags. A null content is written as a null marker, so the reader gets null back rather
        // than an empty ContentBean.
        dest.writeParcelable(this.content, 0);
        dest.writeString(this.create_time);
        dest.writeInt(this.isFavor);
        dest.writeInt(this.checked);
        dest.writeInt(this.comment_num);
        dest.writeInt(this.favor);
        dest.writeString(this.username);
        dest.writeParcelable(this.user, 0);
        dest.writeString(this.avatar);
    }

    /**
     * Reads come in exactly the order writeToParcel wrote them. Swapping two reads of the same
     * type would silently exchange values, for example isFavor and checked. A type mismatch would
     * misalign every later read.
     */
    protected QiYuBean(Parcel in) {
        this.id = in.readString();
        this.uid = in.readString();
        this.age = in.readInt();
        this.gender = in.readString();
        this.constellation = in.readString();
        // The ContentBean class loader lets readParcelable find the nested class's CREATOR.
        this.content = in.readParcelable(ContentBean.class.getClassLoader());
        this.create_time = in.readString();
        this.isFavor = in.readInt();
        this.checked = in.readInt();
        this.comment_num = in.readInt();
        this.favor = in.readInt();
        this.username = in.readString();
        this.user = in.readParcelable(UserBeanSimple.class.getClassLoader());
        this.avatar = in.readString();
    }

    public static final Creator<QiYuBean> CREATOR = new Creator<QiYuBean>() {
        @Override
        public QiYuBean createFromParcel(Parcel source) {
            return new QiYuBean(source);
        }

        @Override
        public QiYuBean[] newArray(int size) {
            // Only allocates an array of nulls of the requested size; the elements are filled in
            // by the platform.
            return new QiYuBean[size];
        }
    };

    /**
     * Wraps a post's picture list, and the list is its whole parcel form. A null pic round-trips
     * as null, and an empty list as an empty list.
     */
    public static class ContentBean implements Parcelable {
        private ArrayList<QiLvCreateBean.PicBean> pic;

        public ArrayList<QiLvCreateBean.PicBean> getPic() {
            return pic;
        }

        public void setPic(ArrayList<QiLvCreateBean.PicBean> pic) {
            this.pic = pic;
        }

        public ContentBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(this.pic);
        }

        protected ContentBean(Parcel in) {
            // createTypedArrayList rebuilds each element through the PicBean CREATOR and yields an
            // ArrayList, matching the field type.
            this.pic = in.createTypedArrayList(QiLvCreateBean.PicBean.CREATOR);
        }

        public static final Creator<ContentBean> CREATOR = new Creator<ContentBean>() {
            @Override
            public ContentBean createFromParcel(Parcel source) {
                return new ContentBean(source);
            }

            @Override
            public ContentBean[] newArray(int size) {
                return new ContentBean[size];
            }
        };
    }
}
