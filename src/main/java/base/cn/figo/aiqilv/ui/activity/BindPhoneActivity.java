/*
 * Binds a phone number to the account in two server steps: sendCode checks the number and requests
 * an SMS code, then attemptSubmit sends the number and code together. A 60-second CountDownTimer
 * starts only after the code request succeeds; it disables the send button and shows the seconds
 * left until the button resets. On a successful bind the activity posts a BindPhoneSuccessEvent
 * carrying the number, starts UserInfoIntentService and closes.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import base.cn.figo.aiqilv.event.BindPhoneSuccessEvent;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.AccountRequest;
import base.cn.figo.aiqilv.service.UserInfoIntentService;
import base.cn.figo.aiqilv.utils.CommonUtil;
import base.cn.figo.aiqilv.utils.RegexUtils;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class BindPhoneActivity extends BaseHeadActivity {

	private Button mSendCode;
	private EditText mAccount;
	private EditText mCode;
	private Button submit;
	private TextView mPhoneModeLabel;
	private CountDownTimer mCountDownTimer;// 发送验证短信倒计时

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_bind_phone);
		// setContentView must come before findViews, and findViews before initView, because
		// initView sets a listener on submit at once and the timer writes to mSendCode.
		findViews();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that happens before initView has built the timer;
		// cancelling stops further ticks.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
	}

	private void initView() {
		showBackButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		showTitle("绑定号码");
		mCountDownTimer = new CountDownTimer(60000, 1000) {
			public void onTick(long millisUntilFinished) {
				mSendCode.setEnabled(false);
				// The cast applies before the division, so the long is narrowed to int first. With
				// 42500 ms left this shows "( 42 )", because integer division drops the fraction.
				mSendCode.setText("( " + (int) millisUntilFinished / 1000 + " )");
			}

			public void onFinish() {
				resetSmsCodeButton();
			}
		};

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptSubmit();
			}
		});
	}

	/**
	 * 重置获取验证码按钮（倒计时完毕后）
	 */
	private void resetSmsCodeButton() {
		mSendCode.setText("获取验证码");
		mSendCode.setEnabled(true);
	}

	/**
	 * Validates in a fixed order and toasts only the first problem found: empty phone, then a
	 * phone rejected by RegexUtils.checkMobile, then an empty code. The bind request is sent only
	 * when all three checks pass, with a progress dialog covering it.
	 */
	public void attemptSubmit() {
		final String phone = mAccount.getText().toString().trim();
		String code = mCode.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastHelper.ShowToast("请输入手机号码", mContext);
		} else if (!RegexUtils.checkMobile(phone)) {
			ToastHelper.ShowToast("手机号码格式不对", mContext);
		} else if (TextUtils.isEmpty(code)) {
			ToastHelper.ShowToast("请输入验证码", mContext);
		} else {
			showProgressDialog();
			addApiCall(AccountRequest.bindPhone(mContext, phone, code, new ApiCallBack() {
				@Override
				public void onSuccess(JSONObject responseJson, String msg) throws Exception {
					ToastHelper.ShowToast("已绑定", mContext);
					UserInfoIntentService.start(mContext);
					dismissProgressDialog();
					// phone is final, so the callback can capture it; subscribers receive the
					// number that was just bound.
					EventBus.getDefault().post(new BindPhoneSuccessEvent(phone));
					finish();
				}

				@Override
				public void onFail(int errorCode, String msg, JSONObject responseJson) throws Exception {
					dismissProgressDialog();
					ToastHelper.ShowToast(msg, mContext);
				}
			}));
		}
	}

	/**
	 * Returns true only for a non-empty number accepted by checkMobile, and toasts the reason
	 * otherwise.
	 */
	private boolean checkPhone(String account) {
		boolean result = false;
		if (TextUtils.isEmpty(account)) {
			ToastHelper.ShowToast("请输入手机号码", mContext);
		} else if (!RegexUtils.checkMobile(account)) {
			ToastHelper.ShowToast("手机号码格式不对", mContext);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 获取验证码
	 */
	public void sendCode(View view) {
		final String phone = mAccount.getText().toString().trim();
		if (checkPhone(phone)) {
			showProgressDialog();
			addApiCall(AccountRequest.sendSmsCode(mContext, phone, new ApiCallBack() {
				@Override
				public void onSuccess(JSONObject responseJson, String msg) throws Exception {
					mCode.requestFocus();
					// The countdown starts only after the server accepts the request, so a failed
					// send never locks the button.
					mCountDownTimer.start();
					ToastHelper.ShowToast("验证码已发送，请注意查收", mContext);
					CommonUtil.hideSoftInput(mContext, mCode);
					dismissProgressDialog();
				}

				@Override
				public void onFail(int errorCode, String msg, JSONObject responseJson) {
					ToastHelper.ShowToast(msg, mContext);
					// Calling onFinish directly runs resetSmsCodeButton, which restores the button
					// label and enables it for a retry.
					mCountDownTimer.onFinish();
					dismissProgressDialog();
				}
			}));
		}
	}

	private void findViews() {
		mPhoneModeLabel = (TextView) findViewById(R.id.phoneModeLabel);
		mAccount = (EditText) findViewById(R.id.account);
		mSendCode = (Button) findViewById(R.id.sendCode);
		mCode = (EditText) findViewById(R.id.code);
		submit = (Button) findViewById(R.id.submit);
	}
}
