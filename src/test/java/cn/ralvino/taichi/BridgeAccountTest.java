/*
 * Drives MainActivity's bridge methods directly and checks their effects: the saved user JSON,
 * push-id bindings recorded in the portal's data folder, and the upgrade flow from offer to
 * downloaded APK. Server calls finish asynchronously, so results are polled with waitFor on the
 * portal's files, started activities and toasts. The last test edits the portal's version file and
 * restores it in a finally block, so other tests see it unchanged.
 */
package cn.ralvino.taichi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.Button;

import com.igexin.sdk.PushManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import update.UpdateAppActivity;

/** The bridge's account, push and version calls, against the portal stand-in. */
public class BridgeAccountTest extends AppTestBase {

    /**
     * Five items in saveUser's order; the assertions show the first is stored under name and the
     * last under employee.
     */
    private static final String[] USER = {"13800000000", "secret", "P01", "R2", "E9"};

    /**
     * Matches started intents by explicit component class name, so implicit intents such as the
     * install view are skipped.
     */
    private Intent nextStarted(Class<?> type) {
        return nextStarted(next -> next.getComponent() != null && next.getComponent().getClassName().equals(type.getName()));
    }

    @Test
    public void saveUserKeepsTheUserAndChecksTheVersionLoginoutForgetsIt() throws Exception {
        start();
        // Before saveUser nothing is stored, so userInfo gives the empty string.
        assertEquals("", activity.userInfo());
        activity.saveUser(USER);
        JSONObject user = new JSONObject(activity.userInfo());
        assertEquals("13800000000", user.getString("name"));
        assertEquals("E9", user.getString("employee"));
        // saveUser also starts a version check that opens the update screen; waiting for it proves
        // the check ran.
        nextStarted(UpdateAppActivity.class);
        // Passing null is enough for loginout to clear the stored user.
        activity.loginout(null);
        assertEquals("", activity.userInfo());
    }

    @Test
    public void saveUserWithTooFewItemsSavesNothing() {
        start();
        // Three items are fewer than the five saveUser expects, so nothing is stored.
        activity.saveUser(new String[]{"13800000000", "secret", "P01"});
        assertEquals("", activity.userInfo());
    }

    @Test
    public void bindAndUnbindCidWithThePagesCookie() {
        start();
        String cid = activity.getPushCid();
        // The bridge returns the push SDK's own client id unchanged.
        assertEquals(PushManager.getInstance().getClientid(activity), cid);
        // First pass: the cookie is marked nouser and no user is saved, so bindCid must send
        // nothing.
        CookieManager.getInstance().setCookie("https://app.example/", "sid=nouser" + cid);
        // Calls the activity's WebViewClient as if the page had finished loading, after the cookie
        // has been set.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://app.example/");
        activity.bindCid();

        // Second pass: a session cookie plus a saved user, so this time the binding is sent.
        CookieManager.getInstance().setCookie("https://app.example/", "sid=" + cid);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://app.example/");
        activity.saveUser(USER);
        activity.bindCid();
        // The portal records each binding as the cookie, a tab, then the client id, and the line
        // must appear within waitFor's 20 seconds.
        waitFor(() -> portal("bindings.txt").contains("sid=" + cid + "\t" + cid));
        assertFalse("no user, nothing bound", portal("bindings.txt").contains("nouser"));
        activity.unbindCid();
        // Unbinding must remove every line that mentions the client id.
        waitFor(() -> !portal("bindings.txt").contains(cid));
    }

    @Test
    public void upgradeOffersTheNewVersionAndInstallsItsApk() throws Exception {
        start();
        // The installed version name as the bridge reports it.
        assertEquals("2.0.8", activity.curVersion());
        activity.upgrade(null);
        // Builds the update activity from the intent that upgrade started, so its dialog is shown.
        Robolectric.buildActivity(UpdateAppActivity.class, nextStarted(UpdateAppActivity.class)).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The change log shows its items on separate lines, each except the last ending in a
        // semicolon.
        assertEquals("修复已知问题;\n优化使用体验", shadowOf(dialog).getMessage().toString());
        assertEquals("下次再说", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        Button update = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        update.performClick();
        // Clicking update downloads the APK, then starts a VIEW intent with the package-archive
        // type to install it.
        Intent install = nextStarted(next -> Intent.ACTION_VIEW.equals(next.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        Path apk = Paths.get(activity.getExternalCacheDir() + "/update/nlz_qu.apk");
        // The downloaded file must match the portal's APK byte for byte.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(Paths.get("stubs/portal/taichi-2.0.9.apk")), Files.readAllBytes(apk)));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is showing once the download is done.
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void upgradeWhenNoNewerVersionSaysSo() throws Exception {
        Path settings = Paths.get("stubs/portal/versions.properties");
        byte[] original = Files.readAllBytes(settings);
        try {
            // Lowering the portal's versionCode from 39 to 38 makes it offer nothing newer than
            // the installed build.
            Files.write(settings, new String(original, "UTF-8").replace("versionCode=39", "versionCode=38").getBytes("UTF-8"));
            start();
            activity.upgrade(null);
            waitFor(() -> "当前已是最新版本，无需更新".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored in finally so a failing wait still leaves the file as the other tests
            // expect.
            Files.write(settings, original);
        }
    }
}
