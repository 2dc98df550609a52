package base.cn.figo.aiqilv.greendao.bean;

// Written by hand in the shape greenDAO 2.1 generates.
/**
 * Entity mapped to table "MEMBER_INFO": a chat member's nickname and avatar, cached by uid.
 */
public class memberInfo {

    private Long id;
    private String uid;
    private String nike;
    private String avatar;

    public memberInfo() {
    }

    public memberInfo(Long id) {
        this.id = id;
    }

    public memberInfo(Long id, String uid, String nike, String avatar) {
        this.id = id;
        this.uid = uid;
        this.nike = nike;
        this.avatar = avatar;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNike() {
        return nike;
    }

    public void setNike(String nike) {
        this.nike = nike;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

}
