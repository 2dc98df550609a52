/*
 * Base fragment that wraps a subclass's content in a shared layout with a head bar (back button,
 * title, right text or image button) and a loading overlay. onCreateView inflates that layout and
 * caches its views. A subclass then hands its own view to setContentView and returns the result,
 * and it drives the head items and the loading cover through the show and hide methods. Every
 * other method dereferences the cached views, so it must be called after onCreateView.
 */
package base.cn.figo.aiqilv.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import base.cn.figo.aiqilv.helper.AnimationHelper;

import cn.figo.aiqilv.R;

public class BaseHeadFragment extends BaseFragment {
    public View mBaseView;
    private FrameLayout mContentArea;
    private FrameLayout mLoadingArea;
    private ProgressBar mProgressBar;
    private AppBarLayout mHeadArae;
    private ImageButton mBackButton;
    private TextView mTitle;
    private ImageButton mRightImageButton;
    private Button mRightButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching; the container only supplies layout parameters,
        // and the framework attaches the returned view.
        mBaseView = inflater.inflate(R.layout.base_head_layout, container, false);
        assignViews();
        return mBaseView;
    }

    /**
     * Index 0 puts the content beneath the content area's other children, since a FrameLayout
     * draws later children on top. The method returns the whole base layout, which is what callers
     * should hand back from onCreateView.
     */
    public View setContentView(View view) {
        mContentArea.addView(view, 0);
        return mBaseView;
    }

    private void initBaseView() {
        mTitle.setVisibility(View.GONE);
        mBackButton.setVisibility(View.GONE);
        mRightButton.setVisibility(View.GONE);
        mRightImageButton.setVisibility(View.GONE);
    }

    public void showTitle(String title) {
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(title);
    }

    public void showTitle(int id) {
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(getResources().getString(id));
    }

    public void showBackButton(View.OnClickListener onClickListener) {
        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(onClickListener);
    }

    /**
     * These getters hand out the raw buttons for callers that need more than showRightButton and
     * showRightImageButton set. Visibility is left to the caller.
     */
    public ImageButton getRightImageButton() {
        return mRightImageButton;
    }

    public Button getRightButton() {
        return mRightButton;
    }

    public void showRightButton(String text, View.OnClickListener onClickListener) {
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setText(text);
        mRightButton.setOnClickListener(onClickListener);
    }

    public void showRightImageButton(int id, View.OnClickListener onClickListener) {
        mRightImageButton.setVisibility(View.VISIBLE);
        mRightImageButton.setImageResource(id);
        mRightImageButton.setOnClickListener(onClickListener);
    }

    public void hideHeadArea() {
        mHeadArae.setVisibility(View.GONE);
    }

    public void showLoading() {
        mLoadingArea.setVisibility(View.VISIBLE);
    }

    /**
     * Only VISIBLE counts as showing; INVISIBLE and GONE both count as hidden.
     */
    public boolean isShowLoading() {
        return mLoadingArea.getVisibility() == View.VISIBLE;
    }

    /**
     * Nothing happens when the overlay is not visible, so repeated calls don't rerun the
     * crossfade. The crossfade goes from the loading area to the content area over the platform's
     * short animation duration.
     */
    public void hideLoading() {
        if (isShowLoading()) {
            AnimationHelper.crossfade(mLoadingArea, mContentArea,
                    getResources().getInteger(android.R.integer.config_shortAnimTime));
        }
    }

    /**
     * This lookup is against mBaseView, so it works only after onCreateView has inflated it.
     */
    private View findViewById(int id) {
        return mBaseView.findViewById(id);
    }

    private void assignViews() {
        mContentArea = (FrameLayout) findViewById(R.id.contentArea);
        mLoadingArea = (FrameLayout) findViewById(R.id.loadingArea);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mHeadArae = (AppBarLayout) findViewById(R.id.headArae);
        mBackButton = (ImageButton) findViewById(R.id.backButton);
        mTitle = (TextView) findViewById(R.id.title);
        mRightImageButton = (ImageButton) findViewById(R.id.rightImageButton);
        mRightButton = (Button) findViewById(R.id.rightButton);
    }
}
