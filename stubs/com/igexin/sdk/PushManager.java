// Stand-in for the GeTui push SDK's PushManager (the push service is not served): it registers this
// install under a client id of its own, records feedback reports and badge numbers in the app's
// preferences, and asks the system about notifications.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import java.util.UUID;

public class PushManager {

    private static final String PREFS = "getui";
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void initialize(Context context) {
        if (getClientid(context) == null) {
            prefs(context).edit().putString("cid", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public String getClientid(Context context) {
        return prefs(context).getString("cid", null);
    }

    /**
     * Records "taskId,msgId,actionId" under "feedback"; a report without task or message id is not taken.
     */
    public boolean sendFeedbackMessage(Context context, String taskId, String msgId, int actionId) {
        if (taskId == null || taskId.isEmpty() || msgId == null || msgId.isEmpty()) {
            return false;
        }
        String report = taskId + "," + msgId + "," + actionId;
        String all = prefs(context).getString("feedback", "");
        prefs(context).edit().putString("feedback", all.isEmpty() ? report : all + "\n" + report).apply();
        return true;
    }

    public boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public void openNotification(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public boolean setBadgeNum(Context context, int num) {
        prefs(context).edit().putInt("badge", num).apply();
        return true;
    }
}
