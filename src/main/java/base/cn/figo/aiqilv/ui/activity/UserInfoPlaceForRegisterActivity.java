/*
 * Shows the places a user wants to go as a row of tags and lets the owner of that profile add or
 * remove them. The user bean arrives in the launching intent, and its pipe-separated want_place
 * string is split into tags. Deleting a tag rebuilds that string from the tags that remain, then
 * saves the bean through AccountHelper and starts SaveUserInfoIntentService. Adding opens
 * AddWantToActivity for a result. Save hands the possibly changed bean back to the caller as the
 * result.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.service.SaveUserInfoIntentService;
import base.cn.figo.aiqilv.utils.GsonConverUtil;

import cn.figo.aiqilv.R;

import com.orhanobut.logger.Logger;

import me.kaede.tagview.OnTagDeleteListener;
import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

/**
 * 用户信息选择地点
 */
public class UserInfoPlaceForRegisterActivity extends BaseHeadActivity {
    public static final String EXTRAS_USER_BEAN = "user_bean";
    public static final int REQUEST_CODE_ADD = 23;
    String[] wantPlace;
    String[] goPlace;
    private Button mAdd;
    private TagView mTagWantTo;
    private UserBean userBean;
    private boolean isDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // getExtras() must not be null, so the launching intent has to carry extras. If the bean
        // is missing, the screen closes before any layout is set.
        userBean = getIntent().getExtras().getParcelable(EXTRAS_USER_BEAN);
        if (userBean == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_user_info_place);
        findViews();
        initView();
    }

    private void initView() {
        showTitle("我想去的国家/城市");
        showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Save stores the bean locally and returns it under the same key, so the caller gets every
        // tag change made here.
        showRightButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                AccountHelper.saveUser(userBean);
                intent.putExtra(EXTRAS_USER_BEAN, userBean);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Only a logged-in user viewing their own profile can add or delete. isDelete is stored
        // because getTag reads it for tags added later in onActivityResult as well.
        if (AccountHelper.isLogin() && userBean.getId().equals(AccountHelper.getUser().getId())) {
            mAdd.setVisibility(View.VISIBLE);
            isDelete = true;
        } else {
            mAdd.setVisibility(View.GONE);
            isDelete = false;
        }
        // split takes a regex, so the pipe is escaped. For example "Tokyo||Paris" gives
        // ["Tokyo","","Paris"], and the empty middle entry is skipped by the isEmpty check below.
        wantPlace = userBean.getWant_place().split("\\|");
        goPlace = userBean.getGo_place().split("\\|");
        Logger.i(userBean.getWant_place());
        Logger.i(userBean.getGo_place());

        Logger.i(GsonConverUtil.objectToJson(wantPlace));
        Logger.i(GsonConverUtil.objectToJson(goPlace));
        for (int i = 0; i < wantPlace.length; i++) {
            if (!TextUtils.isEmpty(wantPlace[i])) {
                mTagWantTo.addTag(getTag(wantPlace[i], isDelete));
            }
        }
        mTagWantTo.setOnTagDeleteListener(new OnTagDeleteListener() {
            @Override
            public void onTagDeleted(Tag tag, int position) {
                // Joins the remaining tag texts with "|" and no trailing separator, so tags A and
                // B give "A|B". If no tags are left, want_place becomes "".
                String s = "";
                for (int i = 0; i < mTagWantTo.getTags().size(); i++) {
                    s += mTagWantTo.getTags().get(i).text;
                    if (i < mTagWantTo.getTags().size() - 1) {
                        s += "|";
                    }
                }
                userBean.setWant_place(s);
                AccountHelper.saveUser(userBean);
                SaveUserInfoIntentService.start(mContext);
            }
        });
        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddWantToActivity.class);
                intent.putExtra(EXTRAS_USER_BEAN, userBean);
                startActivityForResult(intent, REQUEST_CODE_ADD);
            }
        });
    }

    /***
     * 动态添加标签
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_ADD == requestCode && resultCode == RESULT_OK && data != null) {
            // Replaces the local bean with the one AddWantToActivity returned, so a later deletion
            // or save starts from its want_place. Only the returned "title" becomes a new tag.
            userBean = data.getExtras().getParcelable(EXTRAS_USER_BEAN);
            String s = data.getExtras().getString("title");
            mTagWantTo.addTag(getTag(s, isDelete));
        }
    }

    /**
     * Builds a rounded, blue-bordered tag on a white background. Delete is enabled only when the
     * viewer owns the profile.
     */
    private Tag getTag(String name, boolean isDelete) {
        Tag tag = new Tag(name);
        tag.isDeletable = isDelete;
        tag.layoutBorderSize = 1f;
        tag.layoutBorderColor = ContextCompat.getColor(mContext, R.color.blue1);
        tag.layoutColor = ContextCompat.getColor(mContext, R.color.white);
        tag.layoutColorPress = ContextCompat.getColor(mContext, R.color.white);
        tag.radius = 60f;
        tag.tagTextColor = ContextCompat.getColor(mContext, R.color.blue1);
        tag.tagTextSize = 14f;
        tag.deleteIcon = "";
        return tag;
    }

    private void findViews() {
        mAdd = (Button) findViewById(R.id.add);
        mTagWantTo = (TagView) findViewById(R.id.tagWantTo);
    }
}
