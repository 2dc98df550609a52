/*
 * Has no fields or logic; an instance conveys meaning only by its class.
 */
package base.cn.figo.aiqilv.event;

/**
 * 举报成功
 */
public class ReportReasonSuccessEvent {
    public ReportReasonSuccessEvent() {
    }
}
