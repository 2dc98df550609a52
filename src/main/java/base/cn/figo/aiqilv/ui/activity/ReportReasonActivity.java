/*
 * First step of a report: lists the reasons that fit the reported kind, lets the user pick exactly
 * one, and forwards id, type and the chosen text to ReportInputActivity. Rows are built from a
 * string array chosen by type, and selectIndex tracks the ticked row, starting at the first. The
 * screen stays open under the input step and closes when that step posts ReportReasonSuccessEvent.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.cn.figo.aiqilv.event.ReportReasonSuccessEvent;

import cn.figo.aiqilv.R;

import de.greenrobot.event.EventBus;

@SuppressWarnings("ConstantConditions")
public class ReportReasonActivity extends BaseHeadActivity implements View.OnClickListener {
    private LinearLayout mReasonArea;
    private Button mNext;

    /**
     * Index of the ticked row, both into reasons and into mReasonArea's children; starts at 0 so
     * the first reason is preselected.
     */
    private int selectIndex = 0;
    private String[] reasons;
    private String id;
    private String type;

    public static void open(Context mContext, String id, String type) {
        Intent intent = new Intent(mContext, ReportReasonActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        id = getIntent().getExtras().getString("id");
        type = getIntent().getExtras().getString("type");
        setContentView(R.layout.activity_report_reason);
        findViews();
        initView();
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus delivers this on the main thread; a successful report from the input step closes
     * this screen too.
     */
    public void onEventMainThread(ReportReasonSuccessEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mNext) {
            // Pressing next leaves this screen open; it closes only through the success event or
            // the back button.
            String selectReason = reasons[selectIndex];
            ReportInputActivity.open(mContext, id, type, selectReason);
        }
    }

    private void initView() {
        showTitle("举报");
        showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // "trip", "meet" and "topic_comment" share one reason list; "user" and "partner" each have
        // their own.
        switch (type) {
            case "user":
                reasons = getResources().getStringArray(R.array.report_reason_user);
                break;
            case "trip":
                reasons = getResources().getStringArray(R.array.report_reason_qilv);
                break;
            case "meet":
                reasons = getResources().getStringArray(R.array.report_reason_qilv);
                break;
            case "topic_comment":
                reasons = getResources().getStringArray(R.array.report_reason_qilv);
                break;
            case "partner":
                reasons = getResources().getStringArray(R.array.report_reason_partner);
                break;
        }
        for (int i = 0; i < reasons.length; i++) {
            // The last row hides its divider; INVISIBLE keeps the divider's space, so every row
            // keeps the same height.
            if (i == reasons.length - 1) {
                mReasonArea.addView(getReasonView(reasons[i], false, i));
            } else {
                mReasonArea.addView(getReasonView(reasons[i], true, i));
            }
        }
        // Ticks the row at selectIndex; on this first call the old and new rows are the same, so
        // it only sets the check icon.
        refreshReasonSelect(selectIndex);
    }

    /**
     * Inflates one reason row with a cleared icon; tapping anywhere in its item area selects that
     * row by position.
     */
    public View getReasonView(String reason, boolean isShowLine, final int position) {
        // Inflated without a parent; the caller adds it to mReasonArea.
        View view = getLayoutInflater().inflate(R.layout.item_list_report_reason, null);
        TextView mReason = ((TextView) view.findViewById(R.id.reason));
        ImageView mSelect = ((ImageView) view.findViewById(R.id.select));
        View mDivideLine = view.findViewById(R.id.divideLine);
        RelativeLayout mItemArea = (RelativeLayout) view.findViewById(R.id.itemArea);

        mSelect.setImageResource(R.color.transparent);
        mReason.setText(reason);
        if (!isShowLine) {
            mDivideLine.setVisibility(View.INVISIBLE);
        }
        mItemArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshReasonSelect(position);
            }
        });
        return view;
    }

    private void refreshReasonSelect(int curPosition) {
        // Out-of-range positions are ignored. Looking rows up by child index relies on rows being
        // added to mReasonArea in array order, so child i shows reasons[i].
        if (curPosition >= 0 && curPosition < reasons.length) {
            // Clears the previous tick before moving selectIndex, so at most one row shows the
            // checked image.
            View lastSelectView = mReasonArea.getChildAt(selectIndex);
            ImageView lastIcon = (ImageView) lastSelectView.findViewById(R.id.select);
            lastIcon.setImageResource(R.color.transparent);
            selectIndex = curPosition;
            View curView = mReasonArea.getChildAt(curPosition);
            ImageView curIcon = (ImageView) curView.findViewById(R.id.select);
            curIcon.setImageResource(R.drawable.chk_photo_checked);
        }
    }

    private void findViews() {
        mReasonArea = ((LinearLayout) findViewById(R.id.reasonArea));
        mNext = ((Button) findViewById(R.id.next));
        mNext.setOnClickListener(this);
    }
}
