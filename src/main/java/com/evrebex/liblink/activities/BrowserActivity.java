/*
 * Shows a web page whose URL and title resource arrive as intent extras, or a hint text instead of
 * the page when no URL is given. Both onCreate and onNewIntent pass the intent through
 * handleIntent and then the onIntentHandled hook, so a reused instance loads the new URL. The
 * activity registers itself as the web view's progress listener: onSize moves the progress bar,
 * and onDone swaps the page for a network-unavailable hint. The back key walks the web history
 * and, once it is exhausted, finishes with the page's loading status as the result. Downloads are
 * handed to other apps through an ACTION_VIEW intent.
 */
package com.evrebex.liblink.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrebex.liblink.R;
import com.evrebex.liblink.callback.SizeCallback;
import com.evrebex.liblink.manager.ActivityStack;
import com.evrebex.liblink.view.ProgressWebView;
import com.evrebex.liblink.view.TitleBar;
import com.umeng.message.PushAgent;

/**
 * 包含浏览器页面的Activity
 */
public class BrowserActivity extends Activity implements SizeCallback {

    /** web浏览框 */
    protected ProgressWebView webView;
    /** 意图 */
    protected Intent intent;
    /** url */
    private String url;
    /** 进度条 */
    private ProgressBar progressBar;
    /** 没有网络显示的text */
    private TextView nullUrlHintTextView;
    /** 该页面的标题栏 */
    private TitleBar titleBar;

    /**
     * initViews must run before handleIntent, because handleIntent writes to the title bar, hint
     * text, web view and progress bar that initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_load_notification);

        initViews();
        handleIntent(getIntent());
        onIntentHandled();
        webView.setDownloadListener(new ExternalDownloadListener());
        webView.getSettings().setJavaScriptEnabled(true);
        // The activity is pushed onto the shared activity stack here and taken off again in
        // onDestroy.
        ActivityStack.getInstance().push(this);
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this activity as current each time it returns to the foreground, not only on first
        // creation.
        ActivityStack.getInstance().setCurrentActivity(this);
    }

    /**
     * A reused instance replaces its stored intent and URL and loads the new page, the same way
     * onCreate does.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        onIntentHandled();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, so it never reaches the default handling that would
        // finish the activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /** 回退 */
    void goBack() {
        // WebViewBack
        if (webView.canGoBack())
            webView.goBack();
        else
            finishWithResult();
    }

    /** 初始化与网上数据相关的视图 */
    private void initViews() {
        webView = (ProgressWebView) findViewById(R.id.link_load_notification_webview);
        progressBar = (ProgressBar) findViewById(R.id.link_load_notification_progress_bar);
        nullUrlHintTextView = (TextView) findViewById(R.id.null_url_hint_text_view);

        // The title bar is inflated at runtime and inserted at index 0 of the root layout so that
        // it sits above the web view, with its height fixed to app_head_height.
        titleBar = (TitleBar) View.inflate(this,
                R.layout.notification_title_bar_no_back_image, null);
        titleBar.addBackButton(new BrowserClickListener(this));
        titleBar.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getResources()
                .getDimensionPixelSize(R.dimen.app_head_height)));
        ((LinearLayout) findViewById(R.id.notification_root_view)).addView(titleBar, 0);

        webView.setOnLongClickListener(new BrowserLongClickListener(this));

    }

    /**
     * The stored intent is replaced on every call; the title extra is a string resource id, and -1
     * (also the value when the extra is absent) keeps the current back text.
     */
    private void handleIntent(Intent intent) {
        this.intent = intent;
        url = this.intent.getStringExtra("WEB_LOAD_URL");

        // 获取标题资源id
        int title = this.intent.getIntExtra("WEB_LOAD_TITLE", -1);
        if (title != -1) {
            titleBar.setBackText(title);
        }
        // With no URL the hint is shown in place of the page and the bar is set to 100, so it
        // reads as finished rather than stuck at 0.
        if (url == null) {
            nullUrlHintTextView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            progressBar.setProgress(100);
        } else {
            nullUrlHintTextView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // The listener is registered before loadUrl so that the first progress reports of this
            // load reach onSize; the bar then restarts from 0.
            webView.setProgressListener(this);
            webView.loadUrl(url);
            progressBar.setProgress(0);
        }
    }

    /**
     * Hook for subclasses, run after every handleIntent call, both on creation and on a new
     * intent.
     */
    protected void onIntentHandled() {
    }

    protected void onPageReady() {
    }

    protected void finishWithResult() {
        Intent intent = new Intent();
        // The result always carries RESULT_OK; success or failure of the page is told only by the
        // loading status stored under WEB_LOAD_RESULT.
        intent.putExtra("WEB_LOAD_RESULT",
                webView.getLoadingStatus());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onSize(int p) {
        // The value goes straight to the bar, whose scale is set by its maximum; handleIntent uses
        // 0 for a fresh load and 100 for finished.
        progressBar.setProgress(p);
    }

    @Override
    public void onDone() {
        // Puts the views into the same state as a missing URL, but with the network-unavailable
        // text in place of the default hint.
        nullUrlHintTextView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        progressBar.setProgress(100);
        nullUrlHintTextView.setText(R.string.link_net_unavailable_hint);
    }

    @Override
    protected void onDestroy() {
        // Leaves the activity stack before super.onDestroy; System.exit(0) afterwards ends the
        // whole process, including any other activity running in it.
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
        // 强制退出
        System.exit(0);
    }

    /**
     * 对于可以打开的客户端直接打开的处理
     */
    private class ExternalDownloadListener implements DownloadListener {

        /**
         * Any download link is offered to whatever app handles ACTION_VIEW for that URI; when none
         * exists the exception is swallowed and nothing happens.
         */
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // 没有能打开的应用时忽略
            }
        }
    }
}
