/*
 * Displays one user's profile, which arrives as a Parcelable UserBean extra. The header shows
 * avatar, name, age and constellation, and a container below is filled with labelled rows in three
 * titled sections. When the profile belongs to the signed-in user, a header button opens a menu of
 * five edit screens, all started with one request code. A RESULT_OK return, or a
 * UserInfoRefreshEvent for the same user id, swaps userBean for AccountHelper.getUser() and
 * rebuilds every row. Two text links open the partner-requirements screen and the travel-places
 * screen with the current userBean. EventBus registration in onCreate is paired with unregistering
 * in onDestroy.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.event.UserInfoRefreshEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.helper.FrescoHelper;
import base.cn.figo.aiqilv.ui.dialog.CommonMenuDialog;
import base.cn.figo.aiqilv.utils.GsonConverUtil;

import cn.figo.aiqilv.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

public class UserInfoActivity extends BaseHeadActivity implements View.OnClickListener {
    /**
     * Extras key. The caller must supply extras containing a Parcelable UserBean under this key,
     * because onCreate calls getExtras() without checking it.
     */
    public static final String EXTRAS_USER_BEAN = "user_bean";
    /**
     * Shared by all five edit screens, so onActivityResult cannot tell which screen returned and
     * reloads the whole profile in every case.
     */
    public static final int REQUEST_CODE_EDITIE = 1;
    /**
     * Edit menu. It is built once in initMenu and is only reachable through the owner-only header
     * button.
     */
    CommonMenuDialog dialog;
    /**
     * Profile currently shown. It starts as the intent extra and is replaced by the account's user
     * after an edit or a matching refresh event.
     */
    private UserBean userBean;

    private SimpleDraweeView mAvatar;
    private TextView mAge;
    private TextView mConstellation;
    private TextView mName;
    private LinearLayout mLinearLayout;
    private TextView mAsk;
    private TextView mTrips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        userBean = getIntent().getExtras().getParcelable(EXTRAS_USER_BEAN);
        if (userBean == null) finish();
        setContentView(R.layout.activity_user_info);
        findViews();
        initView();
        // initMenu can follow initView because the menu button only calls dialog.show() when
        // tapped, after onCreate has finished.
        initMenu();
        // Registered after the views exist, because the event handler redraws them.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Under greenrobot EventBus naming, this handler runs on the main thread. Comparing ids means
     * that while another person's profile is shown, refresh events are ignored.
     */
    public void onEventMainThread(UserInfoRefreshEvent event) {
        if (AccountHelper.getUser().getId().equals(userBean.getId())) {
            userBean = AccountHelper.getUser();
            refreshUserInfoDislpay();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_EDITIE == requestCode && resultCode == RESULT_OK) {
            // update user base info
            userBean = AccountHelper.getUser();
            refreshUserInfoDislpay();
        }
    }

    private void initView() {
        showTitle("个人资料");
        showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // isLogin is checked first, so getUser() is only dereferenced when someone is signed in.
        // The menu button appears only when the shown id equals the account id.
        if (AccountHelper.isLogin() && userBean.getId().equals(AccountHelper.getUser().getId())) {
            showRightImageButton(R.drawable.ic_menu_white, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showEditeMenu();
                }
            });
        }
        refreshUserInfoDislpay();
    }

    /**
     * Clears the container before adding rows, so calling this again after an edit replaces the
     * rows instead of duplicating them. The last row of each section passes false to hide its
     * divider.
     */
    private void refreshUserInfoDislpay() {
        Logger.i(GsonConverUtil.objectToJson(userBean));
        mLinearLayout.removeAllViews();
        mLinearLayout.addView(getItemTitleView("基本资料"));
        mLinearLayout.addView(getItemContentView("感情状况", AccountHelper.getEmotion(mContext, userBean), true));
        mLinearLayout.addView(getItemContentView("身高", userBean.getHeight(), true));
        // A weight of "0" is shown as blank. For example, "0" displays "" and "55" displays "55".
        mLinearLayout.addView(getItemContentView("体重", userBean.getWeight().equals("0") ? "" : userBean.getWeight(), true));
        mLinearLayout.addView(getItemContentView("血型", AccountHelper.getBoolType(mContext, userBean), true));
        mLinearLayout.addView(getItemContentView("民族", AccountHelper.getNational(mContext, userBean), true));
        mLinearLayout.addView(getItemContentView("籍贯", AccountHelper.getNativeArea(mContext, userBean), true));
        mLinearLayout.addView(getItemContentView("所在地", AccountHelper.getCurrentArea(mContext, userBean), true));
        mLinearLayout.addView(getItemContentView("个性签名", userBean.getIntro(), false));

        mLinearLayout.addView(getItemTitleView("其他资料"));
        mLinearLayout.addView(getItemContentView("毕业院校", userBean.getSchool(), true));
        mLinearLayout.addView(getItemContentView("学历", AccountHelper.getEducation(mContext, userBean), true));
        mLinearLayout.addView(getItemContentView("单位", userBean.getCompany(), true));
        mLinearLayout.addView(getItemContentView("行业", AccountHelper.getIndustry(mContext, userBean), true));
        mLinearLayout.addView(getItemContentView("职位", AccountHelper.getPost(mContext, userBean), true));
        mLinearLayout.addView(getItemContentView("收入", AccountHelper.getInCome(mContext, userBean), true));
        mLinearLayout.addView(getItemContentView("是否吸烟", AccountHelper.getSmoke(mContext, userBean), true));
        mLinearLayout.addView(getItemContentView("住房情况", AccountHelper.getHosing(mContext, userBean), true));
        mLinearLayout.addView(getItemContentView("购车情况", AccountHelper.getCar(mContext, userBean), true));
        mLinearLayout.addView(getItemContentView("内心独白", userBean.getMonologue(), false));

        mLinearLayout.addView(getItemTitleView("兴趣爱好"));
        mLinearLayout.addView(getItemContentView("业余爱好", AccountHelper.getInterest(mContext, userBean), true));
        mLinearLayout.addView(getItemContentView("喜欢运动", AccountHelper.getInterestSport(mContext, userBean), true));
        mLinearLayout.addView(getItemContentView("喜欢美食", AccountHelper.getInterestFood(mContext, userBean), true));
        mLinearLayout.addView(getItemContentView("喜欢的电影", AccountHelper.getInterestMovie(mContext, userBean), true));
        mLinearLayout.addView(getItemContentView("关注的节目", AccountHelper.getInterestShow(mContext, userBean), true));
        mLinearLayout.addView(getItemContentView("喜欢的书籍", AccountHelper.getInterestBook(mContext, userBean), true));
        mLinearLayout.addView(getItemContentView("旅游主题", AccountHelper.getInterestTrip(mContext, userBean), false));

        mAvatar.setImageURI(FrescoHelper.getUriAvatar(userBean.getAvatar()));
        mName.setText(userBean.getUsername());
        // Age and constellation are written by AccountHelper straight into the two TextViews,
        // derived from the bean.
        AccountHelper.setAgeAndConstellationView(mContext, mAge, mConstellation, userBean);
    }

    private void showEditeMenu() {
        dialog.show();
    }

    private void initMenu() {
        // Order matters, because click maps positions to screens: 0 opens UserAvatarEditActivity,
        // 1 UserBaseInfoEditActivity, 2 InputInfoTwoActivity, 3 InputInfoThreeActivity and 4
        // InputInfoOneActivity. The last three are opened in MODE_EDIT.
        String[] menus = new String[]{
                "修改 头像",
                "修改 基本资料",
                "修改 详细资料",
                "修改 兴趣爱好",
                "修改 交友要求"
        };
        dialog = new CommonMenuDialog(mContext, new CommonMenuDialog.Listener() {
            @Override
            public void click(int position, Dialog dialog) {
                if (position == 0) {
                    Intent intent = new Intent(mContext, UserAvatarEditActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_EDITIE);
                } else if (position == 1) {
                    Intent intent = new Intent(mContext, UserBaseInfoEditActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_EDITIE);
                } else if (position == 2) {
                    Intent intent = new Intent(mContext, InputInfoTwoActivity.class);
                    intent.putExtra(InputInfoTwoActivity.EXTRAS_MODE, InputInfoTwoActivity.MODE_EDIT);
                    startActivityForResult(intent, REQUEST_CODE_EDITIE);
                } else if (position == 3) {
                    Intent intent = new Intent(mContext, InputInfoThreeActivity.class);
                    intent.putExtra(InputInfoThreeActivity.EXTRAS_MODE, InputInfoThreeActivity.MODE_EDIT);
                    startActivityForResult(intent, REQUEST_CODE_EDITIE);
                } else if (position == 4) {
                    Intent intent = new Intent(mContext, InputInfoOneActivity.class);
                    intent.putExtra(InputInfoOneActivity.EXTRAS_MODE, InputInfoOneActivity.MODE_EDIT);
                    startActivityForResult(intent, REQUEST_CODE_EDITIE);
                }
                // This dialog is the callback's parameter, which shadows the field. It is
                // dismissed after any position, including one with no branch.
                dialog.dismiss();
            }
        }, menus);
    }

    @Override
    public void onClick(View view) {
        // Passes whatever userBean holds now, so after a refresh the child screens receive the
        // updated profile.
        if (view == mAsk) {
            Intent intent = new Intent(mContext, UserInfoAskActivity.class);
            intent.putExtra(UserInfoAskActivity.EXTRAS_USER_BEAN, userBean);
            startActivity(intent);
        } else if (view == mTrips) {
            Intent intent = new Intent(mContext, UserInfoPlaceActivity.class);
            intent.putExtra(UserInfoPlaceActivity.EXTRAS_USER_BEAN, userBean);
            startActivity(intent);
        }
    }

    private void findViews() {
        mAvatar = (SimpleDraweeView) findViewById(R.id.avatar);
        mName = (TextView) findViewById(R.id.name);
        mAge = (TextView) findViewById(R.id.age);
        mConstellation = (TextView) findViewById(R.id.constellation);
        mLinearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        mAsk = (TextView) findViewById(R.id.ask);
        mTrips = (TextView) findViewById(R.id.trips);

        mAsk.setOnClickListener(this);
        mTrips.setOnClickListener(this);
    }

    /**
     * Inflated with no parent, so the XML root's layout params are ignored and the LinearLayout
     * applies its defaults on addView.
     */
    private View getItemTitleView(String title) {
        View view = getLayoutInflater().inflate(R.layout.item_user_info_title, null);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(title);
        return view;
    }

    /**
     * INVISIBLE keeps the divider's space, unlike GONE, so rows with and without a line keep the
     * same height.
     */
    private View getItemContentView(String label, String content, boolean isShowLine) {
        View view = getLayoutInflater().inflate(R.layout.item_user_info_content, null);
        TextView labelView = (TextView) view.findViewById(R.id.label);
        TextView contentView = (TextView) view.findViewById(R.id.content);
        ImageView divideLine = (ImageView) view.findViewById(R.id.divideLine);
        if (isShowLine) {
            divideLine.setVisibility(View.VISIBLE);
        } else {
            divideLine.setVisibility(View.INVISIBLE);
        }
        labelView.setText(label);
        contentView.setText(content);
        return view;
    }
}
