/*
 * Login screen that checks the account and password fields and then calls the login API. On
 * success it signs in to the chat SDK, saves the session token and fetches the profile before
 * opening MainActivity. The profile request is nested inside the login callback, so it starts only
 * after login succeeds, and both requests go through addApiCall. goToMain runs whether or not the
 * profile request succeeds; on failure UserInfoIntentService is started to load the user in the
 * background. goToMain posts a LoginEvent, which this screen's own onEvent receives and uses to
 * close itself.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.event.LoginEvent;
import base.cn.figo.aiqilv.event.UserInfoRefreshEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.helper.EMchatHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.AccountRequest;
import base.cn.figo.aiqilv.service.UserInfoIntentService;
import base.cn.figo.aiqilv.utils.GsonConverUtil;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * **************************************************
 * Summary:登录页面
 */
public class LoginActivity extends BaseHeadActivity implements View.OnClickListener {

    private EditText mAccount;
    private EditText mPassword;
    private Button mLogin;
    private Button mRegister;
    private Button mFindPassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_login);
        EventBus.getDefault().register(this);
        findViews();
        initView();
    }

    private void initView() {
        showTitle("登录");
        showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Closes this screen when any component posts a LoginEvent, including goToMain here. EventBus
     * calls onEvent on the thread that posted the event.
     */
    public void onEvent(LoginEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mLogin) {
            attempLogin();
        } else if (v == mRegister) {
            Intent intent = new Intent(mContext, RegisterActivity.class);
            startActivity(intent);
        } else if (v == mFindPassword) {
            Intent intent = new Intent(mContext, FindPassWordVerificationCodeActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The checks run in order and stop at the first failure with a toast: an empty trimmed
     * account, an empty password, then a password under 6 characters. For example, "12345" is
     * rejected before any request is sent. The password is not trimmed, so spaces count toward its
     * length.
     */
    private void attempLogin() {
        String account = mAccount.getText().toString().trim();
        String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastHelper.ShowToast("请输入账号", mContext);
        } else if (TextUtils.isEmpty(password)) {
            ToastHelper.ShowToast("请输入密码", mContext);
        } else if (password.length() < 6) {
            ToastHelper.ShowToast("密码不少于 6 位", mContext);
        } else {
            // The progress dialog stays up through both requests and is dismissed in each of the
            // three completion branches below.
            showProgressDialog();
            addApiCall(AccountRequest.login(mContext, account, password, new ApiCallBack() {
                @Override
                public void onSuccess(JSONObject data, String message) throws Exception {
                    // The response data must contain sid, uid and hx_password, because getString
                    // throws when a key is missing.
                    final String sid = data.getString("sid");
                    final String uid = data.getString("uid");
                    String hx_password = data.getString("hx_password");
                    // 登录之前先注销下然后再登录
                    if (EMChat.getInstance().isLoggedIn()) {
                        EMChatManager.getInstance().logout();
                    }
                    // The chat login uses the uid and the chat password from the response, not the
                    // password that was typed.
                    EMchatHelper.Login(uid, hx_password);
                    AccountHelper.saveToken(sid);
                    addApiCall(AccountRequest.getUserInfo(mContext, new ApiCallBack() {
                        @Override
                        public void onSuccess(JSONObject data, String message) throws Exception {
                            // If the data is null or cannot be parsed into a bean, the user still
                            // goes to main, just without a cached user. The refresh event lets any
                            // open screen redraw from the new cache.
                            if (data != null) {
                                UserBean bean = GsonConverUtil.jsonToBean(data.toString(), UserBean.class);
                                if (bean != null) {
                                    AccountHelper.saveUser(bean);
                                    EventBus.getDefault().post(new UserInfoRefreshEvent());
                                }
                            }
                            dismissProgressDialog();
                            goToMain();
                        }

                        @Override
                        public void onFail(int status, String message, JSONObject data) throws Exception {
                            // A failed profile fetch does not block login. The background service
                            // loads the user instead, and navigation continues.
                            UserInfoIntentService.start(mContext);
                            dismissProgressDialog();
                            goToMain();
                        }
                    }));
                }

                @Override
                public void onFail(int status, String message, JSONObject data) throws Exception {
                    // A failed login keeps this screen open and shows the server's message.
                    dismissProgressDialog();
                    ToastHelper.ShowToast(message, mContext);
                }
            }));
        }
    }

    /**
     * The LoginEvent is posted after MainActivity is started, so this screen finishes only once
     * the next screen is on its way.
     */
    private void goToMain() {
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
        ToastHelper.ShowToast("成功登录", mContext);
        EventBus.getDefault().post(new LoginEvent());
    }

    /**
     * Must run after setContentView. Only the three buttons get click listeners; the two text
     * fields are read in attempLogin.
     */
    private void findViews() {
        mAccount = (EditText) findViewById(R.id.account);
        mPassword = (EditText) findViewById(R.id.password);
        mLogin = (Button) findViewById(R.id.login);
        mRegister = (Button) findViewById(R.id.register);
        mFindPassword = (Button) findViewById(R.id.findPassword);

        mLogin.setOnClickListener(this);
        mRegister.setOnClickListener(this);
        mFindPassword.setOnClickListener(this);
    }
}
