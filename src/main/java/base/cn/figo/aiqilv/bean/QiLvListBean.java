/*
 * Carries one album row: ids, title, address, cover, like and view counts, photo count and the
 * author as a UserBean. Only cover_url, favor and view have setters, so those are the only fields
 * code can change after the bean is filled; the rest are read-only.
 */
package base.cn.figo.aiqilv.bean;

/**
 * 骑驴相册列表项 (trip/*_list). The author is a UserBean.
 */
public class QiLvListBean {
    private String id;
    private String uid;
    private String title;
    private String address;
    private String cover_url;
    private int favor;
    private int view;
    private int pic_count;
    private UserBean user;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public int getFavor() {
        return favor;
    }

    public void setFavor(int favor) {
        this.favor = favor;
    }

    public int getView() {
        return view;
    }

    public void setView(int view) {
        this.view = view;
    }

    public int getPic_count() {
        return pic_count;
    }

    public UserBean getUser() {
        return user;
    }
}
