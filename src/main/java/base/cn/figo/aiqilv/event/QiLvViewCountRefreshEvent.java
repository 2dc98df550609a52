/*
 * Pairs a tid string with an int viewCount, both set by the constructor into public fields.
 */
package base.cn.figo.aiqilv.event;

/**
 * 访问次数刷新
 */
public class QiLvViewCountRefreshEvent {
    public String tid;
    public int viewCount;
    public QiLvViewCountRefreshEvent(String tid,int viewCount){
        this.tid = tid;
        this.viewCount = viewCount;
    }
}
