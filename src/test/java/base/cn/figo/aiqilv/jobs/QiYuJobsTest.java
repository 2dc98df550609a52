/*
 * Robolectric tests that drive the QiYu post screens (list, create, tag picker, photo viewer,
 * detail, report and share) against the shared in-process `server`. Each test seeds users, albums,
 * posts and comments through the server's own routes via `api`. It then signs in, builds the
 * activity under test and uses `waitFor` to poll until the asynchronous load lands before checking
 * both the views and the server's stored state. Robolectric does not hand activity results back on
 * its own, so `pickPhotos` and `returnResult` feed each picker's, cropper's or child screen's
 * result to its caller and then idle the main looper. The `rows`, `bean` and `row` helpers
 * subtract the list's header views so that positions mean adapter positions.
 */
package base.cn.figo.aiqilv.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.BackendServer;
import base.cn.figo.aiqilv.JobTestBase;
import base.cn.figo.aiqilv.bean.QiYuBean;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.service.UserInfoIntentService;
import base.cn.figo.aiqilv.ui.activity.BigPhotoEditActivity;
import base.cn.figo.aiqilv.ui.activity.CreateQiYuActivity;
import base.cn.figo.aiqilv.ui.activity.QiYuActivity;
import base.cn.figo.aiqilv.ui.activity.QiYuDetailActivity;
import base.cn.figo.aiqilv.ui.activity.QiYuPhotoViewActivity;
import base.cn.figo.aiqilv.ui.activity.QiYuTagActivity;
import base.cn.figo.aiqilv.ui.activity.ReportInputActivity;
import base.cn.figo.aiqilv.ui.activity.ReportReasonActivity;
import base.cn.figo.aiqilv.ui.activity.TagListActivity;
import cn.figo.aiqilv.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QiYu (meet) posts and tags, jobs #41–#53. */
public class QiYuJobsTest extends JobTestBase {

    // ------------------------------------------------------------------ #41–#44 lists

    @Test
    public void job41_browseQiYuPosts() throws Exception {
        // Twelve posts are seeded by another user before signing in, and `mine` keeps their ids in
        // creation order, so `mine.get(11)` is the newest.
        BackendServer.User other = user("poster");
        List<Integer> mine = new ArrayList<>();
        for (int i = 0; i < 12; i++) mine.add(meet(other, "post " + i));
        signIn(phone(), "me");

        // `setup()` runs the activity up to resumed, but the posts arrive asynchronously, so the
        // assertions only start once the first row exists.
        QiYuActivity list = Robolectric.buildActivity(QiYuActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.listView);
        waitFor(() -> rows(listView) > 0);
        assertEquals("奇遇", title(list));
        // The first page holds ten rows even though twelve posts exist, and the newest post comes
        // first; this is why index 0 must be `mine.get(11)`.
        assertEquals(10, rows(listView));
        assertEquals(String.valueOf(mine.get(11)), bean(listView, 0).getId());

        // Selecting row 9, the last row of the first page, scrolls the list to its end, and the
        // test then waits for the rows added by the next page.
        listView.setSelection(9);
        waitFor(() -> rows(listView) > 10);
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < rows(listView); i++) ids.add(bean(listView, i).getId());
        // A set of ids as large as the row count shows that no post came back twice across the two
        // pages. The loop below checks containment rather than equality, so posts left on the
        // shared server by other tests may also be listed.
        assertEquals(rows(listView), ids.size());
        for (int id : mine) assertTrue(ids.contains(String.valueOf(id)));
    }

    /** A post whose picture list is missing still shows in the list and opens. */
    @Test
    public void job41_aPostWithoutAPictureList() throws Exception {
        int mid = meet(user("poster"), "no pictures");
        // The stored post is edited under the `server` lock, the same lock `myMeet` and the other
        // direct reads of `server.meets` hold.
        synchronized (server) {
            server.meets.get(mid).data.remove("pic");
        }
        signIn(phone(), "me");
        try {
            QiYuActivity list = Robolectric.buildActivity(QiYuActivity.class).setup().get();
            ListView listView = list.findViewById(R.id.listView);
            // The wait also requires this post to be at the top, because the list shows the newest
            // post first and earlier rows may belong to other tests.
            waitFor(() -> rows(listView) > 0 && bean(listView, 0).getId().equals(String.valueOf(mid)));
            assertTrue(row(listView, 0).findViewById(R.id.linearLayout).performClick());
            QiYuDetailActivity detail = (QiYuDetailActivity) nextActivity(list);
            // With no picture list, the detail screen shows empty content text instead of failing
            // to open.
            assertEquals("", detail.content.getText().toString());
        } finally {
            // The malformed post is removed in `finally` so later tests reading the shared server
            // never load it, even if an assertion above failed.
            server.meets.remove(mid);
        }
    }

    @Test
    public void job42_favorAPost() throws Exception {
        BackendServer.User other = user("poster");
        int mid = meet(other, "favor me");
        BackendServer.User me = signIn(phone(), "me");
        QiYuActivity list = Robolectric.buildActivity(QiYuActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.listView);
        waitFor(() -> rows(listView) > 0 && bean(listView, 0).getId().equals(String.valueOf(mid)));

        TextView favor = row(listView, 0).findViewById(R.id.favorCount);
        // The seeded post has no favors yet, so the counter starts at "0".
        assertEquals("0", favor.getText().toString());
        favor.performClick();
        // The bean's `isFavor` flag turns 1 only once the favor request has been answered, so
        // waiting on it orders the checks below after the server call.
        waitFor(() -> bean(listView, 0).getIsFavor() == 1);
        // The row is looked up again because the list may rebuild its row views when the data
        // changes.
        assertEquals("1", ((TextView) row(listView, 0).findViewById(R.id.favorCount)).getText().toString());
        // The server's favor set holds exactly the signed-in user's id, which shows the tap
        // reached the server as that user.
        assertEquals(new HashSet<>(Arrays.asList(me.id)), server.meets.get(mid).favors);

        // already favored: the tap is ignored (no request, so no "你已经赞过了"), nothing is undone
        ((TextView) row(listView, 0).findViewById(R.id.favorCount)).performClick();
        // A fixed half-second pause is made by polling the clock through `waitFor`; it gives any
        // stray request time to answer before the toast is checked.
        long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until);
        assertFalse("你已经赞过了".equals(toast()));
        assertEquals(1, server.meets.get(mid).favors.size());
        // The bean still counts one favor, so the second tap neither added a favor nor took one
        // away.
        assertEquals(1, bean(listView, 0).getFavor());
    }

    @Test
    public void job43_viewPhotosFullScreen() throws Exception {
        BackendServer.User other = user("poster");
        int mid = meet(other, "three photos");
        signIn(phone(), "me");
        QiYuActivity list = Robolectric.buildActivity(QiYuActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.listView);
        waitFor(() -> rows(listView) > 0 && bean(listView, 0).getId().equals(String.valueOf(mid)));

        // `photo2` is the second of the three seeded pictures, so the viewer opens on it.
        assertTrue(row(listView, 0).findViewById(R.id.photo2).performClick());
        Activity viewer = nextActivity(list);
        assertTrue(viewer instanceof QiYuPhotoViewActivity);
        // The counter is 1-based while the pager index below is 0-based: tapping the second photo
        // gives "2/3" and current item 1.
        assertEquals("2/3", ((TextView) viewer.findViewById(R.id.count)).getText().toString());
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        // Three pages match the three pictures `meet` always seeds.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void job44_postsWithATag() throws Exception {
        // `nanoTime` makes the tag unique to this run, so the tag screen can list only this test's
        // post.
        String tag = "tag" + System.nanoTime();
        BackendServer.User other = user("poster");
        // The tagged post is made first and the untagged one second; with the newest on top, the
        // tagged post sits at index 1.
        int tagged = meet(other, "tagged", tag, "美食");
        meet(other, "untagged", "美食");
        signIn(phone(), "me");
        QiYuActivity list = Robolectric.buildActivity(QiYuActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.listView);
        waitFor(() -> rows(listView) > 1);
        assertEquals(String.valueOf(tagged), bean(listView, 1).getId());

        TextView tags = row(listView, 1).findViewById(R.id.tag);
        ClickableSpan[] spans = ((Spanned) tags.getText()).getSpans(0, tags.getText().length(), ClickableSpan.class);
        // One clickable span per tag: the unique tag and "美食". `spans[0]` is the unique tag
        // because it is listed first in the post.
        assertEquals(2, spans.length);
        spans[0].onClick(tags);
        Activity byTag = nextActivity(list);
        assertTrue(byTag instanceof QiYuTagActivity);
        assertEquals("奇遇：" + tag, title(byTag));
        ListView tagList = byTag.findViewById(R.id.listView);
        waitFor(() -> rows(tagList) > 0);
        // Exactly one row, because only the tagged post carries the unique tag.
        assertEquals(1, rows(tagList));
        assertEquals(String.valueOf(tagged), bean(tagList, 0).getId());
    }

    // ------------------------------------------------------------------ #45–#47 create

    @Test
    public void job45_createAPost() throws Exception {
        BackendServer.User me = signIn(phone(), "me");
        // A public album is required before the create screen stays open; see
        // `job45_createNeedsAPublicAlbum`.
        album(me);
        QiYuActivity list = Robolectric.buildActivity(QiYuActivity.class).setup().get();
        // The create screen starts the photo picker as soon as it opens, which `pickPhotos` reads
        // as the next started activity.
        click(list, R.id.rightImageButton);
        Activity create = nextActivity(list);
        assertTrue(create instanceof CreateQiYuActivity);
        pickPhotos(create, photo("a.png"), photo("b.png"));
        // "1/2" means the first of the two picked photos is the one being edited.
        assertEquals("1/2", ((TextView) create.findViewById(R.id.numTips)).getText().toString());

        // Sending with no text is refused with a toast before any upload happens.
        click(create, R.id.send);
        assertEquals("请输入文字描述", toast());
        type(create, R.id.remark, "  在路上遇见你  ");
        // each photo shows and keeps its own text
        selectPhoto(create, 1);
        // Switching to the second photo shows its own empty text, so text is kept per photo rather
        // than in one shared field.
        assertEquals("", text(create, R.id.remark));
        type(create, R.id.remark, "第二张");
        selectPhoto(create, 0);
        // The first photo's text comes back untrimmed, spaces included; trimming happens only when
        // the post is built, as the `desc` check below shows.
        assertEquals("  在路上遇见你  ", text(create, R.id.remark));
        click(create, R.id.send);
        waitFor(() -> "创建成功".equals(toast()));
        assertTrue(create.isFinishing());

        BackendServer.Post post = myMeet(me);
        JsonArray pics = post.data.getAsJsonArray("pic");
        assertEquals(2, pics.size());
        assertEquals("在路上遇见你", pics.get(0).getAsJsonObject().get("desc").getAsString());
        assertEquals("第二张", pics.get(1).getAsJsonObject().get("desc").getAsString());
        for (int i = 0; i < 2; i++) {
            String url = pics.get(i).getAsJsonObject().get("pic_url").getAsString();
            // Each picture URL's path must be a key of `server.files`, which shows the photos were
            // uploaded to the server's storage before the post was created.
            assertTrue(url, server.files.containsKey(Uri.parse(url).getPath()));
        }
        ListView listView = list.findViewById(R.id.listView);
        // The list screen refreshes and shows the new post at its top.
        waitFor(() -> rows(listView) > 0 && bean(listView, 0).getId().equals(String.valueOf(post.id)));
    }

    /** Photos that fail to upload (small: from the file, large: from memory) send no post; sending again does. */
    @Test
    public void job45_failedUploadSendsNoPost() throws Exception {
        BackendServer.User me = signIn(phone(), "me");
        album(me);
        CreateQiYuActivity create = Robolectric.buildActivity(CreateQiYuActivity.class).setup().get();
        File big = photo("big.png");
        // Appending 400000 zero bytes makes this photo large, so it takes the upload path the
        // Javadoc calls from memory, while `a.png` and `b.png` take the path from the file.
        Files.write(big.toPath(), new byte[400000], StandardOpenOption.APPEND);
        pickPhotos(create, photo("a.png"), photo("b.png"), big);
        type(create, R.id.remark, "上传失败");
        // Uploads fail as the predicate chooses, so the send cannot complete and must end in
        // "创建失败".
        storageFails(upload -> upload > 0);
        click(create, R.id.send);
        waitFor(() -> "创建失败".equals(toast()));
        // Storage is restored before the retry, and the loop below checks that the failed send
        // created no post for this user.
        online();
        synchronized (server) {
            for (BackendServer.Post p : server.meets.values()) assertTrue(p.uid != me.id);
        }

        // Sending again from the same screen succeeds, and all three photos, large one included,
        // end up stored.
        click(create, R.id.send);
        waitFor(() -> "创建成功".equals(toast()));
        JsonArray pics = myMeet(me).data.getAsJsonArray("pic");
        assertEquals(3, pics.size());
        for (int i = 0; i < 3; i++) {
            String url = pics.get(i).getAsJsonObject().get("pic_url").getAsString();
            assertTrue(url, server.files.containsKey(Uri.parse(url).getPath()));
        }
    }

    /** Without a public album "+" only prompts; the create screen closes when reached anyway. */
    @Test
    public void job45_createNeedsAPublicAlbum() throws Exception {
        signIn(phone(), "me");
        QiYuActivity list = Robolectric.buildActivity(QiYuActivity.class).setup().get();
        click(list, R.id.rightImageButton);
        // Tapping "+" without a public album shows this prompt instead of opening the create
        // screen.
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("您需要有公开的骑驴相册才能继续操作", prompt.getTitleView().getText().toString());
        // No activity was started, so the prompt alone answered the tap.
        assertNull(shadowOf(list).getNextStartedActivity());
        // A create screen reached anyway, here built directly, finishes itself right after setup.
        assertTrue(Robolectric.buildActivity(CreateQiYuActivity.class).setup().get().isFinishing());
    }

    @Test
    public void job46_addATag() throws Exception {
        BackendServer.User me = signIn(phone(), "me");
        album(me);
        CreateQiYuActivity create = Robolectric.buildActivity(CreateQiYuActivity.class).setup().get();
        pickPhotos(create, photo("c.png"));

        click(create, R.id.tag);
        Activity tags = nextActivity(create);
        assertTrue(tags instanceof TagListActivity);
        assertEquals("添加标签", title(tags));
        ListView tagList = tags.findViewById(R.id.listView);
        waitFor(() -> rows(tagList) > 0);
        // The tag list shows at least every tag the server has; `>=` leaves room for the screen to
        // list more.
        assertTrue(rows(tagList) >= server.tags.size());
        // Confirming with an empty input is refused with a toast.
        click(tags, R.id.rightButton);
        assertEquals("请输入标签", toast());
        // Picking row 1 chooses `server.tags.get(1)`, which the text check further down relies on.
        shadowOf(tagList).performItemClick(1);
        assertTrue(tags.isFinishing());
        returnResult(create, tags);

        click(create, R.id.tag);
        tags = nextActivity(create);
        // The typed tag has spaces around it, and it shows trimmed as "骑行" in the create screen's
        // text.
        type(tags, R.id.autoInput, " 骑行 ");
        click(tags, R.id.rightButton);
        returnResult(create, tags);
        String picked = server.tags.get(1);
        // Each tag shows with two leading spaces, in the order they were added.
        assertEquals("  " + picked + "  骑行", ((TextView) create.findViewById(R.id.tag)).getText().toString());

        type(create, R.id.remark, "with tags");
        click(create, R.id.send);
        waitFor(() -> "创建成功".equals(toast()));
        JsonObject first = myMeet(me).data.getAsJsonArray("pic").get(0).getAsJsonObject();
        JsonArray expected = new JsonArray();
        expected.add(new JsonPrimitive(picked));
        expected.add(new JsonPrimitive("骑行"));
        // The server receives the tags on the first picture as an ordered array of the trimmed
        // names.
        assertEquals(expected, first.get("tag"));
    }

    /** A tapped suggestion fills in the tag it shows, out of the typed-filtered ones. */
    @Test
    public void job46_pickASuggestion() throws Exception {
        signIn(phone(), "me");
        TagListActivity tags = Robolectric.buildActivity(TagListActivity.class).setup().get();
        ListView tagList = tags.findViewById(R.id.listView);
        waitFor(() -> rows(tagList) > 0);
        AutoCompleteTextView input = tags.findViewById(R.id.autoInput);
        input.requestFocus();
        // Typing "古" filters the suggestions. The wait below ends once the adapter holds fewer
        // entries than the full tag list, that is, once filtering has run.
        input.setText("古");
        waitFor(() -> input.getAdapter().getCount() < rows(tagList));
        // the host keeps the window's visibility at GONE, so the drop-down that typing opens on a phone is opened here
        input.showDropDown();
        // The popup is a private field of `AutoCompleteTextView`, so it is read through reflection
        // to reach its list of suggestions.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ListView suggestions = ((ListPopupWindow) popup.get(input)).getListView();
        // The first filtered suggestion must be "古镇", so the server's tags must include it.
        assertEquals("古镇", suggestions.getItemAtPosition(0));
        // Tapping the suggestion fills the input with exactly the tag that row shows.
        assertTrue(suggestions.performItemClick(row(suggestions, 0), 0, 0));
        assertEquals("古镇", text(tags, R.id.autoInput));
    }

    @Test
    public void job47_movieModeCaption() throws Exception {
        BackendServer.User me = signIn(phone(), "me");
        album(me);
        CreateQiYuActivity create = Robolectric.buildActivity(CreateQiYuActivity.class).setup().get();
        pickPhotos(create, photo("d.png"));
        // The trash button asks for confirmation before removing the only photo. Once it is gone,
        // movie mode has nothing to work on and shows the toast below.
        click(create, R.id.trash);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("主人，是否确认删除此照片？", confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        click(create, R.id.movieMode);
        assertEquals("请选选择图片", toast());
        // The right button of the create screen reopens the photo picker, which `pickPhotos` then
        // answers.
        click(create, R.id.rightImageButton);
        pickPhotos(create, photo("d.png"));

        click(create, R.id.movieMode);
        // Movie mode first sends the photo to the crop screen, with the aspect extra checked
        // against 23.
        Intent crop = shadowOf(create).getNextStartedActivity();
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        assertEquals(23, crop.getIntExtra("aspect_x", 0));
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the crop screen: it copies the input image to the requested output path
        // and returns that path as the result.
        copy(new File(crop.getData().getPath()), new File(output.getPath()));
        shadowOf(create).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));

        Activity edit = nextActivity(create);
        assertTrue(edit instanceof BigPhotoEditActivity);
        click(edit, R.id.btnPreView);
        assertEquals("请输入字幕", toast());
        type(edit, R.id.input, "那年夏天");
        // "4/20" counts the four characters typed against the caption's limit.
        assertEquals("4/20", ((TextView) edit.findViewById(R.id.inputCount)).getText().toString());
        click(edit, R.id.btn_done);
        assertTrue(edit.isFinishing());
        byte[] head = Files.readAllBytes(new File(output.getPath()).toPath());
        // FF D8 is the JPEG start-of-image marker, so the caption step wrote a JPEG over the
        // cropped PNG at the same path.
        assertEquals("the cropped PNG is overwritten by the captioned JPEG", (byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
        returnResult(create, edit);

        type(create, R.id.remark, "movie");
        click(create, R.id.send);
        waitFor(() -> "创建成功".equals(toast()));
        String url = myMeet(me).data.getAsJsonArray("pic").get(0).getAsJsonObject().get("pic_url").getAsString();
        // The stored upload has the same length as the captioned file, so the captioned image is
        // what was sent.
        assertEquals(new File(output.getPath()).length(), server.files.get(Uri.parse(url).getPath()).length);
    }

    // ------------------------------------------------------------------ #48–#53 detail

    @Test
    public void job48_openAPost() throws Exception {
        BackendServer.User other = user("poster");
        int mid = meet(other, "detail text", "海边");
        comment(other, mid, "first");
        comment(other, mid, "second");
        signIn(phone(), "me");
        QiYuActivity list = Robolectric.buildActivity(QiYuActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.listView);
        waitFor(() -> rows(listView) > 0 && bean(listView, 0).getId().equals(String.valueOf(mid)));

        assertTrue(row(listView, 0).findViewById(R.id.linearLayout).performClick());
        QiYuDetailActivity detail = (QiYuDetailActivity) nextActivity(list);
        ListView comments = detail.findViewById(R.id.listView);
        waitFor(() -> rows(comments) == 2);
        assertEquals("detail text", detail.content.getText().toString());
        // The single tag shows followed by two spaces in the detail view.
        assertEquals("海边  ", detail.tag.getText().toString());
        assertEquals("2", detail.commentCount.getText().toString());
        assertEquals("0", detail.favorCount.getText().toString());
        assertEquals("poster", detail.name.getText().toString());
        // The newest comment, "second", is listed first.
        assertEquals("second", ((TextView) row(comments, 0).findViewById(R.id.content)).getText().toString());
    }

    /** Opened by id for a post deleted since, the page stops loading and ignores a heart tap. */
    @Test
    public void job48_openADeletedPostById() throws Exception {
        int mid = meet(user("poster"), "deleted");
        // The post is removed directly from the server, so the id in the intent points at nothing.
        server.meets.remove(mid);
        signIn(phone(), "me");
        Intent intent = new Intent(app, QiYuDetailActivity.class).putExtra(QiYuDetailActivity.EXTRAS_ID, String.valueOf(mid));
        QiYuDetailActivity detail = Robolectric.buildActivity(QiYuDetailActivity.class, intent).setup().get();
        waitFor(() -> "奇遇不存在或已删除".equals(toast()));
        // The loading layer still goes away after the failed fetch.
        assertTrue(loaded(detail));
        // `performClick` returning true only shows that a listener ran; the test passing without
        // an exception is what shows the tap is ignored.
        assertTrue(detail.favorCount.performClick());
    }

    /** Opened by id (from a message), the post is fetched first (meet/content). */
    @Test
    public void job48_openAPostById() throws Exception {
        BackendServer.User other = user("poster");
        int mid = meet(other, "by id");
        comment(other, mid, "only");
        signIn(phone(), "me");
        // Only the id extra is passed, with no bean, so the screen must fetch the post itself
        // before loading comments.
        Intent intent = new Intent(app, QiYuDetailActivity.class).putExtra(QiYuDetailActivity.EXTRAS_ID, String.valueOf(mid));
        QiYuDetailActivity detail = Robolectric.buildActivity(QiYuDetailActivity.class, intent).setup().get();
        ListView comments = detail.findViewById(R.id.listView);
        waitFor(() -> rows(comments) == 1);
        assertEquals("by id", detail.content.getText().toString());
        assertEquals("1", detail.commentCount.getText().toString());
    }

    @Test
    public void job49_comment() throws Exception {
        BackendServer.User other = user("poster");
        int mid = meet(other, "comment me");
        BackendServer.User me = signIn(phone(), "me");
        QiYuDetailActivity detail = detail(mid);
        ListView comments = detail.findViewById(R.id.listView);

        // Input of only spaces counts as empty and is refused with a toast.
        type(detail, R.id.inputComment, "   ");
        click(detail, R.id.send);
        assertEquals("不能发布空的评论", toast());
        type(detail, R.id.inputComment, "真好看");
        click(detail, R.id.send);
        waitFor(() -> "发布成功".equals(toast()));
        assertEquals(1, rows(comments));
        assertEquals("1", detail.commentCount.getText().toString());
        // A successful comment clears the input and adds one row and one to the counter.
        assertEquals("", text(detail, R.id.inputComment));
        List<BackendServer.Comment> stored = server.commentsOf("meet", mid);
        assertEquals(1, stored.size());
        assertEquals("真好看", stored.get(0).content);
        // The stored comment carries the signed-in user as its author.
        assertEquals(me.id, stored.get(0).uid);
    }

    @Test
    public void job50_deleteAComment() throws Exception {
        BackendServer.User me = signIn(phone(), "me");
        BackendServer.User other = user("visitor");
        // The post belongs to the signed-in user and the comment to another user, so deleting
        // rests on owning the post.
        int mid = meet(me, "mine");
        comment(other, mid, "delete me");
        QiYuDetailActivity detail = detail(mid);
        ListView comments = detail.findViewById(R.id.listView);
        waitFor(() -> rows(comments) == 1);

        // A long press on the comment's item area opens the delete confirmation.
        assertTrue(row(comments, 0).findViewById(R.id.itemArea).performLongClick());
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除这条评论", confirm.getTitleView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> rows(comments) == 0);
        assertEquals("0", detail.commentCount.getText().toString());
        assertTrue(server.commentsOf("meet", mid).isEmpty());

        // two posted, one deleted: the count follows
        for (String content : new String[]{"一", "二"}) {
            type(detail, R.id.inputComment, content);
            click(detail, R.id.send);
            // The wait target follows each send: one row after "一", two after "二".
            waitFor(() -> rows(comments) == (content.equals("一") ? 1 : 2));
        }
        assertEquals("2", detail.commentCount.getText().toString());
        // Row 0 is the newest comment, "二", and deleting it drops the counter to "1".
        assertTrue(row(comments, 0).findViewById(R.id.itemArea).performLongClick());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> rows(comments) == 1);
        assertEquals("1", detail.commentCount.getText().toString());
    }

    /** A viewer who neither owns the post nor wrote the comment gets no delete dialog. */
    @Test
    public void job50_othersCannotDeleteAComment() throws Exception {
        BackendServer.User other = user("poster");
        int mid = meet(other, "theirs");
        comment(other, mid, "keep me");
        signIn(phone(), "me");
        QiYuDetailActivity detail = detail(mid);
        ListView comments = detail.findViewById(R.id.listView);
        waitFor(() -> rows(comments) == 1);
        // The latest dialog is remembered, and the identity check below shows the long press
        // opened no new one.
        Dialog before = ShadowDialog.getLatestDialog();

        assertTrue(row(comments, 0).findViewById(R.id.itemArea).performLongClick());
        assertTrue(ShadowDialog.getLatestDialog() == before);
        assertEquals(1, server.commentsOf("meet", mid).size());
    }

    @Test
    public void job51_deleteMyPost() throws Exception {
        BackendServer.User me = signIn(phone(), "me");
        int mid = meet(me, "delete me");
        QiYuActivity list = Robolectric.buildActivity(QiYuActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.listView);
        waitFor(() -> rows(listView) > 0 && bean(listView, 0).getId().equals(String.valueOf(mid)));
        assertTrue(row(listView, 0).findViewById(R.id.linearLayout).performClick());
        QiYuDetailActivity detail = (QiYuDetailActivity) nextActivity(list);
        // The menu is used only after the first comment page has loaded.
        waitFor(() -> loaded(detail));

        menu(detail, "删除");
        waitFor(() -> "已删除".equals(toast()));
        assertTrue(detail.isFinishing());
        assertFalse(server.meets.containsKey(mid));
        // After deletion the list is either empty or no longer has this post at its top.
        assertTrue(rows(listView) == 0 || !bean(listView, 0).getId().equals(String.valueOf(mid)));
    }

    @Test
    public void job52_reportAPost() throws Exception {
        BackendServer.User other = user("poster");
        int mid = meet(other, "report me");
        BackendServer.User me = signIn(phone(), "me");
        QiYuDetailActivity detail = detail(mid);

        menu(detail, "举报");
        Activity reason = nextActivity(detail);
        assertTrue(reason instanceof ReportReasonActivity);
        // Going on without choosing keeps the default reason, the first entry of
        // `report_reason_qilv`, which the server check expects.
        click(reason, R.id.next);
        Activity input = nextActivity(reason);
        assertTrue(input instanceof ReportInputActivity);
        type(input, R.id.input, "广告");
        click(input, R.id.submit);
        waitFor(() -> "您的举报已提交".equals(toast()));
        // Submitting also finishes the reason screen, not just the input screen.
        assertTrue(reason.isFinishing());
        String first = app.getResources().getStringArray(R.array.report_reason_qilv)[0];
        boolean found = false;
        for (Map<String, String> r : server.reports) {
            // All stored reports are scanned, since the shared server may hold reports from
            // earlier tests.
            found |= r.get("uid").equals(String.valueOf(me.id)) && r.get("object_id").equals(String.valueOf(mid))
                    && r.get("type").equals("meet") && r.get("reason").equals(first) && r.get("detail").equals("广告");
        }
        assertTrue(server.reports.toString(), found);
    }

    @Test
    public void job53_shareAPost() throws Exception {
        BackendServer.User other = user("poster");
        int mid = meet(other, "share me");
        signIn(phone(), "me");
        QiYuDetailActivity detail = detail(mid);

        menu(detail, "分享");
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // The WeChat button is answered with a system chooser holding a plain send intent.
        assertTrue(share.findViewById(R.id.wechat).performClick());
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("poster", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text starts with the post's content followed by a space.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("share me "));
        // The share dialog closes by itself after the choice.
        waitFor(() -> !share.isShowing());
    }

    // ------------------------------------------------------------------ helpers

    private BackendServer.User user(String name) {
        // Every test user gets the password "abc123", which `api` relies on to log in as them.
        return server.addUser(phone(), "abc123", name);
    }

    /** A public (open) album of the user, made through the server's trip/create. */
    private void album(BackendServer.User u) throws Exception {
        // The album has three pictures with an empty description and no tags.
        JsonObject body = new JsonObject();
        body.addProperty("title", "album");
        body.add("pic", pics(3, "", new String[0]));
        api(u, "trip/create", body);
        // The user info refresh is what sets the public-album flag that the create screen checks,
        // so the helper waits until the flag reads true.
        UserInfoIntentService.start(app);
        waitFor(() -> AccountHelper.isHasPublicQilv(app));
    }

    /** A meet of the user with three uploaded photos, made through the server's meet/create; returns its id. */
    private int meet(BackendServer.User u, String desc, String... tags) throws Exception {
        JsonObject body = new JsonObject();
        // Returns the new post's `mid` from the route's result. The description and tags go on the
        // first picture only; see `pics`.
        body.add("pic", pics(3, desc, tags));
        return api(u, "meet/create", body).get("mid").getAsInt();
    }

    private void comment(BackendServer.User u, int mid, String content) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("mid", mid);
        body.addProperty("content", content);
        // Posts the comment as `u`, so `u` is its stored author.
        api(u, "meet/comment", body);
    }

    private static JsonArray pics(int n, String desc, String[] tags) {
        JsonArray pics = new JsonArray();
        for (int i = 0; i < n; i++) {
            JsonObject p = new JsonObject();
            // `nanoTime` keeps each seeded URL distinct.
            p.addProperty("pic_url", "http://iql.img-cn-shenzhen.aliyuncs.com/seed_" + System.nanoTime());
            // Only the first picture gets the description and a tag array, which is empty when no
            // tags are given. For example, `pics(3, "x", {})` gives three objects, the first being
            // {pic_url, desc "x", tag []}.
            if (i == 0) {
                p.addProperty("desc", desc);
                JsonArray t = new JsonArray();
                for (String tag : tags) t.add(new JsonPrimitive(tag));
                p.add("tag", t);
            }
            pics.add(p);
        }
        return pics;
    }

    /** Calls a server route as the given user (password abc123); returns the result object. */
    private static JsonObject api(BackendServer.User u, String path, JsonObject body) throws Exception {
        // Logs in on every call and passes the session from `server.login` to `call`.
        return call(server.login(u.phone, "abc123"), path, body);
    }

    private BackendServer.Post myMeet(BackendServer.User me) {
        synchronized (server) {
            // Returns the first post by this user in the map's iteration order, so it assumes the
            // user has made a single post.
            for (BackendServer.Post p : server.meets.values()) if (p.uid == me.id) return p;
        }
        throw new AssertionError("no meet of " + me.id);
    }

    /** The detail screen opened from the list with the post's bean, its comments loaded. */
    private QiYuDetailActivity detail(int mid) throws Exception {
        // Opens the list and finds the post's row there, so the post must be on the list's first
        // page.
        QiYuActivity list = Robolectric.buildActivity(QiYuActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.listView);
        waitFor(() -> rows(listView) > 0);
        int i = 0;
        while (!bean(listView, i).getId().equals(String.valueOf(mid))) i++;
        // the system hands the detail a parcelled copy of the row's bean
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(bean(listView, i), 0);
        parcel.setDataPosition(0);
        Intent intent = new Intent(app, QiYuDetailActivity.class).putExtra(QiYuDetailActivity.EXTRAS_BEAN,
                parcel.<QiYuBean>readParcelable(QiYuBean.class.getClassLoader()));
        QiYuDetailActivity detail = Robolectric.buildActivity(QiYuDetailActivity.class, intent).setup().get();
        // Returns only after the first comment page has loaded.
        waitFor(() -> loaded(detail));
        return detail;
    }

    /** The loading layer has faded out (the first comment page came). */
    private static boolean loaded(QiYuDetailActivity detail) {
        // Advances the main looper's clock by 500 ms on each poll, letting the fade-out animation
        // run to its end before the flag is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return !detail.isShowLoading();
    }

    private void menu(Activity detail, String item) {
        // The right button of the detail screen opens the menu dialog.
        click(detail, R.id.rightImageButton);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        ViewGroup items = menu.findViewById(R.id.linearLayout);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView text = items.getChildAt(i).findViewById(R.id.text);
            // `contentEquals` compares the item's `CharSequence` directly, so a styled label still
            // matches the plain string.
            if (text != null && item.contentEquals(text.getText())) {
                assertTrue(text.performClick());
                // The looper is idled so any dialog or activity the item opens exists before the
                // caller looks for it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when no row of the menu shows the wanted label.
        throw new AssertionError("no menu item " + item);
    }

    private File photo(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The `nanoTime` prefix keeps same-named photos apart, so `d.png` can be picked twice in
        // one test.
        File f = new File(dir, System.nanoTime() + name);
        // A 46×20 bitmap in one solid colour is written as a PNG.
        Bitmap b = Bitmap.createBitmap(46, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Answers the photo picker the create screen started with these files. */
    private void pickPhotos(Activity create, File... files) {
        Intent picker = shadowOf(create).getNextStartedActivity();
        // The test fails unless the create screen's next started activity is the photo picker.
        assertEquals("me.iwf.photopicker.PhotoPickerActivity", picker.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) paths.add(f.getAbsolutePath());
        // The absolute paths go back in the `SELECTED_PHOTOS` string list, in the order given.
        shadowOf(create).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the i-th photo of the create screen's strip. */
    private static void selectPhoto(Activity create, int i) {
        RecyclerView strip = create.findViewById(R.id.recyclerView);
        // The strip is measured and laid out first, because `findViewHolderForAdapterPosition`
        // returns null for holders that have not been laid out.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1080, 200);
        assertTrue(strip.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.photo).performClick());
    }

    /** Hands the finished activity's result back to the one that started it. */
    private static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // The finished activity's own intent is passed as the request, together with the result
        // code and data its shadow recorded.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void copy(File from, File to) throws Exception {
        // Creates the output's folder first, and replaces any file already at the destination.
        to.getParentFile().mkdirs();
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static int rows(ListView list) {
        // Counts adapter rows only. For example, 10 posts with one header and one footer give
        // `getCount()` 12, and the result is 10. Before any adapter is set the count is 0.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static QiYuBean bean(ListView list, int position) {
        // Offsets by the header count, so position 0 is the first adapter row.
        return (QiYuBean) list.getItemAtPosition(position + list.getHeaderViewsCount());
    }

    /** The row view the list shows for an adapter position (laid out as on screen). */
    private static View row(ListView list, int position) {
        // Selects the row, then measures and lays out the list at 1080×1920 so its child views
        // exist.
        list.setSelection(position + list.getHeaderViewsCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The child index is the list position minus the first visible one. For example, position
        // 5 with one header and first visible position 6 gives child 0.
        View row = list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        assertNotNull(row);
        return row;
    }

    private static String title(Activity activity) {
        // Reads the activity's title bar text.
        return text(activity, R.id.title);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
