package cn.ralvino.taichi.webview;

import android.webkit.WebViewClient;

/**
 * 应用内 WebView 的基础 WebViewClient
 */
public class BaseWebViewClient extends WebViewClient {
}
