/*
 * Exercises the app's WebChromeClient under Robolectric through three page-facing paths.
 * File-chooser results travel back through the activity's result delivery. Geolocation prompts go
 * through a two-permission request, and a lasting refusal adds a dialog that offers the app's
 * settings. Console messages of error level are written to an errors log. Every page-side callback
 * stores what it receives in the shared answer field, and the asserts read that field afterwards.
 */
package cn.ralvino.taichi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import cn.ralvino.taichi.webview.AnWebChromeClient;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The page's file input, geolocation prompt and console reports. */
public class WebChromeTest extends AppTestBase {

    /**
     * Holds what the last page-side callback delivered: a Uri array, null, or an origin joined
     * with the allow flag. It starts as "none", so a callback that never fires fails the asserts
     * instead of matching by chance.
     */
    private Object answer = "none";

    /**
     * The client is read from the WebView's shadow on each call, so the tests drive the instance
     * the app installed; the cast fails if the app set some other client.
     */
    private AnWebChromeClient chrome() {
        return (AnWebChromeClient) shadowOf(web).getWebChromeClient();
    }

    /**
     * Opens the chooser with a callback that stores the Uris in answer, then takes the activity
     * that was started for a result. Checking its request code proves that the picker's result
     * will be routed back to this client.
     */
    private ShadowActivity.IntentForResult chooseFile(String type) {
        chrome().onShowFileChooser(web, uris -> answer = uris, accepting(type));
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AnWebChromeClient.FILE_CHOOSER_RESULT_CODE, picker.requestCode);
        return picker;
    }

    @Test
    public void fileInputHandsThePickedFileToThePageAndNullWhenCancelled() throws Exception {
        start();
        ShadowActivity.IntentForResult picker = chooseFile("video/*");
        LocalMedia video = new LocalMedia();
        video.setPath("content://media/external/video/media/5");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(new java.util.ArrayList<>(Collections.singletonList(video))));
        assertEquals(Uri.parse("content://media/external/video/media/5"), ((Uri[]) answer)[0]);
        chrome().onActivityResult(16061, Activity.RESULT_CANCELED, null); // back from another screen
        // A result under a foreign request code must leave the earlier answer untouched, so the
        // video Uri is still the first element.
        assertEquals(Uri.parse("content://media/external/video/media/5"), ((Uri[]) answer)[0]);

        Thread.sleep(900); // past the picker's double-tap guard
        picker = chooseFile("image/*");
        // A cancelled pick hands null to the page callback, replacing the previous Uri array
        // rather than keeping it.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertNull(answer);
    }

    private void promptForLocation(int result) {
        chrome().onGeolocationPermissionsShowPrompt("https://app.example", (origin, allow, retain) -> answer = origin + allow);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // The permissions are also granted on the shadow application, so any later
            // self-permission check agrees with the result array delivered below.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result, result});
        // Running the main looper lets callbacks posted during result handling finish before the
        // caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void geolocationAllowedOnceBothPermissionsAreGranted() {
        start();
        promptForLocation(PackageManager.PERMISSION_GRANTED);
        assertEquals("https://app.exampletrue", answer);
    }

    @Test
    public void geolocationDeniedForGoodOffersTheSettings() {
        start();
        // No rationale flag is set here, so the refusal counts as final and a hint dialog is
        // expected alongside the false answer.
        promptForLocation(PackageManager.PERMISSION_DENIED);
        assertEquals("https://app.examplefalse", answer);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // Confirming the dialog must open this app's details page in the system settings,
        // addressed by its package URI.
        dialog.findViewById(R.id.positive_button).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:cn.ralvino.taichi", settings.getDataString());
    }

    @Test
    public void geolocationDeniedOnceShowsNothing() {
        start();
        // Marking both location permissions as ones that may still be explained makes the refusal
        // a one-off, so no dialog may appear.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        promptForLocation(PackageManager.PERMISSION_DENIED);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void consoleWarningsAndErrorsAreReportedWithThePhonesStatus() {
        start();
        // The nanosecond suffix keeps these lines unique, so entries that errors.log already holds
        // from earlier runs cannot satisfy the checks.
        String id = String.valueOf(System.nanoTime());
        chrome().onConsoleMessage(new ConsoleMessage("quiet" + id, "https://app.example/a.js", 1, ConsoleMessage.MessageLevel.LOG));
        chrome().onConsoleMessage(new ConsoleMessage("boom" + id, "https://app.example/a.js", 2, ConsoleMessage.MessageLevel.ERROR));
        // The report reaches the log asynchronously, so the test polls until the error line shows
        // up.
        waitFor(() -> portal("errors.log").contains("boom" + id));
        String report = portal("errors.log").lines().filter(l -> l.contains("boom" + id)).findFirst().get();
        assertTrue(report, report.contains("\"level\":\"error\"") && report.contains("\"appVersion\":\"2.0.8\"")
                && report.contains("\"url\":\"https://app.example/a.js\"") && report.contains("授权情况"));
        // A LOG-level message must never be written, only the warning and error levels.
        assertTrue(!portal("errors.log").contains("quiet" + id));
    }
}
