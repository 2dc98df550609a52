/*
 * Plain holder of a comment's fields with public access; here gender and constellation are ints,
 * not Strings as in QiYuBean.
 */
package base.cn.figo.aiqilv.bean;

public class QiYuCommentBean {
    public String id;
    public String mid;
    public String uid;
    public String content;
    public String create_time;
    public String username;
    public String avatar;
    public int age;
    public int gender;
    public int constellation;
    public String birthday;
    public String checked;
}
