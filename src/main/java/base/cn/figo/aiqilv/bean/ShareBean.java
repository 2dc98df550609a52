package base.cn.figo.aiqilv.bean;

/**
 * What ShareDialog shares. ShareHelper writes the fields and ShareDialog reads the getters.
 */
public class ShareBean {
    public String title;
    public String content;
    public String shareUrl;
    public String summary;
    public String icon;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getIcon() {
        return icon;
    }
}
