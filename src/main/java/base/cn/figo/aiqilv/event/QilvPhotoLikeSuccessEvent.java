/*
 * Carries one pid string, stored unchanged from the constructor into a public field.
 */
package base.cn.figo.aiqilv.event;

/**
 * 照片点赞成功
 */
public class QilvPhotoLikeSuccessEvent {
    public String pid;
    public QilvPhotoLikeSuccessEvent(String pid) {
        this.pid = pid;
    }
}
