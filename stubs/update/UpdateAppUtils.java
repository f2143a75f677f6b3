// Stand-in for UpdateAppUtils (the library is not served): update() opens UpdateAppActivity, whose
// dialog shows the title and content; on confirm the APK is downloaded with OkHttp to
// apkSavePath/apkSaveName.apk, progress reported to the listener (and to a notification when
// showNotification is set), then handed to the package installer.
package update;

import android.app.ActivityThread;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import listener.UpdateDownloadListener;
import model.UiConfig;
import model.UpdateConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpdateAppUtils {

    private static final UpdateAppUtils instance = new UpdateAppUtils();
    private static final int NOTIFY_ID = 0x7570;
    private static final String CHANNEL = "update";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    String apkUrl;
    String updateTitle;
    String updateContent;
    UpdateConfig updateConfig = new UpdateConfig();
    /**
     * Only the cancel button text is read from this here; the library also lays out its update
     * dialog according to uiType and its other UiConfig settings.
     */
    UiConfig uiConfig = new UiConfig();
    private UpdateDownloadListener listener;

    public static UpdateAppUtils getInstance() {
        return instance;
    }

    public UpdateAppUtils apkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public UpdateAppUtils updateTitle(String title) {
        this.updateTitle = title;
        return this;
    }

    public UpdateAppUtils updateContent(String content) {
        this.updateContent = content;
        return this;
    }

    public UpdateAppUtils updateConfig(UpdateConfig config) {
        this.updateConfig = config;
        return this;
    }

    public UpdateAppUtils uiConfig(UiConfig config) {
        this.uiConfig = config;
        return this;
    }

    public UpdateAppUtils setUpdateDownloadListener(UpdateDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public void update() {
        Context context = ActivityThread.currentApplication();
        context.startActivity(new Intent(context, UpdateAppActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    void download(Context context) {
        // A missing apkSavePath or apkSaveName is not filled in here: a null path makes this line
        // throw and a null name saves the file as "null.apk". The library falls back to default
        // save settings instead.
        File dir = new File(updateConfig.getApkSavePath());
        dir.mkdirs();
        File apk = new File(dir, updateConfig.getApkSaveName() + ".apk");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notification = null;
        if (updateConfig.isShowNotification()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, updateTitle, NotificationManager.IMPORTANCE_LOW));
            }
            notification = new NotificationCompat.Builder(context, CHANNEL)
                    .setSmallIcon(updateConfig.getNotifyImgRes())
                    .setContentTitle(updateTitle)
                    .setOnlyAlertOnce(true);
        }
        NotificationCompat.Builder progressNotification = notification;
        report(() -> listener.onStart());
        new OkHttpClient().newCall(new Request.Builder().url(apkUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    long total = body.contentLength();
                    long done = 0;
                    int shown = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(apk)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent != shown) {
                                shown = percent;
                                report(() -> listener.onDownload(percent));
                                if (progressNotification != null) {
                                    manager.notify(NOTIFY_ID, progressNotification.setProgress(100, percent, false).build());
                                }
                            }
                        }
                    }
                    if (progressNotification != null) {
                        manager.notify(NOTIFY_ID, progressNotification.setProgress(0, 0, false).setContentText("下载完成").build());
                    }
                    report(() -> listener.onFinish());
                    mainHandler.post(() -> install(context, apk));
                } catch (IOException e) {
                    failed(e);
                }
            }

            private void failed(IOException e) {
                if (progressNotification != null) {
                    manager.cancel(NOTIFY_ID);
                }
                report(() -> listener.onError(e));
            }
        });
    }

    private void report(Runnable event) {
        if (listener != null) {
            mainHandler.post(event);
        }
    }

    private void install(Context context, File apk) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".update.fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
