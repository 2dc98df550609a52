/*
 * Lets a signed-in user set a new password after proving control of the account with a
 * verification code sent to a phone number or an email address. The account string arrives as an
 * intent extra, and onCreate uses it once to pick the mode. sendCode requests a code over the
 * matching channel and, on success, starts a 60-second countdown that locks the send button.
 * attemptChangePassWord validates the code and new password and submits them. On success the
 * stored user data is cleared, a LogoutEvent is posted and the start screen is opened, so the user
 * has to log in again.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import base.cn.figo.aiqilv.event.LoginEvent;
import base.cn.figo.aiqilv.event.LogoutEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.AccountRequest;
import base.cn.figo.aiqilv.utils.CommonUtil;
import base.cn.figo.aiqilv.utils.RegexUtils;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 修改密码
 */

public class ChangePassWordActivity extends BaseHeadActivity {
    /**
     * Mode flags. onCreate sets mode once from the account's format, and it picks both the
     * validator and the code-sending request used later.
     */
    private static int MODE_PHONE = 0;
    private static int MODE_EMAIL = 1;
    private int mode = MODE_PHONE;
    private String account;

    /**
     * Starts the screen for the given account. The account must be a phone number or email that
     * RegexUtils accepts; otherwise onCreate calls finish.
     */
    public static void open(Context context, String account) {
        Intent intent = new Intent(context, ChangePassWordActivity.class);
        intent.putExtra("account", account);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // getExtras() is dereferenced directly, so the activity must be started with extras, as
        // open does.
        account = getIntent().getExtras().getString("account");
        // The phone format is tested first, so a string matching both patterns is treated as a
        // phone number.
        if (RegexUtils.checkMobile(account)) {
            mode = MODE_PHONE;
        } else if (RegexUtils.checkEmail(account)) {
            mode = MODE_EMAIL;
        } else {
            finish();
        }
        setContentView(R.layout.activity_change_pass_word);
        findViews();
        initView();
        // Registered so onEvent receives LoginEvent; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Closes this screen whenever a LoginEvent is posted.
     */
    public void onEvent(LoginEvent event) {
        finish();
    }

    /**
     * Created in initView and started only after a code request succeeds. It is cancelled in
     * onDestroy so its callbacks stop touching this activity's views.
     */
    private CountDownTimer mCountDownTimer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showTitle("修改密码");
        mAccount.setText("发送验证码到：" + account);
        // Runs 60 s in total with 1 s ticks. Each tick keeps the send button disabled and shows
        // the remaining seconds.
        mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mSendCode.setEnabled(false);
                // The cast binds before the division, so the long becomes an int and is then
                // divided: 59980 ms shows as ( 59 ).
                mSendCode.setText("( " + (int) millisUntilFinished / 1000 + " )");
            }

            @Override
            public void onFinish() {
                resetSmsCodeButton();
            }
        };
        mIsPasswordVisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    // Switching between the visible-password and password variations shows or
                    // masks the text. Moving the selection to the end keeps the cursor after the
                    // last character once the type changes.
                    mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mPassword.setSelection(mPassword.length());
                } else {
                    mPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    mPassword.setSelection(mPassword.length());
                }
            }
        });
        // Puts the send button into its initial enabled state with its default label.
        resetSmsCodeButton();
    }

    private void resetSmsCodeButton() {
        mSendCode.setText("获取验证码");
        mSendCode.setEnabled(true);
    }

    /**
     * Checks run in order (account, then code, then password) and stop at the first failure, each
     * showing its own toast. The code is trimmed, but the password is sent exactly as typed.
     */
    public void attemptChangePassWord(View view) {
        final String mCodeText = mCode.getText().toString().trim();
        final String password = mPassword.getText().toString();

        // Re-checks the account against the chosen mode's format before any request is made.
        if ((mode == MODE_PHONE && !checkPhone(account))
                || (mode == MODE_EMAIL && !checkEmail(account))) {
            return;
        }
        if (TextUtils.isEmpty(mCodeText)) {
            ToastHelper.ShowToast("请输入验证码", mContext);
            return;
        }
        if (!checkPassword(password)) {
            return;
        }
        showProgressDialog();
        // addApiCall hands the request to the base activity; the progress dialog is dismissed in
        // both callbacks.
        addApiCall(AccountRequest.changePassWord(mContext, account, password, mCodeText, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                dismissProgressDialog();
                ToastHelper.ShowToast("密码已修改，请重新登录", mContext);
                // Local account data is cleared and LogoutEvent is posted before navigating.
                // CLEAR_TOP removes any activities above an existing StartActivity instance.
                AccountHelper.clearUserData(mContext);
                EventBus.getDefault().post(new LogoutEvent());
                Intent intent = new Intent(mContext, StartActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFail(int status, String message, JSONObject data) throws Exception {
                dismissProgressDialog();
                ToastHelper.ShowToast(message, mContext);
            }
        }));
    }

    private boolean checkEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            ToastHelper.ShowToast("请输入邮箱", mContext);
            return false;
        } else if (!RegexUtils.checkEmail(email)) {
            ToastHelper.ShowToast("邮箱格式不对", mContext);
            return false;
        }
        return true;
    }

    private boolean checkPhone(String mPhoneNumberText) {
        if (TextUtils.isEmpty(mPhoneNumberText)) {
            ToastHelper.ShowToast("请输入手机号码", mContext);
            return false;
        } else if (!RegexUtils.checkMobile(mPhoneNumberText)) {
            ToastHelper.ShowToast("手机号码格式不对", mContext);
            return false;
        }
        return true;
    }

    /**
     * Rejects empty input first, then anything under 6 characters, then whatever
     * RegexUtils.checkPassword refuses. For example, "abc12" stops at the length check.
     */
    private boolean checkPassword(String mPasswordText) {
        if (TextUtils.isEmpty(mPasswordText)) {
            ToastHelper.ShowToast("请输入密码", mContext);
            return false;
        } else if (mPasswordText.length() < 6) {
            ToastHelper.ShowToast("密码不少于 6 位", mContext);
            return false;
        } else if (!RegexUtils.checkPassword(mPasswordText)) {
            ToastHelper.ShowToast("密码必须是 6-20 位字母数字混合", mContext);
            return false;
        }
        return true;
    }

    /**
     * Sends a code through the channel matching mode. The two branches differ only in the request
     * used and the success message.
     */
    public void sendCode(View view) {
        if (mode == MODE_PHONE) {
            if (!checkPhone(account)) {
                return;
            }
            showProgressDialog();
            addApiCall(AccountRequest.sendSmsCodeChangePassword(mContext, account, new ApiCallBack() {
                @Override
                public void onSuccess(JSONObject data, String message) throws Exception {
                    mCode.requestFocus();
                    // The countdown starts only once the server accepts the request, so a failed
                    // request leaves the button usable.
                    mCountDownTimer.start();
                    ToastHelper.ShowToast("验证码已发送，请注意查收", mContext);
                    CommonUtil.hideSoftInput(mContext, mCode);
                    dismissProgressDialog();
                }

                @Override
                public void onFail(int status, String message, JSONObject data) {
                    ToastHelper.ShowToast(message, mContext);
                    // Calling the timer's finish callback directly just runs resetSmsCodeButton,
                    // re-enabling the button for another try.
                    mCountDownTimer.onFinish();
                    dismissProgressDialog();
                }
            }));
        } else if (mode == MODE_EMAIL) {
            if (!checkEmail(account)) {
                return;
            }
            showProgressDialog();
            addApiCall(AccountRequest.sendEmailCodeChangePassword(mContext, account, new ApiCallBack() {
                @Override
                public void onSuccess(JSONObject data, String message) throws Exception {
                    mCode.requestFocus();
                    mCountDownTimer.start();
                    ToastHelper.ShowToast("验证码已发送到邮箱，请注意查收", mContext);
                    CommonUtil.hideSoftInput(mContext, mCode);
                    dismissProgressDialog();
                }

                @Override
                public void onFail(int status, String message, JSONObject data) {
                    ToastHelper.ShowToast(message, mContext);
                    mCountDownTimer.onFinish();
                    dismissProgressDialog();
                }
            }));
        }
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated layout; initView
     * depends on these fields being set.
     */
    private void findViews() {
        mAccount = (TextView) findViewById(R.id.account);
        mSendCode = (Button) findViewById(R.id.sendCode);
        mCode = (EditText) findViewById(R.id.code);
        mPassword = (EditText) findViewById(R.id.password);
        mIsPasswordVisible = (CheckBox) findViewById(R.id.isPasswordVisible);
        mRegister = (Button) findViewById(R.id.register);
    }

    private TextView mAccount;
    private Button mSendCode;
    private EditText mCode;
    private EditText mPassword;
    private CheckBox mIsPasswordVisible;
    private Button mRegister;
}
