/*
 * Chat list tab on a lazily loading base fragment that builds its view once and reuses it whenever
 * the view is re-created.
 */
package base.cn.figo.aiqilv.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.figo.aiqilv.R;

import com.orhanobut.logger.Logger;

public class ChatListFragment extends BaseLazyFragment {
    private View rootView;
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View may have only one parent, so the cached view is detached first; adding it while
        // still attached would throw IllegalStateException.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        } else {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            // The chat layout is inflated and wrapped here only when isFirstVisible is set.
            // rootView then holds the wrapper from setContentView, which is what findViewById
            // searches. hideHeadArea runs in either case.
            if (isFirstVisible) {
                rootView = inflater.inflate(R.layout.fragment_chat_list, container, false);
                rootView = setContentView(rootView);
                findViews();
                initView();
                refresh();
            }
            hideHeadArea();
        }

        return rootView;
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
        Logger.i("chat onFirstUserVisible");
    }

    private void initView() {

    }

    private void findViews() {

    }

    private View findViewById(int id) {
        return rootView.findViewById(id);
    }

    private void refresh() {

    }
}
