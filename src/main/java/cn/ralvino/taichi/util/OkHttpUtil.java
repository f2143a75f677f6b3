/*
 * Builds OkHttp requests and sends them asynchronously on the shared client from HttpClientUtil.
 * sendPost sends the map as a JSON body, sendGet appends each entry as a query parameter, and
 * postFile builds a multipart form. The first two hand the caller's raw Callback to OkHttp, so it
 * runs on OkHttp's worker thread. postFile instead reads the body on that thread and posts the
 * outcome to the main looper through a static Handler. postFile also keeps its Call in a static
 * field, so only the most recent upload can be reached there.
 */
package cn.ralvino.taichi.util;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpUtil {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");
    /**
     * Bound to the main looper, so every listener call made by postFile runs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 最近一次文件上传，超时计时结束时取消
     */
    public static Call postFileCall;

    public interface OnDownDataListener {
        /**
         * May throw JSONException; postFile catches it and reports it through onFailure with the
         * exception message.
         */
        void onResponse(String name, String response) throws JSONException;

        void onFailure(String name, String errorMsg);
    }

    /**
     * JSON 形式提交，带上页面的 cookie
     */
    public static void sendPost(String url, Map<String, Object> params, String cookie, Callback callback) {
        // The body is the whole map serialized by org.json as one JSON object, sent with a UTF-8
        // JSON content type.
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(JSON_TYPE, new JSONObject(params).toString()));
        // A null or empty cookie sends no Cookie header at all, rather than an empty one.
        if (cookie != null && !cookie.isEmpty()) {
            builder.header("Cookie", cookie);
        }
        HttpClientUtil.getInstance().getOkHttpClient().newCall(builder.build()).enqueue(callback);
    }

    public static void sendGet(String url, Map<String, Object> params, Callback callback) {
        // The url must be an absolute http or https URL; HttpUrl.parse yields null for anything
        // else.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Each value becomes text via String.valueOf, so a null value is sent as the text
            // null, and addQueryParameter percent-encodes both key and value.
            urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        Request request = new Request.Builder().url(urlBuilder.build()).get().build();
        HttpClientUtil.getInstance().getOkHttpClient().newCall(request).enqueue(callback);
    }

    /**
     * 表单上传，File 类型的参数作为文件提交；结果在主线程回调
     */
    public static void postFile(String url, Map<String, Object> params, OnDownDataListener listener) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // A File value becomes a file part named after the file and typed octet-stream; any
            // other value becomes a text part via String.valueOf.
            if (entry.getValue() instanceof File) {
                File file = (File) entry.getValue();
                body.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(FILE_TYPE, file));
            } else {
                body.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        // Stored before enqueue so the call can be cancelled from elsewhere while in flight; a
        // later upload overwrites it.
        postFileCall = HttpClientUtil.getInstance().getOkHttpClient().newCall(request);
        postFileCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures report the request URL as the name, so one listener shared by several
                // uploads can tell them apart.
                mainHandler.post(() -> listener.onFailure(url, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the worker thread, because reading it inside the posted
                // runnable would do network I/O on the main thread.
                String text = response.body().string();
                mainHandler.post(() -> {
                    // A non-2xx status goes to onFailure with the body text as the message, and
                    // onResponse is not called.
                    if (!response.isSuccessful()) {
                        listener.onFailure(url, text);
                        return;
                    }
                    try {
                        listener.onResponse(url, text);
                    } catch (JSONException e) {
                        listener.onFailure(url, e.getMessage());
                    }
                });
            }
        });
    }
}
