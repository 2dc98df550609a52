/*
 * Gives each screen one progress dialog at a time and a list of its okhttp Calls. onDestroy
 * dismisses the dialog and cancels every registered call, so subclasses and their fragments
 * register each request with addApiCall to have it cancelled with the screen.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.okhttp.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: a progress dialog, and the screen's requests, cancelled when it goes.
 */
public class BaseActivity extends FragmentActivity {
    protected Context mContext;
    /**
     * Only the latest dialog is held; showProgressDialog dismisses the previous one first so it is
     * not left showing.
     */
    private MaterialDialog mDialog;
    private final List<Call> mApiCalls = new ArrayList<>();

    public void showProgressDialog() {
        showProgressDialog("加载中…");
    }

    public void showProgressDialog(String content) {
        dismissProgressDialog();
        mDialog = new MaterialDialog.Builder(this).content(content).progress(true, 0).show();
    }

    public void dismissProgressDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * The last progress dialog shown, or null.
     */
    public MaterialDialog getDialog() {
        return mDialog;
    }

    public void addApiCall(Call call) {
        // Calls are never removed, so ones that already finished are still in the list when
        // onDestroy cancels them all.
        mApiCalls.add(call);
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        for (Call call : mApiCalls) {
            call.cancel();
        }
        super.onDestroy();
    }
}
