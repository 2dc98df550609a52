/*
 * Holds the input for creating a partner post: begin and end times, start location, destination,
 * description and picture list. It can be parceled.
 */
package base.cn.figo.aiqilv.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PartnerCreateBean implements Parcelable {

    public String begin_time;
    public String end_time;
    public String location;
    public String destination;
    public String desc;
    public List<String> pic_list;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The picture list goes last. writeStringList keeps a null list as null, and
     * createStringArrayList then returns null. Otherwise it returns a new ArrayList with the same
     * strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.begin_time);
        dest.writeString(this.end_time);
        dest.writeString(this.location);
        dest.writeString(this.destination);
        dest.writeString(this.desc);
        dest.writeStringList(this.pic_list);
    }

    public PartnerCreateBean() {
    }

    /**
     * Reads the five strings and the list in the same order writeToParcel writes them.
     */
    protected PartnerCreateBean(Parcel in) {
        this.begin_time = in.readString();
        this.end_time = in.readString();
        this.location = in.readString();
        this.destination = in.readString();
        this.desc = in.readString();
        this.pic_list = in.createStringArrayList();
    }

    public static final Creator<PartnerCreateBean> CREATOR = new Creator<PartnerCreateBean>() {
        @Override
        public PartnerCreateBean createFromParcel(Parcel source) {
            return new PartnerCreateBean(source);
        }

        @Override
        public PartnerCreateBean[] newArray(int size) {
            return new PartnerCreateBean[size];
        }
    };
}
