/*
 * Runs the sign-up screen, in either phone mode or email mode, chosen from the "mode" intent extra
 * that is read once in onCreate. The user first requests a code by SMS or email, which starts a
 * 60-second lock on the send button. Then attemptRegister validates the inputs locally, asks the
 * server to verify the code, and passes a UserBean on to RegisterBaseInfoActivity. Switching modes
 * restarts the activity rather than reconfiguring it. The screen also closes itself when a
 * LoginEvent arrives on the default EventBus.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.event.LoginEvent;
import base.cn.figo.aiqilv.helper.WebHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.AccountRequest;
import base.cn.figo.aiqilv.utils.CommonUtil;
import base.cn.figo.aiqilv.utils.RegexUtils;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import com.squareup.okhttp.Call;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class RegisterActivity extends BaseHeadActivity {
    /**
     * These two values are put in the "mode" extra and compared with the mode field; MODE_PHONE is
     * also the default when no extra is present.
     */
    private static int MODE_PHONE = 0;
    private static int MODE_EMARTIL = 1;
    private TextView mPhoneModeLabel;
    private EditText mAccount;
    private Button mSendCode;
    private EditText mCode;
    private EditText mPassword;
    private CheckBox mIsPasswordVisible;
    private Button mRegister;
    private TextView mAgreement;
    /**
     * This timer is created in initView and shared by both send paths; onDestroy cancels it.
     */
    private CountDownTimer mCountDownTimer;
    private int mode = MODE_PHONE;
    private Button mEmailRegister;

    /**
     * The caller's context starts a new instance in email mode; the current screen is not finished
     * here.
     */
    public static void openWithEmailRegisterMode(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("mode", MODE_EMARTIL);
        context.startActivity(intent);
    }

    public static void openWithNomralMode(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("mode", MODE_PHONE);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_register);
        findViews();
        initView();
        // This registration is paired with the unregister call in onDestroy, so LoginEvent
        // delivery stops when the activity is destroyed.
        EventBus.getDefault().register(this);
    }

    @SuppressWarnings("unused")
    public void onEvent(LoginEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops later ticks from updating the send button after the activity
        // is gone.
        if (null != mCountDownTimer) {
            mCountDownTimer.cancel();
        }
        EventBus.getDefault().unregister(this);

    }

    private void initView() {
        showBackButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showTitle("新用户注册");
        // Without a "mode" extra, mode stays MODE_PHONE, and neither the input type nor the length
        // filter is applied here.
        if (null != getIntent() && getIntent().hasExtra("mode")) {
            mode = getIntent().getExtras().getInt("mode");
            int maxLength;
            if (mode == MODE_EMARTIL) {
                mEmailRegister.setText("国内手机用户请点击这里");
                mAccount.setHint("请输入邮箱");
                mPhoneModeLabel.setVisibility(View.GONE);
                mAccount.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                maxLength = 100;
                mCode.setHint("请输入验证码（验证码邮件可能在垃圾箱）");
            } else {
                mAccount.setInputType(InputType.TYPE_CLASS_PHONE);
                maxLength = 11;
            }
            // The filter caps the account input at 11 characters for a phone number and 100 for an
            // email.
            InputFilter[] fArray = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter(maxLength);
            mAccount.setFilters(fArray);
        }
        // The timer runs 60000 ms with a 1000 ms interval, and both callbacks run on the thread
        // that started it.
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mSendCode.setEnabled(false);
                // The remaining milliseconds are truncated to whole seconds; for example, 42700
                // becomes 42 and shows "( 42 )".
                mSendCode.setText("( " + ((int) millisUntilFinished) / 1000 + " )");
            }

            @Override
            public void onFinish() {
                resetSmsCodeButton();
            }
        };

        mIsPasswordVisible.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // The cursor is moved back to the end of the current text after the input type
                    // changes, and the same happens in both branches.
                    mPassword.setSelection(mPassword.length());
                } else {
                    mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPassword.setSelection(mPassword.length());
                }
            }
        });
        mRegister.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null is fine because attemptRegister never reads its View argument.
                attemptRegister(null);
            }
        });
        mAgreement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WebHelper.openWeb(mContext, "file:///android_asset/agree.html", "用户协议");
            }
        });
    }

    private void resetSmsCodeButton() {
        mSendCode.setText("获取验证码");
        mSendCode.setEnabled(true);
    }

    public void attemptRegister(View view) {
        // The account and code are trimmed but the password is not, so spaces in the password
        // count toward its length.
        String account = mAccount.getText().toString().trim();
        String code = mCode.getText().toString().trim();
        String password = mPassword.getText().toString();
        // 数据校验
        //校验手机号：国内手机用户
        if (mode == MODE_PHONE && !checkPhone(account)) {
            return;
        }
        //校验邮箱：国外手机用户
        if (mode == MODE_EMARTIL && !checkEmail(account)) {
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastHelper.ShowToast("请输入验证码", mContext);
            return;
        }
        if (!checkPassword(password)) {
            return;
        }
        //校验通过
        final UserBean userBean = new UserBean();
        if (mode == MODE_PHONE) {
            userBean.setPhone(account);
        } else if (mode == MODE_EMARTIL) {
            userBean.setEmail(account);
        }
        userBean.setPassword(password);
        userBean.setCode(code);
        showProgressDialog();
        // The server is asked to verify the code for this account, and the progress dialog stays
        // up until one of the callbacks dismisses it.
        Call call = AccountRequest.verifyAuthCode(mContext, account, code, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                dismissProgressDialog();
            }

            @Override
            public void onFail(int status, String message, JSONObject data) throws Exception {
                dismissProgressDialog();
                // Only a status of 0 opens RegisterBaseInfoActivity with the bean under
                // "extras_bean", and any other status shows the server message. Because putExtra
                // takes the bean as an object, UserBean must be Serializable or Parcelable.
                if (status == 0) {
                    Intent intent = new Intent(mContext, RegisterBaseInfoActivity.class);
                    intent.putExtra("extras_bean", userBean);
                    startActivity(intent);
                } else {
                    ToastHelper.ShowToast(message, mContext);
                }
            }
        });
        addApiCall(call);
    }

    /**
     * This returns true only for a non-empty account that passes RegexUtils.checkEmail; otherwise
     * it shows a specific toast and returns false.
     */
    private boolean checkEmail(String account) {
        if (TextUtils.isEmpty(account)) {
            ToastHelper.ShowToast("请输入邮箱", mContext);
        } else if (!RegexUtils.checkEmail(account)) {
            ToastHelper.ShowToast("邮箱格式不对", mContext);
        } else {
            return true;
        }
        return false;
    }

    /**
     * This works like checkEmail but uses RegexUtils.checkMobile, so an empty input and a badly
     * formed input get different messages.
     */
    private boolean checkPhone(String account) {
        if (TextUtils.isEmpty(account)) {
            ToastHelper.ShowToast("请输入手机号码", mContext);
        } else if (!RegexUtils.checkMobile(account)) {
            ToastHelper.ShowToast("手机号码格式不对", mContext);
        } else {
            return true;
        }
        return false;
    }

    private boolean checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            ToastHelper.ShowToast("请输入密码", mContext);
        } else if (password.length() < 6) {
            ToastHelper.ShowToast("密码不少于 6 位", mContext);
        } else if (!RegexUtils.checkPassword(password)) {
            ToastHelper.ShowToast("密码必须是 6-20 位字母数字混合", mContext);
        } else {
            return true;
        }
        return false;
    }

    /**
     * mode is read only during onCreate, so switching modes opens a fresh instance with the other
     * mode and finishes this one.
     */
    public void changeRegisterMode(View view) {
        if (mode == MODE_PHONE) {
            RegisterActivity.openWithEmailRegisterMode(mContext);
            finish();
        } else {
            RegisterActivity.openWithNomralMode(mContext);
            finish();
        }
    }

    /**
     * This opens the same bundled agreement page as the click listener set in initView.
     */
    public void openAgreement(View view) {
        WebHelper.openWeb(mContext, "file:///android_asset/agree.html", "用户协议");
    }

    /**
     * 发送验证码
     */
    public void sendCode(View view) {
        if (mode == MODE_PHONE) {
            //手机号注册
            String phone = mAccount.getText().toString().trim();
            if (!checkPhone(phone)) {
                return;
            }
            showProgressDialog();
            Call call = AccountRequest.sendSmsCode(mContext, phone, new ApiCallBack() {
                @Override
                public void onSuccess(JSONObject data, String message) throws Exception {
                    mCode.requestFocus(); // 先请求焦点，然后启动定时器
                    // The countdown starts only after the server reports success, which disables
                    // the button for the next 60 seconds.
                    mCountDownTimer.start();
                    ToastHelper.ShowToast("验证码已发送，请注意查收", mContext);
                    CommonUtil.hideSoftInput(mContext, mCode);
                    dismissProgressDialog();
                }

                @Override
                public void onFail(int status, String message, JSONObject data) {
                    ToastHelper.ShowToast(message, mContext);
                    // Calling onFinish directly does not start the timer; it just runs
                    // resetSmsCodeButton to restore the button label and enable it.
                    mCountDownTimer.onFinish();
                    dismissProgressDialog();
                }
            });
            addApiCall(call);
        } else if (mode == MODE_EMARTIL) {
            //邮箱发送验证码
            String email = mAccount.getText().toString().trim();
            if (!checkEmail(email)) {
                return;
            }
            showProgressDialog();
            // This branch mirrors the phone path but sends the code by email; it also shares the
            // same countdown timer and the same failure handling.
            Call call = AccountRequest.sendEmailCode(mContext, email, new ApiCallBack() {
                @Override
                public void onSuccess(JSONObject data, String message) throws Exception {
                    mCode.requestFocus(); // 先请求焦点，然后启动定时器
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
            });
            addApiCall(call);
        }

    }

    /**
     * This must run after setContentView and before initView, because initView dereferences each
     * of these fields.
     */
    private void findViews() {
        mPhoneModeLabel = (TextView) findViewById(R.id.phoneModeLabel);
        mAccount = (EditText) findViewById(R.id.account);
        mSendCode = (Button) findViewById(R.id.sendCode);
        mCode = (EditText) findViewById(R.id.code);
        mPassword = (EditText) findViewById(R.id.password);
        mIsPasswordVisible = (CheckBox) findViewById(R.id.isPasswordVisible);
        mRegister = (Button) findViewById(R.id.register);
        mAgreement = (TextView) findViewById(R.id.agreement);
        mEmailRegister = (Button) findViewById(R.id.emailRegister);
    }
}
