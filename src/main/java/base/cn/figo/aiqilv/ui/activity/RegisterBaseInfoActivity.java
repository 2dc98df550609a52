/*
 * Collects a new user's basic profile (nickname, gender, birthday, height, region, education and
 * relationship status) into a UserBean received from the previous step, then hands the filled bean
 * on to RegisterAvatarActivity. Each picker button opens a dialog whose callback writes a code or
 * text into the shared userBean and shows the choice on the button. The nickname field asks the
 * server about availability on every edit and keeps the answer in isUserNameIsUsed. attemptNext
 * reads that flag together with the bean to decide whether to move on. A LoginEvent on the
 * EventBus closes the screen.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import base.cn.figo.aiqilv.bean.RegionBean;
import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.event.LoginEvent;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.AccountRequest;
import base.cn.figo.aiqilv.ui.dialog.AreaDialog;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 用户基础资料填写页面
 */
public class RegisterBaseInfoActivity extends BaseHeadActivity implements View.OnClickListener {
    /**
     * Intent extra key under which the UserBean arrives here and under which it is passed on to
     * the next step.
     */
    public static final String EXTRAS_BEAN = "extras_bean";
    private Button mBirthday;
    private Button submit;
    private Button mGender;
    private Button mCity;
    private Button mEducation;
    private Button mEmotion;
    private Button mBodyHeight;
    /**
     * Profile being built: every picker callback and attemptNext read and write this one instance,
     * which is forwarded once validation passes.
     */
    private UserBean userBean;
    private EditText mUsername;
    /**
     * True only while the last server answer for the text still in the field said the name is
     * taken; cleared whenever the user edits while the warning label is shown.
     */
    private boolean isUserNameIsUsed = false;
    private TextView mUsernameLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The bean must be present in the extras, since the click handlers parse its gender,
        // education and emotion codes directly.
        userBean = getIntent().getExtras().getParcelable(EXTRAS_BEAN);
        setContentView(R.layout.activity_register_base_info);
        // findViews must run after setContentView and before initView, which attaches the text
        // watcher to mUsername.
        findViews();
        initView();
        // Registration comes after the views exist, so a LoginEvent can only finish a fully set-up
        // screen; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Closes this step whenever any LoginEvent is posted; EventBus calls this plain onEvent method
     * on the posting thread.
     */
    public void onEvent(LoginEvent event) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == mGender) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            builder.items(R.array.gender);
                // Stored codes are 1-based while list positions are 0-based: a gender of "2"
                // preselects the second item, and choosing position 0 stores "1".
                builder.itemsCallbackSingleChoice(Integer.parseInt(userBean.getGender()) - 1, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                    userBean.setGender(String.valueOf(i + 1));
                    mGender.setText(charSequence);
                    return true;
                }
            });
            builder.show();
        } else if (v == mBirthday) {
            DateFormat simpleDateFormat;
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            try {
                // The stored birthday is parsed as yyyy-MM-dd HH:mm:ss to seed the picker; if
                // parsing fails, the picker opens on today.
                calendar.setTime(simpleDateFormat.parse(userBean.getBirthday()));
            } catch (ParseException e) {
                e.printStackTrace();
                calendar.setTime(new Date());
            }

            DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int moth, int day) {
                    Logger.i(String.format("%d-%d-%d", year, moth + 1, day));
                    // DatePicker months are 0-based, hence moth + 1; picking the fifth of March
                    // gives "Y-3-5" with no zero padding, and the bean gets "Y-3-5 00:00:00".
                    String result = String.format("%d-%d-%d", year, moth + 1, day);
                    mBirthday.setText(result);
                    userBean.setBirthday(result + " 00:00:00");
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            Calendar minCalendar = Calendar.getInstance();
            // The earliest selectable day is 1 January 1939.
            minCalendar.set(1939, Calendar.JANUARY, 1);
            datePickerDialog.getDatePicker().setMinDate(minCalendar.getTimeInMillis());
            Calendar maxCalendar = Calendar.getInstance();
            // The latest selectable day is 31 December of the year eighteen years back: with a
            // current year Y, any day up to Y-18-12-31 is allowed, even one less than eighteen
            // full years ago.
            maxCalendar.add(Calendar.YEAR, -18);
            maxCalendar.set(Calendar.MONTH, Calendar.DECEMBER);
            maxCalendar.set(Calendar.DAY_OF_MONTH, 31);
            datePickerDialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
            datePickerDialog.show();
        } else if (v == mCity) {
            AreaDialog areaDialog = new AreaDialog(mContext, getLayoutInflater(), new AreaDialog.Listener() {
                @Override
                public void onClick(RegionBean province, RegionBean city) {
                    // The bean keeps numeric region ids, while the button shows the province name
                    // followed by the city name.
                    userBean.setCity(String.valueOf(city.getI()));
                    userBean.setProvince(String.valueOf(province.getI()));
                    mCity.setText(province.getN() + city.getN());
                }
            });
            areaDialog.show();
        } else if (v == mEducation) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            builder.items(R.array.education);
            // Same 1-based code mapping as gender: code "n" preselects item n, and position i
            // stores i + 1.
            builder.itemsCallbackSingleChoice(Integer.parseInt(userBean.getEducation()) - 1, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                    userBean.setEducation(String.valueOf(i + 1));
                    mEducation.setText(charSequence);
                    return true;
                }
            });
            builder.show();
        } else if (v == mEmotion) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            builder.items(R.array.emotion);
            // Relationship status follows the same rule, stored code = chosen position + 1.
            builder.itemsCallbackSingleChoice(Integer.parseInt(userBean.getEmotion()) - 1, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                    userBean.setEmotion(String.valueOf(i + 1));
                    mEmotion.setText(charSequence);
                    return true;
                }
            });
            builder.show();
        } else if (v == mBodyHeight) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            String[] heights=getResources().getStringArray(R.array.bodyHeight);
            // Height is stored as the item text itself, so the preselected row is found by text
            // match; index stays -1 when the stored height equals no entry.
            int index = -1;
            for (int i=0;i<heights.length;i++){
                String item=heights[i];
                if (item.equals(userBean.getHeight())){
                    index=i;
                    break;
                }
            }
            builder.items(R.array.bodyHeight);
            builder.itemsCallbackSingleChoice(index, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                    // The trimmed text of the chosen item becomes the stored height, which is the
                    // form the lookup above compares against.
                    userBean.setHeight(charSequence.toString().trim());
                    mBodyHeight.setText(charSequence);
                    return true;
                }
            });
            builder.show();
        } else if (v == submit) {
            attemptNext();
        }

    }

    private void initView() {
        showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showTitle("填写基本资料");
        mUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides a shown "name taken" label and clears the flag until a new server
                // answer arrives; without this, the old verdict would block the changed name.
                if (mUsernameLabel.getVisibility() == View.VISIBLE) {
                    mUsernameLabel.setVisibility(View.GONE);
                    isUserNameIsUsed = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String username = mUsername.getText().toString().trim();
                // Each change to a non-empty trimmed name sends a separate availability request,
                // registered through addApiCall; an empty field sends nothing.
                if (!TextUtils.isEmpty(username)) {
                    addApiCall(AccountRequest.checkUserName(mContext, username, new ApiCallBack() {
                        @Override
                        public void onSuccess(JSONObject data, String message) throws Exception {
                            // A response without "used", or for a name no longer in the field,
                            // leaves the flag and label as they were. Failures are ignored the same way.
                            if (data.has("used") && username.equals(mUsername.getText().toString().trim())) {
                                // used == 1 marks the name as taken; any other integer value
                                // counts as free.
                                if (data.getInt("used") == 1) {
                                    mUsernameLabel.setVisibility(View.VISIBLE);
                                    isUserNameIsUsed = true;
                                } else {
                                    mUsernameLabel.setVisibility(View.GONE);
                                    isUserNameIsUsed = false;
                                }
                            }
                        }

                        @Override
                        public void onFail(int errorNo, String message, JSONObject data) throws Exception {

                        }
                    }));
                }
            }
        });
    }

    /**
     * Checks fields in a fixed order and shows a toast only for the first problem, so the user
     * fixes one field at a time; only when all checks pass is the bean sent to
     * RegisterAvatarActivity.
     */
    public void attemptNext() {
        // The nickname is copied into the bean before checking, so the stored value is already
        // trimmed.
        userBean.setUsername(mUsername.getText().toString().trim());
        if (TextUtils.isEmpty(userBean.getUsername())) {
            ToastHelper.ShowToast("请设置昵称", mContext);
        } else if (isUserNameIsUsed) {
            ToastHelper.ShowToast("该昵称已被使用", mContext);
        } else if (Integer.parseInt(userBean.getGender()) <= 0) {
            ToastHelper.ShowToast("请设置性别", mContext);
        } else if (TextUtils.isEmpty(mBirthday.getText().toString().trim())) {
            ToastHelper.ShowToast("请设置生日", mContext);
        } else if (TextUtils.isEmpty(userBean.getHeight())) {
            ToastHelper.ShowToast("请设置身高", mContext);
        } else if (Integer.parseInt(userBean.getProvince()) <= 0) {
            ToastHelper.ShowToast("请设置所在地", mContext);
        } else if (Integer.parseInt(userBean.getEducation()) <= 0) {
            ToastHelper.ShowToast("请设置学历", mContext);
        } else if (Integer.parseInt(userBean.getEmotion()) <= 0) {
            ToastHelper.ShowToast("请设置感情状态", mContext);
        } else {
            Intent intent = new Intent(mContext, RegisterAvatarActivity.class);
            // Uses the same key as the incoming extra, so the next step reads the bean the same
            // way this one did.
            intent.putExtra(EXTRAS_BEAN, userBean);
            startActivity(intent);
        }
    }


    private void findViews() {
        mUsername = ((EditText) findViewById(R.id.username));
        mUsernameLabel = ((TextView) findViewById(R.id.usernameLabel));
        mGender = ((Button) findViewById(R.id.gender));
        mBirthday = ((Button) findViewById(R.id.birthday));
        mBodyHeight=(Button)findViewById(R.id.bodyHeight);
        mCity = ((Button) findViewById(R.id.city));
        mEducation = ((Button) findViewById(R.id.education));
        submit = ((Button) findViewById(R.id.submit));

        mEmotion = ((Button) findViewById(R.id.emotion));
        // All seven buttons share this activity's onClick, which tells them apart by identity.
        mGender.setOnClickListener(this);
        mBirthday.setOnClickListener(this);
        mCity.setOnClickListener(this);
        mEducation.setOnClickListener(this);
        submit.setOnClickListener(this);
        mEmotion.setOnClickListener(this);
        mBodyHeight.setOnClickListener(this);
    }
}
