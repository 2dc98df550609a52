/*
 * Drives the Messages tab and the chat screen through the app's own views against the in-process
 * server. Each test seeds users and server-side messages, opens MainActivity, UserCenterActivity
 * or ChatActivity, waits for the asynchronous requests to land, and then checks list rows, badge
 * visibility, started intents, toasts, notifications and the follows and blacks the server stored.
 * To reach a list, the helpers find the Messages tab's fragment, then one of its child pages, then
 * that page's ListView, and they read rows without the list's headers. Chat tests go through
 * openChat, which logs the chat SDK in first and returns only once the chat's title and relation
 * have both arrived.
 */
package base.cn.figo.aiqilv.jobs;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import backend.BackendServer;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.helper.EMchatHelper;
import base.cn.figo.aiqilv.ui.activity.ChatActivity;
import base.cn.figo.aiqilv.ui.activity.MainActivity;
import base.cn.figo.aiqilv.ui.activity.QiLvDetailActivity;
import base.cn.figo.aiqilv.ui.activity.UserCenterActivity;
import base.cn.figo.aiqilv.ui.fragment.MainMessageFragment;
import base.cn.figo.aiqilv.ui.fragment.MessageListFragment;
import base.cn.figo.aiqilv.ui.fragment.NotificationListFragment;
import cn.figo.aiqilv.R;
import easeui.ui.EaseConversationListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs #91–#96: the Messages tab's pages and badges, and chat. */
public class MessageChatJobsTest extends ChatAreaJobTest {
    /**
     * True while any message addressed to this user is not yet marked cleared; read under the
     * server lock, as the seeding helpers write under it.
     */
    private static boolean unread(BackendServer.User user) {
        synchronized (server) {
            return server.messages.stream().anyMatch(m -> m.to == user.id && !m.cleared);
        }
    }

    /**
     * Clicks the fourth radio button to show the Messages tab, then looks for its fragment among
     * the activity's fragments; an AssertionError fails the test when none is a
     * MainMessageFragment.
     */
    private static MainMessageFragment messagesTab(MainActivity main) throws Exception {
        main.findViewById(R.id.radio_button4).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainMessageFragment) {
                return (MainMessageFragment) f;
            }
        }
        throw new AssertionError("no Messages tab");
    }

    /**
     * The tab's pages live in the tab's child fragment manager, not the activity's; the first
     * fragment of the requested type is returned.
     */
    private static <T extends Fragment> T page(MainMessageFragment tab, Class<T> type) {
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The rows of a list without its header and footer. */
    private static ListAdapter rows(ListView list) {
        // A ListView with header or footer views wraps its adapter in HeaderViewListAdapter;
        // unwrapping it makes position 0 the first data row and getCount() the number of data rows
        // only.
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * Builds a fresh row view from the unwrapped adapter with no convert view, so the row carries
     * the click handlers the adapter binds even when the ListView has not laid it out.
     */
    private static View row(ListView list, int position) {
        return rows(list).getView(position, null, list);
    }

    private ChatActivity openChat(BackendServer.User me, BackendServer.User with) throws Exception {
        // The chat SDK is logged in as "me" with the user's hx value before the screen opens; the
        // peer goes in as the "userId" string extra.
        EMchatHelper.Login(String.valueOf(me.id), me.hx);
        ChatActivity chat = open(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("userId", String.valueOf(with.id)));
        // the title and the blacklist relation (which may close the chat) come by requests of their own
        Field relation = ChatActivity.class.getDeclaredField("mUserRelationBean");
        relation.setAccessible(true);
        waitFor(() -> ((TextView) chat.findViewById(R.id.title)).getText().toString().equals(with.info.get("username")) && relation.get(chat) != null);
        return chat;
    }

    @Test
    public void job91_myConversations() throws Exception {
        signIn(phone(), "我");
        BackendServer.User other = server.addUser(phone(), "abc123", "小李");
        MainActivity main = open(MainActivity.class);
        // The SDK login completes after MainActivity opens, so the incoming message is only
        // simulated once the SDK has a current user.
        waitFor(() -> EMChatManager.getInstance().getCurrentUser() != null);
        MainMessageFragment tab = messagesTab(main);
        waitFor(() -> true);
        // Simulates a text from the other user; the conversation page should then hold exactly one
        // conversation whose item text contains the message.
        EMChatManager.getInstance().receiveTextMessage(String.valueOf(other.id), "你好");
        ListView list = views(page(tab, EaseConversationListFragment.class).getView(), ListView.class).get(0);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(list.getAdapter().getItem(0).toString().contains("你好"));

        // Clicking row 0 should start ChatActivity with the peer's id as "userId"; the started
        // intent is only inspected, not launched.
        list.performItemClick(null, 0, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(String.valueOf(other.id), chat.getStringExtra("userId"));
    }

    @Test
    public void job92_interactionMessagesOpenTheirItemAndDelete() throws Exception {
        BackendServer.User me = signIn(phone(), "我");
        BackendServer.User other = server.addUser(phone(), "abc123", "小王");
        // Type 5 with assoc 4242: the test expects it on the interaction page and, when tapped, to
        // open the trip detail with "4242" as extras_tid.
        tell(me, other, 5, 4242, "赞了你的旅程");
        MainActivity main = open(MainActivity.class);
        MainMessageFragment tab = messagesTab(main);
        waitFor(() -> true);
        ListView list = views(page(tab, MessageListFragment.class).getView(), ListView.class).get(0);
        waitFor(() -> rows(list).getCount() == 1);
        View row = row(list, 0);
        assertEquals("小王", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("赞了你的旅程", ((TextView) row.findViewById(R.id.content)).getText().toString());
        // Loading the list is expected to mark the message cleared on the server by itself, with
        // no tap.
        assertFalse("read messages are cleared on the server", unread(me));

        row.findViewById(R.id.itemArea).performClick();
        Intent trip = shadowOf(main).getNextStartedActivity();
        assertEquals(QiLvDetailActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals("4242", trip.getStringExtra("extras_tid"));

        // A long press on the row opens a menu; choosing the delete entry empties the unwrapped
        // adapter.
        row.findViewById(R.id.itemArea).performLongClick();
        tapInDialog("删除");
        assertEquals(0, rows(list).getCount());
    }

    @Test
    public void job93_systemNotifications() throws Exception {
        BackendServer.User me = signIn(phone(), "我");
        BackendServer.User staff = server.addUser(phone(), "abc123", "客服");
        // Type 0 with no associated item is expected on the notification page only; the check
        // below that the interaction page stays empty depends on this.
        tell(me, staff, 0, 0, "欢迎来到爱骑旅");
        MainActivity main = open(MainActivity.class);
        MainMessageFragment tab = messagesTab(main);
        waitFor(() -> true);
        ListView notices = views(page(tab, NotificationListFragment.class).getView(), ListView.class).get(0);
        waitFor(() -> rows(notices).getCount() == 1);
        assertEquals("欢迎来到爱骑旅", ((TextView) row(notices, 0).findViewById(R.id.content)).getText().toString());
        assertEquals(0, rows(views(page(tab, MessageListFragment.class).getView(), ListView.class).get(0)).getCount());

        row(notices, 0).findViewById(R.id.itemArea).performLongClick();
        tapInDialog("删除");
        assertEquals(0, rows(notices).getCount());
    }

    @Test
    public void job94_unreadBadgesClearedAsPagesAreSeen() throws Exception {
        BackendServer.User me = signIn(phone(), "我");
        BackendServer.User other = server.addUser(phone(), "abc123", "小赵");
        BackendServer.User staff = server.addUser(phone(), "abc123", "客服");
        // Kept as a controller, not just the activity, so the test can pause and resume the screen
        // later.
        ActivityController<MainActivity> controller = controller(MainActivity.class, new Intent(app, MainActivity.class));
        MainActivity main = controller.get();
        MainMessageFragment tab = messagesTab(main);
        waitFor(() -> true);
        View tabDot = main.findViewById(R.id.unReadMessageTips);
        View messageDot = tab.getView().findViewById(R.id.unReadMessageTips);
        View noticeDot = tab.getView().findViewById(R.id.unReadNotificationTips);
        // Nothing is unread yet, so the tab's badge starts hidden.
        assertEquals(View.GONE, tabDot.getVisibility());

        // One interaction message of type 3 and one system notice of type 0 arrive while the
        // screen is already showing.
        tell(me, other, 3, other.id, "关注了你");
        tell(me, staff, 0, 0, "系统维护通知");
        // The test relies on a pause and resume to make the screen check unread state again; the
        // tab badge and both page badges should then show.
        controller.pause().resume();
        waitFor(() -> tabDot.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, messageDot.getVisibility());
        assertEquals(View.VISIBLE, noticeDot.getVisibility());

        // Page 1 holds interaction messages and page 2 notifications; showing each without
        // animation should hide only that page's badge, and the tab badge hides only once both
        // have been seen.
        ViewPager pages = (ViewPager) tab.getView().findViewById(R.id.viewPager);
        pages.setCurrentItem(1, false);
        waitFor(() -> messageDot.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, noticeDot.getVisibility());
        pages.setCurrentItem(2, false);
        waitFor(() -> noticeDot.getVisibility() == View.GONE);
        assertEquals(View.GONE, tabDot.getVisibility());
    }

    @Test
    public void job95_startAChatFromAUserPage() throws Exception {
        BackendServer.User me = signIn(phone(), "我");
        BackendServer.User other = server.addUser(phone(), "abc123", "小周");
        Activity page = open(UserCenterActivity.class,
                new Intent(app, UserCenterActivity.class).putExtra("extras_uid", String.valueOf(other.id)));
        View root = page.getWindow().getDecorView();
        // The name appearing on the page shows the user request has returned, so the chat button
        // acts on loaded data.
        waitFor(() -> withText(root, "小周") != null);
        // With no trip of my own, the chat button shows a dialog with this title and starts no
        // activity.
        page.findViewById(R.id.addChat).performClick();
        assertEquals("需要有骑驴相册才能私聊", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        assertNull(shadowOf(page).getNextStartedActivity());

        giveTrip(me);
        base.cn.figo.aiqilv.service.UserInfoIntentService.start(app);
        waitFor(() -> "1".equals(AccountHelper.getUser().getTrip_num()));
        page.findViewById(R.id.addChat).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(String.valueOf(other.id), chat.getStringExtra("userId"));
    }

    @Test
    public void job96_chatWithAUser() throws Exception {
        BackendServer.User me = server.addUser(phone(), "abc123", "我");
        giveTrip(me);
        signIn(me.phone, "我");
        BackendServer.User other = server.addUser(phone(), "abc123", "小陈");
        ChatActivity chat = openChat(me, other);
        View root = chat.getWindow().getDecorView();
        ListView list = views(root, ListView.class).get(0);
        // Types into the screen's first EditText and presses the button labelled with the send
        // text; the reply is simulated afterwards, so the list should show the sent text first and
        // the reply second.
        views(root, EditText.class).get(0).setText("明天一起骑车吗");
        withText(root, "发送").performClick();
        EMChatManager.getInstance().receiveTextMessage(String.valueOf(other.id), "好呀");
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("明天一起骑车吗"));
        assertTrue(list.getAdapter().getItem(1).toString().endsWith("好呀"));

        // The title bar's right button opens a menu; follow and blacklist each end in a toast,
        // after which both relations show on the server's user.
        click(chat, R.id.rightImageButton);
        tapInDialog("关注");
        waitFor(() -> "已关注".equals(toast()));
        click(chat, R.id.rightImageButton);
        tapInDialog("加入黑名单");
        waitFor(() -> "已加入黑名单".equals(toast()));
        assertTrue(me.follows.contains(other.id) && me.blacks.contains(other.id));
        // The menu's home-page entry starts UserCenterActivity with the peer's id as extras_uid.
        click(chat, R.id.rightImageButton);
        tapInDialog("Ta的主页");
        Intent page = shadowOf(chat).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(String.valueOf(other.id), page.getStringExtra("extras_uid"));
    }

    @Test
    public void job96_chatWithSomeoneWhoBlockedMeCloses() throws Exception {
        BackendServer.User me = server.addUser(phone(), "abc123", "我");
        giveTrip(me);
        signIn(me.phone, "我");
        BackendServer.User other = server.addUser(phone(), "abc123", "小吴");
        // The peer has blacklisted me before the chat opens; once the relation request returns,
        // the chat is expected to finish and toast the refusal.
        other.blacks.add(me.id);
        ChatActivity chat = openChat(me, other);
        waitFor(chat::isFinishing);
        assertEquals("TA拒绝接收你的信息哦！", toast());
    }

    @Test
    public void job96_chatMessageOutsideTheOpenChatIsNotified() throws Exception {
        BackendServer.User me = server.addUser(phone(), "abc123", "我");
        giveTrip(me);
        signIn(me.phone, "我");
        // Two peers: one whose chat is open and one whose is not.
        BackendServer.User open = server.addUser(phone(), "abc123", "小林");
        BackendServer.User other = server.addUser(phone(), "abc123", "小何");
        openChat(me, open);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A message in the open chat should raise no notification, while one from the other peer
        // posts a notification whose id is that peer's user id.
        EMChatManager.getInstance().receiveTextMessage(String.valueOf(open.id), "在吗");
        EMChatManager.getInstance().receiveTextMessage(String.valueOf(other.id), "你好");
        waitFor(() -> shadowOf(manager).getNotification(other.id) != null);
        assertNull(shadowOf(manager).getNotification(open.id));

        // Opening ChatActivity with the intent saved in the notification's PendingIntent should
        // cancel that notification.
        Notification notification = shadowOf(manager).getNotification(other.id);
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        open(ChatActivity.class, tapped);
        assertNull(shadowOf(manager).getNotification(other.id));
    }
}
