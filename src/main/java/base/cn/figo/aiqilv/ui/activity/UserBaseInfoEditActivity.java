/*
 * Lets the signed-in user change three profile fields (current area, education and emotional
 * status) by picking from dialogs. It takes the UserBean from AccountHelper.getUser() and writes
 * each choice into it as the dialog returns. Nothing is passed to AccountHelper.saveUser until the
 * submit button is pressed. Submit then starts SaveUserInfoIntentService and closes with
 * RESULT_OK.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import base.cn.figo.aiqilv.bean.RegionBean;
import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.service.SaveUserInfoIntentService;
import base.cn.figo.aiqilv.ui.dialog.AreaDialog;

import cn.figo.aiqilv.R;

import com.afollestad.materialdialogs.MaterialDialog;

public class UserBaseInfoEditActivity extends BaseHeadActivity implements View.OnClickListener {
    /**
     * User object being edited. The dialog callbacks change it in place, and it is only handed to
     * AccountHelper.saveUser in attemptSubmit.
     */
    private UserBean mUserBean;

    private Button mCity;
    private Button mEducation;
    private Button mEmotion;
    private Button mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_base_info_edit);
        mUserBean = AccountHelper.getUser();
        if (mUserBean == null) finish();
        // findViews must run before initView, because initView writes text into the buttons that
        // findViews looks up.
        findViews();
        initView();
    }

    private void initView() {
        showTitle("修改基本资料");
        showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Button labels are built by AccountHelper from the codes stored on the bean, not read
        // from the bean directly.
        mCity.setText(AccountHelper.getCurrentArea(mContext, mUserBean));
        mEducation.setText(AccountHelper.getEducation(mContext, mUserBean));
        mEmotion.setText(AccountHelper.getEmotion(mContext, mUserBean));
    }

    private void findViews() {
        mCity = (Button) findViewById(R.id.city);
        mEducation = (Button) findViewById(R.id.education);
        mEmotion = (Button) findViewById(R.id.emotion);
        mSubmit = (Button) findViewById(R.id.submit);

        mCity.setOnClickListener(this);
        mEducation.setOnClickListener(this);
        mEmotion.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == mCity) {
            AreaDialog areaDialog = new AreaDialog(mContext, getLayoutInflater(), new AreaDialog.Listener() {
                @Override
                public void onClick(RegionBean province, RegionBean city) {
                    // The bean keeps the numeric region ids as strings, while the label joins the
                    // province and city names with no separator.
                    mUserBean.setCity(String.valueOf(city.getI()));
                    mUserBean.setProvince(String.valueOf(province.getI()));
                    mCity.setText(province.getN() + city.getN());
                }
            });
            areaDialog.show();
        } else if (view == mEducation) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            builder.items(R.array.education);
            // Stored codes are 1-based and the dialog index is 0-based, so a stored "3" preselects
            // the third item (index 2). Integer.parseInt throws if the code is not a number.
            builder.itemsCallbackSingleChoice(Integer.parseInt(mUserBean.getEducation()) - 1, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                    // Converts the 0-based index back to a 1-based code, so picking the first item
                    // stores "1". Returning true accepts the choice.
                    mUserBean.setEducation(String.valueOf(which + 1));
                    mEducation.setText(text);
                    return true;
                }
            });
            builder.show();
        } else if (view == mEmotion) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            builder.items(R.array.emotion);
            // Uses the same 1-based code to 0-based index shift as the education dialog. For
            // example, stored "2" preselects index 1, and picking index 0 stores "1".
            builder.itemsCallbackSingleChoice(Integer.parseInt(mUserBean.getEmotion()) - 1, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                    mUserBean.setEmotion(String.valueOf(which + 1));
                    mEmotion.setText(text);
                    return true;
                }
            });
            builder.show();
        } else if (view == mSubmit) {
            attemptSubmit();
        }
    }

    /**
     * RESULT_OK lets UserInfoActivity, which starts this screen with REQUEST_CODE_EDITIE, reload
     * the profile from AccountHelper.getUser().
     */
    private void attemptSubmit() {
        AccountHelper.saveUser(mUserBean);
        SaveUserInfoIntentService.start(mContext);
        setResult(RESULT_OK);
        finish();
    }
}
