package base.cn.figo.aiqilv.ui.fragment;

import android.os.Bundle;
import android.view.View;

/**
 * A pager page that loads when the user first sees it. The pager's visibility hints drive the
 * callbacks; a hint that comes before the view exists waits until the view has been created.
 */
public class BaseLazyFragment extends BaseHeadFragment {
    /** true until onFirstUserVisible has been called. */
    protected boolean isFirstVisible = true;
    private boolean isFirstInvisible = true;
    private boolean isViewCreated;
    private boolean isHinted;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        if (isHinted && getUserVisibleHint() && isFirstVisible) {
            isFirstVisible = false;
            onFirstUserVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isHinted = true;
        if (isVisibleToUser) {
            if (!isFirstVisible) {
                onUserVisible();
            } else if (isViewCreated) {
                isFirstVisible = false;
                onFirstUserVisible();
            }
        } else if (isFirstInvisible) {
            isFirstInvisible = false;
            onFirstUserInvisible();
        }
    }

    /** The page is shown to the user for the first time; its view exists. */
    public void onFirstUserVisible() {
    }

    /** The page is shown again. */
    public void onUserVisible() {
    }

    /** The page is hidden for the first time. */
    public void onFirstUserInvisible() {
    }
}
