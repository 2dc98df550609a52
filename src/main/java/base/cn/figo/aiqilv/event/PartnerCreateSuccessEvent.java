/*
 * Wraps a PartnerListBean passed to the constructor; the field holds that same object, not a copy.
 */
package base.cn.figo.aiqilv.event;

import base.cn.figo.aiqilv.bean.PartnerListBean;

/**
 * 结伴发布成功
 */
public class PartnerCreateSuccessEvent {
    public PartnerListBean bean;

    public PartnerCreateSuccessEvent(PartnerListBean bean) {
        this.bean = bean;
    }
}
