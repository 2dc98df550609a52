/*
 * Collects what a new entry needs: a topic id, title, summary, address, cover url and a list of
 * PicBean pictures. It carries them between components through an Android Parcel. Each PicBean
 * keeps its own description, tag list and upload flag. The pictures are written as a typed list,
 * so each one goes through PicBean's own writeToParcel and CREATOR.
 */
package base.cn.figo.aiqilv.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class QiLvCreateBean implements Parcelable{

    /**
     * An Integer, so the id can be absent. writeValue and readValue keep a null tid as null, which
     * writeInt could not.
     */
    public Integer tid;
    private String title;
    private String summary;
    private String address;
    private String cover_url;
    private List<PicBean> pic;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public void setPic(List<PicBean> pic) {
        this.pic = pic;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getAddress() {
        return address;
    }

    public String getCover_url() {
        return cover_url;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this bean.
     */
    public List<PicBean> getPic() {
        return pic;
    }

    public QiLvCreateBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.tid);
        dest.writeString(this.title);
        dest.writeString(this.summary);
        dest.writeString(this.address);
        dest.writeString(this.cover_url);
        // writeTypedList and createTypedArrayList run each element through PicBean.CREATOR. A null
        // list reads back as null.
        dest.writeTypedList(this.pic);
    }

    protected QiLvCreateBean(Parcel in) {
        this.tid = (Integer) in.readValue(Integer.class.getClassLoader());
        this.title = in.readString();
        this.summary = in.readString();
        this.address = in.readString();
        this.cover_url = in.readString();
        this.pic = in.createTypedArrayList(PicBean.CREATOR);
    }

    public static final Creator<QiLvCreateBean> CREATOR = new Creator<QiLvCreateBean>() {
        @Override
        public QiLvCreateBean createFromParcel(Parcel source) {
            return new QiLvCreateBean(source);
        }

        @Override
        public QiLvCreateBean[] newArray(int size) {
            return new QiLvCreateBean[size];
        }
    };

    /**
     * One picture of the entry. A new picture starts with an empty description, an empty tag list
     * and hasUpload false.
     */
    public static class PicBean implements Parcelable{

        private String pic_url;
        private String desc = "";
        private List<String> tag = new ArrayList<>();
        private boolean hasUpload = false;

        public PicBean() {
        }

        /**
         * Parceled pictures take the written values rather than the field defaults. tag can come
         * back null if it was written as null.
         */
        protected PicBean(Parcel in) {
            this.pic_url = in.readString();
            this.desc = in.readString();
            this.tag = in.createStringArrayList();
            this.hasUpload = in.readByte() != 0;
        }

        /**
         * Returns the live tag list, not a copy.
         */
        public List<String> getTag() {
            return tag;
        }

        public void setTag(List<String> tag) {
            this.tag = tag;
        }

        public boolean isHasUpload() {
            return hasUpload;
        }

        public void setHasUpload(boolean hasUpload) {
            this.hasUpload = hasUpload;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getPic_url() {
            return pic_url;
        }

        public String getDesc() {
            return desc;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.pic_url);
            dest.writeString(this.desc);
            dest.writeStringList(this.tag);
            // The flag is stored as one byte, 1 for true and 0 for false; the reading constructor
            // treats any non-zero byte as true.
            dest.writeByte(this.hasUpload ? (byte) 1 : (byte) 0);
        }

        public static final Creator<PicBean> CREATOR = new Creator<PicBean>() {
            @Override
            public PicBean createFromParcel(Parcel source) {
                return new PicBean(source);
            }

            @Override
            public PicBean[] newArray(int size) {
                return new PicBean[size];
            }
        };
    }
}
