/*
 * Has no fields or logic; an instance conveys meaning only by its class.
 */
package base.cn.figo.aiqilv.event;

/**
 * 出行处的banner刷新
 */
public class QiLvBannerRefreshEvent {
    public QiLvBannerRefreshEvent(){
    }
}
