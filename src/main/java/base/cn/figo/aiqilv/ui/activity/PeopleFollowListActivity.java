/*
 * Shows a list of users handed in by the caller and lets the viewer open a user's profile or
 * unfollow them. Open packs the list and a title into the intent, and onCreate reads them back
 * into a PeopleListAdapter. The adapter's delete callback leads to a confirmation dialog, which
 * sends a removeFollow request and drops the entry from the adapter's list only once the server
 * succeeds. While alive the activity is registered on the default EventBus, and a
 * UserInfoRefreshEvent replaces the shown list with the logged-in account's subscribe list.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import base.cn.figo.aiqilv.adpter.PeopleListAdapter;
import base.cn.figo.aiqilv.bean.UserBeanSimple;
import base.cn.figo.aiqilv.event.UserInfoRefreshEvent;
import base.cn.figo.aiqilv.helper.AccountHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.AccountRequest;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

public class PeopleFollowListActivity extends BaseHeadActivity {
    private PeopleListAdapter mAdapter;

    /**
     * The extras keys "beans" and "title" must match the ones onCreate reads back.
     */
    public static void Open(Context context, ArrayList<UserBeanSimple> beans, String title) {
        Intent intent = new Intent(context, PeopleFollowListActivity.class);
        intent.putParcelableArrayListExtra("beans", beans);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_people_list);
        // getExtras() is used without a null check, so the activity has to be started with these
        // extras, as Open does.
        showTitle(getIntent().getExtras().getString("title"));
        showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Delete does not remove anything directly; it asks for confirmation first, while click
        // opens the profile by the entry's uid.
        mAdapter = new PeopleListAdapter(mContext, new PeopleListAdapter.Listener() {
            @Override
            public void delete(int position) {
                showDeleteFollowDialog(mAdapter.entities.get(position), position);
            }

            @Override
            public void click(int position) {
                UserCenterActivity.Open(mContext, mAdapter.entities.get(position).uid);
            }
        });
        // The adapter shows this list object itself, so later removals and refreshes work by
        // changing or replacing this field and calling notifyDataSetChanged.
        mAdapter.entities = getIntent().getParcelableArrayListExtra("beans");
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(mAdapter);
        // Paired with unregister in onDestroy, so the bus stops delivering events to the activity
        // once it is destroyed.
        EventBus.getDefault().register(this);

    }

    /**
     * Delivered on the main thread by EventBus, so the adapter can be updated directly; after a
     * refresh the list is the account's subscriptions, whatever list Open was given.
     */
    public void onEventMainThread(UserInfoRefreshEvent event) {
        mAdapter.entities = AccountHelper.getUser().getSubscribe();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void showDeleteFollowDialog(final UserBeanSimple userBeanSimple, final int position) {
        new MaterialDialog.Builder(mContext)
                .title(String.format("确定不再关注 %s?", userBeanSimple.username))
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        showProgressDialog();
                        // The progress dialog shown just before is dismissed in both callbacks, so
                        // it closes whether the request succeeds or fails.
                        addApiCall(AccountRequest.removeFollow(mContext, userBeanSimple.uid, new ApiCallBack() {
                            @Override
                            public void onSuccess(JSONObject response, String des) throws Exception {
                                dismissProgressDialog();
                                // Removed with List.remove(Object) rather than by index; on
                                // failure the list stays as it was and the server's message is
                                // shown as a toast.
                                mAdapter.entities.remove(userBeanSimple);
                                mAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFail(int errorCode, String des, JSONObject errorResponse) throws Exception {
                                dismissProgressDialog();
                                ToastHelper.ShowToast(des, mContext);
                            }
                        }));
                    }
                }).show();
    }
}
