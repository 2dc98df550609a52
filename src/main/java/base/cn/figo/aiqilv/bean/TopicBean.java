/*
 * Carries one topic: id, title, description, cover, view, comment and like counts, and the
 * viewer's like flag. It can be written to and rebuilt from a Parcel, so it can travel in an
 * Intent extra. writeToParcel and the Parcel constructor walk the eight fields in one order, and
 * CREATOR is what the platform calls to rebuild it.
 */
package base.cn.figo.aiqilv.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 话题. Parcelable because the topic list hands it to the detail screen in the Intent.
 */
public class TopicBean implements Parcelable {
    private String id;
    private String title;
    private String desc;
    private String cover_url;
    private int view;
    private int comment_num;
    private int favor;
    /**
     * Public with no accessors, yet still carried through the parcel as its last field.
     */
    public int isFavor;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getCover_url() {
        return cover_url;
    }

    public int getView() {
        return view;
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

    public TopicBean() {
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Field order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.cover_url);
        dest.writeInt(this.view);
        dest.writeInt(this.comment_num);
        dest.writeInt(this.favor);
        dest.writeInt(this.isFavor);
    }

    /**
     * Reads in writeToParcel's order; view, comment_num and favor are the fifth to seventh values.
     * Null strings come back as null.
     */
    protected TopicBean(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.desc = in.readString();
        this.cover_url = in.readString();
        this.view = in.readInt();
        this.comment_num = in.readInt();
        this.favor = in.readInt();
        this.isFavor = in.readInt();
    }

    /**
     * The platform finds this field by the name CREATOR when it rebuilds parcels.
     */
    public static final Creator<TopicBean> CREATOR = new Creator<TopicBean>() {
        @Override
        public TopicBean createFromParcel(Parcel source) {
            return new TopicBean(source);
        }

        @Override
        public TopicBean[] newArray(int size) {
            return new TopicBean[size];
        }
    };
}
