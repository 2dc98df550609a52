/*
 * Drives the home feeds and the album screens end to end under Robolectric against a backend
 * server held in memory: each test seeds server state directly or through trip(), signs a viewer
 * in, builds a screen, taps its views and then checks toasts, views and the server's records. The
 * helpers build albums, picture files and comments, answer the photo picker, follow
 * started-activity intents, and reach into list adapters and dialogs. The helpers that tap or
 * deliver results idle the main looper afterwards so posted work runs before the next check.
 * Results from the network arrive asynchronously, so checks on them sit behind waitFor polls. The
 * static server and the static COUNTER are shared by every test in the class.
 */
package base.cn.figo.aiqilv.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import base.cn.figo.aiqilv.JobTestBase;
import base.cn.figo.aiqilv.bean.QiLvCreateBean;
import base.cn.figo.aiqilv.bean.QiLvListBean;
import base.cn.figo.aiqilv.event.QiLvCreateSuccessEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.QiLvRequest;
import base.cn.figo.aiqilv.ui.activity.CommonPhotoViewActivity;
import base.cn.figo.aiqilv.ui.activity.CreateQiLvActivity;
import base.cn.figo.aiqilv.ui.activity.CreateQiLvEditPhotoActivity;
import base.cn.figo.aiqilv.ui.activity.MainActivity;
import base.cn.figo.aiqilv.ui.activity.QiLvAddPhotoActivity;
import base.cn.figo.aiqilv.ui.activity.QiLvDetailActivity;
import base.cn.figo.aiqilv.ui.activity.QiLvPhotoDetailActivity;
import base.cn.figo.aiqilv.ui.activity.ReportInputActivity;
import base.cn.figo.aiqilv.ui.activity.ReportReasonActivity;
import base.cn.figo.aiqilv.ui.fragment.MainHomeFragment;
import base.cn.figo.aiqilv.ui.fragment.QiLvFragment;

import cn.figo.aiqilv.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs #21-#40: the home feeds and the trip albums, from the screens where the user starts them.
 */
public class TripJobsTest extends JobTestBase {
    /**
     * Never reset, so every picture URL made in trip() and every file name made in png() differs
     * from all others in the run, across tests.
     */
    private static final AtomicInteger COUNTER = new AtomicInteger();

    /** A server account (not signed in on the phone). */
    private static BackendServer.User user(String name) {
        // Every account made here shares one password, which trip() reuses to log the owner in;
        // phone() supplies the number.
        return server.addUser(phone(), "abc123", name);
    }

    /** An album of n photos made by the owner through the app's own request; returns its id. */
    private static int trip(BackendServer.User owner, String title, int n) {
        // Keeps the signed-in viewer's token so it can be put back at the end; the album itself is
        // created under the owner's token, taken from a server login.
        String token = AccountHelper.getToken();
        AccountHelper.saveToken(server.login(owner.phone, "abc123"));
        QiLvCreateBean bean = new QiLvCreateBean();
        bean.setTitle(title);
        bean.setAddress("大理");
        bean.setSummary("洱海边骑行");
        bean.setPic(new ArrayList<QiLvCreateBean.PicBean>());
        for (int i = 0; i < n; i++) {
            QiLvCreateBean.PicBean pic = new QiLvCreateBean.PicBean();
            // The counter suffix keeps URLs distinct even when one owner gets several albums.
            pic.setPic_url("http://iql.img-cn-shenzhen.aliyuncs.com/" + owner.id + "_" + COUNTER.incrementAndGet());
            pic.setDesc("照片" + i);
            bean.getPic().add(pic);
        }
        // One-element array so the anonymous callback can hand the new album id back; it stays 0
        // if onSuccess never runs.
        final int[] tid = {0};
        // tid[0] is read straight after this call returns, so the result depends on the callback
        // having run before createQiLvBeanSync returns.
        QiLvRequest.createQiLvBeanSync(bean, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                tid[0] = data.getInt("tid");
            }

            @Override
            public void onFail(int status, String message, JSONObject data) {
                // Any rejection from the server fails the calling test at once with the server's
                // message.
                fail(message);
            }
        });
        // Restores the viewer's token, so a test can build other users' albums before or after
        // signIn without changing who is signed in on the phone.
        AccountHelper.saveToken(token);
        return tid[0];
    }

    /**
     * The index is the photo's position in the server's list for that album, in the order trip()
     * added them, so pic(tid, 0) is the first.
     */
    private static BackendServer.Pic pic(int tid, int index) {
        return server.trips.get(tid).pics.get(index);
    }

    private static BackendServer.Comment comment(BackendServer.User author, int pid, String content) {
        // Written straight into the server's map, bypassing the app, with a fixed creation time;
        // the lock on the server is held while an id is taken and the entry inserted, so other
        // code synchronizing on the same object cannot interleave.
        synchronized (server) {
            BackendServer.Comment c = new BackendServer.Comment();
            c.id = server.newId();
            c.kind = "pic";
            c.target = pid;
            c.uid = author.id;
            c.content = content;
            c.created = "2024-05-01 10:00:00";
            server.comments.put(c.id, c);
            return c;
        }
    }

    /** A small picture file in the device's Pictures folder, as the photo picker lists them. */
    private static String png() throws Exception {
        // mkdirs creates the Pictures directory when missing; its result is ignored because it
        // also returns false when the directory already exists.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Each call gets its own counter value, so several png() calls passed to one pick produce
        // distinct paths.
        File file = new File(dir, "trip_" + COUNTER.incrementAndGet() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PNG);
        }
        return file.getPath();
    }

    /** Answers the photo picker the activity opened last with the given files. */
    private static Intent pick(Activity activity, String... paths) {
        // Takes the most recent startActivityForResult request from this activity, so it must be
        // called after the screen has opened the picker; the reply below then answers that
        // request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<String> list = new ArrayList<>();
        for (String p : paths) {
            list.add(p);
        }
        // Delivers the paths under SELECTED_PHOTOS with RESULT_OK, then idles the looper so the
        // screen handles the result before the caller checks anything.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", list));
        shadowOf(Looper.getMainLooper()).idle();
        // Returning the request lets callers check what the screen asked the picker for, such as
        // MAX_COUNT.
        return request;
    }

    /** Launches the last started activity of the given type, as the system would. */
    private <T extends Activity> T open(Class<T> type) {
        Intent intent;
        do {
            // Pops started intents one by one and discards any for other screens, until one names
            // the wanted class or the queue is empty; discarded intents are gone for later open
            // calls too.
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && !intent.getComponent().getClassName().equals(type.getName()));
        // A null intent means the queue ran out without a match.
        assertNotNull("not started: " + type.getSimpleName(), intent);
        // setup() takes the activity through create, start and resume with the very intent the app
        // started.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The photo step of a new album, as the first step hands it over. */
    private CreateQiLvEditPhotoActivity editor() {
        // Builds the photo step straight from the bean the form step would pass, skipping the form
        // screen.
        QiLvCreateBean bean = new QiLvCreateBean();
        bean.setTitle("环海骑行");
        bean.setAddress("大理");
        bean.setSummary("三天两夜");
        return Robolectric.buildActivity(CreateQiLvEditPhotoActivity.class,
                new Intent(app, CreateQiLvEditPhotoActivity.class).putExtra(CreateQiLvEditPhotoActivity.EXTRAS_DATA, bean)).setup().get();
    }

    /** The add-photos screen of an album of 3 photos, as its owner's menu opens it. */
    private QiLvAddPhotoActivity adder(int tid) {
        // picCount 3 matches albums built by trip(owner, title, 3); the screen is given the count
        // through the intent.
        return Robolectric.buildActivity(QiLvAddPhotoActivity.class,
                new Intent(app, QiLvAddPhotoActivity.class).putExtra("id", tid).putExtra("picCount", 3)).setup().get();
    }

    /**
     * Returns the owner's album the loop meets last, or null when the owner has none; the tests
     * using it make at most one album per owner.
     */
    private static BackendServer.Trip tripOf(BackendServer.User owner) {
        BackendServer.Trip trip = null;
        for (BackendServer.Trip t : server.trips.values()) {
            if (t.uid == owner.id) {
                trip = t;
            }
        }
        return trip;
    }

    private QiLvDetailActivity detail(int tid) throws Exception {
        final QiLvDetailActivity activity = Robolectric.buildActivity(QiLvDetailActivity.class,
                new Intent(app, QiLvDetailActivity.class).putExtra(QiLvDetailActivity.EXTRAS_TID, String.valueOf(tid))).setup().get();
        // The wait ends only once photo rows, not just the header, have been loaded from the
        // server.
        waitFor(() -> rows(activity).getCount() > 0);
        return activity;
    }

    private QiLvPhotoDetailActivity photo(int tid, int pid, int num) throws Exception {
        // The extras are those the album screen sends: pid and tid as strings, num as an int.
        final QiLvPhotoDetailActivity activity = Robolectric.buildActivity(QiLvPhotoDetailActivity.class,
                new Intent(app, QiLvPhotoDetailActivity.class).putExtra("id", String.valueOf(pid))
                        .putExtra("tid", String.valueOf(tid)).putExtra("num", num)).setup().get();
        // An author name in the header shows the photo detail has arrived from the server.
        waitFor(() -> !text(header(activity), R.id.name).isEmpty());
        return activity;
    }

    private static ListView list(Activity activity) {
        // Both detail screens keep their rows in a ListView with this id.
        return (ListView) activity.findViewById(R.id.listView);
    }

    private static BaseAdapter rows(Activity activity) {
        // The list carries a header, so its adapter is a HeaderViewListAdapter; unwrapping it
        // gives counts and positions without the header, so an album of three photos gives
        // getCount() of 3.
        return (BaseAdapter) ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter();
    }

    private static View row(Activity activity, int position) {
        // Builds a fresh row with no convertView instead of finding the one on screen, so reads
        // reflect the adapter's current data and clicks go to the listeners getView binds.
        return rows(activity).getView(position, null, list(activity));
    }

    private static View header(Activity activity) {
        // Position 0 of the wrapping adapter is the header view, again built fresh.
        return list(activity).getAdapter().getView(0, null, list(activity));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps an item of the bottom menu shown last. */
    private static void menu(int position) {
        // The latest dialog Robolectric has seen is the menu; its items are children of
        // linearLayout, so position counts items from the top of that menu.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.linearLayout)).getChildAt(position).findViewById(R.id.text).performClick();
        // Idles so whatever the tapped item posts runs before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the dialog shown last. */
    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button of the latest MaterialDialog is clicked as the user's confirmation,
        // then the looper idles so its work runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each QiLvFragment tab carries a type argument one higher than its tab position, so position
     * 0 matches type 1. Returns null until the home fragment and that child page exist.
     */
    private static QiLvFragment tab(MainActivity main, int position) {
        for (Fragment home : main.getSupportFragmentManager().getFragments()) {
            if (home instanceof MainHomeFragment) {
                List<Fragment> tabs = home.getChildFragmentManager().getFragments();
                // The child fragment list can be null before any child is added, hence the check
                // in the loop condition.
                for (int i = 0; tabs != null && i < tabs.size(); i++) {
                    if (tabs.get(i) instanceof QiLvFragment && tabs.get(i).getArguments().getInt("type") == position + 1) {
                        return (QiLvFragment) tabs.get(i);
                    }
                }
            }
        }
        return null;
    }

    private static ListView feedList(QiLvFragment tab) {
        return (ListView) tab.getView().findViewById(R.id.listView);
    }

    private static List<QiLvListBean> feed(MainActivity main, int position) {
        QiLvFragment tab = tab(main, position);
        // An empty list while the tab is not built lets waitFor conditions call size() from the
        // very first poll without a null check.
        if (tab == null) {
            return new ArrayList<>();
        }
        // Reads the adapter's entities field at call time; callers call feed again on each check
        // rather than keeping the result.
        return ((base.cn.figo.aiqilv.adpter.QiLvListViewAdapter) ((HeaderViewListAdapter) feedList(tab).getAdapter()).getWrappedAdapter()).entities;
    }

    private MainActivity main() {
        // Built with no intent, so the main screen opens on its default page.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void selectTab(MainActivity main, int position) {
        for (Fragment home : main.getSupportFragmentManager().getFragments()) {
            // Only the home fragment holds the tab layout; the selection, followed by idling, lets
            // that fragment react before feeds are read.
            if (home instanceof MainHomeFragment) {
                ((TabLayout) home.getView().findViewById(R.id.tabLayout)).getTabAt(position).select();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ViewPager banner(MainActivity main) {
        // Needs the first tab to exist, which is why callers test feed or tab before calling
        // banner.
        ListView list = feedList(tab(main, 0));
        View header = list.getAdapter().getView(0, null, list);
        // The banner sits in the header row of the first tab's list, and its first child is the
        // ViewPager holding the pages.
        return (ViewPager) ((ViewGroup) header.findViewById(R.id.convenientBanner)).getChildAt(0);
    }

    // ---------------------------------------------------------------- home feeds

    @Test
    public void job21_hotTripsWithBanner() throws Exception {
        BackendServer.User author = user("阿热");
        final int tid = trip(author, "苍山洱海", 3);
        // Adds 1000 distinct negative ids, -1 through -1000, straight to the first album's favor
        // set, so it is expected first on the hot feed with getFavor() of 1000.
        for (int i = 0; i < 1000; i++) {
            server.trips.get(tid).favors.add(-i - 1);
        }
        // Ten more albums make eleven in all, more than the ten entries expected on the first
        // page.
        for (int i = 0; i < 10; i++) {
            trip(author, "相册" + i, 3);
        }
        signIn(phone(), "看客");

        final MainActivity main = main();
        // The first entry is checked only once the feed has loaded and the banner adapter reports
        // two pages.
        waitFor(() -> feed(main, 0).size() > 0 && banner(main).getAdapter() != null && banner(main).getAdapter().getCount() == 2);
        QiLvListBean first = feed(main, 0).get(0);
        assertEquals(String.valueOf(tid), first.getId());
        assertEquals("苍山洱海", first.getTitle());
        assertEquals("阿热", first.getUser().getUsername());
        assertEquals(1000, first.getFavor());

        // more than a page of open albums: scrolling to the end loads the next page
        assertEquals(10, feed(main, 0).size());
        ListView list = feedList(tab(main, 0));
        // Selecting the last position scrolls the list to its end, which should load the next
        // page; the wait passes once more than ten entries are held.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> feed(main, 0).size() > 10);
    }

    @Test
    public void job22_newestTrips() throws Exception {
        BackendServer.User author = user("阿新");
        // With a single album on the server, the tab at position 1 must list it first.
        final int tid = trip(author, "新的相册", 3);
        signIn(phone(), "看客");

        final MainActivity main = main();
        selectTab(main, 1);
        waitFor(() -> feed(main, 1).size() > 0);
        assertEquals(String.valueOf(tid), feed(main, 1).get(0).getId());
        assertEquals("新的相册", feed(main, 1).get(0).getTitle());

        ListView list = feedList(tab(main, 1));
        // The wrapped adapter is used so position 0 is the album, not the header; tapping itemArea
        // must start the album detail with the tid as a string extra.
        View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
        row.findViewById(R.id.itemArea).performClick();
        QiLvDetailActivity detail = open(QiLvDetailActivity.class);
        assertEquals(String.valueOf(tid), detail.getIntent().getStringExtra(QiLvDetailActivity.EXTRAS_TID));
    }

    /** An avatar that failed review on the server keeps others' albums shut. */
    @Test
    public void job22_aFailedAvatarCannotOpenOthersAlbums() throws Exception {
        trip(user("阿新"), "新的相册", 3);
        BackendServer.User me = signIn(phone(), "看客");
        // The server record of the signed-in viewer is changed after sign-in; the first wait shows
        // the main screen has copied it into the locally stored user.
        me.checked = "2";

        final MainActivity main = main();
        waitFor(() -> !AccountHelper.getUser().isAvatarCheckSuccess());
        selectTab(main, 1);
        waitFor(() -> feed(main, 1).size() > 0);
        ListView list = feedList(tab(main, 1));
        ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list).findViewById(R.id.itemArea).performClick();
        // Read without waiting: the tap is refused with a toast instead of opening the album.
        assertEquals("请重新上传合格的头像！", toast());
    }

    @Test
    public void job23_tripsOfPeopleIFollow() throws Exception {
        BackendServer.User followed = user("阿关");
        BackendServer.User other = user("路人");
        int tid = trip(followed, "关注的相册", 3);
        trip(other, "别人的相册", 3);
        BackendServer.User me = signIn(phone(), "粉丝");
        // The follow is written straight onto the server record after both albums exist; the tab
        // at position 2 must then hold just the followed author's album, hence the size of 1.
        server.users.get(me.id).follows.add(followed.id);

        final MainActivity main = main();
        selectTab(main, 2);
        waitFor(() -> feed(main, 2).size() > 0);
        assertEquals(1, feed(main, 2).size());
        assertEquals(String.valueOf(tid), feed(main, 2).get(0).getId());
    }

    @Test
    public void job24_openABannerLink() throws Exception {
        signIn(phone(), "看客");
        final MainActivity main = main();
        // getChildCount counts the page views the ViewPager has made, which the tap below needs,
        // not just the adapter's pages.
        waitFor(() -> tab(main, 0) != null && banner(main).getAdapter() != null && banner(main).getChildCount() > 0);

        // the seed's first trip banner is "iqilv:create_qilv"
        banner(main).getChildAt(0).performClick();
        // open asserts that the tap started the create screen.
        open(CreateQiLvActivity.class);
    }

    // ---------------------------------------------------------------- making an album

    @Test
    public void job25_startAnAlbum() throws Exception {
        signIn(phone(), "作者");
        MainActivity main = main();
        // radio_button3 in the bottom bar must start the create screen.
        main.findViewById(R.id.radio_button3).performClick();
        CreateQiLvActivity create = open(CreateQiLvActivity.class);

        type(create, R.id.name, "环海骑行");
        // Tapping create with only a name filled in must stop with a toast and start nothing; the
        // second tap, after both other fields, goes through.
        click(create, R.id.create);
        assertEquals("请输入旅行所在地", toast());
        type(create, R.id.location, "大理");
        type(create, R.id.desc, "三天两夜");
        click(create, R.id.create);

        CreateQiLvEditPhotoActivity edit = open(CreateQiLvEditPhotoActivity.class);
        // All three fields must arrive in the Parcelable bean under EXTRAS_DATA.
        QiLvCreateBean bean = edit.getIntent().getParcelableExtra(CreateQiLvEditPhotoActivity.EXTRAS_DATA);
        assertEquals("环海骑行", bean.getTitle());
        assertEquals("大理", bean.getAddress());
        assertEquals("三天两夜", bean.getSummary());
    }

    /** The form's view made again for the same page (detached and attached) still works. */
    @Test
    public void job25_theFormWorksAfterItsViewIsMadeAgain() throws Exception {
        signIn(phone(), "作者");
        CreateQiLvActivity create = Robolectric.buildActivity(CreateQiLvActivity.class).setup().get();
        Fragment form = create.getSupportFragmentManager().getFragments().get(0);
        // Detaching and attaching the form fragment destroys and rebuilds its view while the
        // fragment object survives; executePendingTransactions makes each step happen now.
        create.getSupportFragmentManager().beginTransaction().detach(form).commit();
        create.getSupportFragmentManager().executePendingTransactions();
        create.getSupportFragmentManager().beginTransaction().attach(form).commit();
        create.getSupportFragmentManager().executePendingTransactions();

        type(create, R.id.name, "环海骑行");
        type(create, R.id.location, "大理");
        type(create, R.id.desc, "三天两夜");
        click(create, R.id.create);
        open(CreateQiLvEditPhotoActivity.class);
        // Posting the success event on EventBus must clear the form; the name field is read from
        // the window so the rebuilt view is the one checked.
        EventBus.getDefault().post(new QiLvCreateSuccessEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(create.getWindow().getDecorView(), R.id.name));
    }

    @Test
    public void job26_addPhotosCaptionsCoverAndPublish() throws Exception {
        final BackendServer.User me = signIn(phone(), "作者");
        CreateQiLvEditPhotoActivity edit = editor();
        // Two photos are below the minimum, so sending is refused with a toast.
        pick(edit, png(), png());
        click(edit, R.id.send);
        assertEquals("至少发布 3 张照片，才能创建相册哦", toast());

        click(edit, R.id.rightImageButton);
        // rightImageButton opens the picker again; 48 fits a 50-photo cap less the two photos
        // already held, as job36 sees 47 for an album of three.
        assertEquals(48, pick(edit, png()).getIntExtra("MAX_COUNT", 0));
        // numTips must read 1/3 now that three photos are held.
        assertEquals("1/3", text(edit.getWindow().getDecorView(), R.id.numTips));
        type(edit, R.id.remark, "出发");
        RecyclerView photos = (RecyclerView) edit.findViewById(R.id.recyclerView);
        // The RecyclerView is measured and laid out by hand so its view holders exist;
        // findViewHolderForAdapterPosition returns null for items not laid out.
        photos.measure(0, 0);
        photos.layout(0, 0, 1000, 200);
        // Tapping the photo at adapter position 1 selects it and setCover marks it; the toast
        // counts from one, so it reports photo 2.
        photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.photo).performClick();
        click(edit, R.id.setCover);
        assertEquals("已将第 2 张设为封面", toast());

        click(edit, R.id.send);
        waitFor(() -> "创建成功".equals(toast()));
        assertTrue(edit.isFinishing());
        // The caption typed earlier must land on the first photo, and the cover must be the URL of
        // the photo at index 1.
        BackendServer.Trip trip = tripOf(me);
        assertEquals("环海骑行", trip.title);
        assertEquals(3, trip.pics.size());
        assertEquals("出发", trip.pics.get(0).desc);
        assertEquals(trip.pics.get(1).url, trip.cover);
        for (BackendServer.Pic p : trip.pics) {
            assertTrue(p.url, server.files.containsKey(p.url.substring(p.url.indexOf('/', 7))));
        }
        // After success the editor finishes and the new album's detail is started.
        QiLvDetailActivity detail = open(QiLvDetailActivity.class);
        assertEquals(String.valueOf(trip.id), detail.getIntent().getStringExtra(QiLvDetailActivity.EXTRAS_TID));
    }

    /** Deleting a photo before the chosen cover keeps that photo the cover. */
    @Test
    public void job26_theCoverStaysWithItsPhoto() throws Exception {
        BackendServer.User me = signIn(phone(), "作者");
        CreateQiLvEditPhotoActivity edit = editor();
        pick(edit, png(), png(), png(), png());
        RecyclerView photos = (RecyclerView) edit.findViewById(R.id.recyclerView);
        photos.measure(0, 0);
        photos.layout(0, 0, 1000, 200);
        // Of four photos, the one at position 2 is made cover, then the one at position 0 deleted,
        // so the cover photo becomes index 1 of the three sent.
        photos.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.photo).performClick();
        click(edit, R.id.setCover);
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo).performClick();
        click(edit, R.id.trash);

        click(edit, R.id.send);
        waitFor(() -> "创建成功".equals(toast()));
        assertEquals(tripOf(me).pics.get(1).url, tripOf(me).cover);
    }

    /** A photo that fails to upload fails the album, rather than an album made without it. */
    @Test
    public void job26_aFailedUploadFailsTheAlbum() throws Exception {
        BackendServer.User me = signIn(phone(), "作者");
        CreateQiLvEditPhotoActivity edit = editor();
        pick(edit, png(), png(), png(), png());
        // The predicate receives each upload's number, so matching 0 fails the first upload; no
        // album may be created at all.
        storageFails(upload -> upload == 0);
        click(edit, R.id.send);
        waitFor(() -> "创建失败".equals(toast()));
        assertNull(tripOf(me));
    }

    // ---------------------------------------------------------------- an album

    @Test
    public void job27_viewAnAlbum() throws Exception {
        BackendServer.User author = user("阿游");
        int tid = trip(author, "洱海一周", 3);
        BackendServer.User other = user("路人");
        // Three comments on the first photo in this order; the row must show the last in content,
        // the one before it in content2, and all three in commentStatus.
        comment(other, pic(tid, 0).id, "第一条");
        comment(author, pic(tid, 0).id, "第二条");
        comment(other, pic(tid, 0).id, "第三条");
        signIn(phone(), "看客");

        QiLvDetailActivity detail = detail(tid);
        assertEquals(3, rows(detail).getCount());
        assertEquals("第三条", text(row(detail, 0), R.id.content));
        assertEquals("第二条", text(row(detail, 0), R.id.content2));
        assertEquals("查看所有 3 条评论", text(row(detail, 0), R.id.commentStatus));
        assertEquals("洱海一周", text(header(detail), R.id.qilvTitle));
        assertEquals("大理", text(header(detail), R.id.location));
        assertEquals("阿游", text(header(detail), R.id.name));
        // Both the header and the server count one view, from this test's single detail load.
        assertEquals("1", text(header(detail), R.id.viewsCount));
        assertEquals("照片0", text(row(detail, 0), R.id.desc));
        assertEquals(1, server.trips.get(tid).view);
    }

    /** An album closed since it was listed says so; its menu and follow label wait for a detail. */
    @Test
    public void job27_aClosedAlbumSaysSo() throws Exception {
        int tid = trip(user("阿游"), "洱海一周", 3);
        // Closed on the server after creation, so loading must end with a toast and the loader
        // hidden.
        server.trips.get(tid).closed = true;
        signIn(phone(), "看客");

        final QiLvDetailActivity detail = Robolectric.buildActivity(QiLvDetailActivity.class,
                new Intent(app, QiLvDetailActivity.class).putExtra(QiLvDetailActivity.EXTRAS_TID, String.valueOf(tid))).setup().get();
        waitFor(() -> "该旅程已关闭".equals(toast()) && !detail.isShowLoading());
        // With no detail loaded, neither the menu nor follow may open a dialog, so the latest
        // dialog stays null.
        click(detail, R.id.menu);
        header(detail).findViewById(R.id.follow).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void job28_likeAnAlbum() throws Exception {
        BackendServer.User author = user("阿游");
        int tid = trip(author, "洱海一周", 3);
        final BackendServer.User me = signIn(phone(), "看客");

        QiLvDetailActivity detail = detail(tid);
        // Once the like succeeds the button is no longer clickable and the viewer's id is in the
        // album's favor set.
        click(detail, R.id.like);
        waitFor(() -> "已点赞".equals(toast()));
        assertFalse(detail.findViewById(R.id.like).isClickable());
        assertTrue(server.trips.get(tid).favors.contains(me.id));
    }

    @Test
    public void job29_likeAPhoto() throws Exception {
        BackendServer.User author = user("阿游");
        int tid = trip(author, "洱海一周", 3);
        final BackendServer.User me = signIn(phone(), "看客");

        final QiLvDetailActivity detail = detail(tid);
        // In a photo row, viewsCount is the view tapped to like that photo, and its shown count
        // rises to 1.
        row(detail, 0).findViewById(R.id.viewsCount).performClick();
        waitFor(() -> "赞一个，么么哒".equals(toast()));
        assertTrue(pic(tid, 0).favors.contains(me.id));
        assertEquals("1", text(row(detail, 0), R.id.viewsCount));
        // The second tap's toast is read without waiting, so no server round trip is expected for
        // it.
        row(detail, 0).findViewById(R.id.viewsCount).performClick();
        assertEquals("赞过啦，私聊？", toast());
    }

    @Test
    public void job30_photoDetailWithComments() throws Exception {
        BackendServer.User author = user("阿游");
        int tid = trip(author, "洱海一周", 3);
        comment(author, pic(tid, 0).id, "日出很美");
        signIn(phone(), "看客");

        QiLvDetailActivity detail = detail(tid);
        // Tapping a row opens the photo detail; its comment rows load separately, hence the wait
        // for one row.
        row(detail, 0).performClick();
        final QiLvPhotoDetailActivity photo = open(QiLvPhotoDetailActivity.class);
        waitFor(() -> rows(photo).getCount() == 1);
        assertEquals("阿游", text(header(photo), R.id.name));
        assertEquals("照片0", text(header(photo), R.id.desc));
        assertEquals("1", text(header(photo), R.id.commentCount));
        // The time view holds only the first ten characters of the creation timestamp.
        assertEquals(pic(tid, 0).created.substring(0, 10), text(header(photo), R.id.time));
        assertEquals("日出很美", text(row(photo, 0), R.id.content));
    }

    /** A photo whose detail can't be fetched says so; a comment typed then leaves no dialog open. */
    @Test
    public void job30_aPhotoThatCannotLoadSaysSo() throws Exception {
        int tid = trip(user("阿游"), "洱海一周", 3);
        signIn(phone(), "看客");

        offline();
        // Offline and without a tid extra, the load must end in a toast with the loader hidden.
        final QiLvPhotoDetailActivity photo = Robolectric.buildActivity(QiLvPhotoDetailActivity.class,
                new Intent(app, QiLvPhotoDetailActivity.class).putExtra("id", String.valueOf(pic(tid, 0).id))).setup().get();
        waitFor(() -> "无法连接服务器".equals(toast()) && !photo.isShowLoading());
        online();
        // Back online, sending a comment must leave no dialog showing, either none made or one
        // hidden.
        type(photo, R.id.inputComment, "真好看");
        click(photo, R.id.send);
        waitFor(() -> photo.getDialog() == null || !photo.getDialog().isShowing());
    }

    @Test
    public void job31_fullScreenPhoto() throws Exception {
        BackendServer.User author = user("阿游");
        int tid = trip(author, "洱海一周", 3);
        signIn(phone(), "看客");

        QiLvPhotoDetailActivity photo = photo(tid, pic(tid, 1).id, 3);
        // The second photo, opened with num 3; tapping coverPhoto opens the full-screen viewer on
        // that single photo, so the pager has one page and the count reads 1/1.
        header(photo).findViewById(R.id.coverPhoto).performClick();
        CommonPhotoViewActivity full = open(CommonPhotoViewActivity.class);
        ViewPager pager = (ViewPager) full.findViewById(R.id.viewPager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(pic(tid, 1).url, full.getIntent().getStringArrayListExtra(CommonPhotoViewActivity.EXTRAS_BEANS).get(0));
        assertEquals("1/1", text(full.getWindow().getDecorView(), R.id.count));
    }

    @Test
    public void job32_commentOnAPhoto() throws Exception {
        BackendServer.User author = user("阿游");
        final int tid = trip(author, "洱海一周", 3);
        signIn(phone(), "看客");

        final QiLvPhotoDetailActivity photo = photo(tid, pic(tid, 0).id, 3);
        click(photo, R.id.send);
        // An empty comment is refused with a toast at once.
        assertEquals("不能发布空的评论", toast());
        type(photo, R.id.inputComment, "真好看");
        click(photo, R.id.send);
        waitFor(() -> "评论成功".equals(toast()));
        // After sending, the new comment is the only row, the header count is 1, and the server
        // stores it against the first photo as a pic comment.
        assertEquals(1, rows(photo).getCount());
        assertEquals("真好看", text(row(photo, 0), R.id.content));
        assertEquals("1", text(header(photo), R.id.commentCount));
        assertEquals("真好看", server.commentsOf("pic", pic(tid, 0).id).get(0).content);
    }

    @Test
    public void job33_deleteAPhotoComment() throws Exception {
        BackendServer.User me = signIn(phone(), "作者");
        BackendServer.User other = user("路人");
        final int tid = trip(me, "我的相册", 3);
        // The signed-in user owns the album and someone else wrote the comment, so the album
        // owner's delete is what gets checked.
        final BackendServer.Comment c = comment(other, pic(tid, 0).id, "路过");

        final QiLvPhotoDetailActivity photo = photo(tid, pic(tid, 0).id, 3);
        waitFor(() -> rows(photo).getCount() == 1);
        // A long press opens a confirm dialog; confirming removes the row and the server record,
        // and the header count drops to 0.
        row(photo, 0).findViewById(R.id.itemArea).performLongClick();
        confirm();
        waitFor(() -> rows(photo).getCount() == 0);
        assertFalse(server.comments.containsKey(c.id));
        assertEquals("0", text(header(photo), R.id.commentCount));

        // a comment just posted here is deleted the same way
        type(photo, R.id.inputComment, "我也来");
        click(photo, R.id.send);
        waitFor(() -> "评论成功".equals(toast()));
        // The comment just posted is row 0 and goes the same way.
        row(photo, 0).findViewById(R.id.itemArea).performLongClick();
        confirm();
        waitFor(() -> rows(photo).getCount() == 0);
        assertTrue(server.commentsOf("pic", pic(tid, 0).id).isEmpty());
        assertEquals("0", text(header(photo), R.id.commentCount));
    }

    @Test
    public void job34_setAPhotoAsCover() throws Exception {
        BackendServer.User me = signIn(phone(), "作者");
        final int tid = trip(me, "我的相册", 3);

        QiLvPhotoDetailActivity photo = photo(tid, pic(tid, 2).id, 3);
        click(photo, R.id.menu);
        // Menu item 0 on the owner's photo detail sets the cover, so the server's cover becomes
        // the third photo's URL.
        menu(0);
        waitFor(() -> "已设为封面".equals(toast()));
        assertEquals(pic(tid, 2).url, server.trips.get(tid).cover);
    }

    @Test
    public void job35_deleteAPhoto() throws Exception {
        BackendServer.User me = signIn(phone(), "作者");
        // Four photos, so one may go; row 3 opens the last of them.
        final int tid = trip(me, "我的相册", 4);
        final int pid = pic(tid, 3).id;

        final QiLvDetailActivity detail = detail(tid);
        row(detail, 3).performClick();
        final QiLvPhotoDetailActivity photo = open(QiLvPhotoDetailActivity.class);
        waitFor(() -> !text(header(photo), R.id.name).isEmpty());
        click(photo, R.id.menu);
        menu(1);
        // Menu item 1 deletes; the wait needs both the toast and the album list back at three
        // rows, showing the detail screen reloaded.
        waitFor(() -> "已删除".equals(toast()) && rows(detail).getCount() == 3);
        assertTrue(photo.isFinishing());
        assertFalse(server.pics.containsKey(pid));

        row(detail, 0).performClick();
        final QiLvPhotoDetailActivity last = open(QiLvPhotoDetailActivity.class);
        waitFor(() -> !text(header(last), R.id.name).isEmpty());
        click(last, R.id.menu);
        menu(1);
        // At three photos, delete is refused with a toast at once and the server still holds
        // three.
        assertEquals("相册不能少于 3 张照片", toast());
        assertEquals(3, server.trips.get(tid).pics.size());
    }

    @Test
    public void job36_addPhotosToMyAlbum() throws Exception {
        BackendServer.User me = signIn(phone(), "作者");
        final int full = trip(me, "满的相册", 50);
        final int tid = trip(me, "我的相册", 3);

        click(detail(full), R.id.menu);
        // For an album already holding 50 photos, menu item 0 is refused with a toast instead of
        // opening the add screen.
        menu(0);
        assertEquals("最多只能 50 张", toast());

        final QiLvDetailActivity detail = detail(tid);
        click(detail, R.id.menu);
        menu(0);
        QiLvAddPhotoActivity add = open(QiLvAddPhotoActivity.class);
        // For the album of three the add screen opens and its picker asks for at most 47, which is
        // 50 less 3.
        assertEquals(47, pick(add, png()).getIntExtra("MAX_COUNT", 0));
        type(add, R.id.remark, "补一张");
        click(add, R.id.send);
        // Success finishes the add screen and the detail list grows to four rows; the caption
        // lands on the new fourth photo.
        waitFor(() -> "追加成功".equals(toast()) && rows(detail).getCount() == 4);
        assertTrue(add.isFinishing());
        assertEquals("补一张", pic(tid, 3).desc);
    }

    /** Photos added after every picked one was deleted can be deleted too. */
    @Test
    public void job36_photosAddedAgainCanBeDeleted() throws Exception {
        BackendServer.User me = signIn(phone(), "作者");
        int tid = trip(me, "我的相册", 3);
        QiLvAddPhotoActivity add = adder(tid);
        pick(add, png());
        // Deleting the only picked photo leaves numTips at 0/0; picking again must bring the trash
        // button back.
        click(add, R.id.trash);
        assertEquals("0/0", text(add.getWindow().getDecorView(), R.id.numTips));
        click(add, R.id.rightImageButton);
        pick(add, png());
        assertEquals(View.VISIBLE, add.findViewById(R.id.trash).getVisibility());
    }

    /** A photo that fails to upload fails the adding, rather than adding the others alone. */
    @Test
    public void job36_aFailedUploadFailsTheAdding() throws Exception {
        BackendServer.User me = signIn(phone(), "作者");
        final int tid = trip(me, "我的相册", 3);
        QiLvAddPhotoActivity add = adder(tid);
        pick(add, png(), png());
        // Two photos are picked and the first upload fails; the server album keeps its three
        // photos.
        storageFails(upload -> upload == 0);
        click(add, R.id.send);
        waitFor(() -> "追加失败".equals(toast()));
        assertEquals(3, server.trips.get(tid).pics.size());
    }

    @Test
    public void bigPhotosAreShrunkToJpegBeforeUpload() throws Exception {
        BackendServer.User me = signIn(phone(), "作者");
        final int tid = trip(me, "我的相册", 3);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(1200, 1200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // Random pixels from a fixed seed leave PNG compression little to remove, so the 1200 by
        // 1200 image written over a png() file is large enough to pass the size check.
        java.util.Random random = new java.util.Random(1);
        for (int x = 0; x < 1200; x++) {
            for (int y = 0; y < 1200; y++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        File big = new File(png());
        javax.imageio.ImageIO.write(image, "png", big);
        assertTrue(big.length() > 256000);

        QiLvAddPhotoActivity add = adder(tid);
        pick(add, big.getPath());
        click(add, R.id.send);
        waitFor(() -> "追加成功".equals(toast()));
        String url = pic(tid, 3).url;
        byte[] sent = server.files.get(url.substring(url.indexOf('/', 7)));
        // The stored upload must be smaller than the source and begin with 0xFF 0xD8, the JPEG
        // start-of-image marker.
        assertTrue(sent.length < big.length());
        assertEquals((byte) 0xFF, sent[0]);
        assertEquals((byte) 0xD8, sent[1]);
    }

    @Test
    public void job37_reopenMyAlbum() throws Exception {
        BackendServer.User me = signIn(phone(), "作者");
        final int tid = trip(me, "我的相册", 3);
        // Closed on the server before loading, so menu item 0 on the owner's detail reopens it.
        server.trips.get(tid).closed = true;

        QiLvDetailActivity detail = detail(tid);
        click(detail, R.id.menu);
        menu(0);
        waitFor(() -> "骑驴相册已开启，其他人可以访问".equals(toast()));
        assertFalse(server.trips.get(tid).closed);
    }

    @Test
    public void job38_closeMyAlbum() throws Exception {
        BackendServer.User me = signIn(phone(), "作者");
        final int tid = trip(me, "我的相册", 3);

        QiLvDetailActivity detail = detail(tid);
        click(detail, R.id.menu);
        // Menu item 1 closes the album, but only after the confirm dialog.
        menu(1);
        confirm();
        waitFor(() -> "骑驴相册已关闭，其他人无法访问".equals(toast()));
        assertTrue(server.trips.get(tid).closed);
    }

    @Test
    public void job39_reportAnAlbum() throws Exception {
        BackendServer.User author = user("阿游");
        final int tid = trip(author, "洱海一周", 3);
        signIn(phone(), "看客");

        QiLvDetailActivity detail = detail(tid);
        click(detail, R.id.menu);
        // For a viewer who does not own the album, menu item 0 starts reporting; next is tapped
        // without choosing a reason.
        menu(0);
        ReportReasonActivity reason = open(ReportReasonActivity.class);
        click(reason, R.id.next);
        ReportInputActivity input = open(ReportInputActivity.class);
        type(input, R.id.input, "广告");
        click(input, R.id.submit);
        waitFor(() -> "您的举报已提交".equals(toast()));
        // The newest report is the last in the server's list; its object_id and type must tie it
        // to this album.
        Map<String, String> report = server.reports.get(server.reports.size() - 1);
        assertEquals(String.valueOf(tid), report.get("object_id"));
        assertEquals("trip", report.get("type"));
    }

    @Test
    public void job40_followTheAuthor() throws Exception {
        final BackendServer.User author = user("阿游");
        int tid = trip(author, "洱海一周", 3);
        final BackendServer.User me = signIn(phone(), "看客");

        final QiLvDetailActivity detail = detail(tid);
        // The follow label must change from its first text to the followed text once the server
        // call returns, and the server then lists the author among the viewer's follows.
        assertEquals("关注", text(header(detail), R.id.follow));
        header(detail).findViewById(R.id.follow).performClick();
        waitFor(() -> "已关注".equals(text(header(detail), R.id.follow)));
        assertTrue(server.users.get(me.id).follows.contains(author.id));
    }
}
