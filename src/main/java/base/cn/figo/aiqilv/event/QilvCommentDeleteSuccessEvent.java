/*
 * Holds a qid and a pid, taken by the constructor in that order, in public fields.
 */
package base.cn.figo.aiqilv.event;

/**
 * 出行删除评论
 */
public class QilvCommentDeleteSuccessEvent {
    public String qid;
    public String pid;
    public QilvCommentDeleteSuccessEvent(String qid,String pid){
        this.qid = qid;
        this.pid = pid;
    }
}
