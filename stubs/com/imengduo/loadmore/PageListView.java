// Stand-in for the load-more list's PageListView (private module, not served): a ListView that asks for the next page when its end is shown while Idle.
package com.imengduo.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class PageListView extends ListView {
    private LoadingFooter footer;
    private OnLoadNextListener loadNextListener;

    public PageListView(Context context) {
        super(context);
        init();
    }

    public PageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        footer = new LoadingFooter(getContext());
        addFooterView(footer.getView(), null, false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                boolean hasRows = totalCount > getHeaderViewsCount() + getFooterViewsCount();
                if (loadNextListener != null && hasRows && footer.getState() == LoadingFooter.State.Idle
                        && first + visibleCount >= totalCount) {
                    setState(LoadingFooter.State.Loading);
                    loadNextListener.onLoadNext();
                }
            }
        });
    }

    public void setLoadNextListener(OnLoadNextListener listener) {
        loadNextListener = listener;
    }

    public void setState(LoadingFooter.State state) {
        footer.setState(state);
    }
}
