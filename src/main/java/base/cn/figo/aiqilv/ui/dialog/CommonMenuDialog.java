/*
 * Shows a menu dialog that slides up from the bottom, with one text row for each given item and a
 * separate cancel button. Rows are inflated with the host activity's inflater. A tap on a row
 * passes that row's index and the dialog to the Listener. Cancel just dismisses.
 */
package base.cn.figo.aiqilv.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.cn.figo.aiqilv.ui.activity.BaseActivity;
import base.cn.figo.aiqilv.utils.CommonUtil;

import cn.figo.aiqilv.R;

public class CommonMenuDialog extends Dialog {
    Context context;
    View rootView;
    boolean isCommon = false;
    private LayoutInflater layoutInflater;
    int position;
    Listener listener;
    private String[] items;
    private TextView mCancel;
    private LinearLayout mLinearLayout;

    public interface Listener {
        void click(int position, Dialog dialog);
    }

    public CommonMenuDialog(Context context, Listener listener, String[] items) {
        // The bottom-sheet style comes from the R.style.Theme_Dialog_From_Bottom theme.
        super(context, R.style.Theme_Dialog_From_Bottom);
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context must be a BaseActivity. Any other context throws a ClassCastException here.
        layoutInflater = ((BaseActivity) this.context).getLayoutInflater();
        rootView = layoutInflater.inflate(R.layout.dialog_common_menu, null);
        setContentView(rootView);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Makes the window narrower than the screen by what convertDpToPixel returns for 16 and
        // anchors it to the bottom edge.
        lp.width = (int) (dm.widthPixels - CommonUtil.convertDpToPixel(16, context));
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        findViews();
        initView();
    }

    private void initView() {
        // Walking backwards and inserting each row at index 0 keeps the items in their given
        // order, ahead of any views already in the layout. With ["A","B","C"], C goes in first,
        // then B, then A, giving A, B, C. Only the last row hides its divider. An empty array adds
        // no rows.
        for (int i = items.length - 1; i >= 0; i--) {
            if (i == items.length - 1) {
                mLinearLayout.addView(getItemView(items[i], i, false), 0);
            } else {
                mLinearLayout.addView(getItemView(items[i], i, true), 0);
            }
        }
    }

    private View getItemView(String title, final int position, boolean isShowDivide) {
        View view = layoutInflater.inflate(R.layout.item_common_dioalg_menu, null);
        TextView text = (TextView) view.findViewById(R.id.text);
        View divideView = view.findViewById(R.id.divideLine);
        text.setText(title);
        if (isShowDivide) {
            divideView.setVisibility(View.VISIBLE);
        } else {
            divideView.setVisibility(View.INVISIBLE);
        }
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap does not dismiss the dialog. The listener gets the dialog so that it
                // can close it.
                listener.click(position, CommonMenuDialog.this);
            }
        });
        return view;
    }

    private void findViews() {
        mLinearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        mCancel = (TextView) findViewById(R.id.cancel);
        // Cancel closes the dialog without calling the listener.
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
