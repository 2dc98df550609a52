/*
 * Base activity that wraps every subclass layout in a shared frame with a head bar, a content area
 * and a loading overlay. onCreate installs that frame through the superclass and finds its views.
 * After that, the overridden setContentView methods put the subclass view into the content area
 * instead of replacing the window content, so subclasses must call super.onCreate before
 * setContentView. Head bar parts (title, back button, right text and image buttons) appear only
 * when their show methods are called, and hideLoading crossfades from the overlay to the content.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import base.cn.figo.aiqilv.helper.AnimationHelper;

import cn.figo.aiqilv.R;

/**
 * 具备 头部控件的Activity
 */
public class BaseHeadActivity extends BaseActivity {
    private FrameLayout mContentArea;
    private FrameLayout mLoadingArea;
    private ProgressBar mProgressBar;
    private AppBarLayout mHeadArae;
    private ImageButton mBackButton;
    private TextView mTitle;
    private ImageButton mRightImageButton;
    private Button mRightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls super.setContentView directly, because the overridden version would add into
        // mContentArea, which is still null at this point.
        super.setContentView(R.layout.base_head_layout);
        assignViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with the content area as parent but not attached, so the root gets FrameLayout
        // params that are then passed on.
        View v = getLayoutInflater().inflate(layoutResID, mContentArea, false);
        setContentView(v);
    }

    @Override
    public void setContentView(View view) {
        // Reuses the params the view already carries, which are the ones produced by inflation
        // above.
        setContentView(view, view.getLayoutParams());
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Index 0 puts the view first among the content area's children, so any existing children
        // are drawn above it.
        mContentArea.addView(view, 0, params);
    }

    private void initBaseView() {
        mTitle.setVisibility(View.GONE);
        mBackButton.setVisibility(View.GONE);
        mRightButton.setVisibility(View.GONE);
        mRightImageButton.setVisibility(View.GONE);
    }
    public void showTitle(String title){
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(title);
    }

    /**
     * Takes a string resource id instead of text.
     */
    public void showTitle(int id) {
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(getResources().getString(id));
    }

    public void showBackButton(View.OnClickListener listener){
        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(listener);
    }
    /**
     * Returned without changing visibility, so callers must make the button visible themselves.
     */
    public ImageButton getRightImageButton(){
        return mRightImageButton;
    }
    public Button getRightButton(){
        return mRightButton;
    }

    public void showRightButton(String text,View.OnClickListener listener){
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setText(text);
        mRightButton.setOnClickListener(listener);
    }
    public void showRightImageButton(int id,View.OnClickListener listener){
        mRightImageButton.setVisibility(View.VISIBLE);
        mRightImageButton.setImageResource(id);
        mRightImageButton.setOnClickListener(listener);
    }
    /**
     * 隐藏标题栏
     */
    public void hideHeadArea() {
        mHeadArae.setVisibility(View.GONE);
    }

    /**
     * 显示标题栏
     */
    public void showHeadArea() {
        mHeadArae.setVisibility(View.VISIBLE);
    }

    /**
     * 显示loading
     */
    public void showLoading() {
        mLoadingArea.setVisibility(View.VISIBLE);
    }

    /**
     * 判断loading是否显示
     * @return true显示状态，false隐藏状态
     */
    public boolean isShowLoading() {
        // True only while the overlay's visibility is exactly VISIBLE.
        return mLoadingArea.getVisibility() == View.VISIBLE;
    }

    /**
     * 关闭loading
     */
    public void hideLoading() {
        // The crossfade between the overlay and the content area uses the platform's short
        // animation duration.
        AnimationHelper.crossfade(mLoadingArea, mContentArea, getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    private void assignViews() {
        // These ids come from base_head_layout, so this must run after that layout is set in
        // onCreate.
        mContentArea = (FrameLayout)findViewById(R.id.contentArea);
        mLoadingArea = (FrameLayout)findViewById(R.id.loadingArea);
        mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
        mHeadArae = (AppBarLayout)findViewById(R.id.headArae);
        mBackButton = (ImageButton)findViewById(R.id.backButton);
        mTitle = (TextView)findViewById(R.id.title);
        mRightImageButton = (ImageButton)findViewById(R.id.rightImageButton);
        mRightButton = (Button)findViewById(R.id.rightButton);
    }
}
