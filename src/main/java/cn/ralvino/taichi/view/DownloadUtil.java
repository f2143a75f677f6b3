/*
 * Hands one URL to the system DownloadManager and, once that download finishes, opens the saved
 * file in another app. downloadFile builds and enqueues the request, then registers an inner
 * receiver that remembers the enqueued id. The receiver reacts only to the completion broadcast
 * carrying that id, looks up the file's content Uri and MIME type, and fires a view intent. Both
 * steps reach the activity through the shared weak reference and quit quietly once it has been
 * collected.
 */
package cn.ralvino.taichi.view;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class DownloadUtil {

    /**
     * Weak so a pending download does not hold the activity; the receiver's constructor replaces
     * it with a fresh reference to the activity it is given.
     */
    private WeakReference<Activity> activityWeakReference;

    private String url;//下载url
    private String contentDisposition;//Content-Disposition获取文件名时使用
    private String mimetype;

    public DownloadUtil(Activity activity, String url, String contentDisposition, String mimetype) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.url = url;
        this.contentDisposition = contentDisposition;
        this.mimetype = mimetype;
    }

    /**
     * 下载文件
     */
    public void downloadFile() {
        Uri uri = Uri.parse(this.url);//下载链接
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.allowScanningByMediaScanner();//表示允许MediaScanner扫描到这个文件，默认不允许。
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);//下载过程中通知栏有通知消息。
        request.setAllowedOverMetered(false);//是否允许计费流量
        request.setVisibleInDownloadsUi(true);
        request.setAllowedOverRoaming(true);//漫游网络是否可以下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);//设置可允许的网络类型
        //文件保存路径
        String fileName = URLUtil.guessFileName(this.url, this.contentDisposition, this.mimetype);//根据url获取文件名
        // The file lands in the public Downloads folder under the guessed name; if the activity is
        // gone below, this built request is simply discarded.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        // The activity is needed both to get the download service and to register the completion
        // receiver, so nothing is enqueued without it.
        Activity activity = activityWeakReference.get();
        if (activity == null) {
            return;
        }

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager != null) {
            //真正的下载请求放入系统下载队列，并给该任务分配下载Id，返回值将作为该下载任务的唯一标识。
            // 下载完成后的广播将携带该id，接收广播通过该id判断是否是我们自己的下载任务。
            long downloadId = manager.enqueue(request);
            Log.d("downloadId", String.valueOf(downloadId));

            //下载完成后，自动打开文件
            DownloadCompleteReceiver downloadCompleteReceiver = new DownloadCompleteReceiver(activity, downloadId);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // Registered on the activity rather than the application; the receiver unregisters
            // itself in onReceive.
            activity.registerReceiver(downloadCompleteReceiver, intentFilter);
        }
    }

    /**
     * Listens for completion broadcasts and acts only on the one whose id matches the download it
     * was created for.
     */
    private class DownloadCompleteReceiver extends BroadcastReceiver {
        private long downloadId;

        public DownloadCompleteReceiver(Activity activity, long downloadId) {
            DownloadUtil.this.activityWeakReference = new WeakReference<>(activity);
            this.downloadId = downloadId;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Activity activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }

            if (intent != null && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                //根据返回的下载ID来验证是否是我们需要处理的请求
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Log.d("downloadId", String.valueOf(id));
                // A broadcast for another download returns here, before the unregister at the end,
                // so the receiver stays registered and keeps waiting for its own id.
                if (this.downloadId != id) {
                    return;
                }

                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                if (downloadManager == null) return;

                String mimeType = downloadManager.getMimeTypeForDownloadedFile(id);
                if (TextUtils.isEmpty(mimeType)) {
                    mimeType = "*/*";
                }
                Uri uri = downloadManager.getUriForDownloadedFile(id);

                Intent installIntent;
                // When no Uri is available nothing is opened, but the receiver still unregisters
                // below.
                if (uri != null) {
                    installIntent = new Intent(Intent.ACTION_VIEW);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // 对目标应用临时授权该Content Uri所代表的文件
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    installIntent.setDataAndType(uri, mimeType);
                    // With no app able to handle the type, a short toast is shown instead of
                    // letting the exception escape.
                    try {
                        context.startActivity(installIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "没有可打开该文件的应用", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // Reached for the matching id and for a null or foreign-action intent, so the receiver
            // runs to completion at most once.
            activity.unregisterReceiver(this);
        }
    }
}
