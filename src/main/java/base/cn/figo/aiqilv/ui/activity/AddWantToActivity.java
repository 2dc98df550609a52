/*
 * Screen that appends one place to the user's want_place list. It needs a UserBean in the intent
 * extras and sends the updated bean with AccountRequest.saveUserInfo. On success it stores the
 * bean locally, starts UserInfoIntentService to re-fetch the profile, and returns the typed place
 * and the updated bean to the caller with RESULT_OK. The submit button stays unclickable while the
 * request runs and is enabled again only on failure.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.AccountRequest;
import base.cn.figo.aiqilv.service.UserInfoIntentService;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import org.json.JSONObject;

public class AddWantToActivity extends BaseHeadActivity implements View.OnClickListener {
    /**
     * Extra key for both the incoming bean and the one returned in the result.
     */
    public static final String EXTRAS_USER_BEAN="user_bean";
    /**
     * Result extra holding the place the user just typed.
     */
    public static final String EXTRAS_TITLE = "title";
    private EditText mInput;
    private Button mSubmit;
    /**
     * Edited in place by attempSubmit and handed back to the caller on success.
     */
    private UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;

        // getExtras() is used without a null check, so callers must start this screen with extras.
        userBean=getIntent().getExtras().getParcelable(EXTRAS_USER_BEAN);
        if (userBean==null){
            finish();
        }

        setContentView(R.layout.activity_add_want_to);
        findViews();
        initView();
    }

    private void initView() {
        showTitle("我想去的地方");
        showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void findViews() {
        mInput = (EditText) findViewById(R.id.input);
        mSubmit = (Button) findViewById(R.id.submit);
        mSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v==mSubmit){
            attempSubmit();
        }
    }

    private void attempSubmit() {
        // Trimmed, so input made only of spaces counts as empty.
        final String place=mInput.getText().toString().trim();
        if (TextUtils.isEmpty(place)){
            ToastHelper.ShowToast("请输入你想要去的地方",mContext);
        }else {
            showProgressDialog();
            // want_place is a '|'-separated list and the new place is appended, e.g. "A|B" plus
            // "C" gives "A|B|C", and an empty list plus "C" gives "C". The bean changes before the
            // request, so onFail puts the old list back.
            final String oldPlace=userBean.getWant_place();
            userBean.setWant_place(TextUtils.isEmpty(oldPlace)?place:oldPlace+"|"+place);
            // Blocks repeat taps so that the same place is not appended again while a request is
            // pending.
            mSubmit.setClickable(false);
            addApiCall(AccountRequest.saveUserInfo(mContext, userBean, new ApiCallBack() {
                @Override
                public void onSuccess(JSONObject data, String message) throws Exception {
                    ToastHelper.ShowToast("保存成功",mContext);
                    Intent intent = new Intent();
                    // The local copy is saved at once; the service then re-fetches the profile and
                    // saves the server's copy.
                    UserInfoIntentService.start(mContext);//更新用户信息到本地
                    AccountHelper.saveUser(userBean);

                    intent.putExtra(EXTRAS_TITLE,place);
                    intent.putExtra(EXTRAS_USER_BEAN,userBean);
                    setResult(RESULT_OK, intent);
                    dismissProgressDialog();
                    finish();
                }

                @Override
                public void onFail(int status, String message, JSONObject data) throws Exception {
                    userBean.setWant_place(oldPlace);
                    ToastHelper.ShowToast(message,mContext);
                    dismissProgressDialog();
                    mSubmit.setClickable(true);
                }
            }));
        }
    }
}
