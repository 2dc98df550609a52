/*
 * Holds two integers, index and allCount; the constructor takes index first, then allCount, with
 * no range checks.
 */
package base.cn.figo.aiqilv.event;

/**
 * 图片上传成功
 */
public class QiLvPhotoUploadSuccessEvent {
    public int allCount;
    public int index;
    public QiLvPhotoUploadSuccessEvent(int index, int allCount){
        this.allCount = allCount;
        this.index = index;
    }
}
