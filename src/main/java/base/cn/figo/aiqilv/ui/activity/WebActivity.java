/*
 * Loads the URL passed in the intent extras into a full-screen WebView with JavaScript enabled.
 * The title, share image and summary extras are optional, and only the title is used on screen.
 * The back button steps back through the page history before it closes the screen.
 */
package base.cn.figo.aiqilv.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.figo.aiqilv.R;

import com.orhanobut.logger.Logger;

public class WebActivity extends BaseHeadActivity {
    private WebView mWebview;
    private String url;
    private String title;
    private String shareImage;
    private String summary;

    public final static String EXTRAS_URL = "extras_url";
    public final static String EXTRAS_TITLE = "extras_title";
    public final static String EXTRAS_SHARE_IMAGE = "extras_share_image";
    public final static String EXTRAS_SUMMARY = "extras_summary";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // EXTRAS_URL is read without a check. The other extras are read only when present and stay
        // null otherwise.
        url = getIntent().getExtras().getString(EXTRAS_URL);

        if (getIntent().hasExtra(EXTRAS_TITLE)) {
            title = getIntent().getExtras().getString(EXTRAS_TITLE, "");
        }
        if (getIntent().hasExtra(EXTRAS_SHARE_IMAGE)) {
            shareImage = getIntent().getExtras().getString(EXTRAS_SHARE_IMAGE, "");
        }
        if (getIntent().hasExtra(EXTRAS_SUMMARY)) {
            summary = getIntent().getExtras().getString(EXTRAS_SUMMARY, "");
        }

        Logger.i("url:" + url);
        setContentView(R.layout.activity_web);
        assignViews();
        initView();
    }

    private void initView() {
        // With no title extra, or an empty one, the header title is left as it is.
        if (!TextUtils.isEmpty(title)) {
            showTitle(title);
        }
        showBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first walks the WebView's own history and finishes the activity only when
                // there is no page to go back to.
                if (mWebview.canGoBack()) {
                    mWebview.goBack();
                } else {
                    finish();
                }
            }
        });
        mWebview.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient whose override returns the default false makes link clicks load
        // inside this WebView rather than being handed to another app.
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        mWebview.getSettings().setLoadWithOverviewMode(true);
        mWebview.loadUrl(url);
    }

    private void assignViews() {
        mWebview = (WebView) findViewById(R.id.webview);
    }
}
