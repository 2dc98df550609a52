/*
 * Shows two linked number pickers, from 18 to 76, for an age range and returns it as "start|end"
 * to a Listener. An existing "start|end" string seeds the pickers. The right picker's minimum
 * follows the left value, so the end can never fall below the start. star and end mirror the
 * pickers through their change listeners and are what the confirm button reports.
 */
package base.cn.figo.aiqilv.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import cn.figo.aiqilv.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class AskAgeDialog {
    private NumberPicker numberPickLeft;
    private NumberPicker numberPickRight;

    private MaterialDialog dialog;
    private Context context;
    private View view;
    private Listener listener;

    /**
     * These defaults of 18 and 28 apply when no range is given. They also stay in place for any
     * part that fails to parse.
     */
    private int star = 18;
    private int end = 28;
    private String starEnd;

    public interface Listener {
        void onClick(String age);
    }

    public AskAgeDialog(Context context, LayoutInflater layoutInflater, Listener listener, String starEnd) {
        this.context = context;
        this.listener = listener;
        view = layoutInflater.inflate(R.layout.dialog_ask_age, null);
        this.starEnd = starEnd;
        findViews();
        onCreate();
    }

    private void onCreate() {

        dialog = new MaterialDialog.Builder(context)
                .customView(view, false)
                .title("设置年龄")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // For example, start 25 and end 35 give "25|35".
                        String starEnd = star + "|" + end;
                        listener.onClick(starEnd);
                    }
                })
                .build();
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    private void findViews() {
        numberPickLeft = (NumberPicker) view.findViewById(R.id.numberPickerLeft);
        numberPickRight = (NumberPicker) view.findViewById(R.id.numberPickerRight);
        numberPickLeft.setMinValue(18);
        numberPickLeft.setMaxValue(76);
        numberPickRight.setMinValue(18);
        numberPickRight.setMaxValue(76);
        // An empty or null string falls back to 18 to 28.
        if (TextUtils.isEmpty(starEnd)) {
            numberPickLeft.setValue(18);
            numberPickRight.setValue(28);
            numberPickRight.setMinValue(18);
        } else {
            // Parsing stops at the first failure. "20|x" sets star to 20 and leaves end at 28.
            // "20" alone throws an index error after star is set, so end also stays 28.
            String[] arrays = starEnd.split("\\|");
            try {
                star = Integer.parseInt(arrays[0]);
                end = Integer.parseInt(arrays[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            numberPickLeft.setValue(star);
            numberPickRight.setValue(end);
            // Raises the right picker's floor to the start, so the end cannot be scrolled below
            // it.
            numberPickRight.setMinValue(star);
        }
        numberPickLeft.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                star = newVal;
                // setValue does not fire the right picker's listener, so end is set here directly.
                // For example, moving the start to 30 while the end shows 25 sets both to 30.
                if (numberPickRight.getValue() <= star) {
                    end = star;
                    numberPickRight.setValue(star);
                }
                numberPickRight.setMinValue(star);
            }
        });
        numberPickRight.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                end = newVal;
            }
        });
        numberPickRight.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPickLeft.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

}
