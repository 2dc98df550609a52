/*
 * First step of password recovery: it checks an account and an image code on the device before
 * moving on. loadRefreshPic draws a new picture from the Code singleton and stores its text in
 * key, both at start and on each press of the send button. Pressing next checks, in order, that
 * the account is present and is a mobile number or email, that a code was entered, that key is
 * set, and then that they match. On a match it passes the account to ChangePassWordActivity and
 * closes.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import base.cn.figo.aiqilv.utils.Code;
import base.cn.figo.aiqilv.utils.RegexUtils;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

/**
 * 找回密码界面
 */
public class FindPassWordVerificationCodeActivity extends BaseHeadActivity implements View.OnClickListener {

    private EditText mAccount;
    private EditText mCode;
    private ImageView mCodePic;
    private Button mSendCode;
    private Button mNext;


    /**
     * Held only in memory and replaced on every refresh, so a code typed for an earlier picture
     * fails after a refresh.
     */
    private String key;// 验证码
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_find_pass_word_verification_code);
        findViews();
        initView();
    }

    @Override
    public void onClick(View v) {
        if (v == mNext) {
            String account = mAccount.getText().toString().trim();
            String inputCode = mCode.getText().toString().trim();
            if ( TextUtils.isEmpty(account)) {
                ToastHelper.ShowToast("请输入账号",mContext);
            } else if (!RegexUtils.checkMobile(account) && !RegexUtils.checkEmail(account)) {
                ToastHelper.ShowToast("账号必须为手机号或邮箱",mContext);
            } else if (TextUtils.isEmpty(inputCode)){
                ToastHelper.ShowToast("请输入验证码",mContext);
            } else if (TextUtils.isEmpty(key)) {
                ToastHelper.ShowToast("请先获取验证码",mContext);
            } else if (key.equalsIgnoreCase(inputCode)){// 正确 对比的时候忽略大小写
                // No network request is made at this step; finish removes this screen, so going
                // back from the next one does not return here.
                ChangePassWordActivity.open(mContext,account);
                finish();
            } else {
                ToastHelper.ShowToast("验证码不对",mContext);
            }

        } else if (v == mSendCode) {
            // This button only redraws the picture and replaces key; nothing is sent.
            loadRefreshPic();
        }
    }

    private void initView() {
        showTitle("找回密码");
        showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        loadRefreshPic();
    }

    private void loadRefreshPic() {
        // key is set after the new picture is drawn, and it is the only value the next click
        // compares against.
        mCodePic.setImageBitmap(Code.getInstance().createBitmap());
        key = Code.getInstance().getCode();
    }

    private void findViews() {
        mAccount = (EditText) findViewById(R.id.account);
        mCode = (EditText) findViewById(R.id.code);
        mCodePic = (ImageView) findViewById(R.id.codePic);
        mSendCode = (Button) findViewById(R.id.sendCode);
        mNext = (Button) findViewById(R.id.next);

        mSendCode.setOnClickListener(this);
        mNext.setOnClickListener(this);
    }




}
