/*
 * Shows a user's travel places as two tag groups, places wanted and places already visited, parsed
 * from pipe-separated strings on a UserBean extra. For the signed-in owner, an add button opens
 * AddWantToActivity and wanted tags are deletable. After each add returns, the tag is appended and
 * the returned bean replaces userBean. On a tag deletion, the field is rebuilt by joining the
 * remaining tags with "|". The user is then saved through AccountHelper and
 * SaveUserInfoIntentService is started.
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

public class UserInfoPlaceActivity extends BaseHeadActivity {
    public static final String EXTRAS_USER_BEAN = "user_bean";
    /**
     * Request code for AddWantToActivity, matched in onActivityResult.
     */
    public static final int REQUEST_CODE_ADD = 23;
    private UserBean userBean;

    private TagView mTagHasTo;
    private Button mAdd;
    private TagView mTagWantTo;

    String[] wantPlace;
    String[] goPlace;
    /**
     * True only for the owner. It decides whether wanted tags, including ones added later, can be
     * deleted.
     */
    private boolean isDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        userBean = getIntent().getExtras().getParcelable(EXTRAS_USER_BEAN);
        if (userBean == null) finish();
        setContentView(R.layout.activity_user_info_place);
        findViews();
        initView();
    }

    private void findViews() {
        mTagHasTo = (TagView) findViewById(R.id.tagHasTo);
        mAdd = (Button) findViewById(R.id.add);
        mTagWantTo = (TagView) findViewById(R.id.tagWantTo);
    }

    private void initView() {
        showTitle("旅行资料");
        showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The short-circuit keeps getUser() from being dereferenced when no one is signed in.
        if (AccountHelper.isLogin() && userBean.getId().equals(AccountHelper.getUser().getId())) {
            mAdd.setVisibility(View.VISIBLE);
            isDelete = true;
        } else {
            mAdd.setVisibility(View.GONE);
            isDelete = false;
        }

        // split takes a regex, so the pipe is escaped: "a|b" gives ["a","b"]. Trailing empty
        // pieces are dropped, and an empty string yields one empty element.
        wantPlace = userBean.getWant_place().split("\\|");
        goPlace = userBean.getGo_place().split("\\|");

        Logger.i(userBean.getWant_place());
        Logger.i(userBean.getGo_place());
        Logger.i(GsonConverUtil.objectToJson(wantPlace));
        Logger.i(GsonConverUtil.objectToJson(goPlace));

        for (int i = 0; i < wantPlace.length; i++) {
            // Skips empty pieces. For example, "a||b" splits to ["a","","b"] and adds only two
            // tags.
            if (!TextUtils.isEmpty(wantPlace[i])) {
                mTagWantTo.addTag(getTag(wantPlace[i], isDelete));
            }
        }

        for (int i = 0; i < goPlace.length; i++) {
            if (!TextUtils.isEmpty(goPlace[i])) {
                // Visited places are always created non-deletable, whoever is viewing.
                mTagHasTo.addTag(getTag(goPlace[i], false));
            }
        }

        mTagHasTo.setOnTagDeleteListener(new OnTagDeleteListener() {
            @Override
            public void onTagDeleted(Tag tag, int position) {
                String string = "";
                // Joins the tags that getTags() holds when the callback fires, with "|" between
                // them and none at the end. For example, tags A and B give "A|B", and no tags give
                // "".
                for (int i = 0; i < mTagHasTo.getTags().size(); i++) {
                    string += mTagHasTo.getTags().get(i).text;
                    if (i < mTagHasTo.getTags().size() - 1)
                        string += "|";
                }
                userBean.setGo_place(string);
                // Saves locally and then starts the service, the same order that
                // UserBaseInfoEditActivity's submit uses.
                AccountHelper.saveUser(userBean);
                SaveUserInfoIntentService.start(mContext);
            }
        });
        mTagWantTo.setOnTagDeleteListener(new OnTagDeleteListener() {
            @Override
            public void onTagDeleted(Tag tag, int position) {
                String string = "";
                for (int i = 0; i < mTagWantTo.getTags().size(); i++) {
                    string += mTagWantTo.getTags().get(i).text;
                    if (i < mTagWantTo.getTags().size() - 1)
                        string += "|";
                }
                userBean.setWant_place(string);
                AccountHelper.saveUser(userBean);
                SaveUserInfoIntentService.start(mContext);
            }
        });
        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AddWantToActivity.class);
                // The literal key matches EXTRAS_USER_BEAN.
                intent.putExtra("user_bean", userBean);
                startActivityForResult(intent, REQUEST_CODE_ADD);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_ADD == requestCode && resultCode == RESULT_OK && data != null) {
            // The returned bean becomes userBean, so later deletions rebuild fields on, and save,
            // that object. The new tag's text comes from the "title" extra.
            userBean = data.getExtras().getParcelable("user_bean");
            String place = data.getExtras().getString("title");
            mTagWantTo.addTag(getTag(place, isDelete));
        }
    }

    /**
     * Builds a tag with shared styling and a blue border and text on white. The caller sets
     * whether it shows a delete control.
     */
    private Tag getTag(String content, boolean delete) {
        Tag tag = new Tag(content);
        tag.isDeletable = delete;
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
}
