/*
 * Second step of filling in the detailed profile, used both during registration (MODE_NORMAL) and
 * for editing an existing profile (MODE_EDIT). The EXTRAS_MODE int extra chooses the mode.
 * onCreate reads the mode, binds the views and registers with EventBus, then takes the cached user
 * from AccountHelper. If no user is cached, it starts UserInfoIntentService and waits for a
 * UserInfoRefreshEvent before filling the labels. Each row button opens a dialog whose callback
 * writes the choice into the shared userBean and the row's label; attemptNext then caches the bean
 * and starts SaveUserInfoIntentService. myBack decides where the screen goes next in each mode.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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

import cn.figo.aiqilv.R;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

public class InputInfoTwoActivity extends BaseHeadActivity implements View.OnClickListener {
    /**
     * 此Mode为注册流程
     */
    public static final int MODE_NORMAL = 1;
    /**
     * 此Mode为编辑流程
     */
    public static final int MODE_EDIT = 2;
    /**
     * Key of the int extra read in onCreate. If the extra is absent the mode stays MODE_NORMAL.
     * Any value other than 1 or 2 makes displayInfo, initView and myBack do nothing, and
     * attemptNext then only caches the bean.
     */
    public static final String EXTRAS_MODE = "extras_mode";

    /**
     * Each Button below opens an editing dialog from onClick, and the TextView with the matching
     * name shows the value that userBean currently holds for that row.
     */
    private Button mBodyWeight;
    private Button mBloodType;
    private Button mNativeCity;
    private Button mIntro;

    private TextView mBodyWeightLabel;
    private TextView mBloodTypeLabel;
    private TextView mNativeCityLabel;
    private TextView mIntroLabel;
    private TextView companyLabel;
    private Button mCompany;
    private TextView schoolLabel;
    private Button mSchool;

    private Button mIndustry;
    private Button mPost;
    private Button mIncome;
    private Button mDrink;
    private Button mSmoke;
    private Button mHousing;
    private Button mCar;
    private Button national;
    private Button mSubmit;
    private Button mMonologue;

    private TextView mIndustryLabel;
    private TextView mPostLabel;
    private TextView mIncomeLabel;
    private TextView mDrinkLabel;
    private TextView mSmokeLabel;
    private TextView mHousingLabel;
    private TextView mCarLabel;
    private TextView nationalLabel;
    private TextView mMonologueLabel;

    /**
     * Working copy of the profile that every dialog callback changes in place and attemptNext
     * stores. It is null until AccountHelper returns a cached user, and onClick reads it directly,
     * so it must be set before any row is tapped.
     */
    private UserBean userBean;
    /**
     * Registration is the default when the launching intent carries no EXTRAS_MODE.
     */
    private int mode = MODE_NORMAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The mode has to be known before initView runs, because initView picks the title, the
        // submit text and the header buttons from it.
        if (getIntent() != null && getIntent().hasExtra(EXTRAS_MODE)) {
            mode = getIntent().getExtras().getInt(EXTRAS_MODE);
        }
        setContentView(R.layout.activity_input_info_two);
        findViews();
        initView();
        // Registration happens before UserInfoIntentService is started below, so the refresh event
        // that follows the load can reach this screen. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        userBean = AccountHelper.getUser();
        // With no cached user the screen shows a loading state.
        // onEventMainThread(UserInfoRefreshEvent) hides it and fills the labels once the load has
        // finished.
        if (userBean == null) {
            UserInfoIntentService.start(mContext);
            showLoading();
        } else {
            displayInfo();
        }
    }

    /**
     * 显示用户信息到界面
     */
    private void displayInfo() {
        // Labels are prefilled only in edit mode; in registration mode none are set here. Coded
        // fields are turned into display text by the AccountHelper lookups. Weight is stored
        // without a unit and shown with one, so a stored "60" appears as "60kg".
        if (mode == MODE_EDIT) {
            mBodyWeightLabel.setText(userBean.getWeight() + "kg");
            mBloodTypeLabel.setText(AccountHelper.getBoolType(mContext, userBean));
            mNativeCityLabel.setText(AccountHelper.getNativeArea(mContext, userBean));
            mIntroLabel.setText(getIntro(userBean.getIntro()));
            schoolLabel.setText(userBean.getSchool());
            companyLabel.setText(userBean.getCompany());
            mIndustryLabel.setText(AccountHelper.getIndustry(mContext, userBean));
            mPostLabel.setText(AccountHelper.getPost(mContext, userBean));
            mIncomeLabel.setText(AccountHelper.getInCome(mContext, userBean));
            mDrinkLabel.setText(AccountHelper.getDrink(mContext, userBean));
            mHousingLabel.setText(AccountHelper.getHosing(mContext, userBean));
            mMonologueLabel.setText(getMonologue(userBean.getMonologue()));
            mSmokeLabel.setText(AccountHelper.getSmoke(mContext, userBean));
            mCarLabel.setText(AccountHelper.getCar(mContext, userBean));
            nationalLabel.setText(AccountHelper.getNational(mContext, userBean));
        }
    }

    /**
     * EventBus delivers this on the main thread, so it may touch views. It rereads the cached user
     * instead of using the event, then drops the loading state and redraws the labels.
     */
    public void onEventMainThread(UserInfoRefreshEvent event) {
        userBean = AccountHelper.getUser();
        hideLoading();
        displayInfo();
    }

    /**
     * Closes this step once the registration flow reports that it is finished. In registration
     * mode myBack alone does not close this screen.
     */
    public void onEventMainThread(UserInfoRegisterFinishEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // In registration mode myBack opens step three and this one stays open.
        if (mode != MODE_NORMAL) {
            super.onBackPressed();
        }
        myBack();
    }

    /**
     * Public and takes a View, so it can serve as a click handler; initView uses it for the
     * edit-mode header save. It stores the edits, starts the upload service in either mode and, in
     * edit mode only, returns RESULT_OK so the caller knows the profile changed. myBack then moves
     * on.
     */
    public void attemptNext(View v) {
        // The school and company labels hold the last text entered in their dialogs, so copying
        // them back keeps userBean in step with what is shown.
        userBean.setSchool(schoolLabel.getText().toString());
        userBean.setCompany(companyLabel.getText().toString());
        // Because the bean is cached first, the cached user already holds the edits when
        // SaveUserInfoIntentService starts.
        AccountHelper.saveUser(userBean);
        if (mode == MODE_NORMAL) {
            SaveUserInfoIntentService.start(mContext);
        } else if (mode == MODE_EDIT) {
            SaveUserInfoIntentService.start(mContext);
            setResult(RESULT_OK);
        }
        myBack();
    }

    @Override
    public void onClick(View v) {
        if (v == mBodyWeight) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            String[] weights = getResources().getStringArray(R.array.bodyWeight);
            // The stored weight has no unit, so "kg" is added back to compare it with the items.
            // -1 leaves no item preselected when it matches no entry of R.array.bodyWeight.
            int position = -1;
            for (int i = 0; i < weights.length; i++) {
                if ((userBean.getWeight() + "kg").equals(weights[i])) {
                    position = i;
                    break;
                }
            }
            builder.items(R.array.bodyWeight);
            builder.itemsCallbackSingleChoice(position, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                    // The unit is stripped before storing: choosing "60kg" stores "60". This
                    // matches how displayInfo and the preselection loop add "kg" back.
                    userBean.setWeight(charSequence.toString().trim().replace("kg", ""));
                    mBodyWeightLabel.setText(charSequence);
                    return true;
                }
            });
            builder.show();
            return;
        } else if (v == mBloodType) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            builder.items(R.array.blood_type);
            // Coded fields are stored as 1-based numeric strings, while dialog positions are
            // 0-based. A stored "2" preselects index 1, and picking index 1 stores "2" again. The
            // field must already hold a number for parseInt.
            builder.itemsCallbackSingleChoice(Integer.parseInt(userBean.getBlood_type()) - 1, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                    userBean.setBlood_type(String.valueOf(i + 1));
                    mBloodTypeLabel.setText(charSequence);
                    return true;
                }
            });
            builder.show();
        } else if (v == mNativeCity) {
            // The dialog returns a province and a city. Their ids are stored as strings, and the
            // label shows both names joined with no separator.
            AreaDialog areaDialog = new AreaDialog(mContext, getLayoutInflater(), new AreaDialog.Listener() {
                @Override
                public void onClick(RegionBean province, RegionBean city) {
                    userBean.setNative_city(String.valueOf(city.getI()));
                    userBean.setNative_province(String.valueOf(province.getI()));
                    mNativeCityLabel.setText(province.getN() + city.getN());
                }
            });
            areaDialog.show();
        } else if (v == mIntro) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            // hint 参数：EditText本身显示的默认字符串，当用户输入的时候，会消失不见
            // prefill 参数：EditText默认显示的字符串
            // callback 参数: InputCallback的实现回调，主要是实现onInput方法，需要做的事情就在这里面做。
            builder.input("此处请勿透露个人联系方式", userBean.getIntro(), new MaterialDialog.InputCallback() {
                @Override
                public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                    // Whatever was typed, including an empty string, becomes the new intro. The
                    // label shows the raw input.
                    userBean.setIntro(getIntro(charSequence.toString()));
                    mIntroLabel.setText(charSequence);
                }
            });
            builder.show();
        } else if (v == mIndustry) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            builder.items(R.array.industry);
            // Same 1-based code mapping as blood type, against the industry array.
            builder.itemsCallbackSingleChoice(Integer.parseInt(userBean.getIndustry()) - 1, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                    userBean.setIndustry(String.valueOf(i + 1));
                    mIndustryLabel.setText(charSequence);
                    return true;
                }
            });
            builder.show();
        } else if (v == mPost) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            builder.items(R.array.post);
            // Same 1-based mapping, against the post array.
            builder.itemsCallbackSingleChoice(Integer.parseInt(userBean.getPost()) - 1, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                    userBean.setPost(String.valueOf(i + 1));
                    mPostLabel.setText(charSequence);
                    return true;
                }
            });
            builder.show();
        } else if (v == mIncome) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            builder.items(R.array.income);
            // Same 1-based mapping, against the income array.
            builder.itemsCallbackSingleChoice(Integer.parseInt(userBean.getIncome()) - 1, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                    userBean.setIncome(String.valueOf(i + 1));
                    mIncomeLabel.setText(charSequence);
                    return true;
                }
            });
            builder.show();
        } else if (v == mDrink) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            builder.items(R.array.drink);
            // Same 1-based mapping, against the drink array.
            builder.itemsCallbackSingleChoice(Integer.parseInt(userBean.getDrink()) - 1, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                    userBean.setDrink(String.valueOf(i + 1));
                    mDrinkLabel.setText(charSequence);
                    return true;
                }
            });
            builder.show();
        } else if (v == mSmoke) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            builder.items(R.array.smoke);
            // Same 1-based mapping, against the smoke array.
            builder.itemsCallbackSingleChoice(Integer.parseInt(userBean.getSmoke()) - 1, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                    userBean.setSmoke(String.valueOf(i + 1));
                    mSmokeLabel.setText(charSequence);
                    return true;
                }
            });
            builder.show();
        } else if (v == mHousing) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            builder.items(R.array.housing);
            // Same 1-based mapping, against the housing array.
            builder.itemsCallbackSingleChoice(Integer.parseInt(userBean.getHousing()) - 1, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                    userBean.setHousing(String.valueOf(i + 1));
                    mHousingLabel.setText(charSequence);
                    return true;
                }
            });
            builder.show();
        } else if (v == mCar) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            builder.items(R.array.car);
            // Same 1-based mapping, against the car array.
            builder.itemsCallbackSingleChoice(Integer.parseInt(userBean.getCar()) - 1, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                    userBean.setCar(String.valueOf(i + 1));
                    mCarLabel.setText(charSequence);
                    return true;
                }
            });
            builder.show();
        } else if (v == mMonologue) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            // Same input flow as the intro row, with the monologue field prefilled and
            // getMonologue applied to the result.
            builder.input("此处请勿透露个人联系方式", userBean.getMonologue(), new MaterialDialog.InputCallback() {
                @Override
                public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                    userBean.setMonologue(getMonologue(charSequence.toString()));
                    mMonologueLabel.setText(charSequence);
                }
            });
            builder.show();
        } else if (v == national) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            builder.items(R.array.national);
            // Same 1-based mapping, stored in the nationality field and shown on nationalLabel.
            builder.itemsCallbackSingleChoice(Integer.parseInt(userBean.getNationality()) - 1, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                    userBean.setNationality(String.valueOf(i + 1));
                    nationalLabel.setText(charSequence);
                    return true;
                }
            });
            builder.show();
        } else if (v == mCompany) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            // Free text stored exactly as typed. attemptNext later copies the label, which holds
            // the same text, back into the bean.
            builder.input("请输入单位信息", userBean.getCompany(), new MaterialDialog.InputCallback() {
                @Override
                public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                    userBean.setCompany(charSequence.toString());
                    companyLabel.setText(charSequence);
                }
            });
            builder.show();
        } else if (v == mSchool) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            builder.input("请输入学校信息", userBean.getSchool(), new MaterialDialog.InputCallback() {
                @Override
                public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                    userBean.setSchool(charSequence.toString());
                    schoolLabel.setText(charSequence);
                }
            });
            builder.show();
        }
    }

    /**
     * A null or empty intro comes back as "", and any other text is returned unchanged. The label
     * and the bean therefore always get a string.
     */
    public String getIntro(String intro) {
        if (TextUtils.isEmpty(intro)) {
            intro = "";
        }
        return intro;
    }

    /**
     * Same rule as getIntro: a null or empty monologue becomes "".
     */
    public String getMonologue(String monologue) {
        if (TextUtils.isEmpty(monologue)) {
            monologue = "";
        }
        return monologue;
    }

    /**
     * In registration mode the header gets a skip button and the submit button is labelled as the
     * next step. In edit mode both the header button and the submit text mean save: the header
     * save runs attemptNext, and the header back button goes through myBack.
     */
    private void initView() {
        if (mode == MODE_NORMAL) {
            showRightButton("跳过", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skipping moves on to step three without calling attemptNext, so neither the
                    // cache write nor the upload service runs.
                    myBack();
                }
            });
            showTitle("填写详细资料");
            mSubmit.setText("下一步");
        } else if (mode == MODE_EDIT) {
            showTitle("修改详细资料");
            mSubmit.setText("保存");
            showRightButton("保存", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attemptNext(v);
                }
            });
            showBackButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myBack();
                }
            });
        }
    }

    /**
     * In registration mode the screen leaves only when UserInfoRegisterFinishEvent arrives, so
     * going back from step three returns here. In edit mode it simply finishes.
     */
    private void myBack() {
        if (mode == MODE_NORMAL) {
            Intent intent = new Intent(mContext, InputInfoThreeActivity.class);
            startActivity(intent);
        } else if (mode == MODE_EDIT) {
            finish();
        }
    }

    /**
     * Must run after setContentView. It looks up every row and wires each row button to this
     * activity's onClick. The submit button is looked up but given no listener here.
     */
    private void findViews() {
        mBodyWeight = (Button) findViewById(R.id.bodyWeight);
        mBodyWeightLabel = (TextView) findViewById(R.id.bodyWeightLabel);

        mBloodType = (Button) findViewById(R.id.blood_type);
        mBloodTypeLabel = (TextView) findViewById(R.id.blood_typeLabel);

        mNativeCity = (Button) findViewById(R.id.native_city);
        mNativeCityLabel = (TextView) findViewById(R.id.native_cityLabel);

        mIntro = (Button) findViewById(R.id.intro);
        mIntroLabel = (TextView) findViewById(R.id.introLabel);

        companyLabel = (TextView) findViewById(R.id.companyLabel);
        schoolLabel = (TextView) findViewById(R.id.schoolLabel);

        mSchool = (Button) findViewById(R.id.school);
        mCompany = (Button) findViewById(R.id.company);

        mIndustry = (Button) findViewById(R.id.industry);
        mIndustryLabel = (TextView) findViewById(R.id.industryLabel);

        mPost = (Button) findViewById(R.id.post);
        mPostLabel = (TextView) findViewById(R.id.postLabel);

        mIncome = (Button) findViewById(R.id.income);
        mIncomeLabel = (TextView) findViewById(R.id.incomeLabel);

        mDrink = (Button) findViewById(R.id.drink);
        mDrinkLabel = (TextView) findViewById(R.id.drinkLabel);

        mHousing = (Button) findViewById(R.id.housing);
        mHousingLabel = (TextView) findViewById(R.id.housingLabel);

        mCar = (Button) findViewById(R.id.car);
        mCarLabel = (TextView) findViewById(R.id.carLabel);

        national = (Button) findViewById(R.id.national);
        nationalLabel = (TextView) findViewById(R.id.nationalLabel);

        mMonologue = (Button) findViewById(R.id.monologue);

        mSubmit = (Button) findViewById(R.id.submit);
        mSmoke = (Button) findViewById(R.id.smoke);
        mSmokeLabel = (TextView) findViewById(R.id.smokeLabel);
        mMonologueLabel = (TextView) findViewById(R.id.monologueLabel);

        mBodyWeight.setOnClickListener(this);
        mBloodType.setOnClickListener(this);
        mNativeCity.setOnClickListener(this);
        mIntro.setOnClickListener(this);
        mIndustry.setOnClickListener(this);
        mPost.setOnClickListener(this);
        mIncome.setOnClickListener(this);
        mDrink.setOnClickListener(this);
        mHousing.setOnClickListener(this);
        mCar.setOnClickListener(this);
        national.setOnClickListener(this);
        mMonologue.setOnClickListener(this);
        mSmoke.setOnClickListener(this);
        mCompany.setOnClickListener(this);
        mSchool.setOnClickListener(this);
    }

}
