/*
 * Holds two unchecked integers, index and allCount, passed to the constructor in that order.
 */
package base.cn.figo.aiqilv.event;

/**
 * 图片上传中
 */
public class QiLvPhotoUploadingEvent {
    public int allCount;
    public int index;
    public QiLvPhotoUploadingEvent(int index, int allCount){
        this.allCount = allCount;
        this.index = index;
    }
}
