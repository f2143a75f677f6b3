package cn.ralvino.taichi.util;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;


public class HttpClientUtil {

    private static HttpClientUtil instance;


    private HttpClientUtil() {
    }

    /**
     * Created lazily under the class lock, so threads share a single instance.
     */
    public static HttpClientUtil getInstance() {
        synchronized (HttpClientUtil.class) {
            if (instance == null) {
                instance = new HttpClientUtil();
            }
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        MediaType contentType = MediaType.parse("text/x-markdown; charset=utf-8");
        Request request = new Request.Builder()
                .url("https://app-service.example/api-app/e")
                .post(RequestBody.create(contentType, ""))
                .build();
        // Each call returns a new OkHttpClient with default settings. Nothing is shared between
        // calls.
        return new OkHttpClient();
    }


}
