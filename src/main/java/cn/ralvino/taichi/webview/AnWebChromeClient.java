/*
 * Answers WebView file choosers with a one-item gallery or camera picker, grants geolocation after
 * a runtime permission request, and reports JavaScript console warnings and errors over HTTP.
 * onShowFileChooser keeps the WebView callback and starts the picker with
 * FILE_CHOOSER_RESULT_CODE. onActivityResult is not a framework callback, so the hosting activity
 * must hand its results here; it turns the pick into a content Uri, querying or inserting a
 * MediaStore row when needed, and answers the callback once. clear drops the activity and the
 * pending callback.
 */
package cn.ralvino.taichi.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import cn.ralvino.taichi.R;
import cn.ralvino.taichi.bean.ErrorInfoBean;
import cn.ralvino.taichi.util.MyLog;
import cn.ralvino.taichi.view.MainActivity;

import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.GlideEngine;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AnWebChromeClient extends WebChromeClient {
    /**
     * Request code the picker returns with; onActivityResult ignores results carrying any other
     * code.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 10000;
    public MainActivity activity;
    /**
     * Pending WebView callback from onShowFileChooser, set to null once answered and by clear().
     */
    public ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Reset on each chooser to video or image and passed to openGallery to pick the media type.
     */
    int pictureType = PictureMimeType.ofImage();
    private Uri imageUri;
    Gson gson = new Gson();
    /**
     * One shared OkHttp client reuses its connection pool for every error upload.
     */
    OkHttpClient okHttpClient = new OkHttpClient();
    //  设置媒体类型和编码
    MediaType mediaType = MediaType.parse("text/x-markdown; charset=utf-8");

    public AnWebChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    // 处理Web页面的文件选择，打开相册或拍照
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        String[] types = fileChooserParams.getAcceptTypes();
        if (types.length != 0 && types[0].equals("video/*")) {
            pictureType = PictureMimeType.ofVideo();
        } else {
            pictureType = PictureMimeType.ofImage();
        }
        // Stored before starting the picker so onActivityResult can answer it; a later chooser
        // replaces it.
        uploadMessageAboveL = filePathCallback;
        PictureSelector.create(activity).openGallery(pictureType)
                .theme(R.style.picture_WeChat_style)// 主题样式设置 具体参考 values/styles
                .maxSelectNum(1)// 最大图片选择数量 int
                .isCamera(true)
                .isOpenClickSound(false)// 是否开启点击声音 true or false
                .isEnablePreviewAudio(false) // 是否可播放音频 true or false
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
                .forResult(FILE_CHOOSER_RESULT_CODE);//结果回调onActivityResult code
        return true;
    }
    //js使用定位需要重写此方法
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        XXPermissions.with(activity)
                .permission(Permission.ACCESS_FINE_LOCATION)
                .permission(Permission.ACCESS_COARSE_LOCATION)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // The page is told yes only when every requested location permission was
                        // granted; the false third argument keeps WebView from remembering the
                        // answer.
                        if (all) {
                            // 如果allow为true表示允许定位；
                            callback.invoke(origin, true, false);
                        }
                    }
                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // Denial is reported at once; when the user has blocked the permission for
                        // good, a dialog then offers the app's system settings page.
                        callback.invoke(origin, false, false);
                        if (never) {//有已经禁止获取位置权限的情况
                            //引导设置打开启动位置信息，否则无法获取位置信息
                            LayoutInflater inflater = activity.getLayoutInflater();
                            View dialogView = inflater.inflate(R.layout.dialog_custom_layout, null);
                            AlertDialog dialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogStyle)
                                    .setView(dialogView)
                                    .setCancelable(false)
                                    .create();
                            dialog.show();
                            TextView titleTextView = dialogView.findViewById(R.id.title);
                            TextView messageTextView = dialogView.findViewById(R.id.message);
                            TextView positiveButton = dialogView.findViewById(R.id.positive_button);
                            TextView negativeButton = dialogView.findViewById(R.id.negative_button);
                            titleTextView.setText("提示");
                            messageTextView.setText("请前往手机“设置”打开定位授权服务，否则无法获取位置信息");
                            positiveButton.setOnClickListener(v -> {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                activity.startActivity(intent);
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            });
                            negativeButton.setOnClickListener(v -> {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            });
                            Window window = dialog.getWindow();
                            WindowManager.LayoutParams params = window.getAttributes();
                            int windowWidth = window.getWindowManager().getDefaultDisplay().getWidth();
                            // 设置对话框的宽度和gravity
                            params.width = windowWidth - 160;
                            params.gravity = Gravity.CENTER;
                            // 设置背景变暗程度
                            params.dimAmount = 0.3f;
                            window.setAttributes(params);
                        }
                    }
                });
    }

    //拍照或者相册回调
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result for the chooser, such as a cancelled picker, answers the page with null
        // so it can open the chooser again. Each chooser is answered once.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == FILE_CHOOSER_RESULT_CODE && null != uploadMessageAboveL) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
            return;
        }
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null != uploadMessageAboveL) {
                // The picker is limited to one item, so only the first entry is read.
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                LocalMedia resultImg = selectList.get(0);
                if (resultImg != null) {
                    String path = resultImg.getPath();
                    if (path.contains("content://")) {
                        imageUri = Uri.parse(path);
                    } else {
                        imageUri = getImageContentUri(path);
                    }
                    Uri[] results = new Uri[]{imageUri};
                    uploadMessageAboveL.onReceiveValue(results);
                    // Cleared right after answering so the same callback is never answered twice.
                    uploadMessageAboveL = null;
                }
            }
        }
    }

    /**
     * 根据图片路径获取 content://media/external/images/media uri
     */
    public Uri getImageContentUri(String path) {
        // Looks up the MediaStore image row whose DATA column equals the file path.
        Cursor cursor = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            // The cursor is closed in both branches before returning.
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // No matching row: a new one holding only the path is inserted and its Uri returned,
            // which insert may give as null.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            return activity.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    /**
     * Drops the activity and discards the pending chooser callback without answering it.
     */
    public void clear() {
        activity = null;
        uploadMessageAboveL = null;
    }

    /**
     * 获取JS console报错信息
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Only warnings and errors are reported; log, tip and debug messages go straight to the
        // default handling.
        if(consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.WARNING  ||
                consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR ) {
            // The bean starts from the activity's status info and gets the message, source URL and
            // a lowercase level before being sent as JSON.
            ErrorInfoBean bean = activity.getBasePhoneStatusInfo();
            bean.setMessage(consoleMessage.message());
            bean.setUrl(consoleMessage.sourceId());
            bean.setLevel(consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.WARNING ? "warning": "error");
            uploadErrorMsg(gson.toJson(bean));
        }
        // The default result is returned, so reporting does not change how WebView treats the
        // message.
        return super.onConsoleMessage(consoleMessage);
    }

    public void uploadErrorMsg(String recordText) {
        // Posts the JSON text to a fixed endpoint under the declared markdown media type.
        Request request = new Request.Builder().url("https://errors.example/api-app/e").post(RequestBody.create(mediaType, recordText)).build();
        // enqueue sends asynchronously, so a console message never waits on the network; the
        // callbacks run on OkHttp's threads.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyLog.e("发送失败。。。");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                MyLog.e("app 发送response。。。："+response.toString());
                // Closing the response releases its body and connection.
                response.close();
            }
        });
    }
}
