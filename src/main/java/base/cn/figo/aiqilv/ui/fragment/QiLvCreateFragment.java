/*
 * Collects a name, a location and a description into a QiLvCreateBean and hands it to
 * CreateQiLvEditPhotoActivity. The layout is inflated and wired again on every onCreateView, and
 * the close button finishes the host activity. The fields are not cleared when the next screen
 * opens. They are emptied only when a QiLvCreateSuccessEvent arrives, and the fragment stays
 * subscribed to that event until onDestroy.
 */
package base.cn.figo.aiqilv.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import base.cn.figo.aiqilv.bean.QiLvCreateBean;
import base.cn.figo.aiqilv.event.QiLvCreateSuccessEvent;
import base.cn.figo.aiqilv.ui.activity.CreateQiLvEditPhotoActivity;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import de.greenrobot.event.EventBus;

public class QiLvCreateFragment extends BaseHeadFragment implements View.OnClickListener {
    private EditText mName;
    private EditText mLocation;
    private EditText mDesc;
    private Button mCreate;
    private View rootView;
    private ViewGroup container;
    private LayoutInflater inflater;
    private ImageButton mClose;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        this.inflater = inflater;
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_qilv_create, container, false);
        rootView = setContentView(rootView);
        findViews();
        initView();
        refresh();
        // Stays registered until onDestroy, so the form is cleared when creation succeeds, even
        // while another screen is in front. A view rebuilt for the same fragment registers once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(QiLvCreateSuccessEvent event) {
        clear();
    }

    @Override
    public void onClick(View v) {
        // Compared by identity against the two views that findViews registered with this listener.
        if (v == mCreate) {
            create();
        } else if (v == mClose) {
            getActivity().finish();
        }
    }

    /**
     * Runs on the main thread through the success event and touches the views found in the latest
     * onCreateView.
     */
    private void clear() {
        mName.setText("");
        mLocation.setText("");
        mDesc.setText("");
    }

    private void create() {
        // Inputs are trimmed, so text of only spaces counts as empty. The checks run in the order
        // name, location, description and stop at the first empty one with its toast. For example,
        // a blank name with the other two fields filled shows only the name prompt and opens
        // nothing.
        String name = mName.getText().toString().trim();
        String location = mLocation.getText().toString().trim();
        String desc = mDesc.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastHelper.ShowToast("请输入骑驴相册名", getActivity());
        } else if (TextUtils.isEmpty(location)) {
            ToastHelper.ShowToast("请输入旅行所在地", getActivity());
        } else if (TextUtils.isEmpty(desc)) {
            ToastHelper.ShowToast("请输入骑驴描述", getActivity());
        } else {
            // Reached only when all three fields are non-empty. The title comes from the name
            // field and the summary from the description, and the bean travels under the
            // "extras_data" extra.
            QiLvCreateBean bean = new QiLvCreateBean();
            bean.setAddress(location);
            bean.setTitle(name);
            bean.setSummary(desc);
            Intent intent = new Intent(getActivity(), CreateQiLvEditPhotoActivity.class);
            intent.putExtra("extras_data", bean);
            startActivity(intent);
        }

    }

    private void initView() {
        showTitle("创建骑驴相册");
    }

    private void refresh() {


    }

    private void findViews() {
        mName = (EditText) findViewById(R.id.name);
        mLocation = (EditText) findViewById(R.id.location);
        mDesc = (EditText) findViewById(R.id.desc);
        mCreate = (Button) findViewById(R.id.create);
        mClose = (ImageButton) findViewById(R.id.close);
        // Both clicks are handled in onClick, so the listeners are set only after the views are
        // found.
        mCreate.setOnClickListener(this);
        mClose.setOnClickListener(this);
    }

    private View findViewById(int id) {
        return rootView.findViewById(id);
    }
}
