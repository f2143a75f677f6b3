/*
 * Forwards a session's loadUrl to the WebView given through bindWebView, using only the URL, so
 * bindWebView has to run before any load.
 */
package cn.ralvino.taichi.webview;

import android.os.Bundle;
import android.webkit.WebView;

import com.tencent.sonic.sdk.SonicSessionClient;

/**
 * 把 Sonic 会话的页面加载到绑定的 WebView
 */
public class SonicSessionClientImpl extends SonicSessionClient {

    private WebView webView;

    public void bindWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void loadUrl(String url, Bundle extraData) {
        webView.loadUrl(url);
    }
}
