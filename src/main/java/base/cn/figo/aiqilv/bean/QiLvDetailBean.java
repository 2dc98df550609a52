/*
 * Holds one album's detail. It inherits the list fields such as title, cover and author, and adds
 * the summary, the close flag, the viewer's like flag and the photo list. Each photo is a PicBean
 * that extends the create-side picture with an id, like count and flag, comment count, two
 * embedded comments and a creation time. PicBean is in turn the base of the single-photo detail.
 */
package base.cn.figo.aiqilv.bean;

import java.util.List;

/**
 * 骑驴相册详情 (trip/view): the list row plus summary, close state, the viewer's like and the
 * photos.
 */
public class QiLvDetailBean extends QiLvListBean {
    private String summary;
    private int is_close;
    /**
     * Public and without accessors, unlike the fields around it, so it is read and written
     * directly.
     */
    public int isFavor;
    private List<PicBean> pic;

    public String getSummary() {
        return summary;
    }

    public int getIs_close() {
        return is_close;
    }

    public void setIs_close(int is_close) {
        this.is_close = is_close;
    }

    public List<PicBean> getPic() {
        return pic;
    }

    /**
     * One photo of the album, with its like state and its two newest comments.
     */
    public static class PicBean extends QiLvCreateBean.PicBean {
        private String id;
        private int favor;
        /**
         * Public and also reachable through its getter and setter; both touch the same field.
         */
        public int isFavor;
        private int comment_num;
        private QiLvPhotoDetailBean.CommentBean comment1;
        private QiLvPhotoDetailBean.CommentBean comment2;
        public String create_time;

        public String getId() {
            return id;
        }

        public int getFavor() {
            return favor;
        }

        public void setFavor(int favor) {
            this.favor = favor;
        }

        public int getIsFavor() {
            return isFavor;
        }

        public void setIsFavor(int isFavor) {
            this.isFavor = isFavor;
        }

        public int getComment_num() {
            return comment_num;
        }

        public void setComment_num(int comment_num) {
            this.comment_num = comment_num;
        }

        public QiLvPhotoDetailBean.CommentBean getComment1() {
            return comment1;
        }

        public void setComment1(QiLvPhotoDetailBean.CommentBean comment1) {
            this.comment1 = comment1;
        }

        public QiLvPhotoDetailBean.CommentBean getComment2() {
            return comment2;
        }

        public void setComment2(QiLvPhotoDetailBean.CommentBean comment2) {
            this.comment2 = comment2;
        }
    }
}
