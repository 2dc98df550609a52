/*
 * Describes one photo in full. Through QiLvDetailBean.PicBean it has the id, like count and flag,
 * comment count, two embedded comments and creation time, and it adds tid, the owner's uid and
 * UserBean, and the full comment list. Its CommentBean reuses the QiYu comment fields and wraps
 * them in getters and setters, which QiLvCommentAdapter reads.
 */
package base.cn.figo.aiqilv.bean;

import java.util.List;

/**
 * 骑驴照片详情 (trip/pic/view): a photo of an album with its owner and its comments.
 */
public class QiLvPhotoDetailBean extends QiLvDetailBean.PicBean {
    private String tid;
    private String uid;
    private UserBean user;
    /**
     * The complete comment list, separate from the two in comment1 and comment2 inherited from
     * PicBean.
     */
    private List<CommentBean> comment;

    public String getTid() {
        return tid;
    }

    public String getUid() {
        return uid;
    }

    public UserBean getUser() {
        return user;
    }

    public List<CommentBean> getComment() {
        return comment;
    }

    /**
     * A comment on a photo: the same fields as a QiYu comment, read through accessors.
     */
    public static class CommentBean extends QiYuCommentBean {

        /**
         * The getters and setters read and write the inherited fields directly; create_time has a
         * setter only.
         */
        public String getId() {
            return id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public int getConstellation() {
            return constellation;
        }

        public void setConstellation(int constellation) {
            this.constellation = constellation;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }
    }
}
