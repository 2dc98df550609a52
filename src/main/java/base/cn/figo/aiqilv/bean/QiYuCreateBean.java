/*
 * Carries the picture list for a new post through a Parcel, and that list is its only parcelled
 * state.
 */
package base.cn.figo.aiqilv.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class QiYuCreateBean implements Parcelable {

    /**
     * 图片
     */
    private List<QiLvCreateBean.PicBean> pic;


    public List<QiLvCreateBean.PicBean> getPic() {
        return pic;
    }

    public void setPic(List<QiLvCreateBean.PicBean> pic) {
        this.pic = pic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList keeps null distinct from empty. The Parcel constructor reads the list
        // back through the PicBean CREATOR, producing an ArrayList even though the field is
        // declared as List.
        dest.writeTypedList(this.pic);
    }

    public QiYuCreateBean() {
    }

    protected QiYuCreateBean(Parcel in) {
        this.pic = in.createTypedArrayList(QiLvCreateBean.PicBean.CREATOR);
    }

    public static final Creator<QiYuCreateBean> CREATOR = new Creator<QiYuCreateBean>() {
        @Override
        public QiYuCreateBean createFromParcel(Parcel source) {
            return new QiYuCreateBean(source);
        }

        @Override
        public QiYuCreateBean[] newArray(int size) {
            return new QiYuCreateBean[size];
        }
    };
}
