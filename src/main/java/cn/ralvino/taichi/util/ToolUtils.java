/*
 * Groups helpers for the saved login in preferences, saving bitmaps to the gallery or the external
 * cache, measuring distance, starting a map app and offering the settings page. The two user
 * helpers share USER_KEYS, so getUserInfo and loginout read and remove the same set of keys. Each
 * image saver names its file by the current time in milliseconds.
 */
package cn.ralvino.taichi.util;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import cn.ralvino.taichi.App;
import cn.ralvino.taichi.config.PreferenceConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ToolUtils {

    /**
     * Adding a key here makes it appear in getUserInfo's JSON and also be removed by loginout.
     */
    private static final String[] USER_KEYS = {PreferenceConfig.USERNAME, PreferenceConfig.PASSWORD,
            PreferenceConfig.PRESENTCODE, PreferenceConfig.ROLEID, PreferenceConfig.EMPLOYEE};

    /**
     * 已保存的用户信息（JSON），没有保存用户时为空字符串
     */
    public static String getUserInfo(Context context) {
        String name = PreferenceHelper.readString(context, PreferenceConfig.PREFERENCE_XML_NAME, PreferenceConfig.USERNAME);
        // The username alone decides whether a user is saved; with no name, the other keys are not
        // read even if they hold values.
        if (name == null || name.isEmpty()) {
            return "";
        }
        JSONObject user = new JSONObject();
        try {
            for (String key : USER_KEYS) {
                // Missing keys are read with an empty-string default, so every key in USER_KEYS
                // appears in the JSON, with "" for one never stored.
                user.put(key, PreferenceHelper.readString(context, PreferenceConfig.PREFERENCE_XML_NAME, key, ""));
            }
        } catch (JSONException ignored) {
        }
        return user.toString();
    }

    public static void loginout(Context context) {
        for (String key : USER_KEYS) {
            PreferenceHelper.remove(context, PreferenceConfig.PREFERENCE_XML_NAME, key);
        }
    }

    /**
     * 保存图片到相册
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        ContentValues values = new ContentValues();
        // The millisecond timestamp keeps names distinct between saves unless two fall in the same
        // millisecond.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "TaiChi_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A failed insert returns false before any bytes are written.
        if (uri == null) {
            return false;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // Quality 100 is the JPEG maximum; a null stream or a failed compress both give false.
            return out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 保存图片到应用缓存目录，返回文件路径
     */
    public static String saveBitmap(Bitmap bitmap) {
        // Needs App.onCreate to have run, since the cache directory comes from the static
        // instance.
        File file = new File(App.getInstance().getExternalCacheDir(), "TaiChiThumb" + System.currentTimeMillis() + ".jpg");
        // The path is returned in every case; a null bitmap writes nothing, and a write error is
        // only logged.
        if (bitmap != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                MyLog.e("saveBitmap " + e.getMessage());
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * 两点间距离（米）
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        // distanceBetween writes metres into results[0]; a one-element array is enough because
        // bearings are only filled when the array is longer.
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }

    /**
     * 用地图应用导航到该点
     */
    public static void startNavigation(Context context, double lat, double lng) {
        // The geo URI centres on the point and repeats it as the q search term, e.g.
        // geo:30.5,114.3?q=30.5,114.3.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng));
        // NEW_TASK lets this start from a non-Activity context such as the Application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showPermissionDialog(Context context, String message) {
        // The context must be able to host a dialog window, such as an Activity.
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // Points the settings screen at this app's own details page, where the user
                    // can change its permissions.
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    context.startActivity(intent);
                })
                .show();
    }
}
