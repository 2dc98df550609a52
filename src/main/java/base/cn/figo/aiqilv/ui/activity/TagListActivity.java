/*
 * Lets the user pick or type a tag and hands it back to the caller as a String result under
 * EXTAS_BEAN with RESULT_OK. The tag list and the input's autocomplete are both filled from one
 * server request made while the view is set up. Tapping a list row returns that tag at once.
 * Choosing a suggestion only fills the input, and the Done button then returns whatever trimmed
 * text is in the box.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import base.cn.figo.aiqilv.adpter.TagListAdapter;
import base.cn.figo.aiqilv.http.ApiCallBack;
import base.cn.figo.aiqilv.http.request.QiYuRequest;
import base.cn.figo.aiqilv.utils.ToastHelper;

import cn.figo.aiqilv.R;

import com.google.gson.Gson;

import org.json.JSONObject;

public class TagListActivity extends BaseHeadActivity {

    /**
     * Intent extra key for the chosen tag text in the result returned to the caller.
     */
    public static final String EXTAS_BEAN = "extras_bean";

    private AutoCompleteTextView autoInput;
    private ListView listView;

    private TagListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_tag_list);
        findViews();
        initView();
    }

    private void initView() {
        showTitle("添加标签");
        showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        showRightButton("完成", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input counts as empty, so "  " shows a toast and the screen
                // stays open; otherwise the trimmed text is returned.
                if (TextUtils.isEmpty(autoInput.getText().toString().trim())) {
                    ToastHelper.ShowToast("请输入标签", mContext);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(EXTAS_BEAN, autoInput.getText().toString().trim());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        mAdapter = new TagListAdapter(mContext);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent();
                // The position indexes straight into the adapter's array, which the request
                // callback replaces as a whole.
                intent.putExtra(EXTAS_BEAN, mAdapter.entities[position]);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        addApiCall(QiYuRequest.qiyuTag(mContext, 0, 1000, new ApiCallBack() {
            @Override
            public void onSuccess(JSONObject data, String message) throws Exception {
                Gson gson = new Gson();
                // The response's list field is read as a JSON array of plain strings. The same
                // array backs both the list and the suggestions.
                final String[] beans = gson.fromJson(data.getString("list"), String[].class);
                mAdapter.entities = beans;
                mAdapter.notifyDataSetChanged();

                ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, beans);
                autoInput.setAdapter(adapter);
                // A threshold of 1 shows suggestions as soon as one character is typed.
                autoInput.setThreshold(1);

                autoInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // i is the row in the filtered suggestions, so the text is read from that list.
                        autoInput.setText((String) adapterView.getItemAtPosition(i));
                        // Puts the cursor after the inserted tag so further typing appends to it.
                        autoInput.setSelection(autoInput.length());
                    }
                });
            }

            @Override
            public void onFail(int state, String message, JSONObject data) throws Exception {
            }
        }));
    }

    private void findViews() {
        autoInput = (AutoCompleteTextView) findViewById(R.id.autoInput);
        listView = (ListView) findViewById(R.id.listView);
    }
}
