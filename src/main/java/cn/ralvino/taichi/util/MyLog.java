/*
 * Static wrappers over android.util.Log that each use one level and share one tag, all gated by a
 * constant flag.
 */
package cn.ralvino.taichi.util;

import android.util.Log;

public class MyLog {

    private static final String TAG = "AppLog";

    /**
     * While this is false, log returns without writing anything, so every MyLog call is silent.
     */
    private static final boolean isDebug = false;

    public static void e(String text) {
        log(text, "e");
    }

    public static void w(String text) {
        log(text, "w");
    }

    public static void d(String text) {
        log(text, "d");
    }

    public static void i(String text) {
        log(text, "i");
    }

    public static void log(String text, String what) {
        if (isDebug) {
            switch (what) {
                case "e":
                    Log.e(TAG, text);
                    break;
                case "i":
                    Log.i(TAG, text);
                    break;
                case "d":
                    Log.d(TAG, text);
                    break;
                case "w":
                    Log.w(TAG, text);
                    break;
                // Any level string other than "e", "i", "d" or "w" logs at verbose.
                default:
                    Log.v(TAG, text);
                    break;
            }
        }
    }


}
