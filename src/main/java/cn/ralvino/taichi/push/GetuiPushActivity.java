/*
 * A short-lived activity that records the opening of an offline push and then gets out of the way.
 * Both the first launch and any later intent go through handleIntent. It logs the extras and sends
 * click feedback to GeTui when an action id is present. It then starts MainActivity only if this
 * activity is the root of its task, and finishes.
 */
package cn.ralvino.taichi.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.ralvino.taichi.view.MainActivity;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GetuiPushActivity extends Activity {

    private static final String TAG = "PUSH_LOG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // 个推打开统计
        pushClick(intent);
        // A task root has nothing of the app beneath it, so MainActivity is started to avoid
        // leaving the user with no screen after finish().
        if (isTaskRoot()) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    private boolean pushClick(Intent intent) {
        if (intent == null) {
            return false;
        }
        Log.d(TAG, "处理离线消息");
        boolean result = false;
        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Copies every extra into a map only so that Gson can log it as JSON.
                Set<String> keys = bundle.keySet();
                Map<String, Object> data = new HashMap<>();
                for (String key : keys) {
                    data.put(key, bundle.get(key));
                }
                Gson gson = new Gson();
                String offlineData = gson.toJson(data);
                Log.d(TAG, "离线消息携带数据：" + offlineData);
            }

            String taskId = intent.getStringExtra("gttask");
            String actionId = intent.getStringExtra("gtaction");

            // Task id, client id and a dashless random UUID are joined, so every call hashes a
            // different string. A null task id joins as "null".
            String message = taskId + PushManager.getInstance().getClientid(this) + UUID.randomUUID().toString().replace("-", "");
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] hash = messageDigest.digest(message.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the hash positive. toString(16) drops leading zeros, so the id can be
            // shorter than 32 hex digits.
            String msgID = new BigInteger(1, hash).toString(16);
            Log.d(TAG, "离线消息 taskid: " + taskId + " actionid: " + actionId + " messageid: " + msgID);
            if (actionId != null) {
                // A non-numeric value throws NumberFormatException, which is caught below and
                // leaves result false.
                int actionIdInt = Integer.parseInt(actionId);
                result = PushManager.getInstance().sendFeedbackMessage(this, taskId, msgID, actionIdInt);
            }
        } catch (Exception e) {
            // Any failure, including an unavailable MD5 digest, is only printed, and false is
            // returned.
            e.printStackTrace();
        }
        return result;
    }
}
