/*
 * A lazily created singleton whose getOkHttpClient builds a new OkHttpClient on every call, so
 * callers share no connection pool or settings.
 */
package cn.ralvino.taichi.util;

import okhttp3.OkHttpClient;


public class HttpClientUtil {

    private static HttpClientUtil instance;


    private HttpClientUtil() {
    }

    public static HttpClientUtil getInstance() {
        // The check and creation share one lock, so concurrent first calls still create only one
        // instance.
        synchronized (HttpClientUtil.class) {
            if (instance == null) {
                instance = new HttpClientUtil();
            }
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return new OkHttpClient();
    }


}
