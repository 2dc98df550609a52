/*
 * Read-only list of a user's partner requirements, taken from a Parcelable UserBean extra. It
 * builds five labelled rows once in initView, using AccountHelper formatters, and never refreshes
 * them.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.helper.AccountHelper;

import cn.figo.aiqilv.R;

public class UserInfoAskActivity extends BaseHeadActivity {
    /**
     * Same key value as UserInfoActivity's extra. The caller must put the UserBean under it, since
     * getExtras() is used unchecked.
     */
    public static final String EXTRAS_USER_BEAN = "user_bean";
    private UserBean userBean;

    /**
     * Container that initView fills. It starts with whatever the layout defines and only has rows
     * added.
     */
    LinearLayout mLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        userBean = getIntent().getExtras().getParcelable(EXTRAS_USER_BEAN);
        if (userBean == null) finish();
        setContentView(R.layout.activity_user_info_ask);
        findViews();
        initView();
    }

    private void findViews() {
        mLinearLayout = (LinearLayout) findViewById(R.id.linearLayout);
    }

    private void initView() {
        showTitle("交友要求");
        showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mLinearLayout.addView(getItemContentView("所在地", AccountHelper.getAskArea(mContext, userBean), true));
        // Age and height formatters take the raw ask fields. The other formatters take the whole
        // bean along with the context.
        mLinearLayout.addView(getItemContentView("年龄", AccountHelper.getAskAge(userBean.getAsk_age()), true));
        mLinearLayout.addView(getItemContentView("身高", AccountHelper.getAskHeight(userBean.getAsk_height()), true));
        mLinearLayout.addView(getItemContentView("学历", AccountHelper.getAskEducation(mContext, userBean), true));
        // The last row passes false so no divider is drawn below the list.
        mLinearLayout.addView(getItemContentView("接受异地恋", AccountHelper.getLongDistanceLove(mContext, userBean), false));
    }

    /**
     * Same row builder as in UserInfoActivity. INVISIBLE keeps the divider's height so all rows
     * line up.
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
