/*
 * Robolectric tests for the topic list, posts inside a topic, partner posts and comments on those
 * posts. Each test seeds BackendServer through direct API calls made as a chosen session token,
 * then drives the real activities and checks adapters, header views, toasts and server maps. json,
 * topicPost, partnerComment, partner and other create the data. list, header and row read views
 * through the ListView's HeaderViewListAdapter. tapText and find search a dialog's view tree by
 * label, photos and pick write image files and answer the photo picker, and report walks the
 * two-step report flow and checks the report the server stored. SEQ keeps generated user names and
 * file names distinct for the whole run of the class.
 */
package base.cn.figo.aiqilv.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.location.BDLocation;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;
import base.cn.figo.aiqilv.JobTestBase;
import base.cn.figo.aiqilv.adpter.PartnerCommentAdapter;
import base.cn.figo.aiqilv.adpter.PartnerListAdapter;
import base.cn.figo.aiqilv.adpter.TopicAdapter;
import base.cn.figo.aiqilv.adpter.TopicCommentAdapter;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.helper.LocationHelper;
import base.cn.figo.aiqilv.service.UserInfoIntentService;
import base.cn.figo.aiqilv.ui.activity.PartnerActivity;
import base.cn.figo.aiqilv.ui.activity.PartnerCreateActivity;
import base.cn.figo.aiqilv.ui.activity.PartnerDetailActivity;
import base.cn.figo.aiqilv.ui.activity.ReportReasonActivity;
import base.cn.figo.aiqilv.ui.activity.TopicCommentPublishActivity;
import base.cn.figo.aiqilv.ui.activity.TopicDetailActivity;
import base.cn.figo.aiqilv.ui.activity.TopicListActivity;
import base.cn.figo.aiqilv.ui.dialog.ShareDialog;
import cn.figo.aiqilv.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 54–69: topics and their posts, partner posts and their comments. */
public class TopicPartnerJobsTest extends JobTestBase {

    /**
     * A static counter shared by every test in the class. Each incrementAndGet gives a new suffix,
     * so repeated sign-ins and photo files never clash.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    /** The signed-in user; with an open album of three photos (the public-album gate) if asked. */
    private BackendServer.User me(boolean album) throws Exception {
        // The name suffix comes from SEQ, so every call signs in a differently named user.
        BackendServer.User user = signIn(phone(), "我" + SEQ.incrementAndGet());
        if (album) {
            // With album set, creates a trip titled as an album with three picture URLs through
            // trip/create, using the signed-in token. This satisfies the public-album gate that
            // posting screens check.
            JsonArray pics = new JsonArray();
            for (int i = 0; i < 3; i++) {
                pics.add(json("pic_url", "http://img.test/album" + i + ".png"));
            }
            JsonObject trip = json("title", "相册");
            trip.add("pic", pics);
            call(AccountHelper.getToken(), "trip/create", trip);
            // Starts the user-info service so the cached account picks up the new trip, then waits
            // until the cached has_public_trip equals 1. Without this wait a test could reach a
            // posting screen while the gate is still closed.
            UserInfoIntentService.start(app);
            waitFor(() -> AccountHelper.getUser().has_public_trip == 1);
        }
        return user;
    }

    /**
     * Registers a fresh account with a fixed password and returns its session token from
     * server.login, not a user object. Callers pass that token as sid to act as someone other than
     * me.
     */
    private static String other() {
        String account = phone();
        server.addUser(account, "abc123", "旅友" + SEQ.incrementAndGet());
        return server.login(account, "abc123");
    }

    /**
     * Takes alternating keys and values and adds every value as a JSON string; for example
     * json("tpid", "5") gives {"tpid":"5"}. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException when kv[i + 1] is read.
     */
    private static JsonObject json(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    /** One call to the backend as the user of this session token; returns the result. */
    private static int topicPost(String sid, int tpid, String content, String... pics) throws Exception {
        // The topic id is sent as a string, because json only adds string properties.
        JsonObject body = json("tpid", String.valueOf(tpid), "content", content);
        JsonArray list = new JsonArray();
        for (String pic : pics) {
            list.add(pic);
        }
        // pic_list is always present and is an empty array when no pictures are given.
        body.add("pic_list", list);
        // Returns the new comment's id, read as an int from the id field of the call's result.
        return call(sid, "topic/comment", body).get("id").getAsInt();
    }

    private static int partnerComment(String sid, int ptid, String content) throws Exception {
        return call(sid, "partner/comment", json("ptid", String.valueOf(ptid), "content", content)).get("id").getAsInt();
    }

    private static int partner(String sid, String destination) throws Exception {
        // Fixed dates well in the future and a fixed start location. desc becomes the destination
        // prefixed by a fixed phrase, which job64 looks for in the detail header.
        JsonObject body = json("begin_time", "2030-07-01 00:00:00", "end_time", "2030-07-05 00:00:00", "location", "上海市徐汇区",
                "destination", destination, "desc", "一起去" + destination);
        JsonArray pics = new JsonArray();
        pics.add("http://img.test/p1.png");
        body.add("pic_list", pics);
        return call(sid, "partner/create", body).get("id").getAsInt();
    }

    /**
     * Takes whichever key server.topics iterates first, so the result depends on that map's
     * iteration order. It throws NoSuchElementException when the server has no topics.
     */
    private static int firstTopic() {
        return server.topics.keySet().iterator().next();
    }

    private Activity topicDetail(int tpid) {
        Intent intent = new Intent(app, TopicDetailActivity.class).putExtra(TopicDetailActivity.EXTRAS_ID, String.valueOf(tpid));
        // The topic id travels as a string extra, and setup() carries the activity through create,
        // start, resume and visible before it is returned.
        return Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
    }

    private Activity partnerDetail(int ptid) {
        Intent intent = new Intent(app, PartnerDetailActivity.class).putExtra(PartnerDetailActivity.EXTRAS_ID, String.valueOf(ptid));
        return Robolectric.buildActivity(PartnerDetailActivity.class, intent).setup().get();
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listView);
    }

    private static View header(Activity activity) {
        ListView list = list(activity);
        // Position 0 of the header-wrapping adapter is the header, and job54 shows the list has
        // exactly one. The header view comes back as the same instance the list holds, so later
        // text updates can be awaited on it.
        return ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        // Asks the wrapped adapter directly, so position 0 is the first data row rather than the
        // header. With a null convertView a fresh row is built from the adapter's current data,
        // which is why tests call row again after a change.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
    }

    /** Taps the view of the shown dialog (or its children) whose text is the given one. */
    private static void tapText(Dialog dialog, String label) {
        // The search starts at the window's decor view so that it covers the dialog's whole view
        // tree.
        View found = find(dialog.getWindow().getDecorView(), label);
        assertNotNull("no \"" + label + "\" in the dialog", found);
        found.performClick();
    }

    private static View find(View view, String label) {
        // Only an exact match of the whole text counts, so a label with a trailing space (as in
        // job69) must be passed with that space. The first match in depth-first order is returned,
        // and null means no match.
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Small image files in the device's Pictures folder, as the picker returns them. */
    private static ArrayList<String> photos(int count) throws Exception {
        // Files go to the public Pictures directory; the result of mkdirs is not checked.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The SEQ suffix keeps each name new, so files written by earlier calls are never
            // overwritten.
            File f = new File(dir, "job" + SEQ.incrementAndGet() + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Every file gets the same small fixed byte content.
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 0});
            }
            paths.add(f.getPath());
        }
        return paths;
    }

    /** Answers the photo picker the activity started with the given files. */
    private static void pick(Activity activity, ArrayList<String> paths) {
        // Takes the intent the activity started last; the photo-slot click must come right before
        // this call.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // The picker is matched by its class name as a string.
        assertEquals("me.iwf.photopicker.PhotoPickerActivity", picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
    }

    private void report(Activity from, String type, int id) throws Exception {
        // The report screen is the activity started from the given one; tapping next there opens a
        // text-input screen.
        Activity reason = nextActivity(from);
        assertEquals(ReportReasonActivity.class, reason.getClass());
        click(reason, R.id.next);
        Activity input = nextActivity(reason);
        type(input, R.id.input, "不实信息");
        // The size is taken before submitting, so the new report is the entry at index before,
        // provided the server appends reports at the end.
        int before = server.reports.size();
        click(input, R.id.submit);
        // Waits for the input screen to finish, then expects the report-submitted toast.
        waitFor(() -> input.isFinishing());
        assertEquals("您的举报已提交", toast());
        Map<String, String> r = server.reports.get(before);
        assertEquals(type, r.get("type"));
        assertEquals(String.valueOf(id), r.get("object_id"));
    }

    // ------------------------------------------------------------------------------ topics

    @Test
    public void job54_browseTopics() throws Exception {
        me(false);
        TopicListActivity activity = Robolectric.buildActivity(TopicListActivity.class).setup().get();
        ListView list = list(activity);
        TopicAdapter adapter = (TopicAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Waits until the adapter holds every topic the server has, so the whole list fits in what
        // the screen loaded.
        waitFor(() -> adapter.getCount() == server.topics.size());
        // There is a single header, so list position 1 is the first topic.
        assertEquals(1, list.getHeaderViewsCount());
        View first = row(list, 0);
        assertEquals("你去过最美的海边", text(first, R.id.title));
        assertEquals("晒出你旅途中见过最美的海", text(first, R.id.desc));
        // The footer shows the end-of-list text once no further page is available.
        assertEquals("没有更多了", ((TextView) activity.findViewById(R.id.footLoadText)).getText().toString());
    }

    @Test
    public void job55_openTopic() throws Exception {
        me(false);
        int tpid = firstTopic();
        topicPost(other(), tpid, "海边的日落");
        // The expected count is read after posting, so it includes the new post as well as any
        // comments already seeded.
        int count = server.commentsOf("topic", tpid).size();
        TopicListActivity topics = Robolectric.buildActivity(TopicListActivity.class).setup().get();
        ListView list = list(topics);
        // The header adapter's count includes the header and any footer, so a count above 2 means
        // topic rows have arrived.
        waitFor(() -> list.getAdapter().getCount() > 2);
        // Position 1 is the first topic below the header.
        list.performItemClick(null, 1, 1);
        Activity detail = nextActivity(topics);
        TopicCommentAdapter adapter = (TopicCommentAdapter) ((HeaderViewListAdapter) list(detail).getAdapter()).getWrappedAdapter();
        waitFor(() -> adapter.getCount() == count);
        View header = header(detail);
        assertEquals("你去过最美的海边", text(header, R.id.title));
        assertEquals(String.valueOf(count), text(header, R.id.commentCount));
        // Newest first: the post just made is at index 0.
        assertEquals("海边的日落", adapter.entities.get(0).getContent());
    }

    @Test
    public void job56_likeTopic() throws Exception {
        BackendServer.User me = me(false);
        int tpid = firstTopic();
        // The baseline like count is read from the server before the detail opens.
        int favors = server.topics.get(tpid).favors.size();
        Activity detail = topicDetail(tpid);
        View header = header(detail);
        waitFor(() -> text(header, R.id.likeCount).equals(String.valueOf(favors)));
        click(detail, R.id.like);
        waitFor(() -> "已赞".equals(toast()));
        // After the like succeeds, the header shows exactly one more like than the baseline.
        assertEquals(String.valueOf(favors + 1), text(header, R.id.likeCount));
        assertTrue(server.topics.get(tpid).favors.contains(me.id));
        // liked already: a second tap sends nothing (no new progress dialog)
        Dialog progress = ShadowDialog.getLatestDialog();
        header.findViewById(R.id.likeCount).performClick();
        assertTrue(progress == ShadowDialog.getLatestDialog());
    }

    /** A like given on the detail shows on the topic's row in the list behind it. */
    @Test
    public void job56_aLikeShowsInTheTopicList() throws Exception {
        me(false);
        TopicListActivity topics = Robolectric.buildActivity(TopicListActivity.class).setup().get();
        ListView list = list(topics);
        TopicAdapter adapter = (TopicAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Child 1 exists only once the first topic row has been laid out below the header at child
        // 0.
        waitFor(() -> adapter.getCount() > 0 && list.getChildCount() > 1);
        // The baseline favor count comes from the adapter's own first entry.
        int favors = adapter.entities.get(0).getFavor();
        list.performItemClick(null, 1, 1);
        Activity detail = nextActivity(topics);
        click(detail, R.id.like);
        waitFor(() -> "已赞".equals(toast()));
        // The list activity, still behind the detail, must update its first row (child 1) to the
        // baseline plus one.
        waitFor(() -> text(list.getChildAt(1), R.id.likeCount).equals(String.valueOf(favors + 1)));
    }

    @Test
    public void job57_postInTopic() throws Exception {
        // Posting needs the public-album gate, so the user is created with an album.
        BackendServer.User me = me(true);
        int tpid = firstTopic();
        Activity detail = topicDetail(tpid);
        TopicCommentAdapter adapter = (TopicCommentAdapter) ((HeaderViewListAdapter) list(detail).getAdapter()).getWrappedAdapter();
        waitFor(() -> text(header(detail), R.id.title).length() > 0);
        // The baseline comment count is parsed from the header once the title shows that the topic
        // has loaded.
        int count = Integer.parseInt(text(header(detail), R.id.commentCount));
        click(detail, R.id.add);
        Activity publish = nextActivity(detail);
        assertEquals(TopicCommentPublishActivity.class, publish.getClass());
        // The third photo slot starts invisible and becomes visible as earlier slots fill.
        assertEquals(View.INVISIBLE, publish.findViewById(R.id.photo3).getVisibility());
        click(publish, R.id.photo1);
        // Three photos fill all three slots; tapping the filled third slot then removes its photo,
        // which leaves two (checked below).
        pick(publish, photos(3));
        click(publish, R.id.photo3); // a filled slot: tapping removes its photo
        click(publish, R.id.rightButton);
        // With no text entered, publishing is rejected before anything is sent.
        assertEquals("请输入内容", toast());
        type(publish, R.id.input, "这片海真蓝");
        click(publish, R.id.rightButton);
        waitFor(() -> publish.isFinishing());
        assertEquals("发布成功", toast());
        BackendServer.Comment posted = server.commentsOf("topic", tpid).stream().filter(c -> c.uid == me.id).findFirst().get();
        assertEquals("这片海真蓝", posted.content);
        assertEquals(2, posted.pics.size());
        // The second picture URL, with its scheme and host removed, must be a key in server.files.
        // This shows the photo was uploaded and the post refers to the stored file.
        assertTrue(server.files.containsKey(posted.pics.get(1).replaceFirst("^http://[^/]+", "")));
        // The detail list shows the new post first, and the header count goes up by one.
        assertEquals("这片海真蓝", adapter.entities.get(0).getContent());
        assertEquals(String.valueOf(count + 1), text(header(detail), R.id.commentCount));
    }

    /** Opened by the id of a topic the server no longer has: the detail never loads, the add button still works. */
    @Test
    public void job57_addBeforeTheTopicLoaded() throws Exception {
        me(true);
        // The server has no topic with this id.
        Activity detail = topicDetail(987654);
        click(detail, R.id.add);
        Activity publish = nextActivity(detail);
        assertEquals(TopicCommentPublishActivity.class, publish.getClass());
        // The publish screen receives the same id string the detail screen was opened with.
        assertEquals("987654", publish.getIntent().getStringExtra(TopicDetailActivity.EXTRAS_ID));
    }

    /** The photo upload can't reach the storage host: the post is not sent with the phone's file path. */
    @Test
    public void job57_aPhotoThatFailsToUploadIsNotPosted() throws Exception {
        BackendServer.User me = me(true);
        int tpid = firstTopic();
        Intent intent = new Intent(app, TopicCommentPublishActivity.class).putExtra(TopicDetailActivity.EXTRAS_ID, String.valueOf(tpid));
        Activity publish = Robolectric.buildActivity(TopicCommentPublishActivity.class, intent).setup().get();
        click(publish, R.id.photo1);
        pick(publish, photos(1));
        type(publish, R.id.input, "传不上去的照片");
        // The predicate accepts every upload, so each storage upload fails.
        storageFails(upload -> true);
        click(publish, R.id.rightButton);
        // Waits for either outcome, so that a wrongful finish fails the assertion that follows
        // instead of timing out.
        waitFor(() -> publish.isFinishing() || "发布失败".equals(toast()));
        assertEquals("发布失败", toast());
        assertFalse(publish.isFinishing());
        // No comment by me reached the topic on the server.
        assertTrue(server.commentsOf("topic", tpid).stream().noneMatch(c -> c.uid == me.id));
    }

    @Test
    public void job58_likeTopicPost() throws Exception {
        BackendServer.User me = me(false);
        int id = topicPost(other(), firstTopic(), "点个赞吧");
        Activity detail = topicDetail(firstTopic());
        TopicCommentAdapter adapter = (TopicCommentAdapter) ((HeaderViewListAdapter) list(detail).getAdapter()).getWrappedAdapter();
        // Waits until the first row is the new post, matched by its id, so row 0 below is that
        // post.
        waitFor(() -> adapter.getCount() > 0 && adapter.entities.get(0).getId().equals(String.valueOf(id)));
        row(list(detail), 0).findViewById(R.id.favorCount).performClick();
        // The like is confirmed by the adapter entry's isfavor flag becoming 1.
        waitFor(() -> adapter.entities.get(0).getIsfavor() == 1);
        assertTrue(server.comments.get(id).favors.contains(me.id));
        View row = row(list(detail), 0);
        assertEquals("1", text(row, R.id.favorCount));
        // A rebuilt row for a post already liked has no click listener on the favor count, so it
        // cannot be liked twice.
        assertFalse(row.findViewById(R.id.favorCount).hasOnClickListeners());
    }

    @Test
    public void job59_deleteMyTopicPost() throws Exception {
        me(false);
        // The post is made with my own token, which makes it deletable from my session.
        int id = topicPost(AccountHelper.getToken(), firstTopic(), "删掉这条");
        Activity detail = topicDetail(firstTopic());
        TopicCommentAdapter adapter = (TopicCommentAdapter) ((HeaderViewListAdapter) list(detail).getAdapter()).getWrappedAdapter();
        waitFor(() -> adapter.getCount() > 0 && adapter.entities.get(0).getId().equals(String.valueOf(id)));
        int count = adapter.getCount();
        int shown = Integer.parseInt(text(header(detail), R.id.commentCount));
        // Long-pressing the item area of my own post opens a MaterialDialog that asks for delete
        // confirmation.
        row(list(detail), 0).findViewById(R.id.itemArea).performLongClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除这条评论", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The row leaves the adapter only after the server call, so the test waits for the count
        // to drop by one.
        waitFor(() -> adapter.getCount() == count - 1);
        assertFalse(server.comments.containsKey(id));
        // The header comment count also drops by one from the value shown before.
        assertEquals(String.valueOf(shown - 1), text(header(detail), R.id.commentCount));
    }

    @Test
    public void job60_reportTopicPost() throws Exception {
        me(false);
        int id = topicPost(other(), firstTopic(), "广告广告");
        Activity detail = topicDetail(firstTopic());
        TopicCommentAdapter adapter = (TopicCommentAdapter) ((HeaderViewListAdapter) list(detail).getAdapter()).getWrappedAdapter();
        waitFor(() -> adapter.getCount() > 0 && adapter.entities.get(0).getId().equals(String.valueOf(id)));
        row(list(detail), 0).findViewById(R.id.itemArea).performLongClick();
        // Long-pressing another user's post offers a report option instead.
        tapText(ShadowDialog.getLatestDialog(), "举报");
        // The report must be stored with type topic_comment and the post's id as object_id.
        report(detail, "topic_comment", id);
    }

    @Test
    public void job61_viewTopicPostPhotos() throws Exception {
        me(false);
        // A post with two picture URLs, so the second photo slot is filled.
        int id = topicPost(other(), firstTopic(), "两张图", "http://img.test/a.png", "http://img.test/b.png");
        Activity detail = topicDetail(firstTopic());
        TopicCommentAdapter adapter = (TopicCommentAdapter) ((HeaderViewListAdapter) list(detail).getAdapter()).getWrappedAdapter();
        waitFor(() -> adapter.getCount() > 0 && adapter.entities.get(0).getId().equals(String.valueOf(id)));
        // Tapping the second photo opens the viewer on page index 1, and its counter reads 2 of 2.
        row(list(detail), 0).findViewById(R.id.photo2).performClick();
        Activity viewer = nextActivity(detail);
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.count)).getText().toString());
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewPager)).getCurrentItem());
    }

    // ------------------------------------------------------------------------------ partners

    @Test
    public void job62_browsePartnerPosts() throws Exception {
        me(false);
        String someone = other();
        partner(someone, "大理");
        int newest = partner(someone, "丽江");
        PartnerActivity activity = Robolectric.buildActivity(PartnerActivity.class).setup().get();
        ListView list = list(activity);
        PartnerListAdapter adapter = (PartnerListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> adapter.getCount() >= 2);
        // The first page holds at most 10 posts, so the adapter count is whichever is smaller, 10
        // or the server total.
        assertEquals(Math.min(10, server.partners.size()), adapter.getCount());
        // The list is newest first: the post created last leads it.
        assertEquals(String.valueOf(newest), adapter.entities.get(0).id);
        View row = row(list, 0);
        assertEquals("目的地：丽江", text(row, R.id.destination));
        // The row's name is the creator's username, found by mapping the token to a user id and
        // that id to the user's info.
        assertEquals(server.users.get(server.tokens.get(someone)).info.get("username"), text(row, R.id.name));
    }

    /** The end of the list was reached; after more posts and a pull to refresh, paging works again. */
    @Test
    public void job62_pullToRefreshAfterTheEnd() throws Exception {
        me(false);
        // Emptying the server's posts makes the first page hold a single post, which marks the end
        // of the list.
        server.partners.clear(); // a short first page
        String someone = other();
        partner(someone, "大理");
        PartnerActivity activity = Robolectric.buildActivity(PartnerActivity.class).setup().get();
        ListView list = list(activity);
        PartnerListAdapter adapter = (PartnerListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor(() -> adapter.getCount() == 1);
        // Eleven more posts make twelve in total: a refresh loads a full page of 10, and scrolling
        // to the end then loads the last 2.
        for (int i = 0; i < 11; i++) {
            partner(someone, "丽江" + i);
        }
        // what the layout calls at the end of a pull
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(activity.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        waitFor(() -> adapter.getCount() == 10);
        // Jumps to the last position, waits until it is visible, then sends an idle scroll state
        // directly, as the end of a real scroll would.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> adapter.getCount() == 12);
    }

    @Test
    public void job63_createPartnerPost() throws Exception {
        BackendServer.User me = me(true);
        // Grants both location permissions so the create screen can read the saved location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the last fix as LocationService saves it (Robolectric's Geocoder answers per instance, so
        // the location stand-in's own lookup can't be fed here)
        BDLocation fix = new BDLocation();
        fix.setLatitude(30.25);
        fix.setLongitude(120.15);
        fix.setCity("杭州市");
        fix.setDistrict("西湖区");
        // The create screen builds its location text from the saved fix by joining city and
        // district.
        LocationHelper.saveLastLocation(fix);

        partner(other(), "大理");
        PartnerActivity partners = Robolectric.buildActivity(PartnerActivity.class).setup().get();
        PartnerListAdapter adapter = (PartnerListAdapter) ((HeaderViewListAdapter) list(partners).getAdapter()).getWrappedAdapter();
        // the list's own first page replaces its rows when it comes, so it must come before the new post
        waitFor(() -> adapter.getCount() > 0);
        click(partners, R.id.rightImageButton);
        Activity create = nextActivity(partners);
        assertEquals(PartnerCreateActivity.class, create.getClass());
        assertEquals("杭州市西湖区", ((TextView) create.findViewById(R.id.location)).getText().toString());
        assertEquals(View.INVISIBLE, create.findViewById(R.id.photo3).getVisibility());
        // Publishing without a start date is rejected first with a toast.
        click(create, R.id.publish);
        assertEquals("请设置旅行开始时间", toast());

        click(create, R.id.startTime);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the picker three days ahead. Calendar and DatePicker both count months from 0, so
        // the values pass through unchanged.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        picker.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(create, R.id.destination, "西藏");
        type(create, R.id.desc, "找人拼车进藏");
        click(create, R.id.photo1);
        pick(create, photos(1));
        click(create, R.id.publish);
        waitFor(() -> create.isFinishing());
        assertEquals("创建成功", toast());

        BackendServer.Post post = server.partners.values().stream().filter(p -> p.uid == me.id).findFirst().get();
        assertEquals("西藏", post.data.get("destination").getAsString());
        assertEquals("杭州市西湖区", post.data.get("location").getAsString());
        // Builds the expected text with the month plus one, because Calendar.MONTH counts from 0;
        // MONTH 5, for example, is written as 06.
        String begin = String.format(Locale.US, "%04d-%02d-%02d 00:00:00", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        assertEquals(begin, post.data.get("begin_time").getAsString());
        // Only the start date was set, so the end time equals the start time.
        assertEquals(begin, post.data.get("end_time").getAsString());
        assertEquals(1, post.data.getAsJsonArray("pic_list").size());
        // The new post appears at the top of the list screen's adapter.
        assertEquals("西藏", adapter.entities.get(0).destination);
    }

    @Test
    public void job64_openPartnerPost() throws Exception {
        me(false);
        String someone = other();
        int post = partner(someone, "成都");
        // Two comments are added; the later one, by the post's owner, is newest and is expected
        // first.
        partnerComment(other(), post, "带上我");
        partnerComment(someone, post, "好啊");
        PartnerActivity partners = Robolectric.buildActivity(PartnerActivity.class).setup().get();
        ListView list = list(partners);
        waitFor(() -> list.getAdapter().getCount() > 2);
        list.performItemClick(null, 1, 1);
        Activity detail = nextActivity(partners);
        PartnerCommentAdapter adapter = (PartnerCommentAdapter) ((HeaderViewListAdapter) list(detail).getAdapter()).getWrappedAdapter();
        // Waits for both comments to load before reading the header.
        waitFor(() -> adapter.getCount() == 2);
        View header = header(detail);
        assertEquals("去往成都", text(header, R.id.destination));
        assertEquals("上海市徐汇区", text(header, R.id.location));
        assertEquals("2", text(header, R.id.commentCount));
        assertTrue(text(header, R.id.content).contains("一起去成都"));
        assertEquals("好啊", adapter.entities.get(0).content);
    }

    /** Opened by the id of a post the server no longer has: menu, send and scrolling do nothing. */
    @Test
    public void job64_beforeThePartnerPostLoaded() throws Exception {
        me(false);
        PartnerDetailActivity detail = (PartnerDetailActivity) partnerDetail(987654);
        // The load fails for an unknown id; the test waits for whatever toast that failure shows.
        waitFor(() -> toast() != null);
        click(detail, R.id.rightImageButton);
        // Without a loaded post, neither the menu button nor send opens any dialog.
        assertNull(ShadowDialog.getLatestDialog());
        type(detail, R.id.inputComment, "还在吗");
        click(detail, R.id.send);
        assertNull(ShadowDialog.getLatestDialog());
        // A scroll-idle event with nothing loaded must return without throwing.
        detail.onScrollStateChanged(list(detail), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void job65_commentOnPartnerPost() throws Exception {
        BackendServer.User me = me(false);
        int post = partner(other(), "厦门");
        Activity detail = partnerDetail(post);
        View header = header(detail);
        waitFor(() -> text(header, R.id.destination).equals("去往厦门"));
        click(detail, R.id.send);
        // An empty comment is rejected with a toast.
        assertEquals("不能发布空的评论", toast());
        type(detail, R.id.inputComment, "我也想去");
        click(detail, R.id.send);
        waitFor(() -> "发布成功".equals(toast()));
        assertEquals("1", text(header, R.id.commentCount));
        // The post has only this comment, so index 0 is the one just sent.
        BackendServer.Comment c = server.commentsOf("partner", post).get(0);
        assertEquals(me.id, c.uid);
        assertEquals("我也想去", c.content);
    }

    @Test
    public void job66_deletePartnerComment() throws Exception {
        me(false);
        int post = partner(AccountHelper.getToken(), "桂林");
        int id = partnerComment(other(), post, "路过");
        Activity detail = partnerDetail(post);
        PartnerCommentAdapter adapter = (PartnerCommentAdapter) ((HeaderViewListAdapter) list(detail).getAdapter()).getWrappedAdapter();
        waitFor(() -> adapter.getCount() == 1);
        row(list(detail), 0).findViewById(R.id.itemArea).performLongClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除这条评论", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> adapter.getCount() == 0);
        assertFalse(server.comments.containsKey(id));
        assertEquals("0", text(header(detail), R.id.commentCount));
    }

    @Test
    public void job66_othersCannotDeleteAComment() throws Exception {
        me(false);
        int post = partner(other(), "青岛");
        partnerComment(other(), post, "路过");
        Activity detail = partnerDetail(post);
        PartnerCommentAdapter adapter = (PartnerCommentAdapter) ((HeaderViewListAdapter) list(detail).getAdapter()).getWrappedAdapter();
        waitFor(() -> adapter.getCount() == 1);
        Dialog before = ShadowDialog.getLatestDialog();
        row(list(detail), 0).findViewById(R.id.itemArea).performLongClick();
        // The latest dialog is the same object as before, so a long press by a user who owns
        // neither the post nor the comment opens nothing.
        assertTrue(before == ShadowDialog.getLatestDialog());
    }

    @Test
    public void job67_deleteMyPartnerPost() throws Exception {
        me(false);
        int post = partner(AccountHelper.getToken(), "三亚");
        PartnerActivity partners = Robolectric.buildActivity(PartnerActivity.class).setup().get();
        ListView list = list(partners);
        PartnerListAdapter adapter = (PartnerListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Makes sure the first row is my post before clicking position 1.
        waitFor(() -> adapter.getCount() > 0 && adapter.entities.get(0).id.equals(String.valueOf(post)));
        list.performItemClick(null, 1, 1);
        Activity detail = nextActivity(partners);
        click(detail, R.id.rightImageButton);
        // The menu of my own post offers delete; afterwards the detail finishes and a deleted
        // toast is shown.
        tapText(ShadowDialog.getLatestDialog(), "删除");
        waitFor(() -> detail.isFinishing());
        assertEquals("已删除", toast());
        assertNull(server.partners.get(post));
        // The list activity's adapter no longer holds the deleted post.
        assertTrue(adapter.entities.stream().noneMatch(p -> p.id.equals(String.valueOf(post))));
    }

    @Test
    public void job68_reportPartnerPost() throws Exception {
        me(false);
        int post = partner(other(), "拉萨");
        Activity detail = partnerDetail(post);
        waitFor(() -> text(header(detail), R.id.destination).equals("去往拉萨"));
        click(detail, R.id.rightImageButton);
        tapText(ShadowDialog.getLatestDialog(), "举报");
        report(detail, "partner", post);
    }

    @Test
    public void job69_sharePartnerPost() throws Exception {
        me(false);
        int post = partner(other(), "敦煌");
        Activity detail = partnerDetail(post);
        waitFor(() -> text(header(detail), R.id.destination).equals("去往敦煌"));
        click(detail, R.id.rightImageButton);
        // This label has a trailing space and is matched exactly, space included.
        tapText(ShadowDialog.getLatestDialog(), "帮TA结伴 ");
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog);
        share.findViewById(R.id.wechat).performClick();
        // Choosing a share target dismisses the share dialog before the chooser starts.
        waitFor(() -> !share.isShowing());
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, which holds the share text and
        // subject.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("我有个朋友要去旅行"));
        assertEquals("帮朋友结伴", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
