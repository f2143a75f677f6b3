/*
 * Robolectric tests of the scan, videoRecord and shotScreen bridge methods. Each test drives the
 * activity to ask for a permission or start an activity for a result, answers through
 * receiveResult, and reads the outcome from lastJs, toasts, the portal's storage directory or the
 * content resolver. The video tests share record(), video() and compressed(). record() starts the
 * capture, video() writes a seeded 10 MiB file as the clip, and compressed() finds the copy the
 * upload made, whose metadata and frame the test then registers. Success, a failed thumbnail, a
 * cancel and the upload timeout are each checked through the overlay, the toasts and
 * OkHttpUtil.postFileCall.
 */
package cn.ralvino.taichi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import cn.ralvino.taichi.util.OkHttpUtil;

import com.huawei.hms.hmsscankit.ScanKitActivity;
import com.huawei.hms.ml.scan.HmsScan;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** scan, videoRecord and shotScreen. */
public class BridgeMediaTest extends AppTestBase {

    /**
     * Granted before start() so videoRecord goes straight to the capture intent, with no
     * permission prompt.
     */
    private static final String[] VIDEO_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void scanAsksForTheCameraThenHandsTheTextToThePage() {
        start();
        activity.scan();
        // Without the camera permission, scan only requests it; the call after granting opens the
        // scanner.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.scan();
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanKitActivity.class.getName(), scanner.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", new HmsScan("it's \"1\"")));
        // Double quotes in the scanned text are backslash-escaped inside the JavaScript string
        // literal, while the single quote is left as it is.
        assertEquals("javascript:window.scanResults(\"it's \\\"1\\\"\")", lastJs());
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_CANCELED, null);
        // A cancelled scan asks the page to reload.
        assertEquals("javascript:window.reloadPage()", lastJs());
    }

    /** Records a video through the system camera; returns the capture request. */
    private ShadowActivity.IntentForResult record() {
        shadowOf(app).grantPermissions(VIDEO_PERMISSIONS);
        start();
        activity.videoRecord("1");
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        return capture;
    }

    private File video() throws Exception {
        // 10 << 20 is 10,485,760 bytes, and the fixed seed 1 makes the content repeatable, so the
        // stored upload can be compared byte for byte.
        byte[] data = new byte[10 << 20];
        new Random(1).nextBytes(data);
        File video = new File(app.getCacheDir(), "recorded.mp4");
        Files.write(video.toPath(), data);
        return video;
    }

    /** The compressed copy that upLoad made in the app's cache (the newest there). */
    private File compressed() {
        File dir = new File(app.getExternalCacheDir(), "video");
        File[] found = dir.listFiles();
        // Ascending lastModified order puts the newest file last; the directory must already hold
        // at least one copy, or indexing fails.
        java.util.Arrays.sort(found, java.util.Comparator.comparingLong(File::lastModified));
        return found[found.length - 1];
    }

    @Test
    public void recordedVideoAndThumbnailAreUploadedAndHandedToThePage() throws Exception {
        ShadowActivity.IntentForResult capture = record();
        File video = video();
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // Runs the posted main-thread work so the in-progress toast is shown.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("提交中", ShadowToast.getTextOfLatestToast());
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The width, height, duration and a frame at time 1000 are registered under the compressed
        // copy's path, the file the thumbnail is taken from here.
        String copy = compressed().getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_DURATION, "2");
        ShadowMediaMetadataRetriever.addFrame(copy, 1000, frame);

        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:window.getVideo("));
        String js = lastJs();
        JSONObject sent = new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1));
        // The time is a four-digit year, two-digit month and day with Chinese date markers, then
        // hh:mm:ss.
        assertTrue(sent.getString("time").matches("\\d{4}年\\d\\d月\\d\\d日 \\d\\d:\\d\\d:\\d\\d"));
        // Removing the portal's files prefix leaves the name under which the portal stored the
        // upload.
        String videoName = sent.getString("videoPath").replace("https://app.example/files/", "");
        String imageName = sent.getString("imagePath").replace("https://app.example/files/", "");
        // The stored video must match the recorded file exactly.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(".portal/data/storage", videoName).toPath())));
        assertTrue(new File(".portal/data/storage", imageName).length() > 0);
    }

    @Test
    public void anUnreadableVideoOrAFailedThumbnailUploadEndsTheSubmission() throws Exception {
        ShadowActivity.IntentForResult capture = record();
        View overlay = activity.findViewById(R.id.main_ll);
        // A file that does not exist ends the submission at once: after idling, the overlay is
        // hidden.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "gone.mp4"))));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, overlay.getVisibility());
        // no frames for the thumbnail, so its upload fails
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video())));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A readable video keeps the overlay up during the upload, and it hides only once the
        // thumbnail upload has failed.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        waitFor(() -> overlay.getVisibility() == View.GONE);
        assertTrue(ShadowToast.showedToast("提交失败"));
    }

    @Test
    public void aCancelledRecordingChangesNothing() {
        ShadowActivity.IntentForResult capture = record();
        // Cleared first, so any non-null value afterwards can only come from this test's
        // submission.
        OkHttpUtil.postFileCall = null;
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertEquals("https://app.example/", lastJs());
        // A cancel neither loads JavaScript nor creates an upload call.
        assertEquals(null, OkHttpUtil.postFileCall);
    }

    @Test
    public void aSlowUploadIsCancelledAfterSixtySeconds() throws Exception {
        ShadowActivity.IntentForResult capture = record();
        OkHttpUtil.postFileCall = null;
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video())));
        // The clock is moved only after the upload call exists, so the timeout runs against a call
        // in progress.
        waitFor(() -> OkHttpUtil.postFileCall != null);
        ShadowSystemClock.advanceBy(Duration.ofMillis(58500));
        // Idling after the clock jump runs the delayed timeout work, which shows the timeout
        // toast.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("提交超时"));
        // The timeout cancels the same call this test waited for.
        assertTrue(OkHttpUtil.postFileCall.isCanceled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shotScreenSavesTheCroppedPageToTheGallery() {
        start();
        activity.shotScreen("{\"x\":10,\"y\":10,\"width\":100,\"height\":50}");
        // The first call only requests storage permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A null rectangle gives the empty-data toast and saves nothing.
        activity.shotScreen(null);
        assertEquals("传递数据为空", ShadowToast.getTextOfLatestToast());
        // the size a real WebView's provider gives it; Robolectric's WebView has none
        org.robolectric.util.ReflectionHelpers.setField(web, "mRight", 320);
        org.robolectric.util.ReflectionHelpers.setField(web, "mBottom", 400);
        java.io.ByteArrayOutputStream saved = new java.io.ByteArrayOutputStream();
        // The stream is registered under the URI of the first inserted image row, so the bytes the
        // activity writes can be read back.
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved);
        activity.shotScreen("{\"x\":10,\"y\":10,\"width\":100,\"height\":50}");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        Bitmap picture = android.graphics.BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size());
        // The saved picture is exactly the crop's width and height.
        assertEquals(100, picture.getWidth());
        assertEquals(50, picture.getHeight());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
    }
}
