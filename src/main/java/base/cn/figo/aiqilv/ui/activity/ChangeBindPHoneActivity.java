/*
 * Moves the account's phone binding from the current number to a new one, and needs an SMS code
 * sent to each number. The current number comes from AccountHelper.getUser and is only displayed.
 * sendCode requests the code for the current number; sendNewPhoneCode validates the new number and
 * requests its code. Each locks its own button with a separate 60-second CountDownTimer.
 * attemptSubmit sends both numbers and both codes in one request, and on success posts
 * BindPhoneSuccessEvent with the new number and closes. The activity itself is the click listener
 * for all three buttons.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.event.BindPhoneSuccessEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.AccountRequest;
import base.cn.figo.aiqilv.service.UserInfoIntentService;
import base.cn.figo.aiqilv.utils.CommonUtil;
import base.cn.figo.aiqilv.utils.RegexUtils;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class ChangeBindPHoneActivity extends BaseHeadActivity implements View.OnClickListener {
	private TextView mAccount;
	private EditText mCode;
	private EditText mNewAccount;
	private UserBean user;
	private EditText mNewPhoneCode;
	private Button mSendNewPhoneCode;
	private Button mSubmit;
	private Button mSendCode;
	private CountDownTimer mCountDownTimer;
	private CountDownTimer mNewPhoneCountDownTimer;

	@Override
	public void onClick(View v) {
		// Buttons are told apart by reference, matching the fields that findViews registered this
		// listener on; any other view is ignored.
		if (v == mSendCode) {
			sendCode();
		} else if (v == mSendNewPhoneCode) {
			sendNewPhoneCode();
		} else if (v == mSubmit) {
			attemptSubmit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_bind_phone);
		mContext = this;
		findViews();
		initView();
	}

	@Override
	protected void onDestroy() {
		// No null check is done here, because initView creates both timers during onCreate.
		super.onDestroy();
		// Cancelling stops later ticks from writing to the buttons after the activity is gone.
		mCountDownTimer.cancel();
		mNewPhoneCountDownTimer.cancel();
	}

	private void initView() {
		// user is kept for the activity's lifetime. Its phone is the number shown in mAccount and
		// also the old number sent by sendCode and attemptSubmit.
		user = AccountHelper.getUser();
		mAccount.setText(user.getPhone());
		showTitle("修改绑定手机");
		showBackButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each timer runs for 60000 ms with 1000 ms ticks and drives only its own button, so
		// requesting one code does not lock the other. With 30400 ms left the label reads "( 30
		// )".
		mCountDownTimer = new CountDownTimer(60000, 1000) {
			public void onTick(long millisUntilFinished) {
				mSendCode.setEnabled(false);
				mSendCode.setText("( " + (int) millisUntilFinished / 1000 + " )");
			}

			public void onFinish() {
				resetSmsCodeButton();
			}
		};
		mNewPhoneCountDownTimer = new CountDownTimer(60000, 1000) {
			public void onTick(long millisUntilFinished) {
				mSendNewPhoneCode.setEnabled(false);
				mSendNewPhoneCode.setText("( " + (int) millisUntilFinished / 1000 + " )");
			}

			public void onFinish() {
				resetNewPhoneSmsCodeButton();
			}
		};
	}

	/**
	 * 重置获取验证码按钮（倒计时完毕后）
	 */
	private void resetSmsCodeButton() {
		mSendCode.setText("获取验证码");
		mSendCode.setEnabled(true);
	}

	/**
	 * 重置新手机获取验证码按钮（倒计时完毕后）
	 */
	private void resetNewPhoneSmsCodeButton() {
		mSendNewPhoneCode.setText("获取验证码");
		mSendNewPhoneCode.setEnabled(true);
	}

	/**
	 * Checks in order and toasts only the first failure: current-phone code, empty new phone, new
	 * phone rejected by checkMobile, new-phone code. The old number is not checked here because it
	 * comes from the stored user, not from input.
	 */
	public void attemptSubmit() {
		final String newPhone = mNewAccount.getText().toString().trim();
		final String code = mCode.getText().toString().trim();
		final String newCode = mNewPhoneCode.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			ToastHelper.ShowToast("请输入现手机验证码", mContext);
		} else if (TextUtils.isEmpty(newPhone)) {
			ToastHelper.ShowToast("请输入手机号码", mContext);
		} else if (!RegexUtils.checkMobile(newPhone)) {
			ToastHelper.ShowToast("新手机号码格式不对", mContext);
		} else if (TextUtils.isEmpty(newCode)) {
			ToastHelper.ShowToast("请输入新手机验证码", mContext);
		} else {
			showProgressDialog();
			// All four values go in one call: the old phone, its code, the new phone and its code.
			addApiCall(AccountRequest.changeBindPhone(mContext, user.getPhone(), code, newPhone, newCode, new ApiCallBack() {
				@Override
				public void onSuccess(JSONObject responseJson, String msg) throws Exception {
					ToastHelper.ShowToast("已绑定新手机", mContext);
					UserInfoIntentService.start(mContext);
					dismissProgressDialog();
					// newPhone is final, so the callback can capture it; subscribers receive the
					// newly bound number.
					EventBus.getDefault().post(new BindPhoneSuccessEvent(newPhone));
					UserInfoIntentService.start(mContext);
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
	 * 获取验证码（旧手机）
	 */
	public void sendCode() {
		showProgressDialog();
		// There is no format check, because the number is the stored user's phone. The code is
		// requested through sendSmsCodeChangePassword, a different request from the one used for
		// the new number.
		addApiCall(AccountRequest.sendSmsCodeChangePassword(mContext, user.getPhone(), new ApiCallBack() {
			@Override
			public void onSuccess(JSONObject responseJson, String msg) throws Exception {
				mCode.requestFocus();
				mCountDownTimer.start();
				ToastHelper.ShowToast("验证码已发送，请注意查收", mContext);
				CommonUtil.hideSoftInput(mContext, mCode);
				dismissProgressDialog();
			}

			@Override
			public void onFail(int errorCode, String msg, JSONObject responseJson) {
				ToastHelper.ShowToast(msg, mContext);
				// Calling onFinish directly only runs resetSmsCodeButton, which re-enables the
				// button so the user can retry.
				mCountDownTimer.onFinish();
				dismissProgressDialog();
			}
		}));
	}

	/**
	 * 获取验证码（新手机）
	 */
	public void sendNewPhoneCode() {
		final String phone = mNewAccount.getText().toString().trim();
		// For an empty or malformed number, checkPhone toasts and returns false, so no request is
		// sent and no countdown starts.
		if (checkPhone(phone)) {
			showProgressDialog();
			addApiCall(AccountRequest.sendSmsCode(mContext, phone, new ApiCallBack() {
				@Override
				public void onSuccess(JSONObject responseJson, String msg) throws Exception {
					mNewPhoneCode.requestFocus();
					// The new-phone countdown starts only once the send succeeds.
					mNewPhoneCountDownTimer.start();
					ToastHelper.ShowToast("验证码已发送，请注意查收", mContext);
					CommonUtil.hideSoftInput(mContext, mNewPhoneCode);
					dismissProgressDialog();
				}

				@Override
				public void onFail(int errorCode, String msg, JSONObject responseJson) {
					ToastHelper.ShowToast(msg, mContext);
					mNewPhoneCountDownTimer.onFinish();
					dismissProgressDialog();
				}
			}));
		}
	}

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

	private void findViews() {
		// mAccount is a TextView, since the current number is displayed here and not edited.
		mAccount = (TextView) findViewById(R.id.account);
		mSendCode = (Button) findViewById(R.id.sendCode);
		mCode = (EditText) findViewById(R.id.code);
		mNewAccount = (EditText) findViewById(R.id.newAccount);
		mSendNewPhoneCode = (Button) findViewById(R.id.sendNewPhoneCode);
		mNewPhoneCode = (EditText) findViewById(R.id.newPhoneCode);
		mSubmit = (Button) findViewById(R.id.submit);
		mSendCode.setOnClickListener(this);
		mSendNewPhoneCode.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
	}
}
