/*
 * Holds one MESSAGE row as plain fields, each with a getter and a setter. MessageDao creates it
 * with the no-argument constructor, fills it through the setters and reads it through the getters.
 * MessageLoadIntentService builds it with the full constructor instead.
 */
package base.cn.figo.aiqilv.greendao.bean;

// Written by hand in the shape greenDAO 2.1 generates.
/**
 * Entity mapped to table "MESSAGE": a server message (bean.MessageBean) flattened into one row.
 * id is the server's message id, uid the user who acted, message_type the MessageBean type code
 * (0 is a system notification).
 */
public class Message {

    /**
     * Boxed so that null can stand for a message without a key yet; MessageDao then leaves _id
     * unbound and SQLite chooses the key.
     */
    private Long id;
    private String nid;
    private String uid;
    private String create_time;
    /**
     * The primitive fields default to 0 when never set and are always written, which matches their
     * NOT NULL columns.
     */
    private int message_type;
    private int assoc_id;
    private String title;
    private String username;
    private int gender;
    private int age;
    private String avatar;
    private String birthday;
    private String assoc_content;
    private String content;

    /**
     * Used by MessageDao.readEntity, which then sets every field from the cursor.
     */
    public Message() {
    }

    /**
     * Sets only the key; every other field keeps its default of null or 0.
     */
    public Message(Long id) {
        this.id = id;
    }

    /**
     * The parameters follow the column order of the MESSAGE table. Many of them are Strings, so
     * swapping two still compiles but stores the values in the wrong columns.
     */
    public Message(Long id, String nid, String uid, String create_time, int message_type, int assoc_id, String title, String username, int gender, int age, String avatar, String birthday, String assoc_content, String content) {
        this.id = id;
        this.nid = nid;
        this.uid = uid;
        this.create_time = create_time;
        this.message_type = message_type;
        this.assoc_id = assoc_id;
        this.title = title;
        this.username = username;
        this.gender = gender;
        this.age = age;
        this.avatar = avatar;
        this.birthday = birthday;
        this.assoc_content = assoc_content;
        this.content = content;
    }

    public Long getId() {
        return id;
    }

    /**
     * Also called by MessageDao.updateKeyAfterInsert with the row id assigned on insert.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getMessage_type() {
        return message_type;
    }

    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    public int getAssoc_id() {
        return assoc_id;
    }

    public void setAssoc_id(int assoc_id) {
        this.assoc_id = assoc_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAssoc_content() {
        return assoc_content;
    }

    public void setAssoc_content(String assoc_content) {
        this.assoc_content = assoc_content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
