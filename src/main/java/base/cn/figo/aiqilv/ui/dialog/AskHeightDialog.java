/*
 * Shows two linked number pickers, from 140 to 210, for a height range and returns it to a
 * Listener as "start|end". A given "start|end" string seeds the pickers. If parsing fails, the
 * whole range falls back to 150 to 160. Moving the left picker lifts the right picker's minimum,
 * and its value too if needed, so the end never drops below the start. star and end are updated by
 * the listeners and reported on confirm.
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

/**
 * 身高范围选择
 */
public class AskHeightDialog {
    private NumberPicker numberPickLeft;
    private NumberPicker numberPickRight;

    private MaterialDialog dialog;
    private Context context;
    private View view;
    private Listener listener;

    /**
     * These defaults are used when no range is given or parsing fails.
     */
    private int star = 150;
    private int end = 160;
    private String starEnd;

    public interface Listener {
        void onClick(String height);
    }

    public AskHeightDialog(Context context, LayoutInflater layoutInflater, Listener listener, String starEnd) {
        this.context = context;
        this.listener = listener;
        view = layoutInflater.inflate(R.layout.dialog_ask_height, null);
        this.starEnd = starEnd;
        findViews();
        onCreate();
    }

    private void onCreate() {

        dialog = new MaterialDialog.Builder(context)
                .customView(view, false)
                .title("设置身高")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // For example, 165 and 180 give "165|180".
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
        numberPickLeft.setMinValue(140);
        numberPickLeft.setMaxValue(210);
        numberPickRight.setMinValue(140);
        numberPickRight.setMaxValue(210);
        // An empty string seeds the pickers from the 150 and 160 defaults.
        if (TextUtils.isEmpty(starEnd)) {
            numberPickLeft.setValue(star);
            numberPickRight.setValue(end);
            numberPickRight.setMinValue(star);
        } else {
            String[] arrays = starEnd.split("\\|");
            try {
                star = Integer.parseInt(arrays[0]);
                end = Integer.parseInt(arrays[1]);
                numberPickLeft.setValue(star);
                numberPickRight.setValue(end);
                numberPickRight.setMinValue(star);
            } catch (Exception e) {
                e.printStackTrace();
                star = 150;
                end = 160;
                numberPickLeft.setValue(star);
                numberPickRight.setValue(end);
                numberPickRight.setMinValue(star);
            }
        }
        numberPickLeft.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                star = newVal;
                // Programmatic setValue does not notify the right picker's listener, so end is
                // copied here. Moving the start to 175 while the end shows 170 makes both 175.
                if (numberPickRight.getValue() <= star) {
                    numberPickRight.setValue(star);
                    end = star;
                }
                // Keeps the end picker's floor at the chosen start.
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
