/*
 * Holds one user's account data, profile details, partner preferences, counters and
 * follower/subscription lists, and moves them between Android components as a Parcel. Most values
 * are Strings, many pre-set to "0" or "" so an unfilled instance already reports defaults, while a
 * few counters and flags are public ints. writeToParcel and the protected Parcel constructor must
 * walk the fields in exactly the same order, since Parcel values carry no names; CREATOR routes
 * unparcelling through that constructor. The nested UserBeanSimple lists are parcelled through
 * that class's own CREATOR, and isAvatarCheckSuccess reads the checked code against the CHECK_*
 * constants.
 */
package base.cn.figo.aiqilv.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 用户
 */
public class UserBean implements Parcelable {

    /**
     * Codes for the public checked field; isAvatarCheckSuccess only treats CHECK_AVATAR_FAIL as
     * failure, so CHECK_CHECKING ("0") still counts as success there.
     */
    public static final String CHECK_CHECKING = "0";// 审核中
    public static final String CHECK_SUCCESS = "1"; // 审核成功
    public static final String CHECK_AVATAR_FAIL = "2";// 头像审核失败

    //没有公开的旅行
    public static final int STYPE_NO_PUBLIC_QILV = 0;
    //有公开的旅行
    public static final int STYPE_HAS_PUBLIC_QILV = 1;

    //用户性别，男
    public static final int MALE = 1;
    //用户性别，女
    public static final int FEMALE = 2;

    /**
     * The id, phone, password, email, username and code fields are private and set only through
     * setters or the Parcel constructor; all six, password and code included, are written into the
     * parcel.
     */
    private String id;
    private String phone;
    private String password;
    private String email;
    private String username;
    private String code;
    /**
     * Public int counters; a new instance holds 0, and they are parcelled with writeInt, so unlike
     * the String counters further down they can never come back null.
     */
    public int follower_num;
    public int subscribe_num;
    /**
     * Starts at 0, the same value as STYPE_NO_PUBLIC_QILV, until assigned.
     */
    public int has_public_trip;
    /**
     * Null until assigned; isAvatarCheckSuccess treats null as success, and only the exact string
     * "2" as failure.
     */
    public String checked;
    /**
     * Reachable both directly and through getHx_password/setHx_password; both routes read and
     * write this one field.
     */
    public String hx_password;
    /**
     * Whether the viewer follows this user, as trip/view sends it for the album's author. Not
     * parcelled.
     */
    public boolean isSubscribe;

    /**
     * create_time has no default, so getCreate_time returns null until set; the following gender
     * starts as "0", which as a String matches neither MALE nor FEMALE, so comparing it with those
     * int constants needs a conversion first.
     */
    private String create_time;
    //性别 1 男 2 女
    private String gender = "0";
    /**
     * The default uses a "yyyy-MM-dd HH:mm:ss" layout, so a fresh instance reports this fixed date
     * rather than null.
     */
    private String birthday = "1990-01-01 00:00:00";
    //身高
    private String height;
    //省
    private String province = "0";
    /**
     * Coded fields such as city start as "0", while height, avatar, age and constellation start
     * null; a parcel round trip keeps whatever was written, so a null set by a caller stays null.
     */
    private String city = "0";
    //学历
    private String education = "0";
    //情感状态
    private String emotion = "0";
    /**
     * avatar has no default, so getAvatar returns null until set or unparcelled.
     */
    private String avatar;
    /**
     * Held raw; getIntro turns both null and "" into "", so code reading the field directly must
     * handle null itself.
     */
    private String intro;
    private String age;
    //星座
    private String constellation;

    /**
     * Preference fields: ask_age and ask_height default to "" while the other four default to "0",
     * so the two groups need different checks for an unset value.
     */
    private String ask_province = "0";
    private String ask_city = "0";
    private String ask_age = "";
    private String ask_education = "0";
    private String ask_height = "";
    private String ask_places = "0";
    //体重
    private String weight = "30";
    //血型
    private String blood_type = "0";
    /**
     * Native province and city follow the same "0" default as province and city.
     */
    private String native_province = "0";
    private String native_city = "0";
    //学校
    private String school = "";
    //公司
    private String company = "";
    //行业
    private String industry = "0";
    //职务
    private String post = "0";
    //收入
    private String income = "0";
    //想去的地方
    private String want_place = "";
    //去过的地方
    private String go_place = "";
    //吸烟
    private String smoke = "0";
    //住房
    private String housing = "0";
    //车
    private String car = "0";
    //国籍
    private String nationality = "0";
    //独白
    private String monologue = "";
    /**
     * All interest fields start as "" so their getters never return null unless a setter or parcel
     * supplies null.
     */
    private String interest = "";
    private String interest_sport = "";
    private String interest_food = "";
    private String interest_movie = "";
    private String interest_show = "";
    private String interest_book = "";
    private String interest_trip = "";
    /**
     * These counters are Strings with no default, so unlike follower_num and subscribe_num they
     * return null until set.
     */
    private String trip_num;
    private String meet_num;
    private String topic_num;
    private String partner_num;
    /**
     * drink is the last scalar written and read in the parcel, directly before the two lists.
     */
    private String drink = "0";
    //粉丝
    private ArrayList<UserBeanSimple> follower = new ArrayList<>();
    //我的关注
    private ArrayList<UserBeanSimple> subscribe = new ArrayList<>();

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getHx_password() {
        return hx_password;
    }

    public void setHx_password(String hx_password) {
        this.hx_password = hx_password;
    }

    /**
     * Returns the stored list itself, not a copy: adding to it changes this bean, and a fresh bean
     * returns an empty list rather than null.
     */
    public ArrayList<UserBeanSimple> getFollower() {
        return follower;
    }

    public ArrayList<UserBeanSimple> getSubscribe() {
        return subscribe;
    }

    /**
     * Stores the given reference as is, null included; a null list is written as a null marker by
     * writeTypedList and read back as null by createTypedArrayList.
     */
    public void setSubscribe(ArrayList<UserBeanSimple> subscribe) {
        this.subscribe = subscribe;
    }

    /**
     * Same rule as setSubscribe: the reference is kept, so later changes by the caller show up in
     * this bean.
     */
    public void setFollower(ArrayList<UserBeanSimple> follower) {
        this.follower = follower;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDrink() {
        return drink;
    }

    public void setDrink(String drink) {
        this.drink = drink;
    }

    /**
     * Leaves every field at its initializer, which is where the "0", "" and empty-list defaults
     * come from; the Parcel constructor does not apply them.
     */
    public UserBean() {

    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public void setEmotion(String emotion) {
        this.emotion = emotion;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public void setAsk_province(String ask_province) {
        this.ask_province = ask_province;
    }

    public void setAsk_city(String ask_city) {
        this.ask_city = ask_city;
    }

    public void setAsk_age(String ask_age) {
        this.ask_age = ask_age;
    }

    public void setAsk_education(String ask_education) {
        this.ask_education = ask_education;
    }

    public void setAsk_height(String ask_height) {
        this.ask_height = ask_height;
    }

    public void setAsk_places(String ask_places) {
        this.ask_places = ask_places;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setBlood_type(String blood_type) {
        this.blood_type = blood_type;
    }

    public void setNative_province(String native_province) {
        this.native_province = native_province;
    }

    public void setNative_city(String native_city) {
        this.native_city = native_city;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public void setWant_place(String want_place) {
        this.want_place = want_place;
    }

    public void setGo_place(String go_place) {
        this.go_place = go_place;
    }

    public void setSmoke(String smoke) {
        this.smoke = smoke;
    }

    public void setHousing(String housing) {
        this.housing = housing;
    }

    public void setCar(String car) {
        this.car = car;
    }

    public void setMonologue(String monologue) {
        this.monologue = monologue;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public void setInterest_sport(String interest_sport) {
        this.interest_sport = interest_sport;
    }

    public void setInterest_food(String interest_food) {
        this.interest_food = interest_food;
    }

    public void setInterest_movie(String interest_movie) {
        this.interest_movie = interest_movie;
    }

    public void setInterest_show(String interest_show) {
        this.interest_show = interest_show;
    }

    public void setInterest_book(String interest_book) {
        this.interest_book = interest_book;
    }

    public void setInterest_trip(String interest_trip) {
        this.interest_trip = interest_trip;
    }

    public void setTrip_num(String trip_num) {
        this.trip_num = trip_num;
    }

    public void setMeet_num(String meet_num) {
        this.meet_num = meet_num;
    }

    public void setTopic_num(String topic_num) {
        this.topic_num = topic_num;
    }

    public void setPartner_num(String partner_num) {
        this.partner_num = partner_num;
    }

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getUsername() {
        return username;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getHeight() {
        return height;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getEducation() {
        return education;
    }

    public String getEmotion() {
        return emotion;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * Returns "" when intro is null or empty, otherwise intro unchanged; e.g. a bean unparcelled
     * with a null intro yields "" here.
     */
    public String getIntro() {
        return TextUtils.isEmpty(intro) ? "" : intro;
    }

    public String getAge() {
        return age;
    }

    public String getConstellation() {
        return constellation;
    }

    public String getAsk_province() {
        return ask_province;
    }

    public String getAsk_city() {
        return ask_city;
    }

    public String getAsk_age() {
        return ask_age;
    }

    public String getAsk_education() {
        return ask_education;
    }

    public String getAsk_height() {
        return ask_height;
    }

    public String getAsk_places() {
        return ask_places;
    }

    public String getWeight() {
        return weight;
    }

    public String getBlood_type() {
        return blood_type;
    }

    public String getNative_province() {
        return native_province;
    }

    public String getNative_city() {
        return native_city;
    }

    public String getSchool() {
        return school;
    }

    public String getCompany() {
        return company;
    }

    public String getIndustry() {
        return industry;
    }

    public String getPost() {
        return post;
    }

    public String getIncome() {
        return income;
    }

    public String getWant_place() {
        return want_place;
    }

    public String getGo_place() {
        return go_place;
    }

    public String getSmoke() {
        return smoke;
    }

    public String getHousing() {
        return housing;
    }

    public String getCar() {
        return car;
    }

    public String getMonologue() {
        return monologue;
    }

    public String getInterest() {
        return interest;
    }

    public String getInterest_sport() {
        return interest_sport;
    }

    public String getInterest_food() {
        return interest_food;
    }

    public String getInterest_movie() {
        return interest_movie;
    }

    public String getInterest_show() {
        return interest_show;
    }

    public String getInterest_book() {
        return interest_book;
    }

    public String getInterest_trip() {
        return interest_trip;
    }

    public String getTrip_num() {
        return trip_num;
    }

    public String getMeet_num() {
        return meet_num;
    }

    public String getTopic_num() {
        return topic_num;
    }

    public String getPartner_num() {
        return partner_num;
    }

    /**
     * True unless checked equals CHECK_AVATAR_FAIL: null gives true, "0" and "1" give true, "2"
     * gives false. Any other string, such as "3", also gives true because only the failure code is
     * tested.
     */
    public boolean isAvatarCheckSuccess() {
        return checked == null || !checked.equals(CHECK_AVATAR_FAIL);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 57 scalar values followed by the two lists, in the exact order the Parcel constructor
     * reads them; adding, removing or reordering a write without the matching read shifts every
     * later value into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.phone);
        dest.writeString(this.password);
        dest.writeString(this.email);
        dest.writeString(this.username);
        dest.writeString(this.code);
        // The three public counters sit between code and checked as ints; reading them with
        // readString would misalign the stream.
        dest.writeInt(this.follower_num);
        dest.writeInt(this.subscribe_num);
        dest.writeInt(this.has_public_trip);
        dest.writeString(this.checked);
        dest.writeString(this.hx_password);
        dest.writeString(this.create_time);
        dest.writeString(this.gender);
        dest.writeString(this.birthday);
        dest.writeString(this.height);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.education);
        dest.writeString(this.emotion);
        dest.writeString(this.avatar);
        dest.writeString(this.intro);
        dest.writeString(this.age);
        dest.writeString(this.constellation);
        dest.writeString(this.ask_province);
        dest.writeString(this.ask_city);
        dest.writeString(this.ask_age);
        dest.writeString(this.ask_education);
        dest.writeString(this.ask_height);
        dest.writeString(this.ask_places);
        dest.writeString(this.weight);
        dest.writeString(this.blood_type);
        dest.writeString(this.native_province);
        dest.writeString(this.native_city);
        dest.writeString(this.school);
        dest.writeString(this.company);
        dest.writeString(this.industry);
        dest.writeString(this.post);
        dest.writeString(this.income);
        dest.writeString(this.want_place);
        dest.writeString(this.go_place);
        dest.writeString(this.smoke);
        dest.writeString(this.housing);
        dest.writeString(this.car);
        dest.writeString(this.nationality);
        dest.writeString(this.monologue);
        dest.writeString(this.interest);
        dest.writeString(this.interest_sport);
        dest.writeString(this.interest_food);
        dest.writeString(this.interest_movie);
        dest.writeString(this.interest_show);
        dest.writeString(this.interest_book);
        dest.writeString(this.interest_trip);
        dest.writeString(this.trip_num);
        dest.writeString(this.meet_num);
        dest.writeString(this.topic_num);
        dest.writeString(this.partner_num);
        dest.writeString(this.drink);
        // Each element is flattened with UserBeanSimple.writeToParcel, so that class's own
        // write/read order must also stay in step.
        dest.writeTypedList(this.follower);
        dest.writeTypedList(this.subscribe);
    }

    /**
     * Replaces every field initializer with the parcelled value, so defaults such as "0" apply
     * only to beans built with the no-arg constructor; a parcelled null stays null.
     */
    protected UserBean(Parcel in) {
        this.id = in.readString();
        this.phone = in.readString();
        this.password = in.readString();
        this.email = in.readString();
        this.username = in.readString();
        this.code = in.readString();
        this.follower_num = in.readInt();
        this.subscribe_num = in.readInt();
        this.has_public_trip = in.readInt();
        // checked is read as a String right after the ints, so a null survives the round trip and
        // isAvatarCheckSuccess still sees null.
        this.checked = in.readString();
        this.hx_password = in.readString();
        this.create_time = in.readString();
        this.gender = in.readString();
        this.birthday = in.readString();
        this.height = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.education = in.readString();
        this.emotion = in.readString();
        this.avatar = in.readString();
        this.intro = in.readString();
        this.age = in.readString();
        this.constellation = in.readString();
        this.ask_province = in.readString();
        this.ask_city = in.readString();
        this.ask_age = in.readString();
        this.ask_education = in.readString();
        this.ask_height = in.readString();
        this.ask_places = in.readString();
        this.weight = in.readString();
        this.blood_type = in.readString();
        this.native_province = in.readString();
        this.native_city = in.readString();
        this.school = in.readString();
        this.company = in.readString();
        this.industry = in.readString();
        this.post = in.readString();
        this.income = in.readString();
        this.want_place = in.readString();
        this.go_place = in.readString();
        this.smoke = in.readString();
        this.housing = in.readString();
        this.car = in.readString();
        this.nationality = in.readString();
        this.monologue = in.readString();
        this.interest = in.readString();
        this.interest_sport = in.readString();
        this.interest_food = in.readString();
        this.interest_movie = in.readString();
        this.interest_show = in.readString();
        this.interest_book = in.readString();
        this.interest_trip = in.readString();
        this.trip_num = in.readString();
        this.meet_num = in.readString();
        this.topic_num = in.readString();
        this.partner_num = in.readString();
        this.drink = in.readString();
        // Rebuilds each list through UserBeanSimple.CREATOR; the result is a new list, not the
        // sender's instance.
        this.follower = in.createTypedArrayList(UserBeanSimple.CREATOR);
        this.subscribe = in.createTypedArrayList(UserBeanSimple.CREATOR);
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the protected constructor, the only
     * reader of the field order.
     */
    public static final Parcelable.Creator<UserBean> CREATOR = new Parcelable.Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel source) {
            return new UserBean(source);
        }

        @Override
        public UserBean[] newArray(int size) {
            // Allocates an array of the requested size whose slots are all null.
            return new UserBean[size];
        }
    };
}
