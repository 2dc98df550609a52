/*
 * Holds a coverUrl string and a tid; the constructor takes coverUrl first, then tid.
 */
package base.cn.figo.aiqilv.event;

/**
 * 设置封面成功
 */
public class QiLvSetCoverSuccessEvent {
    public String coverUrl;
    public String tid;

    public QiLvSetCoverSuccessEvent(String coverUrl, String tid) {
        this.coverUrl = coverUrl;
        this.tid = tid;
    }
}
