/*
 * Holds one message record: ids, creation time, a type and a nested ContentBean payload. The int
 * constants list the message kinds.
 */
package base.cn.figo.aiqilv.bean;

public class MessageBean {

    public static final int TYPE_SYSTEM = 0; //系统消息
    public static final int TYPE_QILV = 1; //旅拍记忆
    public static final int TYPE_PARTNER = 2; //旅行结伴
    public static final int TYPE_FLLOWER = 3;
    public static final int TYPE_FLLOWER_WAHT = 4;
    public static final int TYPE_FAVOR_TRIP = 5; //点赞了你的旅程
    public static final int TYPE_FAVOR_TRIP_PIC = 6; //点赞了你的旅程照片
    public static final int TYPE_QIYU_COMMENT = 7; //奇遇讨论
    public static final int TYPE_QIYU = 8; //奇遇球
    public static final int TYPE_AVATAR_FAIL = 9; //头像审核失败

    public String id;
    public String nid;
    public String uid;
    public String create_time;
    /**
     * Held as a String while the TYPE_ constants are ints, so matching them needs one side
     * converted.
     */
    public String type;
    public ContentBean content;

    /**
     * The payload fields. message_type is an int here, separate from the outer type string.
     */
    public static class ContentBean {

        public String title;
        public String uid;
        public int assoc_id;
        public String username;
        public int gender;
        public int age;
        public String avatar;
        public String birthday;
        public String assoc_content;
        public String content;
        public int message_type;

    }
}
