/*
 * Collects feedback text and a contact number and submits them through CommonRequest.feedBack.
 * initView pre-fills the number from the logged-in user when one is stored. onClick checks the
 * content first, then checks that the number has a mobile or landline format, before sending. A
 * progress dialog covers the request; success closes the screen, while failure shows the error
 * text and keeps the input.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.CommonRequest;
import base.cn.figo.aiqilv.utils.RegexUtils;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseHeadActivity implements View.OnClickListener {

    private EditText mContent;
    private EditText mPhone;
    private Button mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_feed_back);
        findViews();
        initView();
    }

    private void initView() {
        showTitle("意见反馈");
        showBackButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This is only a pre-fill: the user may change the number, and the field's value, not the
        // account's, is what gets sent.
        UserBean userBean = AccountHelper.getUser();
        if (userBean != null && !TextUtils.isEmpty(userBean.getPhone())) {
            mPhone.setText(userBean.getPhone());
        }

    }

    private void findViews() {
        mContent = (EditText) findViewById(R.id.content);
        mPhone = (EditText) findViewById(R.id.phone);
        mSubmit = (Button) findViewById(R.id.submit);

        mSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mSubmit) {
            String content = mContent.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastHelper.ShowToast("请输入反馈内容", mContext);
            } else {
                String phone = mPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastHelper.ShowToast("请输入联系电话", mContext);
                } else if (!RegexUtils.checkMobile(phone) && !RegexUtils.checkTelephone(phone)) {
                    ToastHelper.ShowToast("电话格式不对，只能是手机号码或者电话号码", mContext);
                } else {
                    showProgressDialog();
                    // The request is registered through addApiCall, and both callbacks dismiss the
                    // dialog before doing anything else.
                    addApiCall(CommonRequest.feedBack(mContext, phone, content, new ApiCallBack() {
                        @Override
                        public void onSuccess(JSONObject data, String desc) throws Exception {
                            dismissProgressDialog();
                            ToastHelper.ShowToast("反馈已提交", mContext);
                            finish();
                        }

                        @Override
                        public void onFail(int errorCode, String error, JSONObject data) throws Exception {
                            dismissProgressDialog();
                            // The error string from the callback is shown exactly as received.
                            ToastHelper.ShowToast(error, mContext);
                        }
                    }));
                }
            }

        }
    }


}
