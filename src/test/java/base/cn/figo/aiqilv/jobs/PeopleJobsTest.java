/*
 * Exercises the people features end to end, namely own and others' user pages, following, fans,
 * search by conditions or nickname, people nearby, the blacklist, reporting and each profile
 * editor, by driving real activities against the in-process server. Each test seeds users and
 * their info directly on the server under its lock, signs in, opens a screen, taps views and
 * dialogs found by id or text, and waits for the asynchronous requests before checking what the
 * screen shows and what the server stored. Child screens are opened from the intent their parent
 * started, and their results are handed back through returnTo. Where a screen reads the cached
 * account, the test first refreshes it through UserInfoIntentService.
 */
package base.cn.figo.aiqilv.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import base.cn.figo.aiqilv.JobTestBase;
import base.cn.figo.aiqilv.bean.NearPeopleBean;
import base.cn.figo.aiqilv.bean.PartnerListBean;
import base.cn.figo.aiqilv.bean.UserBeanSimple;
import base.cn.figo.aiqilv.bean.UserRelationBean;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.service.UserInfoIntentService;
import base.cn.figo.aiqilv.ui.activity.BlackListActivity;
import base.cn.figo.aiqilv.ui.activity.MainActivity;
import base.cn.figo.aiqilv.ui.activity.NearPeopleActivity;
import base.cn.figo.aiqilv.ui.activity.PeopleFollowListActivity;
import base.cn.figo.aiqilv.ui.activity.PeopleListActivity;
import base.cn.figo.aiqilv.ui.activity.ReportInputActivity;
import base.cn.figo.aiqilv.ui.activity.ReportReasonActivity;
import base.cn.figo.aiqilv.ui.activity.SearchPeopleActivity;
import base.cn.figo.aiqilv.ui.activity.UserCenterActivity;
import base.cn.figo.aiqilv.ui.activity.UserInfoActivity;
import base.cn.figo.aiqilv.ui.activity.UserInfoAskActivity;
import base.cn.figo.aiqilv.ui.activity.UserInfoPlaceActivity;
import base.cn.figo.aiqilv.ui.fragment.MainUserCenterFragment;
import cn.figo.aiqilv.R;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs #70–#90: people pages, follow, search, nearby, blacklist, report and profile edits. */
public class PeopleJobsTest extends JobTestBase {
    /** A trip, a QiYu post, a topic post and a partner post of this user, as the server stores them. */
    private static void postsOf(BackendServer.User u) {
        // Everything is built under the server lock so a request handled meanwhile never sees
        // half-built data; the trip, meet post, partner post and topic comment give one entry each
        // to the four counts the user page shows.
        synchronized (server) {
            BackendServer.Trip t = new BackendServer.Trip();
            t.id = server.newId();
            t.uid = u.id;
            t.title = "西藏";
            t.summary = "";
            t.address = "拉萨";
            t.cover = "http://oss/c.jpg";
            t.created = "2016-05-01 10:00:00";
            server.trips.put(t.id, t);
            // The meet post's "pic" array holds one object with a pic_url.
            JsonObject pic = new JsonObject();
            pic.addProperty("pic_url", "http://oss/m.jpg");
            JsonArray pics = new JsonArray();
            pics.add(pic);
            BackendServer.Post m = post(server.meets, "meet", u);
            m.data = new JsonObject();
            m.data.add("pic", pics);
            // The partner post carries the destination that job70 later reads back from the list,
            // plus a begin and end time and an empty picture list.
            BackendServer.Post p = post(server.partners, "partner", u);
            p.data = new JsonObject();
            p.data.addProperty("destination", "云南");
            p.data.addProperty("begin_time", "2016-06-01 00:00:00");
            p.data.addProperty("end_time", "2016-06-09 00:00:00");
            p.data.add("pic_list", new JsonArray());
            BackendServer.Comment c = new BackendServer.Comment();
            c.id = server.newId();
            c.kind = "topic";
            // Targets whichever topic the key iterator yields first; this needs at least one topic
            // on the server, or next() throws NoSuchElementException.
            c.target = server.topics.keySet().iterator().next();
            c.uid = u.id;
            c.content = "好地方";
            c.created = "2016-05-01 10:00:00";
            server.comments.put(c.id, c);
        }
    }

    /**
     * Puts the post into the given map before the caller fills in its data, so callers hold the
     * server lock across both steps, as postsOf does.
     */
    private static BackendServer.Post post(Map<Integer, BackendServer.Post> into, String kind, BackendServer.User u) {
        BackendServer.Post p = new BackendServer.Post();
        p.id = server.newId();
        p.kind = kind;
        p.uid = u.id;
        p.created = "2016-05-01 10:00:00";
        into.put(p.id, p);
        return p;
    }

    /**
     * Set by myPage and used as the parent whose started activity nextActivity opens.
     */
    private MainActivity main;

    /** The Me tab of MainActivity, as the user opens it. */
    private View myPage() throws Exception {
        // Builds a fresh MainActivity, clicks the fifth radio button to show the Me tab, then
        // returns the view of the MainUserCenterFragment found among the activity's fragments.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radio_button5).performClick();
        waitFor(() -> true);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainUserCenterFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no user page");
    }

    /** Another user's page, as UserCenterActivity.Open starts it. */
    private Activity pageOf(BackendServer.User u) {
        // The uid travels as a string under EXTRAS_UID, the same extra the tests later read from
        // intents that open a user page.
        Intent intent = new Intent(app, UserCenterActivity.class).putExtra(UserCenterActivity.EXTRAS_UID, String.valueOf(u.id));
        return Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
    }

    /** Row of a list as the list shows it (with its click handlers). */
    private static View row(ListView list, int position) {
        // Positions go through the ListView's own adapter, so they count any header views the list
        // has.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Presses the positive button of the MaterialDialog shown last; tests use it both to confirm
     * actions and to accept a dialog's preset choice unchanged.
     */
    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** The uids a result list shows. */
    private static List<String> uids(ListView list) {
        // Items that are not UserBeanSimple are skipped, so the result holds only user rows' uids,
        // in adapter order.
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof UserBeanSimple) {
                l.add(((UserBeanSimple) item).uid);
            }
        }
        return l;
    }

    /** Taps the entry of the menu dialog now shown that reads this text. */
    private static void menu(String item) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the latest dialog's whole view tree for views showing this text and requires
        // exactly one match, so an entry that matches none or several fails with the entry's text
        // as message.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(item, 1, found.size());
        found.get(0).performClick();
    }

    /** What another user's page knows of my relation to that user (fetched on resume). */
    private static UserRelationBean relation(Activity page) throws Exception {
        // Takes the first fragment of the page as its MainUserCenterFragment and reads its private
        // relation field by reflection; null means the relation has not loaded yet.
        Fragment f = ((FragmentActivity) page).getSupportFragmentManager().getFragments().get(0);
        Field field = MainUserCenterFragment.class.getDeclaredField("mUserRelationBean");
        field.setAccessible(true);
        return (UserRelationBean) field.get(f);
    }

    /** The value a profile screen shows beside this label. */
    private static String row(Activity screen, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Text search can match more than one view, so only a view with the label id whose text
        // equals the label exactly counts; its value is the content view in the same parent.
        screen.findViewById(R.id.linearLayout).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.getId() == R.id.label && ((TextView) v).getText().toString().equals(label)) {
                return text((View) v.getParent(), R.id.content);
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static List<String> tags(Activity screen, int id) {
        List<String> l = new ArrayList<>();
        // Returns the tag texts in the order the TagView holds them.
        for (Tag t : ((TagView) screen.findViewById(id)).getTags()) {
            l.add(t.text);
        }
        return l;
    }

    /** My own profile screen, as "编辑资料" on my page opens it. */
    private Activity myProfile() {
        // The profile screen gets the cached account bean as its extra, so it shows what
        // AccountHelper last stored rather than the server's current info; tests that seed info
        // refresh the cache before opening it.
        Intent intent = new Intent(app, UserInfoActivity.class).putExtra(UserInfoActivity.EXTRAS_USER_BEAN, AccountHelper.getUser());
        return Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
    }

    /** Opens an entry of my profile's edit menu. */
    private Activity edit(Activity profile, String item) throws Exception {
        // The title bar's right button opens the edit menu; the chosen entry starts its editor,
        // which is then opened from that intent.
        click(profile, R.id.rightImageButton);
        menu(item);
        return nextActivity(profile);
    }

    /** The finished screen's result handed back to the screen that started it. */
    private static void returnTo(Activity parent, Activity child) {
        // Only a finished child carries a result; receiveResult passes the child's own intent as
        // the request, and idling the main looper lets the parent handle the result before the
        // test checks it.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A location fix the phone has, with the permission to read it. */
    private void fixAt(double lat, double lng) {
        // Grants both location permissions and sets the GPS provider's last known location on the
        // shadow LocationManager; no location update is delivered.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Taps an item of the list dialog now shown. */
    private static void pick(int index) {
        // Builds the row view for the index and clicks it through the dialog's ListView, then runs
        // queued main-thread work so the choice is applied.
        ListView l = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        l.performItemClick(l.getAdapter().getView(index, null, l), index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ticks these items of the multi-choice dialog now shown and confirms. */
    private static void pickAll(Integer... indices) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).setSelectedIndices(indices);
        // The selection is set on the dialog directly; the positive button then applies it.
        confirm();
    }

    private static String info(BackendServer.User u, String key) {
        // Read under the server lock, since info maps are written under it.
        synchronized (server) {
            return u.info.get(key);
        }
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void job70_seeMyOwnPage() throws Exception {
        BackendServer.User me = signIn(phone(), "我自己");
        BackendServer.User fan = server.addUser(phone(), "abc123", "粉丝甲");
        // One fan follows me, so the fans count is expected at 1 while my follows count stays 0.
        synchronized (server) {
            fan.follows.add(me.id);
        }
        postsOf(me);
        View page = myPage();
        // each of the four tab counts comes with a request of its own
        waitFor(() -> text(page, R.id.qilv).equals("1") && text(page, R.id.qiyu).equals("1") && text(page, R.id.topic).equals("1")
                && text(page, R.id.partener).equals("1") && text(page, R.id.fansCount).equals("粉丝 1"));
        assertEquals("我自己", text(page, R.id.name));
        assertEquals("ID:" + me.id, text(page, R.id.id));
        assertEquals("关注 0", text(page, R.id.watchCount));
        // Subtracting the header and footer counts leaves one data row, the single seeded trip.
        ListView list = (ListView) page.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Tapping the partner count switches the list to partner posts; the first data item sits
        // right after the headers and carries the seeded destination.
        page.findViewById(R.id.partener).performClick();
        Object partner = list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("云南", ((PartnerListBean) partner).destination);
    }

    @Test
    public void job71_seeAnotherUsersPage() throws Exception {
        BackendServer.User other = server.addUser(phone(), "abc123", "旅行者");
        synchronized (server) {
            // Gender and province and city codes as the server stores them; the page is expected
            // to show the codes as one province-and-city name.
            other.info.put("gender", "1");
            other.info.put("province", "440000");
            other.info.put("city", "440100");
        }
        postsOf(other);
        signIn(phone(), "看客");
        Activity page = pageOf(other);
        View v = page.findViewById(android.R.id.content);
        // the page loads the user and each of the four lists with requests of their own
        waitFor(() -> text(v, R.id.qilv).equals("1") && text(v, R.id.partener).equals("1") && text(v, R.id.name).equals("旅行者"));
        assertEquals("摩羯座", text(v, R.id.constellation));
        assertEquals("广东省广州市", text(v, R.id.address));
        assertEquals("关注", text(v, R.id.addWatch));
        // Another user's page hides the fans count and offers the follow button in its unfollowed
        // state.
        assertEquals(View.GONE, v.findViewById(R.id.fansCount).getVisibility());
    }

    @Test
    public void job72_followAUser() throws Exception {
        BackendServer.User other = server.addUser(phone(), "abc123", "被关注者");
        BackendServer.User me = signIn(phone(), "关注者");
        Activity page = pageOf(other);
        waitFor(() -> text(page.findViewById(android.R.id.content), R.id.name).equals("被关注者"));
        // Following changes both the button text and the account cache's follow list; the server
        // user then holds the follow.
        click(page, R.id.addWatch);
        waitFor(() -> text(page.findViewById(android.R.id.content), R.id.addWatch).equals("已关注") && AccountHelper.isFollowUser(String.valueOf(other.id)));
        assertTrue(me.follows.contains(other.id));
    }

    @Test
    public void job73_unfollowAUser() throws Exception {
        BackendServer.User other = server.addUser(phone(), "abc123", "老朋友");
        BackendServer.User me = signIn(phone(), "取关者");
        synchronized (server) {
            me.follows.add(other.id);
        }
        // The follow exists on the server only, so the account cache is refreshed until it knows
        // it; the page is then expected to open with the followed text on its button.
        UserInfoIntentService.start(app);
        waitFor(() -> AccountHelper.isFollowUser(String.valueOf(other.id)));
        Activity page = pageOf(other);
        waitFor(() -> text(page.findViewById(android.R.id.content), R.id.name).equals("老朋友"));
        assertEquals("已关注", text(page.findViewById(android.R.id.content), R.id.addWatch));
        click(page, R.id.addWatch);
        // Unfollowing asks for confirmation first; without confirm() the server keeps the follow.
        confirm();
        waitFor(() -> text(page.findViewById(android.R.id.content), R.id.addWatch).equals("关注"));
        assertFalse(me.follows.contains(other.id));
    }

    @Test
    public void job74_seeMyFans() throws Exception {
        BackendServer.User me = signIn(phone(), "有粉丝");
        BackendServer.User fan = server.addUser(phone(), "abc123", "小粉丝");
        synchronized (server) {
            fan.follows.add(me.id);
        }
        View page = myPage();
        waitFor(() -> text(page, R.id.fansCount).equals("粉丝 1"));
        // The fans count opens PeopleListActivity titled as my fans; tapping its single row starts
        // the fan's user page with the fan's uid.
        page.findViewById(R.id.fansCount).performClick();
        Activity fans = nextActivity(main);
        assertTrue(fans instanceof PeopleListActivity);
        assertEquals("我的粉丝", text(fans.getWindow().getDecorView(), R.id.title));
        ListView list = (ListView) fans.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        row(list, 0).performClick();
        Intent open = shadowOf(fans).getNextStartedActivity();
        assertEquals(String.valueOf(fan.id), open.getStringExtra(UserCenterActivity.EXTRAS_UID));
    }

    @Test
    public void job75_pruneWhomIFollow() throws Exception {
        BackendServer.User idol = server.addUser(phone(), "abc123", "偶像");
        BackendServer.User me = signIn(phone(), "追随者");
        synchronized (server) {
            me.follows.add(idol.id);
        }
        View page = myPage();
        waitFor(() -> text(page, R.id.watchCount).equals("关注 1"));
        page.findViewById(R.id.watchCount).performClick();
        Activity follows = nextActivity(main);
        assertTrue(follows instanceof PeopleFollowListActivity);
        ListView list = (ListView) follows.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        // In this list the row's add button unfollows after a confirmation, and the row then
        // leaves the list.
        row(list, 0).findViewById(R.id.add).performClick();
        confirm();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertFalse(me.follows.contains(idol.id));
    }

    @Test
    public void job76_searchByConditions() throws Exception {
        BackendServer.User she = server.addUser(phone(), "abc123", "北京姑娘");
        BackendServer.User he = server.addUser(phone(), "abc123", "北京小伙");
        synchronized (server) {
            // Both users share one province and city code pair and differ only in gender, so a
            // female search in that city should find her and not him.
            for (BackendServer.User u : new BackendServer.User[]{she, he}) {
                u.info.put("province", "110000");
                u.info.put("city", "110100");
            }
            she.info.put("gender", "2");
            he.info.put("gender", "1");
        }
        signIn(phone(), "搜索者");
        Activity search = Robolectric.buildActivity(SearchPeopleActivity.class).setup().get();
        // A gender alone does not count as a condition: searching before a city is set is refused
        // with a toast.
        click(search, R.id.female);
        click(search, R.id.search);
        assertEquals("必须要设置一个条件", toast());
        // Confirming the city dialog unchanged accepts its preset; the seeded codes are the ones
        // the results must match, and the label shows province and city with two spaces between.
        click(search, R.id.city);
        confirm();
        assertEquals("北京  北京市", text(search.getWindow().getDecorView(), R.id.city));
        click(search, R.id.search);
        Activity result = nextActivity(search);
        ListView list = (ListView) result.findViewById(R.id.listView);
        waitFor(() -> uids(list).contains(String.valueOf(she.id)));
        assertFalse(uids(list).contains(String.valueOf(he.id)));
    }

    @Test
    public void job77_searchByNickname() throws Exception {
        // A name made unique by nanoTime; name.substring(2) drops the two-character prefix and
        // leaves the digits, which should match this one user.
        String name = "昵称" + System.nanoTime();
        BackendServer.User found = server.addUser(phone(), "abc123", name);
        BackendServer.User me = signIn(phone(), "找人者");
        Activity search = Robolectric.buildActivity(SearchPeopleActivity.class).setup().get();
        // An empty nickname search is refused with a toast and opens no screen.
        click(search, R.id.nickNameSearch);
        assertEquals("请输入昵称", toast());
        type(search, R.id.name, name.substring(2));
        click(search, R.id.nickNameSearch);
        Activity result = nextActivity(search);
        ListView list = (ListView) result.findViewById(R.id.listView);
        waitFor(() -> uids(list).size() == 1);
        assertEquals(String.valueOf(found.id), uids(list).get(0));
        View add = row(list, 0).findViewById(R.id.add);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        waitFor(() -> me.follows.contains(found.id));
    }

    @Test
    public void job78_findPeopleNearby() throws Exception {
        BackendServer.User she = server.addUser(phone(), "abc123", "邻家女孩");
        BackendServer.User he = server.addUser(phone(), "abc123", "邻家男孩");
        synchronized (server) {
            she.info.put("gender", "2");
            he.info.put("gender", "1");
            // Both sit on my longitude, she 0.01° and he 0.02° of latitude from my -45.0; at about
            // 111.2 km per degree that is 1.11 km and 2.22 km, so she is expected first and her
            // distance reads 1.11km.
            she.lat = -45.01;
            she.lng = 170.5;
            he.lat = -45.02;
            he.lng = 170.5;
        }
        BackendServer.User me = signIn(phone(), "本地人");
        // The permission and location must exist before setup; without them the screen toasts at
        // once, as the no-location test shows.
        fixAt(-45.0, 170.5);
        Activity near = Robolectric.buildActivity(NearPeopleActivity.class).setup().get();
        ListView list = (ListView) near.findViewById(R.id.listView);
        // the fix is uploaded and the nearby list fetched by two requests of their own
        waitFor(() -> list.getAdapter().getCount() >= 2 && me.lat != null);
        // A non-null me.lat shows the location was uploaded, and it should equal the set latitude.
        assertEquals(-45.0, me.lat, 1e-9);
        View first = row(list, 0);
        assertEquals("邻家女孩", text(first, R.id.name));
        assertEquals("1.11km", text(first, R.id.distance));
        Button filter = (Button) near.findViewById(R.id.rightButton);
        assertEquals("筛选", filter.getText().toString());
        // The filter dialog's item 1 keeps men only: every remaining row's user has gender 1, and
        // he comes first.
        filter.performClick();
        ListView choices = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        waitFor(() -> true);
        assertEquals("邻家男孩", text(row(list, 0), R.id.name));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertEquals(1, ((NearPeopleBean) list.getAdapter().getItem(i)).user.gender);
        }
        View add = row(list, 0).findViewById(R.id.add);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        waitFor(() -> me.follows.contains(he.id));
    }

    @Test
    public void job78_nearbyRequestFails() throws Exception {
        signIn(phone(), "断网者");
        fixAt(30.0, 120.0);
        offline();
        NearPeopleActivity near = Robolectric.buildActivity(NearPeopleActivity.class).setup().get();
        waitFor(() -> "无法连接服务器".equals(toast()));
        // Advances the main looper by 500 ms after the error toast before checking that the
        // loading indicator is no longer showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(near.isShowLoading());
    }

    @Test
    public void job78_nearbyWithoutALocation() throws Exception {
        signIn(phone(), "无定位");
        // No permission is granted and no location set: the permission toast shows during setup,
        // and a second toast about the missing location follows asynchronously.
        Robolectric.buildActivity(NearPeopleActivity.class).setup();
        assertTrue(ShadowToast.showedToast("您禁止了应用访问地理位置权限，会导致附近人数据不准确"));
        waitFor(() -> "无法获取您的位置信息，请确保网络通畅没有禁止应用读取地理位置权限".equals(toast()));
    }

    @Test
    public void job79_manageMyBlacklist() throws Exception {
        BackendServer.User a = server.addUser(phone(), "abc123", "黑名单甲");
        BackendServer.User b = server.addUser(phone(), "abc123", "黑名单乙");
        BackendServer.User me = signIn(phone(), "拉黑者");
        synchronized (server) {
            // Two blocked users, a then b, expected in the list in that order.
            me.blacks.add(a.id);
            me.blacks.add(b.id);
        }
        Activity black = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        ListView list = (ListView) black.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("黑名单甲", text(row(list, 0), R.id.name));
        assertEquals("移出黑名单", text(row(list, 0), R.id.add));
        // Removing asks for confirmation with the user's name in the title; afterwards one row
        // remains, now b, and a success toast shows.
        row(list, 0).findViewById(R.id.add).performClick();
        assertEquals("确定将 黑名单甲 移出黑名单?", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        confirm();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("已经移出黑名单", toast());
        assertEquals("黑名单乙", text(row(list, 0), R.id.name));
        assertFalse(me.blacks.contains(a.id));
    }

    @Test
    public void job80_blockAndUnblockFromAUsersPage() throws Exception {
        BackendServer.User other = server.addUser(phone(), "abc123", "讨厌的人");
        BackendServer.User me = signIn(phone(), "屏蔽者");
        Activity page = pageOf(other);
        // Waits for the relation before opening the menu, whose entry the test expects to read
        // 加入黑名单 first and 移出黑名单 after blocking.
        waitFor(() -> relation(page) != null);
        click(page, R.id.rightImageButton);
        menu("加入黑名单");
        waitFor(() -> "已加入黑名单".equals(toast()));
        assertTrue(me.blacks.contains(other.id));
        click(page, R.id.rightImageButton);
        menu("移出黑名单");
        waitFor(() -> "已移出黑名单".equals(toast()));
        assertFalse(me.blacks.contains(other.id));
    }

    /** Someone with a filled-in profile, and the profile screen opened from the avatar on that user's page. */
    private Activity profileOf(String... info) throws Exception {
        BackendServer.User other = server.addUser(phone(), "abc123", "资料完整");
        synchronized (server) {
            // info holds key and value in turn; an odd count throws ArrayIndexOutOfBoundsException
            // when the last key has no value.
            for (int i = 0; i < info.length; i += 2) {
                other.info.put(info[i], info[i + 1]);
            }
        }
        signIn(phone(), "访客");
        Activity page = pageOf(other);
        waitFor(() -> text(page.findViewById(android.R.id.content), R.id.name).equals("资料完整"));
        // Tapping the avatar on another user's page opens that user's profile screen.
        click(page, R.id.avatar);
        return nextActivity(page);
    }

    @Test
    public void job81_viewSomeonesFullProfile() throws Exception {
        // The assertions expect emotion 1 as 单身, education 3 as 本科, and interest "1|2" as two
        // names joined by "，".
        Activity info = profileOf("emotion", "1", "province", "440000", "city", "440100", "school", "中山大学",
                "education", "3", "interest", "1|2");
        assertTrue(info instanceof UserInfoActivity);
        assertEquals("个人资料", text(info.getWindow().getDecorView(), R.id.title));
        assertEquals("资料完整", text(info.getWindow().getDecorView(), R.id.name));
        assertEquals("单身", row(info, "感情状况"));
        assertEquals("广东省广州市", row(info, "所在地"));
        assertEquals("中山大学", row(info, "毕业院校"));
        assertEquals("本科", row(info, "学历"));
        assertEquals("旅游，摄影", row(info, "业余爱好"));
        // Another user's profile hides the edit button.
        assertEquals(View.GONE, info.findViewById(R.id.rightImageButton).getVisibility());
    }

    @Test
    public void job83_viewFriendRequirementsAndTravelPlaces() throws Exception {
        // Expected readings: ask_province 0 as 不限, ranges as "low|high" with units added,
        // ask_places 1 as 接受; want_place and go_place are "|"-separated lists shown as tags.
        Activity info = profileOf("ask_province", "0", "ask_age", "20|30", "ask_height", "160|175", "ask_education", "3",
                "ask_places", "1", "want_place", "大理|丽江", "go_place", "拉萨");
        click(info, R.id.ask);
        Activity ask = nextActivity(info);
        assertTrue(ask instanceof UserInfoAskActivity);
        assertEquals("不限", row(ask, "所在地"));
        assertEquals("20 岁 — 30 岁", row(ask, "年龄"));
        assertEquals("160cm — 175cm", row(ask, "身高"));
        assertEquals("本科", row(ask, "学历"));
        assertEquals("接受", row(ask, "接受异地恋"));
        click(info, R.id.trips);
        Activity places = nextActivity(info);
        assertTrue(places instanceof UserInfoPlaceActivity);
        assertEquals(Arrays.asList("大理", "丽江"), tags(places, R.id.tagWantTo));
        assertEquals(Arrays.asList("拉萨"), tags(places, R.id.tagHasTo));
        // On someone else's place screen the add button is hidden.
        assertEquals(View.GONE, places.findViewById(R.id.add).getVisibility());
    }

    @Test
    public void job82_reportAUser() throws Exception {
        BackendServer.User other = server.addUser(phone(), "abc123", "骚扰者");
        signIn(phone(), "举报人");
        Activity page = pageOf(other);
        waitFor(() -> text(page.findViewById(android.R.id.content), R.id.name).equals("骚扰者"));
        click(page, R.id.rightImageButton);
        menu("举报");
        Activity reason = nextActivity(page);
        assertTrue(reason instanceof ReportReasonActivity);
        ((ViewGroup) reason.findViewById(R.id.reasonArea)).getChildAt(2).findViewById(R.id.itemArea).performClick();
        click(reason, R.id.next);
        Activity input = nextActivity(reason);
        assertTrue(input instanceof ReportInputActivity);
        // Submitting with an empty description is refused with a toast and nothing is stored.
        click(input, R.id.submit);
        assertEquals("请输入举报描述", toast());
        type(input, R.id.input, "总是发骚扰信息");
        // The counter shows characters typed over the limit; the seven characters of the
        // description give 7/100.
        assertEquals("7/100", text(input.getWindow().getDecorView(), R.id.inputCount));
        click(input, R.id.submit);
        waitFor(() -> "您的举报已提交".equals(toast()));
        // Both report screens finish once the submit succeeds.
        assertTrue(input.isFinishing());
        assertTrue(reason.isFinishing());
        Map<String, String> report = null;
        synchronized (server) {
            // Keeps the last stored report whose object_id is the other user, with its type,
            // reason and description checked below.
            for (Map<String, String> r : server.reports) {
                if (r.get("object_id").equals(String.valueOf(other.id))) {
                    report = r;
                }
            }
        }
        assertEquals("user", report.get("type"));
        assertEquals("骚扰谩骂", report.get("reason"));
        assertEquals("总是发骚扰信息", report.get("detail"));
    }

    @Test
    public void job84_changeMyAvatar() throws Exception {
        BackendServer.User me = signIn(phone(), "换头像");
        Activity profile = myProfile();
        Activity edit = edit(profile, "修改 头像");
        ArrayList<View> found = new ArrayList<>();
        edit.getWindow().getDecorView().findViewsWithText(found, "完成", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Pressing 完成 before any photo is chosen is refused with a toast.
        assertEquals("请先设置头像", toast());
        click(edit, R.id.takeAvatar);
        File photo = new File(app.getCacheDir(), "me.png");
        Files.write(photo.toPath(), PNG);
        Intent picker = shadowOf(edit).getNextStartedActivity();
        // The picker's result names a real PNG file through SELECTED_PHOTOS; the app then starts a
        // crop whose EXTRA_OUTPUT URI the test fills with PNG bytes before handing back the crop
        // result.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(photo.getPath()))));
        Intent crop = shadowOf(edit).getNextStartedActivity();
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(cropped.getPath()).toPath(), PNG);
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        // Once done, the avatar is uploaded: the server user's avatar becomes an http URL whose
        // path is a stored file, and the account cache then holds the same URL.
        found.get(0).performClick();
        waitFor(edit::isFinishing);
        returnTo(profile, edit);
        waitFor(() -> info(me, "avatar").startsWith("http"));
        String avatar = info(me, "avatar");
        assertTrue(server.files.containsKey(new URL(avatar).getPath()));
        waitFor(() -> avatar.equals(AccountHelper.getUser().getAvatar()));
    }

    @Test
    public void job85_editBaseInfo() throws Exception {
        BackendServer.User me = signIn(phone(), "改基本");
        Activity profile = myProfile();
        Activity edit = edit(profile, "修改 基本资料");
        // Dialog indices are zero-based while stored values are one-based: education index 3 shows
        // 硕士 and is stored "4", emotion index 1 shows 离异 and is stored "2".
        click(edit, R.id.education);
        pick(3);
        click(edit, R.id.emotion);
        pick(1);
        // The unchanged city dialog's preset shows as the Beijing pair and is stored as province
        // 110000 and city 110100.
        click(edit, R.id.city);
        confirm();
        assertEquals("北京北京市", text(edit.getWindow().getDecorView(), R.id.city));
        click(edit, R.id.submit);
        returnTo(profile, edit);
        // The profile shows the new values from the returned result at once, while the server
        // values arrive asynchronously, hence the waitFor before reading them.
        assertEquals("硕士", row(profile, "学历"));
        assertEquals("离异", row(profile, "感情状况"));
        assertEquals("北京北京市", row(profile, "所在地"));
        waitFor(() -> "4".equals(info(me, "education")));
        assertEquals("2", info(me, "emotion"));
        assertEquals("110000", info(me, "province"));
        assertEquals("110100", info(me, "city"));
    }

    @Test
    public void job86_editDetailedInfo() throws Exception {
        BackendServer.User me = signIn(phone(), "改详细");
        synchronized (server) {
            // Weight is seeded on the server and pulled into the account cache before the profile
            // opens, since the profile shows the cached bean.
            me.info.put("weight", "60");
        }
        UserInfoIntentService.start(app);
        waitFor(() -> "60".equals(AccountHelper.getUser().getWeight()));
        Activity profile = myProfile();
        Activity edit = edit(profile, "修改 详细资料");
        assertEquals("修改详细资料", text(edit.getWindow().getDecorView(), R.id.title));
        assertEquals("60kg", text(edit.getWindow().getDecorView(), R.id.bodyWeightLabel));
        click(edit, R.id.bodyWeight);
        // Weight 60 preselects index 4 and index 5 gives 65, so one index is one 5 kg step here.
        assertEquals(4, ((MaterialDialog) ShadowDialog.getLatestDialog()).getSelectedIndex());
        pick(5);
        // The school dialog takes typed input; its text is set directly and then confirmed.
        click(edit, R.id.school);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().setText("复旦大学");
        confirm();
        // This editor saves through the title bar's right button instead of a submit button.
        click(edit, R.id.rightButton);
        returnTo(profile, edit);
        assertEquals("65", row(profile, "体重"));
        assertEquals("复旦大学", row(profile, "毕业院校"));
        waitFor(() -> "65".equals(info(me, "weight")));
        assertEquals("复旦大学", info(me, "school"));
    }

    @Test
    public void job87_editInterests() throws Exception {
        BackendServer.User me = signIn(phone(), "改兴趣");
        Activity profile = myProfile();
        Activity edit = edit(profile, "修改 兴趣爱好");
        click(edit, R.id.interest);
        // Indices 0 and 2 show as 旅游 and 运动 and are stored one-based as "1|3".
        pickAll(0, 2);
        assertEquals("旅游，运动", text(edit.getWindow().getDecorView(), R.id.interestLabel));
        click(edit, R.id.submit);
        returnTo(profile, edit);
        assertEquals("旅游，运动", row(profile, "业余爱好"));
        waitFor(() -> "1|3".equals(info(me, "interest")));
    }

    @Test
    public void job88_addAPlaceIWantToGo() throws Exception {
        BackendServer.User me = signIn(phone(), "想旅行");
        Activity profile = myProfile();
        click(profile, R.id.trips);
        Activity places = nextActivity(profile);
        click(places, R.id.add);
        Activity add = nextActivity(places);
        assertEquals("我想去的地方", text(add.getWindow().getDecorView(), R.id.title));
        // An empty submit is refused locally; the next fails offline with a toast and keeps the
        // screen open; the third, back online, saves and finishes.
        click(add, R.id.submit);
        assertEquals("请输入你想要去的地方", toast());
        type(add, R.id.input, "大理");
        offline();
        click(add, R.id.submit);
        waitFor(() -> "无法连接服务器".equals(toast()));
        online();
        click(add, R.id.submit);
        waitFor(add::isFinishing);
        assertEquals("保存成功", toast());
        // The places screen shows the new tag from the returned result, and the server holds the
        // single place with no "|".
        returnTo(places, add);
        assertEquals(Arrays.asList("大理"), tags(places, R.id.tagWantTo));
        assertEquals("大理", info(me, "want_place"));
    }

    @Test
    public void job89_removeAPlaceIWantToGo() throws Exception {
        BackendServer.User me = signIn(phone(), "不想去");
        synchronized (server) {
            me.info.put("want_place", "大理|丽江");
        }
        UserInfoIntentService.start(app);
        // The seeded places are pulled into the account cache first, since the profile and its
        // places screen show the cached bean.
        waitFor(() -> "大理|丽江".equals(AccountHelper.getUser().getWant_place()));
        Activity profile = myProfile();
        click(profile, R.id.trips);
        Activity places = nextActivity(profile);
        // Each tag in the TagView is a group whose second child deletes it; tapping the first
        // tag's removes 大理 at once, and the server then keeps only 丽江.
        ViewGroup first = (ViewGroup) ((ViewGroup) places.findViewById(R.id.tagWantTo)).getChildAt(0);
        first.getChildAt(1).performClick();
        assertEquals(Arrays.asList("丽江"), tags(places, R.id.tagWantTo));
        waitFor(() -> "丽江".equals(info(me, "want_place")));
    }

    @Test
    public void job90_editFriendRequirements() throws Exception {
        BackendServer.User me = signIn(phone(), "改要求");
        Activity profile = myProfile();
        Activity edit = edit(profile, "修改 交友要求");
        click(edit, R.id.age);
        confirm();
        // Confirming the age dialog unchanged takes its preset range, shown as 18 to 28 years and
        // stored as "18|28".
        assertEquals("18 岁 — 28 岁", text(edit.getWindow().getDecorView(), R.id.ageLabel));
        click(edit, R.id.education);
        // Education index 2 is stored as "3" and long-distance index 1 as "2", both one-based.
        pick(2);
        click(edit, R.id.LongDistanceLove);
        pick(1);
        click(edit, R.id.submit);
        returnTo(profile, edit);
        waitFor(() -> "18|28".equals(info(me, "ask_age")));
        assertEquals("3", info(me, "ask_education"));
        assertEquals("2", info(me, "ask_places"));
    }
}
