/*
 * Has no fields, so an instance carries nothing beyond its type.
 */
package base.cn.figo.aiqilv.event;

/**
 * 刷新会员信息
 */
public class MemberInfoRefreshEvent {
    public MemberInfoRefreshEvent(){

    }
}
