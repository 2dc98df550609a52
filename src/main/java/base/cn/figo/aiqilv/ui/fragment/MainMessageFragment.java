/*
 * Shows a three-tab message screen: a tab layout bound to a view pager whose pages are a chat
 * conversation list, a message list and a notification list, plus a dot for unread messages and
 * one for unread notifications. The root view is built once in onCreateView and reused when the
 * view is recreated. The page layout is inflated only in onFirstUserVisible, so onFirstUserVisible
 * must come after onCreateView, because it uses the inflater and container saved there. Unread
 * counts are kept in CommonHelper storage. Scrolling onto the second or third page sets them to
 * zero, and refreshNotificationTips reads them back on later visible calls and on each
 * UnReadMessageCountRefreshEvent.
 */
package base.cn.figo.aiqilv.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import base.cn.figo.aiqilv.event.UnReadMessageCountRefreshEvent;
import base.cn.figo.aiqilv.helper.CommonHelper;
import base.cn.figo.aiqilv.service.GetUnReaderMessageCountIntentService;
import base.cn.figo.aiqilv.service.MessageLoadIntentService;
import base.cn.figo.aiqilv.ui.activity.ChatActivity;

import cn.figo.aiqilv.R;

import com.easemob.chat.EMConversation;

import de.greenrobot.event.EventBus;

import easeui.ui.EaseConversationListFragment;

public class MainMessageFragment extends BaseLazyFragment {
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    /**
     * Number of pages the pager shows. It must not exceed the length of pageTitle, because
     * getPageTitle indexes that array with every position below this count.
     */
    public int pageCount = 3;
    private LayoutInflater inflater;
    private View rootView;
    private ViewGroup container;
    /**
     * Created once by the adapter and then reused, so the chat list keeps its click listener and
     * hidden title bar if the pager asks for page 0 again.
     */
    EaseConversationListFragment conversationListFragment;

    /**
     * Tab titles, indexed by page position in the same order that getItem builds the pages.
     */
    public String[] pageTitle = {"聊天", "消息", "通知"};
    private ImageView unReadMessageTips;
    private ImageView unReadNotificationTips;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A cached root may still be attached to the parent of the previous view. It is detached
        // first because a view that has a parent cannot be added to another.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();

            if (parent != null) {
                parent.removeView(rootView);
            }

        } else {
            super.onCreateView(inflater, container, savedInstanceState);
            this.container = container;
            this.inflater = inflater;
            rootView = super.onCreateView(inflater, container, savedInstanceState);


            // Registered only on first creation and unregistered in onDestroy. EventBus throws if
            // the same subscriber is registered twice.
            EventBus.getDefault().register(this);
        }
        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(UnReadMessageCountRefreshEvent event) {
        refreshNotificationTips();
    }

    private void initView() {
        showTitle("消息");
        mViewPager.setAdapter(new MyPageAdapter(getChildFragmentManager()));
        // With three pages, a limit of 3 keeps every page alive, so switching tabs does not tear
        // down a list fragment.
        mViewPager.setOffscreenPageLimit(3);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only the stored counts are zeroed here. The dots change on the next
                // refreshNotificationTips call.
                if (position == 1) {
                    CommonHelper.saveUnReadMessageCount(0);
                }
                if (position == 2) {
                    CommonHelper.saveUnReadNotificationCount(0);
                }

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        unReadMessageTips.setVisibility(View.GONE);
        unReadNotificationTips.setVisibility(View.GONE);

    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
        // The page layout replaces the root from onCreateView. The view returned by setContentView
        // becomes the root that findViewById searches, so findViews must run after it.
        rootView = inflater.inflate(R.layout.fragment_main_message, container, false);
        rootView= setContentView(rootView);
        findViews();
        initView();
        refresh();
        MessageLoadIntentService.start(getActivity());
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();
        MessageLoadIntentService.start(getActivity());
        // Each later visible pass restarts message loading and the unread count lookup, then
        // redraws the dots from the counts stored so far.
        GetUnReaderMessageCountIntentService.start(getActivity());
        refreshNotificationTips();
    }

    private void refreshNotificationTips() {
        // The subscription starts in onCreateView, but the views are found only in
        // onFirstUserVisible, so an event that arrives earlier is ignored. Example: a stored
        // message count of 2 and a notification count of 0 show only the message dot.
        if (unReadMessageTips != null) {

            if (CommonHelper.getUnReadMessageCount() > 0) {
                unReadMessageTips.setVisibility(View.VISIBLE);
            } else {
                unReadMessageTips.setVisibility(View.GONE);
            }

            if (CommonHelper.getUnReadNotificationCount() > 0) {
                unReadNotificationTips.setVisibility(View.VISIBLE);
            } else {
                unReadNotificationTips.setVisibility(View.GONE);
            }
        }
    }

    private void refresh() {

    }

    /**
     * The show and hide methods have no null check, so they can be called only after
     * onFirstUserVisible has found the views.
     */
    public void showNotificationTips() {
        unReadNotificationTips.setVisibility(View.VISIBLE);
    }

    public void hideNotificationTips() {
        unReadNotificationTips.setVisibility(View.GONE);
    }

    public void showMessageTips() {
        unReadMessageTips.setVisibility(View.VISIBLE);
    }

    public void hideMessageTips() {
        unReadMessageTips.setVisibility(View.GONE);
    }

    private void findViews() {
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        unReadMessageTips = (ImageView) findViewById(R.id.unReadMessageTips);
        unReadNotificationTips = (ImageView) findViewById(R.id.unReadNotificationTips);
    }

    private View findViewById(int id) {
        return rootView.findViewById(id);
    }

    class MyPageAdapter extends FragmentPagerAdapter {

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when its child FragmentManager has no fragment for
         * the position yet. Positions 1 and 2 get fresh instances.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                if(conversationListFragment == null) {
                    conversationListFragment = new EaseConversationListFragment();
                    conversationListFragment.hideTitleBar();
                    conversationListFragment.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
                        @Override
                        public void onListItemClicked(EMConversation conversation) {
                            // Opens the chat with the conversation's user name under the "userId"
                            // extra. Any exception is printed and the click otherwise does
                            // nothing.
                            try {
                                startActivity(new Intent(getActivity(), ChatActivity.class)
                                        .putExtra("userId", conversation.getUserName()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                fragment = conversationListFragment;
            } else if (position == 1) {
                fragment = new MessageListFragment();


            } else if (position == 2) {
                fragment = new NotificationListFragment();
            }

            return fragment;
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
