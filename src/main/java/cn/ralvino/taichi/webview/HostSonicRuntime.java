/*
 * Supplies the host hooks a SonicRuntime asks for, nearly all as empty stubs: toasts, logging,
 * errors and thread posting do nothing, cookie and URL checks answer false or null, and user agent
 * and account are empty strings. getSonicCacheDir is the one hook that does real work, returning
 * an app cache subfolder and creating it when absent.
 */
package cn.ralvino.taichi.webview;

import android.content.Context;

import cn.ralvino.taichi.App;

import com.tencent.sonic.sdk.SonicRuntime;
import com.tencent.sonic.sdk.SonicSessionClient;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class HostSonicRuntime extends SonicRuntime {

    public HostSonicRuntime(Context context) {
        super(context);
    }

    @Override
    public void showToast(CharSequence text, int duration) {

    }

    @Override
    public void postTaskToThread(Runnable task, long delayMillis) {
    }

    @Override
    public boolean setCookie(String url, List<String> cookies) {
        return false;
    }

    @Override
    public String getCookie(String url) {
        return null;
    }

    @Override
    public String getUserAgent() {
        return "";
    }

    @Override
    public String getCurrentUserAccount() {
        return "";
    }

    @Override
    public boolean isNetworkValid() {
        // The network is always reported as not valid.
        return false;
    }

    @Override
    public void log(String tag, int level, String message) {

    }

    @Override
    public File getSonicCacheDir() {
        // The cache sits under the app's external cache dir, e.g. ".../cache/sonic/", or under its
        // internal one when external storage is unavailable. mkdir creates only this last folder,
        // since getExternalCacheDir or getCacheDir has already created the parent.
        File cacheDir = App.getInstance().getExternalCacheDir();
        String path = (cacheDir != null ? cacheDir : App.getInstance().getCacheDir()).getAbsolutePath() + File.separator + "sonic/";
        File folder = new File(path.trim());
        if(!folder.exists()) {
            // The mkdir result is not checked; the folder is returned either way.
            folder.mkdir();
        }
        return folder;
    }

    @Override
    public Object createWebResourceResponse(String mimeType, String encoding, InputStream data, Map<String, String> headers) {
        return null;
    }

    @Override
    public boolean isSonicUrl(String url) {
        // No URL is treated as a Sonic URL.
        return false;
    }

    @Override
    public void notifyError(SonicSessionClient client, String url, int errorCode) {
    }
}
