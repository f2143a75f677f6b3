// Stand-in for Huawei Scan Kit's ScanUtil (the SDK is not served): starts the scanner screen for a result.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class ScanUtil {

    public static void startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        Intent intent = new Intent(activity, ScanKitActivity.class);
        intent.putExtra("ScanFormatValue", options.scanTypes);
        activity.startActivityForResult(intent, requestCode);
    }
}
