/*
 * Collects people-search criteria into one SearchPostBean and hands it to SearchResultActivity as
 * JSON, or sends a trimmed nickname on its own. findViews binds the views and routes their clicks
 * to onClick, then initView wires the gender listeners and the area dialog; onCreate must call
 * them in that order because initView uses the bound views. Gender, constellation, education and
 * region are written into the bean as soon as they are picked. Age and height stay as text in the
 * views until attemptSearch parses them. reSet replaces the bean and empties every text field.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import base.cn.figo.aiqilv.bean.RegionBean;
import base.cn.figo.aiqilv.bean.SearchPostBean;
import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.ui.dialog.AreaDialog;
import base.cn.figo.aiqilv.ui.dialog.AskAgeDialog;
import base.cn.figo.aiqilv.ui.dialog.AskHeightDialog;
import base.cn.figo.aiqilv.utils.GsonConverUtil;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.logger.Logger;

/**
 * 搜索
 */
public class SearchPeopleActivity extends BaseHeadActivity implements OnClickListener, AreaDialog.Listener {
    private RadioButton mAll, mMale, mFemale;
    private LinearLayout ageArea, heightArea;
    private TextView mAgeStart, mAgeEnd, mHeightStart, mHeightEnd, mEducation, mCity, mConstellation;
    private EditText mName;
    private Button mSearch, nickNameSearch;
    private AreaDialog mAreaDialog;
    /**
     * Shared search criteria, where a null field means no filter on it. reSet replaces the whole
     * object, so the listeners read this field each time rather than holding on to one bean.
     */
    private SearchPostBean bean = new SearchPostBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_search_people);
        findViews();
        initView();
    }

    private void initView() {
        showTitle("搜索用户");
        showBackButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        showRightButton("重设", new OnClickListener() {
            @Override
            public void onClick(View v) {
                reSet();
            }
        });

        // The activity itself is the dialog's listener, so a region pick arrives in
        // onClick(RegionBean, RegionBean).
        mAreaDialog = new AreaDialog(mContext, getLayoutInflater(), this);

        // Checked before the listeners are attached, so this starting state does not pass through
        // them; gender is already null in the fresh bean.
        mAll.setChecked(true);

        // 'All' means no gender filter, so gender goes back to null. These check listeners also
        // fire on checks made from code, such as the one in reSet.
        mAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bean.gender = null;
                }
            }
        });

        mFemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bean.gender = UserBean.FEMALE;
                }
            }
        });

        mMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bean.gender = UserBean.MALE;
                }
            }
        });
    }

    private void reSet() {
        // A new bean drops every criterion at once, including region and the parsed ages and
        // heights, and the text fields are then cleared to match. ageString and heightString are
        // kept, so the range dialogs still open on the last range.
        bean = new SearchPostBean();
        mAgeStart.setText("");
        mAgeEnd.setText("");
        mHeightStart.setText("");
        mHeightEnd.setText("");
        mName.setText("");
        mEducation.setText("");
        mCity.setText("");
        mConstellation.setText("");
        // Checking 'All' restores the radio group, and through its listener gender stays null.
        mAll.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        // Taps on the radio buttons set gender the same way the check listeners do.
        if (v == mAll) {
            bean.gender = null;
        } else if (v == mMale) {
            bean.gender = UserBean.MALE;
        } else if (v == mFemale) {
            bean.gender = UserBean.FEMALE;
        } else if (v == mSearch) {
            attemptSearch();
        } else if (v == nickNameSearch) {
            // Nickname search ignores all other criteria and sends only the trimmed name, so input
            // made only of spaces counts as empty.
            String name = mName.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastHelper.ShowToast("请输入昵称", mContext);
            } else {
                Intent intent = new Intent(mContext, SearchResultActivity.class);
                intent.putExtra(SearchResultActivity.EXTRAS_NAME, name);
                startActivity(intent);
            }
        } else if (v == mCity) {
            mAreaDialog.show();
        } else if (v == mConstellation) {
            //星座
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            builder.items(R.array.constellation);
            // Preselection starts empty. Stored codes are 1-based while the dialog uses 0-based
            // indices, so a stored '1,3' preselects {0, 2}.
            Integer[] select = new Integer[0];
            if (!TextUtils.isEmpty(bean.constellation)) {
                String[] arrays = bean.constellation.split(",");
                select = new Integer[arrays.length];
                for (int i = 0; i < arrays.length; i++) {
                    select[i] = Integer.parseInt(arrays[i]) - 1;
                }
            }

            builder.itemsCallbackMultiChoice(select, new MaterialDialog.ListCallbackMultiChoice() {
                @Override
                public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                    // Joins the chosen indices as 1-based codes, with their labels built in
                    // parallel and commas only between items: picking indices 0 and 2 gives code
                    // '1,3'. An empty pick leaves code empty, and it is stored as null so it no
                    // longer counts as a condition.
                    String code = "";
                    String name = "";
                    for (int i = 0; i < which.length; i++) {
                        if (i == which.length - 1) {
                            code += which[i] + 1;
                            name += text[i];
                        } else {
                            code += (which[i] + 1) + ",";
                            name += text[i] + ",";
                        }
                    }
                    bean.constellation = TextUtils.isEmpty(code) ? null : code;
                    mConstellation.setText(name);
                    return true;
                }
            });
            builder.positiveText("确定");
            builder.show();
        } else if (v == mEducation) {
            //学历
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            builder.items(R.array.education);
            // Uses the same 1-based code encoding as constellation: a stored '2' preselects index
            // 1.
            Integer[] data = new Integer[0];
            if (!TextUtils.isEmpty(bean.education)) {
                String[] arrays = bean.education.split(",");
                data = new Integer[arrays.length];
                for (int i = 0; i < arrays.length; i++) {
                    data[i] = Integer.parseInt(arrays[i]) - 1;
                }
            }

            builder.itemsCallbackMultiChoice(data, new MaterialDialog.ListCallbackMultiChoice() {
                @Override
                public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                    // Builds the education code string the same way as the constellation picker,
                    // and an empty pick is stored as null.
                    String code = "";
                    String name = "";
                    for (int i = 0; i < which.length; i++) {
                        if (i == which.length - 1) {
                            code += which[i] + 1;
                            name += text[i];
                        } else {
                            code += (which[i] + 1) + ",";
                            name += text[i] + ",";
                        }
                    }
                    bean.education = TextUtils.isEmpty(code) ? null : code;
                    mEducation.setText(name);
                    return true;
                }
            });
            builder.positiveText("确定");
            builder.show();
        } else if (v == heightArea) {
            // The dialog returns the range as 'start|end', and the pipe is escaped because split
            // takes a regex. The raw string is kept in heightString and passed back, so the dialog
            // reopens on the last range.
            new AskHeightDialog(mContext, getLayoutInflater(), new AskHeightDialog.Listener() {
                @Override
                public void onClick(String star_end) {
                    String[] arrays = star_end.split("\\|");
                    mHeightStart.setText(arrays[0]);
                    mHeightEnd.setText(arrays[1]);
                    heightString = star_end;
                }
            }, heightString).show();
        } else if (v == ageArea) {
            // The age range makes the same 'start|end' round trip, through ageString.
            new AskAgeDialog(mContext, getLayoutInflater(), new AskAgeDialog.Listener() {
                @Override
                public void onClick(String star_end) {
                    String[] arrays = star_end.split("\\|");
                    mAgeStart.setText(arrays[0]);
                    mAgeEnd.setText(arrays[1]);
                    ageString = star_end;
                }
            }, ageString).show();
        }
    }

    private void attemptSearch() {
        // Logs the bean before age and height are parsed into it, so the logged values do not
        // include the range currently on screen.
        Logger.i("searchBean:" + GsonConverUtil.objectToJson(bean));

        // Age and height are read only from non-empty text. An empty field leaves any earlier
        // value in the bean untouched, so only reSet clears them.
        if (!TextUtils.isEmpty(mAgeStart.getText().toString().trim())) {
            bean.beginAge = Integer.parseInt(mAgeStart.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(mAgeEnd.getText().toString().trim())) {
            bean.endAge = Integer.parseInt(mAgeEnd.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(mHeightStart.getText().toString().trim())) {
            bean.beginHeight = Integer.parseInt(mHeightStart.getText().toString().trim());
        }
        if (!TextUtils.isEmpty(mHeightEnd.getText().toString().trim())) {
            bean.endHeight = Integer.parseInt(mHeightEnd.getText().toString().trim());
        }
        // At least one of these eight filters must be set. Gender is not part of this check and
        // neither is the nickname field, so choosing a gender alone is not enough.
        if (bean.beginAge == null && bean.beginHeight == null && bean.city == null && bean.constellation == null && bean.education == null && bean.endAge == null && bean.endHeight == null && bean.province == null) {
            ToastHelper.ShowToast("必须要设置一个条件", mContext);
        } else {
            Intent intent = new Intent(mContext, SearchResultActivity.class);
            // Criteria travel as JSON, which SearchResultActivity turns back into a
            // SearchPostBean.
            intent.putExtra(SearchResultActivity.EXTRAS_DATA, GsonConverUtil.objectToJson(bean));
            startActivity(intent);
        }
    }

    /**
     * Must run after setContentView. Every clickable view routes to this activity's onClick, which
     * tells the views apart by identity.
     */
    private void findViews() {
        heightArea = (LinearLayout) findViewById(R.id.heightArea);
        ageArea = (LinearLayout) findViewById(R.id.ageArea);
        mAgeStart = (TextView) findViewById(R.id.ageStart);
        mAgeEnd = (TextView) findViewById(R.id.ageEnd);
        mHeightStart = (TextView) findViewById(R.id.heightStart);
        mHeightEnd = (TextView) findViewById(R.id.heightEnd);
        mName = (EditText) this.findViewById(R.id.name);
        mAll = (RadioButton) this.findViewById(R.id.all);
        mMale = (RadioButton) this.findViewById(R.id.male);
        mFemale = (RadioButton) this.findViewById(R.id.female);
        mEducation = (TextView) this.findViewById(R.id.education);
        mCity = (TextView) this.findViewById(R.id.city);
        mConstellation = (TextView) this.findViewById(R.id.constellation);
        mSearch = (Button) this.findViewById(R.id.search);
        nickNameSearch = (Button) findViewById(R.id.nickNameSearch);

        mAll.setOnClickListener(this);
        mMale.setOnClickListener(this);
        mFemale.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        mCity.setOnClickListener(this);
        mConstellation.setOnClickListener(this);
        mEducation.setOnClickListener(this);
        nickNameSearch.setOnClickListener(this);

        heightArea.setOnClickListener(this);
        ageArea.setOnClickListener(this);
    }


    /**
     * Last 'start|end' strings returned by the range dialogs, null until the first pick, and
     * passed to each dialog as its starting value.
     */
    private String ageString;
    private String heightString;

    @Override
    public void onClick(RegionBean province, RegionBean city) {
        mCity.setText(province.getN() + "  " + city.getN());
        bean.city = city.getI();
        bean.province = province.getI();
    }
}
