/*
 * Robolectric tests that drive the settings screen and the screens reached from it against the
 * in-process BackendServer. Each test clicks views, then checks the started activity's class, the
 * toast text, and the server, file or cache state that results. settings, title and startedBy open
 * SettingActivity, read the R.id.title text, and turn a click into the class name of the activity
 * it started. chatPage opens ChatActivity for a given user and returns the first child of its
 * container, so the chat background can be read before and after it is changed. server, app, PNG,
 * open, click, type, toast, waitFor and signIn come from the superclass.
 */
package base.cn.figo.aiqilv.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.common.WriterCallbacks;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import backend.BackendServer;
import base.cn.figo.aiqilv.helper.EMchatHelper;
import base.cn.figo.aiqilv.ui.activity.BlackListActivity;
import base.cn.figo.aiqilv.ui.activity.ChangeBindPHoneActivity;
import base.cn.figo.aiqilv.ui.activity.ChangePassWordActivity;
import base.cn.figo.aiqilv.ui.activity.ChatActivity;
import base.cn.figo.aiqilv.ui.activity.FeedBackActivity;
import base.cn.figo.aiqilv.ui.activity.SettingActivity;
import base.cn.figo.aiqilv.ui.activity.WebActivity;
import cn.figo.aiqilv.R;
import me.iwf.photopicker.PhotoPickerActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings hub and jobs #97–#101: chat background, feedback, help, clear cache, web page. */
public class SettingsJobsTest extends ChatAreaJobTest {

    private Activity settings() {
        return open(SettingActivity.class);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    /**
     * Clicks the view and then takes the next intent from the shadow's queue. Because
     * getNextStartedActivity consumes that intent, consecutive calls pair each button with the
     * intent its own click started. If the click started nothing, Robolectric returns null and the
     * chained getComponent throws a NullPointerException.
     */
    private static String startedBy(Activity activity, int button) {
        click(activity, button);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsHub_entriesOpenTheirScreens() throws Exception {
        String phone = phone();
        signIn(phone, "我");
        Activity settings = settings();
        assertEquals("设置", title(settings));
        // The bound-phone field shows the number the session signed in with.
        assertEquals(phone, ((TextView) settings.findViewById(R.id.bindPhone)).getText().toString());
        // Each startedBy call consumes one queued intent, so every assertion here checks only the
        // button clicked just before it.
        assertEquals(ChangeBindPHoneActivity.class.getName(), startedBy(settings, R.id.bindAccount));
        assertEquals(BlackListActivity.class.getName(), startedBy(settings, R.id.black));
        assertEquals(FeedBackActivity.class.getName(), startedBy(settings, R.id.feedback));
        assertEquals(ChangePassWordActivity.class.getName(), startedBy(settings, R.id.changePassword));
    }

    @Test
    public void job97_setAChatBackground() throws Exception {
        BackendServer.User me = server.addUser(phone(), "abc123", "我");
        giveTrip(me);
        signIn(me.phone, "我");
        BackendServer.User other = server.addUser(phone(), "abc123", "小陈");
        // Logs the chat helper in as me, using the numeric id as a string and me.hx, before any
        // chat page is opened.
        EMchatHelper.Login(String.valueOf(me.id), me.hx);
        // This is the baseline: with no background chosen, the chat page has no background
        // drawable.
        assertNull(chatPage(other).getBackground());
        Activity settings = settings();
        click(settings, R.id.chatBackground);
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picked photo must exist as a real file with known bytes, so that the copy checked at
        // the end can be compared byte for byte.
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(PNG);
        }
        // Answers the picker intent with RESULT_OK and a SELECTED_PHOTOS string list holding the
        // single path, in the same shape the photo picker library returns.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(picked.getPath()))));
        assertEquals("聊天背景设置成功", toast());
        File background = EMchatHelper.getChatBackgroup();
        // The helper keeps its own file at a different path that holds the same bytes, so the
        // background survives even if the picked file is removed.
        assertFalse(background.equals(picked));
        assertArrayEquals(PNG, java.nio.file.Files.readAllBytes(background.toPath()));
        // Reopening the chat now gives a BitmapDrawable background, where the page had none
        // before.
        assertTrue(chatPage(other).getBackground() instanceof BitmapDrawable);
    }

    /** The page that the chat with this user shows. */
    private View chatPage(BackendServer.User with) {
        // The chat is keyed by the userId extra, which is the other user's numeric id passed as a
        // string.
        Activity chat = open(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("userId", String.valueOf(with.id)));
        return ((ViewGroup) chat.findViewById(R.id.container)).getChildAt(0);
    }

    @Test
    public void job98_sendFeedbackWithALandline() throws Exception {
        String phone = phone();
        BackendServer.User me = signIn(phone, "我");
        Activity feedback = open(FeedBackActivity.class);
        assertEquals(phone, ((TextView) feedback.findViewById(R.id.phone)).getText().toString());
        type(feedback, R.id.content, "地图加载太慢");
        // A five-digit number fails the format check and shows the error toast; the area-coded
        // landline typed next passes it.
        type(feedback, R.id.phone, "12345");
        click(feedback, R.id.submit);
        assertEquals("电话格式不对，只能是手机号码或者电话号码", toast());

        type(feedback, R.id.phone, "020-87654321");
        click(feedback, R.id.submit);
        // The submit completes later, so the test waits for the success toast before checking that
        // the screen is finishing.
        waitFor(() -> "反馈已提交".equals(toast()));
        assertTrue(feedback.isFinishing());
        Map<String, String> sent;
        // The feedback list is read while holding the server's monitor. findFirst().get() throws
        // NoSuchElementException if no entry carries this user's uid.
        synchronized (server) {
            sent = server.feedback.stream().filter(f -> f.get("uid").equals(String.valueOf(me.id))).findFirst().get();
        }
        assertEquals("020-87654321", sent.get("phone"));
        assertEquals("地图加载太慢", sent.get("content"));
    }

    @Test
    public void job99_openTheHelpPage() throws Exception {
        signIn(phone(), "我");
        Activity settings = settings();
        click(settings, R.id.help);
        Activity web = next(settings);
        assertEquals("帮助", title(web));
        // The shadow WebView records the last URL it was asked to load; the help page must load
        // that fixed address.
        assertEquals("http://www.travelapp.example/", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void job100_clearCache() throws Exception {
        signIn(phone(), "我");
        // an image the pipeline saved on disk earlier (its network fetch needs Fresco's native code)
        Uri uri = Uri.parse("http://iql.img-cn-shenzhen.aliyuncs.com/cached.png");
        // Writes three bytes into Fresco's main disk cache under a SimpleCacheKey built from the
        // URI string, and the assertion that follows shows that isInDiskCacheSync(uri) finds it
        // under that key.
        Fresco.getImagePipelineFactory().getMainFileCache().insert(new SimpleCacheKey(uri.toString()), WriterCallbacks.from(new byte[]{1, 2, 3}));
        ImagePipeline pipeline = Fresco.getImagePipeline();
        assertTrue(pipeline.isInDiskCacheSync(uri));
        click(settings(), R.id.cleanCache);
        assertEquals("缓存已清理", toast());
        // The toast is checked first; waitFor then gives the cache removal time to finish.
        waitFor(() -> !pipeline.isInDiskCacheSync(uri));
    }

    @Test
    public void job101_webPageBackWalksItsHistory() throws Exception {
        Activity web = open(WebActivity.class, new Intent(app, WebActivity.class)
                .putExtra(WebActivity.EXTRAS_URL, "http://www.travelapp.example/a"));
        WebView view = (WebView) web.findViewById(R.id.webview);
        // The page is opened with JavaScript turned on.
        assertTrue(view.getSettings().getJavaScriptEnabled());
        // the page is shown, then the user follows a link on it
        shadowOf(view).pushEntryToHistory("http://www.travelapp.example/a");
        shadowOf(view).pushEntryToHistory("http://www.travelapp.example/b");
        // With two history entries, the first back tap calls goBack once and leaves the activity
        // open.
        click(web, R.id.backButton);
        assertFalse(web.isFinishing());
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        // The second back tap finishes the activity instead of going back.
        click(web, R.id.backButton);
        assertTrue(web.isFinishing());
    }
}
