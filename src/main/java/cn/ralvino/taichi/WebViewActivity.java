/*
 * Shows a web page in an embedded WebView, with a title bar and a progress bar driven by the page.
 * onCreate resolves the address from the "webUri" extra or, failing that, from the launch Uri;
 * with no address it finishes at once. It then finds the views, installs the clients and starts
 * loading through loadChatUrl, applies WebView settings and sends push click feedback through
 * pushClick. onDestroy detaches and destroys the WebView.
 */
package cn.ralvino.taichi;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.igexin.sdk.PushManager;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

public class WebViewActivity extends AppCompatActivity {
    private WebView mChatWebView;
    private AppCompatTextView mTitle;
    private ProgressBar mProgressBar;
    private String mWebUri;//地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        if (getIntent().hasExtra("webUri")) {
            mWebUri = getIntent().getStringExtra("webUri");
        }
        if (mWebUri == null || mWebUri.isEmpty() || !mWebUri.startsWith("http")) {//默认获取intent中的url
            Uri data = getIntent().getData();
            try {
                // If the intent has no data Uri, this throws, and the catch leaves mWebUri
                // unchanged.
                if (data.toString().contains("http")) {
                    int httpIndex = data.toString().indexOf("http");
                    mWebUri = URLDecoder.decode(data.toString().substring(httpIndex), "UTF-8");
                }
            } catch (Exception e) {
                Log.e("WebViewActivity", e.getMessage());
            }
        }
        // With no address from either source, no views are set up and the activity finishes.
        if (mWebUri == null || mWebUri.isEmpty()) {//没有地址直接返回
            onBackPressed();
            return;
        }
        // These views must be found before loadChatUrl runs, because its callbacks write to the
        // title and progress bar.
        mChatWebView = findViewById(R.id.webView);
        mTitle = findViewById(R.id.tv_title);
        mProgressBar = findViewById(R.id.progress_bar);
        findViewById(R.id.iv_back).setOnClickListener(v -> {
            onBackPressed();
        });

        loadChatUrl();

        WebSettings webSettings = mChatWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 设置支持JavaScript通过window.open()打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 允许访问文件
        webSettings.setAllowFileAccess(true);
        // 开启 DOM storage API
        webSettings.setDomStorageEnabled(true);
        // 默认缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        pushClick(getIntent());
    }


    /**
     * 获取intent的Data, 用于uri启动时,获取参数
     */
    private String getIntentUri() {
        // Returns the decoded data Uri only when it is hierarchical and starts with "/" (which is
        // stripped) or with "http" in any letter case; otherwise it returns null. Opaque Uris such
        // as "scheme:text" return null straight away.
        String url = null;
        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                if (data.isOpaque()) {
                    return null;
                }
                try {
                    url = URLDecoder.decode(data.toString(), "UTF-8");
                    if (url.startsWith("/")) {
                        url = url.substring(1);
                    } else if (!url.toLowerCase().startsWith("http")) {
                        url = "";
                    }
                    if (!url.isEmpty()) {
                        return url;
                    } else {
                        Log.i("PUSH_LOG", "url:" + url);
                    }
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always supported by Java, so this wrap is not expected to fire.
                    throw new RuntimeException(e);
                }
            }
        }
        return null;
    }

    //webView配置
    public void loadChatUrl() {
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing links
        // to another app.
        mChatWebView.setWebViewClient(new WebViewClient());

        mChatWebView.setWebChromeClient(new WebChromeClient() {
            // The dialog cannot be cancelled, so each request ends in either grant or deny.
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // 由用户决定是否允许该页面使用摄像头、麦克风等
                new AlertDialog.Builder(WebViewActivity.this)
                        .setMessage(request.getOrigin() + " 请求使用摄像头或麦克风")
                        .setCancelable(false)
                        .setNegativeButton("拒绝", (dialog, which) -> request.deny())
                        .setPositiveButton("允许", (dialog, which) -> request.grant(request.getResources()))
                        .show();
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (title != null && !title.isEmpty()) {
                    mTitle.setText(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100: the bar shows below 100 and hides at 100, and its
                // value is updated in both cases.
                if (newProgress < 100) {
                    //如果progress小于100，mProgressBar设定为可见，
                    //否则GONE
                    mProgressBar.setVisibility(View.VISIBLE);
                } else if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);

                }
                //将进度条的值实时设定为progress（WebView的加载进度）
                mProgressBar.setProgress(newProgress);
            }
        });

        mChatWebView.loadUrl(mWebUri);
    }

    /**
     * Builds a feedback id from the "gttask" extra, the push client id and a random UUID without
     * dashes. It hashes this with MD5 and writes it in hex through BigInteger, which drops leading
     * zeros, so the id can be shorter than 32 characters. Feedback is sent only when "gtaction" is
     * present. A non-numeric action or any other exception makes it return false.
     */
    public boolean pushClick(Intent intent) {
        try {
            String gttask = intent.getStringExtra("gttask");
            String gtaction = intent.getStringExtra("gtaction");
            String gtid = gttask + PushManager.getInstance().getClientid(this) + UUID.randomUUID().toString()
                    .replaceAll("-", "");
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] updatedMessageBytes = md.digest(gtid.getBytes(StandardCharsets.UTF_8));
            gtid = new BigInteger(1, updatedMessageBytes).toString(16);
            if (gtaction != null) {
                int action = Integer.parseInt(gtaction);
                return PushManager.getInstance().sendFeedbackMessage(this, gttask, gtid, action);
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The WebView is null when onCreate returned early for lack of an address.
        if (mChatWebView != null) {
            mChatWebView.clearCache(true);
            // The WebView is removed from its parent before destroy, so the view tree no longer
            // holds it.
            ViewParent parent = mChatWebView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mChatWebView);
            }
            mChatWebView.removeAllViews();
            mChatWebView.destroy();
        }
        super.onDestroy();
    }
}
