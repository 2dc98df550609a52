/*
 * Shows the user's blacklist and lets them remove entries. onCreate builds the adapter with a
 * listener that either opens a user's profile or asks to remove that user, then loads the list
 * from the server behind a loading indicator. Removal goes through a confirmation dialog and a
 * delete request by uid. On success the entry is dropped from the adapter's entities list by its
 * position.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import base.cn.figo.aiqilv.adpter.BlackPeopleListAdapter;
import base.cn.figo.aiqilv.bean.UserBeanSimple;
import base.cn.figo.aiqilv.helper.CommonHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.BlackListRequest;
import base.cn.figo.aiqilv.utils.GsonConverUtil;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import org.json.JSONObject;

public class BlackListActivity extends BaseHeadActivity {
    private ListView mListView;
    private BlackPeopleListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_black_list);
        mListView = (ListView) findViewById(R.id.listView);
        // The listener reads the mAdapter field only when a row is tapped, after the assignment
        // has finished, so it can refer to the adapter it is being passed to.
        mAdapter = new BlackPeopleListAdapter(mContext, new BlackPeopleListAdapter.Listener() {
            @Override
            public void delete(int position) {
                showDeleteBlackListDialog(mAdapter.entities.get(position),position);
            }

            @Override
            public void click(int position) {
                CommonHelper.ViewUserCenter(mContext, mAdapter.entities.get(position).uid);
            }
        });
        mListView.setAdapter(mAdapter);
        showTitle("黑名单");
        showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showLoading();
        addApiCall(BlackListRequest.getBlackList(mContext, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject responseJson, String msg) throws Exception {
                // The server's list sits under the "list" key; getString throws if that key is
                // missing, before the adapter is changed.
                List<UserBeanSimple> beans = GsonConverUtil.jsonToBeanList(responseJson.getString("list")
                        , UserBeanSimple.class);
                // The parsed list replaces the adapter's entities as a whole, and
                // notifyDataSetChanged makes the ListView redraw from it.
                mAdapter.entities = beans;
                mAdapter.notifyDataSetChanged();
                hideLoading();
            }

            @Override
            public void onFail(int errorCode, String msg, JSONObject responseJson) throws Exception {
                ToastHelper.ShowToast(msg, mContext);
                hideLoading();
            }
        }));
    }

    /**
     * Only the positive button has a callback, so cancelling sends no request. The %s in the title
     * is filled with the user's username.
     */
    private void showDeleteBlackListDialog(final UserBeanSimple userBeanSimple,final int position) {
        new MaterialDialog.Builder(mContext)
                .title(String.format("确定将 %s 移出黑名单?", userBeanSimple.username))
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        showProgressDialog();
                        addApiCall(BlackListRequest.deleteBlackList(mContext, userBeanSimple.uid, new ApiCallBack() {
                            @Override
                            public void onSuccess(JSONObject responseJson, String msg) throws Exception {
                                dismissProgressDialog();
                                ToastHelper.ShowToast("已经移出黑名单", mContext);
                                // position is an int, so List.remove(int) removes by index. This
                                // relies on the list staying unchanged between opening the dialog
                                // and the reply, so that the index still points at the removed
                                // user.
                                mAdapter.entities.remove(position);
                                mAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFail(int errorCode, String msg, JSONObject responseJson) throws Exception {
                                dismissProgressDialog();
                                ToastHelper.ShowToast(msg, mContext);
                            }
                        }));
                    }
                })
                .show();
    }
}
