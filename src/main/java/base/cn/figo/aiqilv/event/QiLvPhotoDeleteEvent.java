/*
 * Holds a tid and a pid, passed to the constructor in that order.
 */
package base.cn.figo.aiqilv.event;

/**
 * 出行相册删除
 */
public class QiLvPhotoDeleteEvent {
    public String tid;
    public String pid;
    public QiLvPhotoDeleteEvent(String tid,String pid){
        this.tid = tid;
        this.pid = pid;
    }
}
