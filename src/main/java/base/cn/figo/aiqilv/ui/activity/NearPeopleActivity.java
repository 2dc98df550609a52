package base.cn.figo.aiqilv.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;

import base.cn.figo.aiqilv.adpter.NearPeopleAdapter;
import base.cn.figo.aiqilv.bean.NearPeopleBean;
import base.cn.figo.aiqilv.bean.UserBean;
import base.cn.figo.aiqilv.event.LocationRefreshEvent;
import base.cn.figo.aiqilv.helper.LocationHelper;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.NearRequest;
import base.cn.figo.aiqilv.service.FollowIntentService;
import base.cn.figo.aiqilv.utils.GsonConverUtil;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.location.BDLocation;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists nearby users for the last known location. A dialog filters the list to all, male only or
 * female only.
 */
public class NearPeopleActivity extends BaseHeadActivity implements NearPeopleAdapter.Listener {
    private ListView listView;

    private NearPeopleAdapter mAdapter;

    /**
     * Starts empty, so the first location event triggers a load. Once a non-empty list is loaded,
     * later location events are ignored.
     */
    private List<NearPeopleBean> entities = new ArrayList<>();
    /**
     * Both lists stay null until the first successful response. The filter that reads them is only
     * offered after that.
     */
    private List<NearPeopleBean> femaleEntities;
    private List<NearPeopleBean> maleEntities;

    /**
     * 0 = all, 1 = male, 2 = female. This follows the order of the dialog items.
     */
    private int mode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_near_people);
        initView();
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(LocationRefreshEvent event) {
        BDLocation bdLocation = LocationHelper.getLastLocation();
        if (bdLocation != null && (entities.size() <= 0)) {
            // Equal latitude and longitude are taken as a failed location fix. No request is sent
            // in that case.
            if (bdLocation.getLatitude() == bdLocation.getLongitude()) {
                ToastHelper.ShowToast("无法获取您的位置信息，请确保网络通畅没有禁止应用读取地理位置权限", mContext);
            } else {
                Logger.i("bdLocation.getLatitude:" + bdLocation.getLatitude());
                Logger.i("bdLocation.getLongitude:" + bdLocation.getLongitude());
                addApiCall(NearRequest.getNearPeopleList(mContext, bdLocation.getLatitude(), bdLocation.getLongitude(),
                        new ApiCallBack() {
                            @Override
                            public void onSuccess(JSONObject data, String message) throws Exception {
                                entities = GsonConverUtil.jsonToBeanList(data.getString("list"), NearPeopleBean.class);

                                femaleEntities = new ArrayList<>();
                                maleEntities = new ArrayList<>();

                                for (int i = 0; i < entities.size(); i++) {
                                    // Gender 1 counts as male. Every other value goes to the
                                    // female list.
                                    if (entities.get(i).user.gender == UserBean.MALE) {
                                        maleEntities.add(entities.get(i));
                                    } else {
                                        femaleEntities.add(entities.get(i));
                                    }
                                }

                                refershDataDisplay();

                                // The filter button appears only after data has loaded.
                                showRightButton("筛选", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showChooseDialog();
                                    }
                                });
                                hideLoading();
                            }

                            @Override
                            public void onFail(int status, String message, JSONObject data) throws Exception {
                                ToastHelper.ShowToast(message, mContext);
                                hideLoading();
                            }
                        }));
            }
        }
    }

    private void showChooseDialog() {
        new MaterialDialog.Builder(mContext).items(new String[]{"全部", "只看男", "只看女"})
                .itemsCallbackSingleChoice(mode, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        mode = i;
                        refershDataDisplay();
                        return true;
                    }
                }).show();
    }

    private void refershDataDisplay() {
        if (mode == 0) {
            // The adapter is given the list itself, not a copy.
            mAdapter.entities = entities;
        } else if (mode == 1) {
            mAdapter.entities = maleEntities;
        } else if (mode == 2) {
            mAdapter.entities = femaleEntities;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        showTitle("附近");
        showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NearPeopleActivity.this.finish();
            }
        });
        listView = (ListView) findViewById(R.id.listView);
        mAdapter = new NearPeopleAdapter(mContext, this);
        listView.setAdapter(mAdapter);
        showLoading();
        // The nearby list is requested from the location event handler, not here.
        LocationHelper.refreshLocation(mContext);

        // Missing permission only produces a warning. The location refresh above still runs.
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
            ToastHelper.ShowToast("您禁止了应用访问地理位置权限，会导致附近人数据不准确", mContext);
        }
    }

    @Override
    public void watch(int postiion) {
        FollowIntentService.start(mContext, mAdapter.entities.get(postiion).user.uid);
    }

    @Override
    public void click(int position) {
        // Reads the adapter's current list, so the position matches the filtered rows being
        // displayed.
        UserCenterActivity.Open(mContext, mAdapter.entities.get(position).user.uid);
    }
}
