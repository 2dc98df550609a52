/*
 * Drives the account screens end to end under Robolectric against the backend server inherited
 * from JobTestBase. The flows covered are start and guide, phone and email registration, profile
 * steps, login, session expiry, logout, password reset and phone binding. Each test builds
 * activities, types into and clicks views, then checks toasts, the next started activity and its
 * extras, and what the server stored. Checks after local validation read the toast right after the
 * click, while steps that need a server reply poll with waitFor. The small helpers here work the
 * MaterialDialog on screen and read view text and input classes.
 */
package base.cn.figo.aiqilv.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import backend.BackendServer;
import base.cn.figo.aiqilv.JobTestBase;
import base.cn.figo.aiqilv.MyApplication;
import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.helper.CommonHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.AccountRequest;
import base.cn.figo.aiqilv.ui.activity.BindPhoneActivity;
import base.cn.figo.aiqilv.ui.activity.ChangeBindPHoneActivity;
import base.cn.figo.aiqilv.ui.activity.ChangePassWordActivity;
import base.cn.figo.aiqilv.ui.activity.FindPassWordVerificationCodeActivity;
import base.cn.figo.aiqilv.ui.activity.InputInfoOneActivity;
import base.cn.figo.aiqilv.ui.activity.InputInfoThreeActivity;
import base.cn.figo.aiqilv.ui.activity.InputInfoTwoActivity;
import base.cn.figo.aiqilv.ui.activity.LoginActivity;
import base.cn.figo.aiqilv.ui.activity.MainActivity;
import base.cn.figo.aiqilv.ui.activity.RegisterActivity;
import base.cn.figo.aiqilv.ui.activity.RegisterAvatarActivity;
import base.cn.figo.aiqilv.ui.activity.RegisterBaseInfoActivity;
import base.cn.figo.aiqilv.ui.activity.SettingActivity;
import base.cn.figo.aiqilv.ui.activity.StartActivity;
import base.cn.figo.aiqilv.ui.activity.WebActivity;
import base.cn.figo.aiqilv.utils.Code;
import cn.figo.aiqilv.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs #1–#20: start, guide, register, login, logout, password and phone binding. */
public class AccountJobsTest extends JobTestBase {
    private static String email() {
        // Prefixes "u" to a phone() value, giving an account name in the email form. job07
        // contrasts it with "nobody.example", which has no "@" and is rejected.
        return "u" + phone() + "@mail.example";
    }

    /** Taps item index of the list in the dialog on screen. */
    private static void pick(int index) {
        // The latest dialog is taken to be a MaterialDialog. The item click needs a row view, so
        // the adapter builds one, and the same index serves as both position and id.
        ListView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        // Idling the main looper runs the work the selection posted, so its effects are visible
        // when pick returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the positive button of the dialog on screen. */
    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // As in pick, idling lets the button's posted callbacks finish before the test reads their
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int inputClass(Activity activity, int id) {
        // The mask keeps only the class bits, so password and other variation flags do not affect
        // the comparison with TYPE_CLASS_TEXT.
        return ((TextView) activity.findViewById(id)).getInputType() & InputType.TYPE_MASK_CLASS;
    }

    private void waitForToast(String text) throws Exception {
        // Used where the toast comes from a server reply, which arrives later than the click.
        waitFor(() -> text.equals(toast()));
    }

    private void waitForNext(Activity from) throws Exception {
        // peek leaves the intent in place, so the test can still take it with
        // getNextStartedActivity and read its extras, as job06 does.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
    }

    @Test
    public void job01_autoEnterWhenLoggedIn() throws Exception {
        // With a saved login, the start screen sends the user straight to MainActivity and
        // finishes itself.
        signIn(phone(), "自动");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void job02_firstRunGuide() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ViewPager guide = (ViewPager) start.findViewById(R.id.vpContent);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // A fresh install shows a four-page guide, and the register and login buttons stay hidden
        // until it is done.
        assertEquals(4, guide.getAdapter().getCount());
        assertEquals(View.GONE, start.findViewById(R.id.buttonArea).getVisibility());
        // Index 3 is the last of the 4 pages, where startButton ends the guide.
        guide.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        click(start, R.id.startButton);
        assertEquals(View.VISIBLE, start.findViewById(R.id.buttonArea).getVisibility());
        assertEquals(View.GONE, guide.getVisibility());
        // the next launch of the same version shows no guide
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.vpContent).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.buttonArea).getVisibility());
    }

    @Test
    public void job03_denyPermissions() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // On a screen that is already past the guide, startButton leads to a permission request
        // held by a fragment tagged "ted_permission".
        click(start, R.id.startButton);
        // the user answers the system dialog with "deny"
        Fragment request = start.getFragmentManager().findFragmentByTag("ted_permission");
        // The test feeds the fragment request code 1 with CAMERA denied, which yields the warning
        // toast.
        request.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("拒绝授权权限将会影响应用的正常运行", toast());
    }

    @Test
    public void job04_chooseRegisterOrLogin() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        click(start, R.id.register);
        Activity register = nextActivity(start);
        assertTrue(register instanceof RegisterActivity);
        // The register screen opened from the start screen is in phone mode, shown by
        // phoneModeLabel.
        assertEquals(View.VISIBLE, register.findViewById(R.id.phoneModeLabel).getVisibility());
        click(start, R.id.login);
        assertTrue(nextActivity(start) instanceof LoginActivity);
    }

    @Test
    public void job05_mainScreenStartUp() throws Exception {
        // The user is signed in, and a second user serves as the sender of a type-3 message
        // addressed to the signed-in user.
        BackendServer.User me = signIn(phone(), "主页");
        BackendServer.User fan = server.addUser(phone(), "abc123", "粉丝");
        // The message is added while holding the server's monitor, the same lock job15 takes
        // before changing tokens.
        synchronized (server) {
            BackendServer.Message m = new BackendServer.Message();
            m.id = me.id + 500000;
            m.to = me.id;
            m.from = fan.id;
            m.type = 3;
            m.title = "关注了你";
            m.created = "2016-05-01 10:00:00";
            server.messages.add(m);
        }
        // The permission grant and a last-known GPS fix of 22.5, 114.1 let the main screen report
        // a position; me.lat becoming 22.5 shows that it reached the server.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5);
        here.setLongitude(114.1);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String uid = String.valueOf(me.id);
        // All start-up effects finish asynchronously and in no fixed order, so one waitFor checks
        // them together. They are the chat login as the uid, the "sp_alias" preference, the
        // uploaded latitude, the unread marker, a banner cache the size of the server's "trip"
        // list, and the visible main area.
        waitFor(() -> uid.equals(EMChatManager.getInstance().getCurrentUser())
                && uid.equals(MyApplication.getSharedPreferences().getString("sp_alias", ""))
                && Double.valueOf(22.5).equals(me.lat)
                && main.findViewById(R.id.unReadMessageTips).getVisibility() == View.VISIBLE
                && CommonHelper.getQiLvBaner().size() == server.banners.get("trip").size()
                && main.findViewById(R.id.mainArea).getVisibility() == View.VISIBLE);
        // Five tabs, with the first one checked on start.
        assertEquals(5, ((RadioGroup) main.findViewById(R.id.main_radio)).getChildCount());
        assertEquals(R.id.radio_button1, ((RadioGroup) main.findViewById(R.id.main_radio)).getCheckedRadioButtonId());
    }

    @Test
    public void job06_registerByPhone() throws Exception {
        String phone = phone();
        // The "mode" extra of 0 opens phone registration.
        Activity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(app, RegisterActivity.class).putExtra("mode", 0)).setup().get();
        // "1234" fails the phone format check locally, so its toast shows right after the click.
        type(register, R.id.account, "1234");
        click(register, R.id.sendCode);
        assertEquals("手机号码格式不对", toast());
        type(register, R.id.account, phone);
        click(register, R.id.sendCode);
        waitForToast("验证码已发送，请注意查收");
        // After a successful send, the send-code button stays disabled.
        assertFalse(register.findViewById(R.id.sendCode).isEnabled());
        type(register, R.id.code, server.lastCode(phone));
        // "abcdef" has letters only and is rejected; "abc123" mixes letters and digits and passes.
        type(register, R.id.password, "abcdef");
        click(register, R.id.register);
        assertEquals("密码必须是 6-20 位字母数字混合", toast());
        type(register, R.id.password, "abc123");
        click(register, R.id.register);
        waitForNext(register);
        // The next screen receives the phone and the verification code in "extras_bean".
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(RegisterBaseInfoActivity.class.getName(), next.getComponent().getClassName());
        UserBean bean = next.getParcelableExtra("extras_bean");
        assertEquals(phone, bean.getPhone());
        assertEquals(server.lastCode(phone), bean.getCode());
    }

    @Test
    public void job07_registerByEmail() throws Exception {
        String email = email();
        Activity phoneMode = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(app, RegisterActivity.class).putExtra("mode", 0)).setup().get();
        // Switching to email registration finishes the phone-mode screen and opens another
        // RegisterActivity without phoneModeLabel.
        click(phoneMode, R.id.emailRegister);
        assertTrue(phoneMode.isFinishing());
        Activity register = nextActivity(phoneMode);
        assertEquals(View.GONE, register.findViewById(R.id.phoneModeLabel).getVisibility());
        // the email field and the shown password keep a text keyboard
        assertEquals(InputType.TYPE_CLASS_TEXT, inputClass(register, R.id.account));
        // Showing the password switches its field to the text class.
        register.findViewById(R.id.isPasswordVisible).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, inputClass(register, R.id.password));
        type(register, R.id.account, "nobody.example");
        click(register, R.id.sendCode);
        assertEquals("邮箱格式不对", toast());
        type(register, R.id.account, email);
        click(register, R.id.sendCode);
        waitForToast("验证码已发送到邮箱，请注意查收");
        type(register, R.id.code, server.lastCode(email));
        type(register, R.id.password, "abc123");
        click(register, R.id.register);
        waitForNext(register);
        // The email account, not a phone number, is carried to the next screen.
        UserBean bean = shadowOf(register).getNextStartedActivity().getParcelableExtra("extras_bean");
        assertEquals(email, bean.getEmail());
    }

    @Test
    public void job08_readAgreement() throws Exception {
        Activity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(app, RegisterActivity.class).putExtra("mode", 0)).setup().get();
        // The agreement link opens WebActivity titled "用户协议" on the bundled agree.html, whose
        // asset is then checked to exist and to be non-empty.
        click(register, R.id.agreement);
        Activity web = nextActivity(register);
        assertTrue(web instanceof WebActivity);
        assertEquals("用户协议", text(web, R.id.title));
        assertEquals("file:///android_asset/agree.html", shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(app.getAssets().open("agree.html").available() > 0);
    }

    @Test
    public void job09_fillBaseProfile() throws Exception {
        // An existing user holds the nickname first typed, so the app's availability check shows
        // usernameLabel and blocks submit.
        server.addUser(phone(), "abc123", "已有的昵称");
        UserBean bean = new UserBean();
        bean.setPhone(phone());
        Activity info = Robolectric.buildActivity(RegisterBaseInfoActivity.class,
                new Intent(app, RegisterBaseInfoActivity.class).putExtra("extras_bean", bean)).setup().get();
        type(info, R.id.username, "已有的昵称");
        waitFor(() -> info.findViewById(R.id.usernameLabel).getVisibility() == View.VISIBLE);
        click(info, R.id.submit);
        assertEquals("该昵称已被使用", toast());
        type(info, R.id.username, "新人" + phone());
        // A new nickname hides the label at once, without waiting for the server.
        assertEquals(View.GONE, info.findViewById(R.id.usernameLabel).getVisibility());
        click(info, R.id.submit);
        assertEquals("请设置性别", toast());
        click(info, R.id.gender);
        // Index 1 yields gender "2". Education index 2 gives "3" and emotion index 0 gives "1", so
        // these lists store the index plus one.
        pick(1);
        click(info, R.id.birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 is May; the stored text is "1990-5-7
        // 00:00:00", with no zero padding.
        date.updateDate(1990, 4, 7);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(info, R.id.bodyHeight);
        // The fifth height entry yields "170cm".
        pick(4);
        click(info, R.id.city);
        // Confirming the city dialog unchanged accepts its default selection, so only positive
        // province and city codes are asserted.
        confirm();
        click(info, R.id.education);
        pick(2);
        click(info, R.id.emotion);
        pick(0);
        click(info, R.id.submit);
        // No waitFor is used here: submit opens the avatar screen straight away.
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(RegisterAvatarActivity.class.getName(), next.getComponent().getClassName());
        UserBean out = next.getParcelableExtra("extras_bean");
        assertEquals("2", out.getGender());
        assertEquals("1990-5-7 00:00:00", out.getBirthday());
        assertEquals("3", out.getEducation());
        assertEquals("1", out.getEmotion());
        assertTrue(Integer.parseInt(out.getProvince()) > 0 && Integer.parseInt(out.getCity()) > 0);
        assertEquals("170cm", out.getHeight());
    }

    @Test
    public void job10_avatarAndAccountCreation() throws Exception {
        String phone = phone();
        // Only the code the server records is needed, so both callbacks are empty and waitFor
        // watches lastCode.
        AccountRequest.sendSmsCode(app, phone, new ApiCallBack() {
            public void onSuccess(org.json.JSONObject data, String message) { }
            public void onFail(int status, String message, org.json.JSONObject data) { }
        });
        waitFor(() -> server.lastCode(phone) != null);
        UserBean bean = new UserBean();
        bean.setPhone(phone);
        bean.setPassword("abc123");
        bean.setCode(server.lastCode(phone));
        bean.setUsername("头像" + phone);
        bean.setGender("1");
        bean.setHeight("170");
        bean.setProvince("1");
        bean.setCity("2");
        bean.setEducation("3");
        bean.setEmotion("1");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        Activity avatar = Robolectric.buildActivity(RegisterAvatarActivity.class,
                new Intent(app, RegisterAvatarActivity.class).putExtra("extras_bean", bean)).setup().get();
        // The finish button is looked up by its text "完成" in the decor view.
        View done = findByText(avatar.getWindow().getDecorView(), "完成");
        done.performClick();
        assertEquals("请先设置头像", toast());
        // a photo over 128 KB, which the app shrinks to a JPEG before the upload
        File photo = new File(app.getCacheDir(), "me.png");
        // A 600×600 image of random opaque pixels compresses poorly as PNG. The fixed seed 1 makes
        // it the same on every run, and the file size is asserted to exceed 128 KB.
        Bitmap noise = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        java.util.Random random = new java.util.Random(1);
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 600; x++) {
                noise.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
            }
        }
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            noise.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(photo.length() > 128 * 1024);
        click(avatar, R.id.takeAvatar);
        Intent picker = shadowOf(avatar).getNextStartedActivity();
        // The picker returns the photo path in "SELECTED_PHOTOS", and the app then asks for a crop
        // with an EXTRA_OUTPUT URI.
        shadowOf(avatar).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList(photo.getPath()))));
        Intent crop = shadowOf(avatar).getNextStartedActivity();
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the cropped file itself by copying the photo to the requested output
        // path, then answers RESULT_OK.
        Files.copy(photo.toPath(), new File(out.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(avatar).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        done.performClick();
        // The screen finishes once registration succeeds, after the upload and the account
        // creation.
        waitFor(() -> avatar.isFinishing());
        assertEquals("成功注册", toast());
        assertEquals(InputInfoOneActivity.class.getName(), shadowOf(avatar).getNextStartedActivity().getComponent().getClassName());
        BackendServer.User user = server.byAccount(phone);
        assertNotNull(user);
        assertEquals("头像" + phone, user.info.get("username"));
        // The upload is looked up by the path of the stored avatar URL. It must be smaller than
        // the PNG and start with 0xFF 0xD8, the JPEG start-of-image marker.
        byte[] uploaded = server.files.get(Uri.parse(user.info.get("avatar")).getPath());
        assertTrue(uploaded.length < photo.length() && uploaded[0] == (byte) 0xFF && uploaded[1] == (byte) 0xD8);
        // The new account is logged in both locally and in the chat SDK under the server's id.
        assertEquals(String.valueOf(user.id), AccountHelper.getUser().getId());
        assertEquals(String.valueOf(user.id), EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void job11_friendRequirements() throws Exception {
        BackendServer.User me = signIn(phone(), "要求");
        Activity one = Robolectric.buildActivity(InputInfoOneActivity.class).setup().get();
        click(one, R.id.age);
        // Confirming the age dialog unchanged stores the range "18|28"; education index 3 stores
        // "4".
        confirm();
        click(one, R.id.education);
        pick(3);
        click(one, R.id.submit);
        waitFor(() -> "18|28".equals(me.info.get("ask_age")));
        assertEquals("4", me.info.get("ask_education"));
        assertEquals(InputInfoTwoActivity.class.getName(), shadowOf(one).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void job12_detailedProfile() throws Exception {
        BackendServer.User me = signIn(phone(), "详细");
        Activity two = Robolectric.buildActivity(InputInfoTwoActivity.class).setup().get();
        click(two, R.id.blood_type);
        // Index 1 stores blood type "2".
        pick(1);
        click(two, R.id.submit);
        waitFor(() -> "2".equals(me.info.get("blood_type")));
        assertEquals(InputInfoThreeActivity.class.getName(), shadowOf(two).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void job13_interests() throws Exception {
        BackendServer.User me = signIn(phone(), "兴趣");
        // InputInfoOneActivity is built first so the test can check that finishing the last
        // profile step also closes the earlier step.
        Activity one = Robolectric.buildActivity(InputInfoOneActivity.class).setup().get();
        Activity three = Robolectric.buildActivity(InputInfoThreeActivity.class).setup().get();
        click(three, R.id.interest);
        // Picking indices 0 and 2 in the multi-choice list stores "1|3", each index plus one
        // joined by "|".
        pick(0);
        pick(2);
        confirm();
        click(three, R.id.submit);
        waitFor(() -> "1|3".equals(me.info.get("interest")));
        assertEquals(MainActivity.class.getName(), shadowOf(three).getNextStartedActivity().getComponent().getClassName());
        assertTrue(three.isFinishing());
        assertTrue(one.isFinishing());
    }

    @Test
    public void job14_login() throws Exception {
        String email = email();
        BackendServer.User me = server.addUser(email, "abc123", "登录");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty account is rejected locally, so its toast shows right after the click.
        click(login, R.id.login);
        assertEquals("请输入账号", toast());
        type(login, R.id.account, email);
        // A wrong password is rejected by the server, so its toast arrives later and is awaited.
        type(login, R.id.password, "abc999");
        click(login, R.id.login);
        waitForToast("账号或密码错误");
        type(login, R.id.password, "abc123");
        click(login, R.id.login);
        waitForToast("成功登录");
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(String.valueOf(me.id), AccountHelper.getUser().getId());
        assertEquals(String.valueOf(me.id), EMChatManager.getInstance().getCurrentUser());
        // The saved token is one the server issued for this user.
        assertEquals(me.id, (int) server.tokens.get(AccountHelper.getToken()));
    }

    @Test
    public void job15_reloginWhenSessionExpired() throws Exception {
        BackendServer.User me = signIn(phone(), "过期");
        synchronized (server) {
            // Dropping every token of this user makes the main screen's next request come back as
            // an expired session.
            server.tokens.values().removeIf(id -> id == me.id);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> {
            // the expired answer starts the login screen on OkHttp's thread and only then finishes this one
            Intent next = main.isFinishing() ? shadowOf(app).getNextStartedActivity() : null;
            // The started intent is null-checked for its component before the class name is
            // compared.
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
        assertFalse(AccountHelper.isLogin());
        // Expiry clears both the login flag and the stored user.
        assertNull(AccountHelper.getUser());
        assertTrue(main.isFinishing());
    }

    @Test
    public void job16_logout() throws Exception {
        signIn(phone(), "退出");
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.logout);
        // Logout asks first. Confirming returns to the start screen, clears the login and leaves
        // the chat SDK with no current user.
        assertEquals("退出当前账号？", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        confirm();
        assertEquals(StartActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing());
        assertFalse(AccountHelper.isLogin());
        assertNull(EMChatManager.getInstance().getCurrentUser());
    }

    @Test
    public void job18_resetPasswordAfterCaptcha() throws Exception {
        String phone = phone();
        server.addUser(phone, "abc123", "忘记");
        Activity find = Robolectric.buildActivity(FindPassWordVerificationCodeActivity.class).setup().get();
        type(find, R.id.account, phone);
        // The check code is read from the Code singleton, so the captcha step passes and the next
        // step opens ChangePassWordActivity.
        type(find, R.id.code, Code.getInstance().getCode());
        click(find, R.id.next);
        Activity change = nextActivity(find);
        assertTrue(change instanceof ChangePassWordActivity);
        click(change, R.id.sendCode);
        waitForToast("验证码已发送，请注意查收");
        click(change, R.id.register);
        // Submitting without a verification code fails locally.
        assertEquals("请输入验证码", toast());
        change.findViewById(R.id.isPasswordVisible).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, inputClass(change, R.id.password));
        type(change, R.id.code, server.lastCode(phone));
        type(change, R.id.password, "new123");
        click(change, R.id.register);
        waitForToast("密码已修改，请重新登录");
        assertEquals(StartActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        // The server accepts only the new password afterwards.
        assertNotNull(server.login(phone, "new123"));
        assertNull(server.login(phone, "abc123"));
    }

    @Test
    public void job18_changePasswordFromSettingsByEmail() throws Exception {
        String email = email();
        signIn(email, "改密");
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.changePassword);
        Activity change = nextActivity(setting);
        // For an email account, the field shows the address it sends the code to, with the prefix
        // "发送验证码到：".
        assertEquals("发送验证码到：" + email, text(change, R.id.account));
        click(change, R.id.sendCode);
        waitForToast("验证码已发送到邮箱，请注意查收");
        type(change, R.id.code, server.lastCode(email));
        type(change, R.id.password, "new123");
        click(change, R.id.register);
        waitForToast("密码已修改，请重新登录");
        assertNotNull(server.login(email, "new123"));
        // A password change logs the user out and closes the settings screen.
        assertFalse(AccountHelper.isLogin());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void job19_bindPhone() throws Exception {
        // Signing in with an email leaves no bound phone, so bindAccount opens BindPhoneActivity.
        // job20 signs in with a phone and gets ChangeBindPHoneActivity.
        BackendServer.User me = signIn(email(), "绑定");
        String phone = phone();
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.bindAccount);
        Activity bind = nextActivity(setting);
        assertTrue(bind instanceof BindPhoneActivity);
        click(bind, R.id.submit);
        assertEquals("请输入手机号码", toast());
        type(bind, R.id.account, phone);
        click(bind, R.id.sendCode);
        waitForToast("验证码已发送，请注意查收");
        type(bind, R.id.code, server.lastCode(phone));
        click(bind, R.id.submit);
        waitForToast("已绑定");
        assertEquals(phone, me.phone);
        // The settings screen shows the newly bound phone once binding succeeds.
        assertEquals(phone, text(setting, R.id.bindPhone));
        assertTrue(bind.isFinishing());
    }

    @Test
    public void job20_changeBoundPhone() throws Exception {
        String old = phone(), phone = phone();
        BackendServer.User me = signIn(old, "换号");
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(setting, R.id.bindAccount);
        Activity change = nextActivity(setting);
        assertTrue(change instanceof ChangeBindPHoneActivity);
        assertEquals(old, text(change, R.id.account));
        click(change, R.id.sendCode);
        waitForToast("验证码已发送，请注意查收");
        click(change, R.id.submit);
        assertEquals("请输入现手机验证码", toast());
        type(change, R.id.code, server.lastCode(old));
        type(change, R.id.newAccount, phone);
        // The toast text for the new-phone code is not checked; the test only waits until one more
        // toast has appeared.
        int toasts = ShadowToast.shownToastCount();
        click(change, R.id.sendNewPhoneCode);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        type(change, R.id.newPhoneCode, server.lastCode(phone));
        click(change, R.id.submit);
        waitForToast("已绑定新手机");
        // The server record and the settings screen both show the new number.
        assertEquals(phone, me.phone);
        assertEquals(phone, text(setting, R.id.bindPhone));
    }

    /**
     * Searches depth-first in child order and returns the first TextView with exactly this text,
     * or null if none matches.
     */
    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
