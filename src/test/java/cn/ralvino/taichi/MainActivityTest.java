/*
 * Robolectric tests of MainActivity: the start sequence with its splash and notification check,
 * and cancelling the notification the app was opened from. They also cover what its WebViewClient
 * does when a page finishes or a tel: link is followed, back handling with history or an exit
 * dialog, and the message broadcast. start(), app, activity, web and lastJs come from AppTestBase.
 */
package cn.ralvino.taichi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import cn.ralvino.taichi.view.MainActivity;

import com.igexin.sdk.PushManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startLoadsThePortalAndHidesTheSplashAfterTwoSeconds() {
        start();
        View splash = activity.findViewById(R.id.guide_page);
        assertEquals("https://app.example/", lastJs());
        // After start, the push SDK must report a client id.
        assertNotNull(PushManager.getInstance().getClientid(activity));
        assertEquals(View.VISIBLE, splash.getVisibility());
        // The splash stays visible until two seconds of main-looper time have passed.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_ll).getVisibility());
        assertNull("notifications are on: no settings page", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void startWithNotificationsOffOpensTheirSettings() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications disabled, start() opens the system's per-app notification settings.
        shadowOf(manager).setNotificationsEnabled(false);
        start();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void openingFromANotificationCancelsIt() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification other = new Notification();
        manager.notify(7, other);
        manager.notify(8, other);
        // notificationId in the opening intent picks the notification to cancel; notification 8
        // must survive.
        Intent intent = new Intent(app, MainActivity.class).putExtra("notificationId", 7);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertNull(shadowOf(manager).getNotification(7));
        assertNotNull(shadowOf(manager).getNotification(8));
    }

    @Test
    public void pageFinishedHandsOnTheCookieHidesTheOverlayAndSetsTheStatusBar() {
        start();
        // The cookie is set for the finished page's URL before onPageFinished is called.
        CookieManager.getInstance().setCookie("https://app.example/#/login", "sid=abc");
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, "https://app.example/#/login");
        assertEquals(View.GONE, activity.findViewById(R.id.main_ll).getVisibility());
        // 0xFFFFFFFF is opaque white, which comes with the light-status-bar flag.
        assertEquals(0xFFFFFFFF, activity.getWindow().getStatusBarColor());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);

        client.onPageFinished(web, "https://app.example/#/index");
        // On the index page, the fake status bar view gets a background.
        assertNotNull(activity.findViewById(R.id.fakeStatusBar).getBackground());
    }

    @Test
    public void telLinksOpenTheDialer() {
        start();
        // Returning true means the WebView does not load the tel: address itself; the dialer is
        // started instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void backGoesBackInHistoryOrAsksToExit() {
        start();
        shadowOf(web).setCanGoBack(true);
        web.loadUrl("https://app.example/#/mine");
        // With history available on a page other than index, back goes back and shows no dialog.
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(ShadowDialog.getLatestDialog());

        web.loadUrl("https://app.example/#/index");
        // On the index page, back asks before exiting even though history exists.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The negative button leaves the activity running.
        assertFalse(activity.isFinishing());

        shadowOf(web).setCanGoBack(false);
        // With no history, back also asks, and the positive button finishes the activity.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void messageBroadcastTellsThePage() {
        start();
        app.sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION));
        // The broadcast reaches the page as noticePage('1').
        assertEquals("javascript:window.noticePage('1')", lastJs());
    }
}
