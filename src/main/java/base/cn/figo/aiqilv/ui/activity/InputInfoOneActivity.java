/*
 * Collects a user's partner requirements (area, age range, education, height and long-distance
 * preference) into the cached UserBean, in one of two modes chosen by the EXTRAS_MODE extra.
 * onCreate takes the bean from AccountHelper. When none is cached, it starts UserInfoIntentService
 * and waits for a UserInfoRefreshEvent before filling the labels. Each picker writes straight into
 * the shared userBean and its label, and nothing is stored until attemptNext saves the bean and
 * starts SaveUserInfoIntentService. In MODE_NORMAL, moving on opens InputInfoTwoActivity and
 * leaves this screen open until a UserInfoRegisterFinishEvent arrives, which
 * InputInfoThreeActivity posts when registration ends; MODE_EDIT simply finishes.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import base.cn.figo.aiqilv.bean.RegionBean;
import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.event.UserInfoRefreshEvent;
import base.cn.figo.aiqilv.event.UserInfoRegisterFinishEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.service.SaveUserInfoIntentService;
import base.cn.figo.aiqilv.service.UserInfoIntentService;
import base.cn.figo.aiqilv.ui.dialog.AreaDialog;
import base.cn.figo.aiqilv.ui.dialog.AskAgeDialog;
import base.cn.figo.aiqilv.ui.dialog.AskHeightDialog;

import cn.figo.aiqilv.R;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

public class InputInfoOneActivity extends BaseHeadActivity implements View.OnClickListener {
    public static final String EXTRAS_MODE = "extras_mode";
    public static final int MODE_NORMAL = 1;
    public static final int MODE_EDIT = 2;
    private Button mCity;
    private TextView mCityLabel;
    private Button mAge;
    private TextView mAgeLabel;
    private Button mEducation;
    private TextView mEducationLabel;
    private Button mBodyHeight;
    private TextView mBodyHeightLabel;
    private Button mLongDistanceLove;
    private Button mSubmit;
    private TextView mLongDistanceLoveLabel;
    /**
     * Stays MODE_NORMAL when the intent has no EXTRAS_MODE. Any value other than MODE_NORMAL or
     * MODE_EDIT matches none of the mode branches, so no labels are filled, no title is set and
     * myBack does nothing.
     */
    private int mode = MODE_NORMAL;

    /**
     * Draft that every picker edits in place. It is null until loaded and is only written back
     * through AccountHelper.saveUser in attemptNext.
     */
    private UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        if (getIntent() != null && getIntent().hasExtra(EXTRAS_MODE)) {
            mode = getIntent().getExtras().getInt(EXTRAS_MODE);
        }
        setContentView(R.layout.activity_input_info_one);
        findViews();
        initView();
        // Registration happens before the lookup, so a UserInfoRefreshEvent from the service
        // started just below reaches this activity.
        EventBus.getDefault().register(this);
        userBean = AccountHelper.getUser();
        if (userBean == null) {
            UserInfoIntentService.start(mContext);
            showLoading();
        } else {
            displayInfo();
        }
    }

    /**
     * Labels are prefilled only in MODE_EDIT; during registration they keep their layout text even
     * when a bean is already loaded.
     */
    private void displayInfo() {
        if (mode == MODE_EDIT) {
            mCityLabel.setText(AccountHelper.getAskArea(mContext, userBean));
            mAgeLabel.setText(AccountHelper.getAskAge(userBean.getAsk_age()));
            mEducationLabel.setText(AccountHelper.getAskEducation(mContext, userBean));
            mBodyHeightLabel.setText(AccountHelper.getAskHeight(userBean.getAsk_height()));
            mLongDistanceLoveLabel.setText(AccountHelper.getLongDistanceLove(mContext, userBean));
        }
    }

    /**
     * EventBus calls this on the main thread, so the views can be updated directly. It rereads the
     * bean the service has cached and drops the loading state.
     */
    public void onEventMainThread(UserInfoRefreshEvent event) {
        userBean = AccountHelper.getUser();
        hideLoading();
        displayInfo();
    }

    /**
     * InputInfoThreeActivity posts this event when registration ends, which closes this step that
     * MODE_NORMAL had left open.
     */
    public void onEventMainThread(UserInfoRegisterFinishEvent event) {
        // 注册完成，关闭
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus keeps no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // In registration mode myBack opens the next step and this one stays open.
        if (mode != MODE_NORMAL) {
            super.onBackPressed();
        }
        myBack();
    }

    /**
     * Takes a View so it can act as a click handler, since findViews gives mSubmit no listener. It
     * saves the draft through AccountHelper before starting SaveUserInfoIntentService, in both
     * modes.
     */
    public void attemptNext(View view) {
        AccountHelper.saveUser(userBean);
        if (mode == MODE_NORMAL) {
            SaveUserInfoIntentService.start(mContext);
        } else if (mode == MODE_EDIT) {
            SaveUserInfoIntentService.start(mContext);
            // The result must be set before myBack finishes the activity, or the caller would not
            // receive RESULT_OK.
            setResult(RESULT_OK);
        }
        myBack();
    }

    @Override
    public void onClick(View v) {
        if (v == mCity) {
            // Province and city ids are stored as strings from getI(). The label is then rebuilt
            // from the bean rather than from the dialog, so it shows what was stored.
            AreaDialog areaDialog = new AreaDialog(mContext, getLayoutInflater(), new AreaDialog.Listener() {
                @Override
                public void onClick(RegionBean province, RegionBean city) {
                    userBean.setAsk_city(String.valueOf(city.getI()));
                    userBean.setAsk_province(String.valueOf(province.getI()));
                    mCityLabel.setText(AccountHelper.getAskArea(mContext, userBean));
                }
            }, true);
            areaDialog.show();
        } else if (v == mAge) {
            AskAgeDialog askAgeDialog = new AskAgeDialog(mContext, getLayoutInflater(), new AskAgeDialog.Listener() {
                @Override
                public void onClick(String starEnd) {
                    userBean.setAsk_age(starEnd);
                    mAgeLabel.setText(AccountHelper.getAskAge(starEnd));
                }
            }, userBean.getAsk_age());
            askAgeDialog.show();
        } else if (v == mEducation) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            builder.items(R.array.education);
            // Requires ask_education to hold a numeric 1-based code, because parseInt throws
            // otherwise. A stored "3" preselects index 2, and picking index 0 stores "1".
            builder.itemsCallbackSingleChoice(Integer.parseInt(userBean.getAsk_education()) - 1, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                    userBean.setAsk_education(String.valueOf(i + 1));
                    mEducationLabel.setText(charSequence);
                    return true;
                }
            });
            builder.show();
        } else if (v == mBodyHeight) {
            AskHeightDialog askHeightDialog = new AskHeightDialog(mContext, getLayoutInflater(), new AskHeightDialog.Listener() {
                @Override
                public void onClick(String starEnd) {
                    userBean.setAsk_height(starEnd);
                    mBodyHeightLabel.setText(AccountHelper.getAskHeight(starEnd));
                }
            }, userBean.getAsk_height());
            askHeightDialog.show();
        } else if (v == mLongDistanceLove) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            builder.items(R.array.LongDistanceLove);
            // Uses the same 1-based mapping as education, applied to ask_places.
            builder.itemsCallbackSingleChoice(Integer.parseInt(userBean.getAsk_places()) - 1, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                    userBean.setAsk_places(String.valueOf(i + 1));
                    mLongDistanceLoveLabel.setText(charSequence);
                    return true;
                }
            });
            builder.show();
        }
    }

    private void initView() {
        if (mode == MODE_NORMAL) {
            // Skip opens the next step without calling attemptNext, so the draft is not saved, and
            // this screen stays open.
            showRightButton("跳过", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, InputInfoTwoActivity.class);
                    startActivity(intent);
                }
            });
            showTitle("填写交友要求");
            mSubmit.setText("下一步");
        } else if (mode == MODE_EDIT) {
            showTitle("填写交友要求");
            mSubmit.setText("保存");
            showRightButton("保存", new OnClickListener() {
                @Override
                public void onClick(View view) {
                    attemptNext(view);
                }
            });
            // Only edit mode gets a back button. It leaves through myBack without calling
            // attemptNext or setting a result.
            showBackButton(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    myBack();
                }
            });
        }
    }

    /**
     * Shared exit for both modes: MODE_NORMAL starts InputInfoTwoActivity without finishing, and
     * MODE_EDIT finishes.
     */
    private void myBack() {
        if (mode == MODE_NORMAL) {
            Intent intent = new Intent(mContext, InputInfoTwoActivity.class);
            startActivity(intent);
        } else if (mode == MODE_EDIT) {
            finish();
        }
    }

    /**
     * Must run after setContentView and before initView, which sets mSubmit's text. It routes the
     * five picker buttons to onClick.
     */
    private void findViews() {
        mCity = (Button) findViewById(R.id.city);
        mCityLabel = (TextView) findViewById(R.id.cityLabel);
        mAge = (Button) findViewById(R.id.age);
        mAgeLabel = (TextView) findViewById(R.id.ageLabel);
        mEducation = (Button) findViewById(R.id.education);
        mEducationLabel = (TextView) findViewById(R.id.educationLabel);
        mBodyHeight = (Button) findViewById(R.id.bodyHeight);
        mBodyHeightLabel = (TextView) findViewById(R.id.bodyHeightLabel);
        mLongDistanceLove = (Button) findViewById(R.id.LongDistanceLove);
        mSubmit = (Button) findViewById(R.id.submit);
        mLongDistanceLoveLabel = (TextView) findViewById(R.id.LongDistanceLoveLabel);
        mCity.setOnClickListener(this);
        mAge.setOnClickListener(this);
        mEducation.setOnClickListener(this);
        mBodyHeight.setOnClickListener(this);
        mLongDistanceLove.setOnClickListener(this);
    }
}
