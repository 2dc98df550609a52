/*
 * Holds one banner's title, cover address, target address and belong value.
 */
package base.cn.figo.aiqilv.bean;

public class BannerBean {

    public String title;
    public String cover_url;
    public String url;
    public String belong;
}
