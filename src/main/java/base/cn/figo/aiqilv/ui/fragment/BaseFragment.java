package base.cn.figo.aiqilv.ui.fragment;

import android.support.v4.app.Fragment;

import base.cn.figo.aiqilv.ui.activity.BaseActivity;

import com.squareup.okhttp.Call;

/**
 * Base of the app's fragments: the progress dialog and the requests are the host screen's
 * (always a BaseActivity), so requests are cancelled when the screen goes.
 */
public class BaseFragment extends Fragment {

    public void showProgressDialog() {
        ((BaseActivity) getActivity()).showProgressDialog();
    }

    public void showProgressDialog(String content) {
        ((BaseActivity) getActivity()).showProgressDialog(content);
    }

    public void dismissProgressDialog() {
        ((BaseActivity) getActivity()).dismissProgressDialog();
    }

    public void addApiCall(Call call) {
        ((BaseActivity) getActivity()).addApiCall(call);
    }
}
