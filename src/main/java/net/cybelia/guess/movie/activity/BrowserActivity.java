/*
 * Hosts a full-screen WebView that loads a URL passed in Intent extras, with an optional title bar
 * whose text follows loading state and page titles. The static open methods build the Intent that
 * onCreate reads, so the extra keys in both places must match. Inside the page, http/https links
 * stay in this WebView, while other schemes and downloads go to openBrowser. On pages started from
 * a URL containing pgyer.com, ad script requests are answered with a blank asset image, and the
 * WebView is paused, resumed and destroyed along with the activity.
 */
package net.cybelia.guess.movie.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.cybelia.guess.movie.R;

public class BrowserActivity extends BaseActivity implements View.OnClickListener {
    private ProgressBar mProgress;
    private WebView mWebContent;
    private RelativeLayout mGroupTitle;
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private String mTitle;
    private String mUrl;
    private boolean mDisplayTitle = false;
    private boolean mDisplayWebTitle = true;
    private boolean mDisplayAds = false;
    /**
     * Only ACTION_DOWN is handled, so one back press moves exactly one page back. When there is no
     * history, it returns false and the key reaches the activity's normal back handling.
     */
    private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK && mWebContent.canGoBack()) {
                    mWebContent.goBack();//返回上一页面
                    return true;
                }
            }
            return false;
        }
    };
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) { //http/https链接在当前WebView里跳转，其他链接交给浏览器
            if (url != null) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url); // 不拦截url,在WebView中加载
                } else {
                    openBrowser(url);
                }
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Filtering depends on the starting URL, not the requested one, and runs only when
            // that URL contains the host string. If the asset cannot be opened, the exception is
            // printed and the request loads normally.
            if (mUrl.contains("pgyer.com")) {
                if (!TextUtils.isEmpty(url) && (url.contains("googleads.g.doubleclick.net") || url.contains("adAdsense.js"))) {// 包含广告相关的，直接返回空白图片
                    try {
                        return new WebResourceResponse("image/png", "utf-8", getAssets().open("blank_picture.png"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shows the bar and resets the title text at each navigation, including redirects and
            // links loaded through shouldOverrideUrlLoading.
            mProgress.setVisibility(View.VISIBLE);
            mTextTitle.setText(R.string.loading);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mProgress.setVisibility(View.GONE);
            // Uses the page title when that is enabled and non-empty, otherwise the caller's
            // title, which is null when the three-argument open was used.
            if (mDisplayWebTitle) {
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                    mTextTitle.setText(title);
                } else {
                    setTitle(mTitle);
                    mTextTitle.setText(mTitle);
                }
            } else {
                setTitle(mTitle);
                mTextTitle.setText(mTitle);
            }
        }
    };
    private WebChromeClient mWebChromeClient = new WebChromeClient() {//主要辅助WebView处理Javascript的对话框、网站图标、网站title、加载进度等
        @Override
        public void onCloseWindow(WebView window) {
            mWebContent.clearCache(true);
            mWebContent.clearHistory();
            super.onCloseWindow(window);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) { //载入进度改变而触发
            super.onProgressChanged(view, newProgress);
            mProgress.setProgress(newProgress);
            // The activity progress scale runs from 0 to 10000, so a WebView value of 45 becomes
            // 4500.
            setProgress(newProgress*100);
        }

        @Override
        public void onReceivedTitle(WebView view, String webTitle) {
            super.onReceivedTitle(view, webTitle);
            // The page title can arrive before onPageFinished; empty titles are ignored here so
            // the loading text stays until the finish handler chooses a fallback.
            if (mDisplayWebTitle && !TextUtils.isEmpty(webTitle)) {
                setTitle(webTitle);
                mTextTitle.setText(webTitle);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        mProgress = (ProgressBar) findViewById(R.id.progressbar);
        mWebContent = (WebView) findViewById(R.id.webContent);
        mGroupTitle = (RelativeLayout) findViewById(R.id.groupTitle);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        // Clients and listeners are attached before loadUrl so the first page load already goes
        // through them.
        mWebContent.setWebChromeClient(mWebChromeClient);//辅助
        mWebContent.setWebViewClient(mWebViewClient);
        mBtnBack.setOnClickListener(this);
        mWebContent.getSettings().setJavaScriptEnabled(true);//设置支持javascript
        mWebContent.getSettings().setDomStorageEnabled(true);
        mWebContent.setDownloadListener(new MyDownLoadListener());
        mWebContent.setOnKeyListener(mOnKeyListener);
        Intent i = getIntent();
        if (i != null) {
            mTitle = i.getStringExtra("extra_title");
            mUrl = i.getStringExtra("extra_url");
            // These defaults match the field initializers, so a missing extra behaves the same as
            // no Intent.
            mDisplayTitle = i.getBooleanExtra("extra_display_title",false);
            mDisplayWebTitle = i.getBooleanExtra("extra_display_web_title",true);
            mDisplayAds = i.getBooleanExtra("extra_display_ads",false);
            // With no URL, nothing loads and the title stays on the loading text.
            if (mUrl != null) {
                mWebContent.loadUrl(mUrl);
            }
            // Visibility is only set when an Intent exists; otherwise the layout's own default
            // applies.
            mGroupTitle.setVisibility(mDisplayTitle?View.VISIBLE:View.GONE);
        }
        // The ad banner is requested only when the caller asked for it, after the page load has
        // started.
        if (mDisplayAds) loadBannerAD2();
        mTextTitle.setText(R.string.loading);
    }

    /**
     * 更多详情参见 {@link android.webkit.WebView}</p>
     * 需要注意的是，这些应当在绑定的Activity的相应生命周期内调用，而不是WebView</p>
     * <p/>
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pauses WebView processing together with the activity; onResume undoes it.
        mWebContent.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the WebView that onPause paused.
        mWebContent.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset make a second call skip the cleanup, since the WebView cannot
        // be used after destroy.
        if (mWebContent != null) {//当前窗口所有webkit占用的资源都会被释放,否则资源都无法释放
            mWebContent.clearCache(true);
            mWebContent.clearHistory();
            mWebContent.destroy();
            mWebContent = null;
        }
    }

    /**
     * Keys written here are the ones onCreate reads back, and displayWebTitle lets page titles
     * replace the given title.
     */
    private static Intent createIntent(Context context, String title, String url, boolean displayTitle, boolean displayWebTitle, boolean displayAds) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_display_title", displayTitle);
        intent.putExtra("extra_display_web_title", displayWebTitle);
        intent.putExtra("extra_display_ads", displayAds);
        intent.putExtra("extra_url", url);
        return intent;
    }

    public static void open(Context context, String title, String url, boolean displayTitle, boolean displayWebTitle, boolean displayAds) {
        Intent intent = createIntent(context, title, url, displayTitle, displayWebTitle, displayAds);
        // Launch failures, such as a context that cannot start the activity this way, are printed
        // rather than thrown to the caller.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shortcut with no fixed title, page titles enabled and ads disabled.
     */
    public static void open(Context context, String url, boolean displayTitle) {
        open(context, null, url, displayTitle, true, false);
    }

    private class MyDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // Downloads are not handled inside the WebView; only the URL is passed on, and the
            // other download details are ignored.
            openBrowser(url);//将下载任务分发给可以下载的应用或浏览器
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back button closes the activity; in-page history is handled by the
        // key listener instead.
        if (mBtnBack == v) {
            finish();
        }
    }
}
