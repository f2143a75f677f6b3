/*
 * Adjusts an activity window's status bar. It can make the bar transparent with content drawn
 * beneath it, tint it with a colour darkened by an alpha mask, or switch its icons to dark. It
 * also reads the bar's height from system resources.
 */
package cn.ralvino.taichi.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * 内容延伸到状态栏下，状态栏透明
     */
    public static void setTransparentForWindow(Activity activity) {
        Window window = activity.getWindow();
        // FLAG_TRANSLUCENT_STATUS overrides setStatusBarColor, so it is cleared before the
        // transparent colour is applied.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // setStatusBarColor only takes effect while the window draws the system bar backgrounds
        // itself.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the platform has no such dimension resource.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * 设置状态栏颜色，alpha 为 0 到 255 的遮罩透明度
     */
    public static void setColor(Activity activity, int color, int alpha) {
        // alpha 0 keeps the colour and 255 gives black. For example, red 200 with alpha 51 gives a
        // = 0.8, and 200 × 0.8 + 0.5 = 160.5, truncated to 160.
        float a = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.rgb(red, green, blue));
    }

    /**
     * 状态栏深色文字
     */
    public static void setLightMode(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // ORs the flag into the current visibility, so flags set earlier, such as those from
        // setTransparentForWindow, are kept.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
