/*
 * Final step of a report: the user writes a free-text description for the target and reason passed
 * in through open. Submitting sends id, type, reason and the trimmed text to the server. A live
 * counter shows the typed length against 100. On success a ReportReasonSuccessEvent is posted, so
 * ReportReasonActivity, which listens for it, also closes, and then this screen finishes.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.cn.figo.aiqilv.event.ReportReasonSuccessEvent;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.CommonRequest;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class ReportInputActivity extends BaseHeadActivity implements View.OnClickListener {
    private RelativeLayout mReasonArea;
    private EditText mInput;
    private TextView mInputCount;
    private Button mSubmit;

    /**
     * Report target, its kind and the chosen reason text, all read from the extras set by open and
     * sent with the report.
     */
    private String id;
    private String type;
    private String reason;

    public static void open(Context mContext, String id, String type, String reason) {
        Intent intent = new Intent(mContext, ReportInputActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("reason", reason);
        mContext.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        id = getIntent().getExtras().getString("id");
        type = getIntent().getExtras().getString("type");
        reason = getIntent().getExtras().getString("reason");
        setContentView(R.layout.activity_report_input);
        findViews();
        initView();
    }

    private void initView() {
        showTitle("举报");
        showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The counter starts at 0/100, and afterTextChanged recounts the whole text, spaces
        // included, so it can differ from the trimmed length that is submitted.
        mInputCount.setText(String.format("%d/%d", 0, 100));
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mInputCount.setText(String.format("%d/%d", mInput.getText().toString().length(), 100));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mSubmit) {
            String detail = mInput.getText().toString().trim();
            // A blank or whitespace-only description is rejected here, with no request sent.
            if (TextUtils.isEmpty(detail)) {
                ToastHelper.ShowToast("请输入举报描述", mContext);
            } else {
                // The progress dialog is dismissed in both callbacks, so it closes whichever
                // answer the request gets.
                showProgressDialog("正在提交…");
                addApiCall(CommonRequest.report(mContext, id, type, reason, detail, new ApiCallBack() {
                    @Override
                    public void onSuccess(JSONObject data, String message) throws Exception {
                        dismissProgressDialog();
                        ToastHelper.ShowToast("您的举报已提交", mContext);
                        // Posted before finish so the reason-selection screen closes along with
                        // this one.
                        EventBus.getDefault().post(new ReportReasonSuccessEvent());
                        finish();
                    }

                    @Override
                    public void onFail(int errorNo, String message, JSONObject data) throws Exception {
                        // On failure the server's message is shown and the screen stays open with
                        // the text intact, so the user can submit again.
                        ToastHelper.ShowToast(message, mContext);
                        dismissProgressDialog();
                    }
                }));
            }
        }
    }

    private void findViews() {
        mReasonArea = ((RelativeLayout) findViewById(R.id.reasonArea));
        mInput = ((EditText) findViewById(R.id.input));
        mInputCount = ((TextView) findViewById(R.id.inputCount));
        mSubmit = ((Button) findViewById(R.id.submit));
        mSubmit.setOnClickListener(this);
    }
}
