package base.cn.figo.aiqilv.http;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import backend.BackendServer;
import base.cn.figo.aiqilv.JobTestBase;
import base.cn.figo.aiqilv.bean.QiLvCreateBean;
import base.cn.figo.aiqilv.bean.QiYuCreateBean;
import base.cn.figo.aiqilv.bean.TopicCommentPublishBean;
import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.http.request.AccountRequest;
import base.cn.figo.aiqilv.http.request.CommonRequest;
import base.cn.figo.aiqilv.http.request.QiLvRequest;
import base.cn.figo.aiqilv.http.request.QiYuRequest;
import base.cn.figo.aiqilv.http.request.TopicRequest;

import com.squareup.okhttp.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The replacement backend's rules that the app's jobs rest on, through the app's own request
 * classes and BaseCallBack (the server reached through the proxy setting).
 */
public class BackendServerTest extends JobTestBase {
    private static final int OK = 1000;

    /** What one call answered: status OK for onSuccess, else onFail's status. */
    static class Answer implements ApiCallBack {
        volatile boolean done;
        int status;
        JSONObject data;

        public void onSuccess(JSONObject data, String message) { this.data = data; status = OK; done = true; }

        public void onFail(int status, String message, JSONObject data) { this.data = data; this.status = status; done = true; }
    }

    /** Runs an async request and lets the main looper deliver its answer. */
    private Answer async(Function<Answer, Call> send) throws InterruptedException {
        Answer a = new Answer();
        send.apply(a);
        for (int i = 0; i < 1000 && !a.done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer", a.done);
        return a;
    }

    /** Names this test's accounts apart from those of the other tests on the shared server. */
    private final String run = System.nanoTime() + ".";

    /** Logs in as this account (made on first use) the way the app keeps a session. */
    private String as(String name) {
        String account = run + name;
        BackendServer.User u = server.byAccount(account);
        if (u == null) u = server.addUser(account, "pw1234", account);
        AccountHelper.saveToken(server.login(account, "pw1234"));
        return String.valueOf(u.id);
    }

    private static QiLvCreateBean.PicBean pic(String url, String... tags) {
        QiLvCreateBean.PicBean p = new QiLvCreateBean.PicBean();
        p.setPic_url(url);
        p.setTag(new ArrayList<>(Arrays.asList(tags)));
        return p;
    }

    @Test
    public void registersWithRandomCodeThenReadsOwnInfo() throws Exception {
        final String phone = "13800000001";
        assertEquals(OK, async(a -> AccountRequest.sendSmsCode(app, phone, a)).status);
        final String code = server.lastCode(phone);
        assertEquals(6, code.length());
        assertEquals(1, async(a -> AccountRequest.verifyAuthCode(app, phone, "x" + code, a)).status);
        // a right code is code 0 without a result object: the app's signal to go on
        Answer verified = async(a -> AccountRequest.verifyAuthCode(app, phone, code, a));
        assertEquals(0, verified.status);
        final UserBean bean = new UserBean();
        bean.setPhone(phone);
        bean.setPassword("abc123");
        bean.setCode(code);
        bean.setUsername("小明");
        bean.setGender("1");
        bean.setHeight("170");
        bean.setAvatar("http://img.bucket.example/k");
        Answer reg = async(a -> AccountRequest.register(app, bean, a));
        assertEquals(OK, reg.status);
        assertNull(server.lastCode(phone));
        assertEquals(1, async(a -> AccountRequest.sendSmsCode(app, phone, a)).status);

        AccountHelper.saveToken(reg.data.getString("sid"));
        Answer info = new Answer();
        AccountRequest.getUserInfoSync(info);
        assertEquals(reg.data.getString("uid"), info.data.getString("id"));
        assertEquals(reg.data.getString("hx_password"), info.data.getString("hx_password"));
        assertEquals(0, info.data.getJSONArray("subscribe").length());
    }

    @Test
    public void staleTokenGetsCode9AndLogsOut() throws Exception {
        AccountHelper.saveToken("stale");
        // the app calls from a screen, which the relogin path starts LoginActivity from
        final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(9, async(a -> AccountRequest.getUserInfo(screen, a)).status);
        assertNull(AccountHelper.getToken());
        Answer none = new Answer();
        CommonRequest.getUnReaderMessageCount(none);
        assertEquals(9, none.status);
    }

    @Test
    public void tripFavorsAreOneWayAndClosedTripsHidden() throws Exception {
        final String alice = as("alice@x.com");
        QiLvCreateBean trip = new QiLvCreateBean();
        trip.setTitle("Paris");
        trip.setPic(Arrays.asList(pic("http://img/1.jpg"), pic("http://img/2.jpg"), pic("http://img/3.jpg"), pic("/sdcard/failed.jpg")));
        trip.setCover_url("http://img/2.jpg");
        Answer created = new Answer();
        QiLvRequest.createQiLvBeanSync(trip, created);
        final String tid = created.data.getString("tid");
        assertEquals(3, server.trips.get(Integer.valueOf(tid)).pics.size());

        as("bob@x.com");
        assertEquals(OK, async(a -> QiLvRequest.qilvFavor(app, tid, a)).status);
        assertEquals(1, async(a -> QiLvRequest.qilvFavor(app, tid, a)).status);
        Answer seen = async(a -> QiLvRequest.qilvDetail(app, tid, a));
        assertEquals(1, seen.data.getInt("isFavor"));
        assertEquals(1, seen.data.getInt("favor"));
        assertEquals(1, async(a -> QiLvRequest.qilvClose(app, tid, a)).status);

        as("alice@x.com");
        assertEquals(0, async(a -> QiLvRequest.qilvDetail(app, tid, a)).data.getInt("isFavor"));
        assertEquals(OK, async(a -> QiLvRequest.qilvClose(app, tid, a)).status);
        assertEquals(1, async(a -> AccountRequest.getUserQilv(app, alice, a)).data.getJSONArray("list").length());

        as("bob@x.com");
        assertEquals(1, async(a -> QiLvRequest.qilvDetail(app, tid, a)).status);
        assertEquals(0, async(a -> AccountRequest.getUserQilv(app, alice, a)).data.getJSONArray("list").length());
    }

    @Test
    public void commentsPageNewestFirstAndDeleteRights() throws Exception {
        final String alice = as("alice@x.com");
        QiYuCreateBean meet = new QiYuCreateBean();
        List<QiLvCreateBean.PicBean> pics = new ArrayList<>();
        final String tag = "美食" + run;
        pics.add(pic("http://img/m.jpg", tag));
        meet.setPic(pics);
        Answer created = new Answer();
        QiYuRequest.createQiYuBeanSync(meet, created);
        assertEquals(OK, created.status);
        final String mid = String.valueOf(server.meets.values().stream().filter(m -> m.uid == Integer.parseInt(alice)).findFirst().get().id);

        as("bob@x.com");
        final String first = async(a -> QiYuRequest.publishQiYuComment(app, mid, "one", a)).data.getString("id");
        assertEquals(OK, async(a -> QiYuRequest.publishQiYuComment(app, mid, "two", a)).status);
        assertEquals("two", async(a -> QiYuRequest.qiyuDetailComment(app, mid, 0, 1, a)).data.getJSONArray("list").getJSONObject(0).getString("content"));
        assertEquals(first, async(a -> QiYuRequest.qiyuDetailComment(app, mid, 1, 1, a)).data.getJSONArray("list").getJSONObject(0).getString("id"));
        assertEquals(0, async(a -> QiYuRequest.qiyuDetailComment(app, mid, 2, 1, a)).data.getJSONArray("list").length());
        assertEquals(1, async(a -> QiYuRequest.qiyuListByTag(app, tag, 0, 10, a)).data.getJSONArray("list").length());

        as("carol@x.com");
        assertEquals(1, async(a -> QiYuRequest.deleteQiYuComment(app, first, a)).status);
        as("alice@x.com");
        assertEquals(OK, async(a -> QiYuRequest.deleteQiYuComment(app, first, a)).status);
        assertFalse(server.comments.containsKey(Integer.valueOf(first)));

        // topic comments: only their author may delete them
        TopicCommentPublishBean post = new TopicCommentPublishBean();
        post.tpid = String.valueOf(server.topics.keySet().iterator().next());
        post.content = "hi";
        post.pic_list = new ArrayList<>();
        Answer published = new Answer();
        TopicRequest.publishTopicComment(post, published);
        final String id = published.data.getString("id");
        as("bob@x.com");
        assertEquals(1, async(a -> TopicRequest.deleteTopicComment(app, id, a)).status);
        as("alice@x.com");
        assertEquals(OK, async(a -> TopicRequest.deleteTopicComment(app, id, a)).status);
    }

    @Test
    public void followMakesMessageUntilCleared() throws Exception {
        final String alice = as("alice@x.com");
        final String bob = as("bob@x.com");
        Answer followed = new Answer();
        AccountRequest.follow(alice, followed);
        assertEquals(OK, followed.status);
        assertEquals(1, async(a -> AccountRequest.getUserInfo(app, alice, a)).data.getJSONArray("follower").length());

        as("alice@x.com");
        Answer list = new Answer();
        AccountRequest.getUnReaderMessage(list);
        JSONObject message = list.data.getJSONArray("list").getJSONObject(0);
        assertEquals("3", message.getString("type"));
        assertEquals(bob, message.getJSONObject("content").getString("uid"));
        Answer cleared = new Answer();
        AccountRequest.clearMessage(message.getString("id"), cleared);
        Answer after = new Answer();
        AccountRequest.getUnReaderMessage(after);
        assertEquals(0, after.data.getJSONArray("list").length());
    }
}
