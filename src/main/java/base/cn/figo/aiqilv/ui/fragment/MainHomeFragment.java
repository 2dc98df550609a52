/*
 * Home tab with a tab strip over a pager of three QiLvFragment lists, one per type constant.
 * onCreateView inflates and wraps the home layout at once, but the tabs and pager are looked up
 * and wired only in onFirstUserVisible. The inner adapter reads pageCount and pageTitle from the
 * outer fragment.
 */
package base.cn.figo.aiqilv.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.figo.aiqilv.R;

import com.orhanobut.logger.Logger;

public class MainHomeFragment extends BaseLazyFragment {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private View rootView;
    private LayoutInflater inflater;

    /**
     * pageCount drives both getCount and the offscreen limit. It must stay within pageTitle's
     * length and the three positions getItem handles; beyond that, getPageTitle throws
     * ArrayIndexOutOfBoundsException and getItem returns null.
     */
    public int pageCount = 3;
    public String[] pageTitle = {
            "热门",
            "最新",
            "关注"
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is detached from its previous parent so returning it again does not
        // throw. The value super.onCreateView returns is not kept; rootView is what setContentView
        // returns.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        } else {
            super.onCreateView(inflater, container, savedInstanceState);
            this.inflater = inflater;
            rootView = inflater.inflate(R.layout.fragment_main_home, container, false);
            rootView = setContentView(rootView);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        showTitle("骑驴");

        // The child fragment manager is used because the pages are nested in this fragment. An
        // offscreen limit of 3 with three pages keeps every page alive once created, and
        // setupWithViewPager builds the tabs from getPageTitle.
        mViewPager.setAdapter(new MyPageAdapter(getChildFragmentManager()));
        mViewPager.setOffscreenPageLimit(pageCount);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
        Logger.i("home onFirstUserVisible");
        findViews();
        initView();
        refresh();
    }

    private void refresh() {

    }

    private void findViews() {
        mTabLayout = (TabLayout)findViewById(R.id.tabLayout);
        mViewPager = (ViewPager)findViewById(R.id.viewPager);
    }

    private View findViewById(int id) {
        return rootView.findViewById(id);
    }

    class MyPageAdapter extends FragmentPagerAdapter {

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment exists yet for the position.
         * Positions 0, 1 and 2 map to the hot, news and watch types.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return QiLvFragment.create(QiLvFragment.TYPE_HOT);
            } else if (position == 1) {
                return QiLvFragment.create(QiLvFragment.TYPE_NEWS);
            } else if (position == 2) {
                return QiLvFragment.create(QiLvFragment.TYPE_WATCH);
            }
            return null;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitle[position];
        }
    }
}
