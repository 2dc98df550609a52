/*
 * Shows a full-screen, swipeable gallery of images given as URL strings, starting at a chosen
 * index. The list and start index travel as intent extras. A fragment pager builds one
 * CommonPhotoViewFragment per URL, and a counter label tracks the current page as "n/total",
 * hidden when there is only one image.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import base.cn.figo.aiqilv.ui.fragment.CommonPhotoViewFragment;
import base.cn.figo.aiqilv.view.MultiTouchViewPager;

import cn.figo.aiqilv.R;

import java.util.ArrayList;

public class CommonPhotoViewActivity extends BaseActivity {

    /**
     * Single-image shortcut: wraps the URL in a one-element list and opens it at position 0.
     */
    public static void OpenPhotoView(Context context, String url) {
        Intent intent = new Intent(context, CommonPhotoViewActivity.class);
        ArrayList<String> newBeans = new ArrayList<String>();
        newBeans.add(url);
        intent.putExtra(EXTRAS_BEANS, newBeans);
        intent.putExtra(EXTRAS_POSITION, 0);
        context.startActivity(intent);
    }

    /**
     * position should be a valid index into beans; it becomes the pager's first page and the
     * counter's starting value.
     */
    public static void OpenPhotoView(Context context, ArrayList<String> beans, int position) {
        Intent intent = new Intent(context, CommonPhotoViewActivity.class);
        intent.putExtra(EXTRAS_BEANS, beans);
        intent.putExtra(EXTRAS_POSITION, position);
        context.startActivity(intent);
    }

    public final static String EXTRAS_BEANS = "extras_beans";
    public final static String EXTRAS_POSITION = "extras_position";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_common_photo_view);
        findViews();
        // beans must be present, since initView and the adapter call size() and get() on it.
        beans = getIntent().getStringArrayListExtra(EXTRAS_BEANS);
        position = getIntent().getIntExtra(EXTRAS_POSITION, 0);
        initView();
    }

    private MultiTouchViewPager viewPager;
    private TextView count;
    private ArrayList<String> beans;//存储需要显示的图片数据
    private int position = 0;

    private void initView() {
        // Set up the ViewPager with the sections adapter.
        viewPager.setAdapter(new DraweePagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                count.setText((index + 1) + "/" + beans.size());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // With exactly one image the counter is hidden.
        if (beans.size() == 1) {
            count.setVisibility(View.GONE);
        }
        // The counter is 1-based: position 2 of 5 images shows "3/5". onPageSelected keeps it
        // current after that.
        count.setText((position + 1) + "/" + beans.size());
        // Passing false jumps straight to the start page without a scroll animation.
        viewPager.setCurrentItem(position, false);
        myBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Creates fragments on demand from beans, one per URL, so the page count always equals the
     * list size.
     */
    public class DraweePagerAdapter extends FragmentPagerAdapter {

        public DraweePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return CommonPhotoViewFragment.create(beans.get(position));
        }

        @Override
        public int getCount() {
            return beans.size();
        }
    }

    private ImageButton myBackButton;

    private void findViews() {
        viewPager = (MultiTouchViewPager) findViewById(R.id.viewPager);
        count = (TextView) findViewById(R.id.count);
        myBackButton = (ImageButton) findViewById(R.id.myBackButton);
    }
}
