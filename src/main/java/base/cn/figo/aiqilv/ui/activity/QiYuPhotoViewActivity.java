/*
 * Shows a full-screen pager over a list of PicBean pictures passed in the starting Intent, opened
 * at the picture index given by EXTRAS_POSITION. Each page is a CommonPhotoViewFragment built from
 * the picture's URL. A counter shows the current page as a one-based index over the total, for
 * example "3/5" on the third of five.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import base.cn.figo.aiqilv.bean.QiLvCreateBean;
import base.cn.figo.aiqilv.ui.fragment.CommonPhotoViewFragment;
import base.cn.figo.aiqilv.view.MultiTouchViewPager;

import cn.figo.aiqilv.R;

import java.util.List;

public class QiYuPhotoViewActivity extends BaseActivity {
    private MultiTouchViewPager viewPager;
    private TextView count;
    private ImageButton backButton;
    /**
     * Read from the intent in onCreate before initView, which needs its size for the counter and
     * for the pager's page count.
     */
    private List<QiLvCreateBean.PicBean> beans;

    public static final String EXTRAS_BEANS = "extras_beans";
    public static final String EXTRAS_POSITION = "extras_position";
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_partner_photo_view);
        findViews();
        beans = getIntent().getParcelableArrayListExtra(EXTRAS_BEANS);
        // Falls back to 0, the first picture, when the extra is absent.
        position = getIntent().getIntExtra(EXTRAS_POSITION, 0);
        initView();
    }

    private void initView() {
        viewPager.setAdapter(new DraweePagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Because + is left-associative, position+1 is added as numbers before it is
                // joined to the string: position 2 of 5 gives "3/5".
                count.setText(position+1 + "/" + beans.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Set here because opening at page 0, which is already current, fires no onPageSelected.
        count.setText(position+1 + "/" + beans.size());
        // Passing false jumps straight to the tapped picture without scrolling through the earlier
        // pages.
        viewPager.setCurrentItem(position, false);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void findViews() {
        viewPager = (MultiTouchViewPager) findViewById(R.id.viewPager);
        count = (TextView) findViewById(R.id.count);
        backButton = (ImageButton) findViewById(R.id.backButton);
    }

    /**
     * FragmentPagerAdapter keeps the fragments it creates in the FragmentManager and calls getItem
     * only for a position that has no fragment yet.
     */
    public class DraweePagerAdapter extends FragmentPagerAdapter {

        public DraweePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return CommonPhotoViewFragment.create(beans.get(position).getPic_url());
        }

        @Override
        public int getCount() {
            return beans.size();
        }
    }

}
