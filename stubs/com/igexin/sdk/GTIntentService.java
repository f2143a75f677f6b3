// Stand-in for the GeTui push SDK's GTIntentService (the push service is not served): it hands what
// the push service delivers (a pass-through message, a notification click) to the matching callback.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    public static final String ACTION_TRANSMIT = "com.igexin.sdk.action.TRANSMIT";
    public static final String ACTION_CLICK = "com.igexin.sdk.action.CLICK";
    public static final String EXTRA_PAYLOAD = "payload";
    public static final String EXTRA_TASK_ID = "taskid";
    public static final String EXTRA_MESSAGE_ID = "messageid";
    public static final String EXTRA_CONTENT = "content";

    /**
     * Only pass-through messages and notification clicks reach a callback in this stub; the GeTui
     * SDK itself also invokes the other callbacks, such as onReceiveClientId, when its service
     * reports them.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String taskId = intent.getStringExtra(EXTRA_TASK_ID);
            String messageId = intent.getStringExtra(EXTRA_MESSAGE_ID);
            if (ACTION_TRANSMIT.equals(intent.getAction())) {
                onReceiveMessageData(this, new GTTransmitMessage(intent.getByteArrayExtra(EXTRA_PAYLOAD), taskId, messageId));
            } else if (ACTION_CLICK.equals(intent.getAction())) {
                onNotificationMessageClicked(this, new GTNotificationMessage(intent.getStringExtra(EXTRA_CONTENT), messageId));
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
