/*
 * Robolectric tests of GeTui push handling. GeTuiIntentService turns transmitted payloads into
 * notifications and handles clicks and feedback, and GetuiPushActivity reports an offline-message
 * open. deliver() creates the service and runs one start command, and message() wraps a JSON
 * payload as UTF-8 bytes. Results are read from the shadow NotificationManager and from the
 * "getui" shared preferences, which hold the badge count and a newline-separated feedback log.
 */
package cn.ralvino.taichi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.ralvino.taichi.push.GeTuiIntentService;
import cn.ralvino.taichi.push.GetuiPushActivity;
import cn.ralvino.taichi.view.MainActivity;

import com.igexin.sdk.GTIntentService;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

/** GeTuiIntentService and GetuiPushActivity. */
public class PushTest extends AppTestBase {

    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final SharedPreferences getui = app.getSharedPreferences("getui", Context.MODE_PRIVATE);

    private GeTuiIntentService deliver(Intent intent) {
        // create() followed by startCommand runs onStartCommand once with the given intent, and
        // the service is returned for direct calls.
        return Robolectric.buildService(GeTuiIntentService.class, intent).create().startCommand(0, 1).get();
    }

    private Intent message(String payload) {
        return new Intent(GTIntentService.ACTION_TRANSMIT).putExtra(GTIntentService.EXTRA_TASK_ID, "task1")
                .putExtra(GTIntentService.EXTRA_MESSAGE_ID, "msg1").putExtra(GTIntentService.EXTRA_PAYLOAD, payload.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void clickedNotificationOpensTheAppAndCancelsItselfOnly() throws Exception {
        deliver(message("{\"title\":\"会议通知\",\"body\":\"明天9点开会\"}"));
        // The clock moves 5 ms between the two deliveries, and two separate notifications are then
        // expected.
        ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        deliver(message("{\"title\":\"审批\",\"body\":\"新的待办\"}"));
        assertEquals(2, shadowOf(notifications).size());
        Notification first = shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> "会议通知".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        assertEquals("明天9点开会", first.extras.getString(Notification.EXTRA_TEXT));
        // The content intent opens MainActivity; launching it cancels that notification and leaves
        // the other one.
        Intent open = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        Robolectric.buildActivity(MainActivity.class, open).setup();
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("审批", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void messageWithoutTitleShowsNothing() {
        // A payload without a title shows no notification at all.
        deliver(message("{\"body\":\"您有一条新的待办\"}"));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void clickResetsTheBadgeAndShowAndClickAreReported() {
        getui.edit().putInt("badge", 5).apply();
        GeTuiIntentService service = deliver(new Intent(GTIntentService.ACTION_CLICK).putExtra(GTIntentService.EXTRA_MESSAGE_ID, "msg1"));
        // A click resets the stored badge count to 0.
        assertEquals(0, getui.getInt("badge", -1));

        assertTrue(service.pushGtShow(app, "task1", "msg1"));
        assertTrue(service.pushGtClick(app, "task1", "msg1"));
        assertFalse(service.pushGtClick(app, null, "msg1"));
        // Each feedback entry is task,message,action: 60001 for show and 60002 for click. A null
        // task id is refused and not logged.
        assertEquals("task1,msg1,60001\ntask1,msg1,60002", getui.getString("feedback", ""));
    }

    @Test
    public void offlineMessageOpenIsReportedAndStartsTheAppWhenItIsTheTaskRoot() {
        Intent open = new Intent(app, GetuiPushActivity.class).putExtra("gttask", "task9").putExtra("gtaction", "60002");
        GetuiPushActivity activity = Robolectric.buildActivity(GetuiPushActivity.class, open).create().get();
        // The activity makes its own message id, checked as lowercase hex.
        assertTrue(getui.getString("feedback", "").matches("task9,[0-9a-f]+,60002"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        org.robolectric.android.controller.ActivityController<GetuiPushActivity> second = Robolectric.buildActivity(GetuiPushActivity.class, open);
        // Set before create(), because a screen that is not the task root starts no MainActivity.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
