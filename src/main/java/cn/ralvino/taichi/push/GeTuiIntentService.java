/*
 * Turns GeTui pass-through messages into local notifications and handles the other SDK callbacks,
 * most of which only log or do nothing. onReceiveMessageData decodes the payload bytes to text and
 * passes it to openNotification. openNotification reads "title" and "body" from that JSON, makes
 * sure a notification channel exists on API 26 and above, and posts a notification whose tap opens
 * MainActivity. When a notification shown by the SDK itself is clicked, the badge count is reset.
 * pushGtClick and pushGtShow report feedback to GeTui with fixed action codes.
 */
package cn.ralvino.taichi.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cn.ralvino.taichi.R;
import cn.ralvino.taichi.view.MainActivity;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the GeTui SDK callbacks. A pass-through message becomes a notification; most others
 * only log.
 */
public class GeTuiIntentService extends GTIntentService {

    private static final String TAG = "PUSH_LOG";

    /**
     * The service pid is ignored.
     */
    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    /**
     * 处理透传消息
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        // Decodes with the platform default charset, which is UTF-8 on Android.
        String data = new String(payload);
        Log.d(TAG, "receiver payload = " + data + ",taskid=" + msg.getTaskId() + ",messageid=" + msg.getMessageId());
        openNotification(data);
    }

    // 推送消息
    public void openNotification(String msg) {
        // Both start empty, so a missing key leaves its value empty and the check below skips the
        // notification.
        String title = "";
        String body = "";
        try {
            JSONObject jsonObject = new JSONObject(msg);
            if (jsonObject.has("title")) {  // 检查 title 属性是否存在
                title = jsonObject.getString("title");
            }
            if (jsonObject.has("body")) {  // 检查 body 属性是否存在
                body = jsonObject.getString("body");
            }
        } catch (JSONException e) {
            // Malformed JSON is rethrown unchecked, so a non-JSON payload throws out of
            // onReceiveMessageData instead of being ignored.
            throw new RuntimeException(e);
        }
        // 创建通知对象
        if(!body.isEmpty() && !title.isEmpty()) {
        	NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        		// The fixed id means every message shares one channel, whose name and description
        		// come from the message being handled.
        		NotificationChannel channel = new NotificationChannel("channel_id", title, NotificationManager.IMPORTANCE_DEFAULT);
        		channel.setDescription(body);
        		notificationManager.createNotificationChannel(channel);
        	}

        	// The builder must use the same channel id as above; before API 26 the id has no
        	// effect.
        	NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel_id")
        			.setSmallIcon(R.mipmap.ic_launcher)
        			.setContentTitle(title)
        			.setContentText(body)
        			.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        	
        	// The cast keeps only the low 32 bits of the millisecond clock, so ids can be
        	// negative. Two messages arriving in the same millisecond get the same id, and the
        	// second replaces the first.
        	int notificationId = (int)System.currentTimeMillis();  // 以当前时间作为通知ID
        	Intent intent = new Intent(this, MainActivity.class);
        	// Puts the same id in the launch Intent, so the tap can be matched to this
        	// notification.
        	intent.putExtra("notificationId", notificationId);
        	// The request code is the notification's id, so each notification keeps its own
        	// PendingIntent and notificationId.
        	PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        	builder.setContentIntent(pendingIntent);
        	// 显示通知
        	notificationManager.notify(notificationId, builder.build());
        }
    }


    /**
     * 接收cid
     */
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // Logs the client id at error level.
        Log.e(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
    }


    /**
     * Online-state changes are ignored.
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    /**
     * 消息展示
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        // Only logs; the SDK shows this notification itself.
        Log.e(TAG, "GTNotificationMessage -> " + gtNotificationMessage.getContent() + ",msgId" + gtNotificationMessage.getMessageId());
    }

    /**
     * 消息点击
     */
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        // 角标清零
        PushManager.getInstance().setBadgeNum(context, 0);
    }

    /**
     * 接收命令结果
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    // 上报点击事件
    public boolean pushGtClick(Context context, String taskId, String msgId) {
        // Returns the SDK's result. Action code 60002 marks a click; pushGtShow sends 60001.
        return PushManager.getInstance().sendFeedbackMessage(context, taskId, msgId, 60002);
    }

    // 上报展示事件
    public boolean pushGtShow(Context context, String taskId, String msgId) {
        return PushManager.getInstance().sendFeedbackMessage(context, taskId, msgId, 60001);
    }
}
