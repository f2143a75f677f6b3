/*
 * Reads the carrier name from the telephony service, falling back to an empty string when the
 * service is unavailable.
 */
package cn.ralvino.taichi.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class NetUtil {

    /**
     * 获取运营商名称
     */
    public static String getOperatorName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? "" : manager.getNetworkOperatorName();
    }
}
