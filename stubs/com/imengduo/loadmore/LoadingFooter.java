// Stand-in for the load-more list's LoadingFooter (private module, not served): the list footer built in code, showing the paging state.
package com.imengduo.loadmore;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingFooter {
    public enum State { Idle, TheEnd, Loading }

    private final LinearLayout view;
    private final ProgressBar progress;
    private final TextView text;
    private State state = State.Idle;

    public LoadingFooter(Context context) {
        view = new LinearLayout(context);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setPadding(0, pad, pad / 2, pad);
        text = new TextView(context);
        text.setPadding(0, pad, 0, pad);
        view.addView(progress);
        view.addView(text);
        setState(State.Idle);
    }

    public View getView() {
        return view;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        progress.setVisibility(state == State.Loading ? View.VISIBLE : View.GONE);
        text.setVisibility(state == State.Idle ? View.GONE : View.VISIBLE);
        text.setText(state == State.Loading ? "加载中…" : "没有更多了");
    }
}
