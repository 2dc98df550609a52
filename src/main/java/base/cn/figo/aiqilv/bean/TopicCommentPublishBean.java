/*
 * Carries the payload for posting a topic comment, made up of the target topic id, the text and a
 * list of picture strings. All fields are public and are parcelled in declaration order.
 */
package base.cn.figo.aiqilv.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TopicCommentPublishBean implements Parcelable {
    public String tpid;
    public String content;
    public List<String> pic_list;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tpid);
        dest.writeString(this.content);
        dest.writeStringList(this.pic_list);
    }

    public TopicCommentPublishBean() {
    }

    /**
     * Reads tpid, content, then pic_list, in the same order writeToParcel writes them. A null
     * pic_list comes back as null, and a non-null one as an ArrayList.
     */
    protected TopicCommentPublishBean(Parcel in) {
        this.tpid = in.readString();
        this.content = in.readString();
        this.pic_list = in.createStringArrayList();
    }

    public static final Creator<TopicCommentPublishBean> CREATOR = new Creator<TopicCommentPublishBean>() {
        @Override
        public TopicCommentPublishBean createFromParcel(Parcel source) {
            return new TopicCommentPublishBean(source);
        }

        @Override
        public TopicCommentPublishBean[] newArray(int size) {
            return new TopicCommentPublishBean[size];
        }
    };
}
