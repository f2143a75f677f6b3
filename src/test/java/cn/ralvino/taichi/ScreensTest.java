/*
 * Robolectric tests of WebViewActivity and ChatActivity. The shared cameraRequest and the file
 * chooser callback in choose() both write to answer, so each check reads it right after the action
 * that sets it. WebViewActivity is checked for loading its address from extras or an encoded data
 * URI, title and progress, a confirm dialog for page permissions, and push feedback. ChatActivity
 * is checked for picking pictures through a dialog and PictureSelector, picking other files
 * through ACTION_GET_CONTENT, runtime permissions, dialog recreation and downloads.
 */
package cn.ralvino.taichi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.ralvino.taichi.view.ChatActivity;
import cn.ralvino.taichi.view.PictureSelectDialog;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** WebViewActivity and ChatActivity. */
public class ScreensTest extends AppTestBase {

    /**
     * "none" means untouched and null means denied or cancelled; a String array means granted, and
     * a Uri array holds the chosen files.
     */
    private Object answer = "none";
    private final String[] resources = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
    private final PermissionRequest cameraRequest = new PermissionRequest() {
        public Uri getOrigin() { return Uri.parse("https://chat.example"); }
        public String[] getResources() { return resources; }
        public void grant(String[] granted) { answer = granted; }
        public void deny() { answer = null; }
    };

    @Test
    public void webViewActivityOpensTheAddressShowsTitleAndProgressAndReportsThePushClick() {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("webUri", "https://app.example/news")
                .putExtra("gttask", "task7").putExtra("gtaction", "60002");
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView page = screen.findViewById(R.id.webView);
        assertEquals("https://app.example/news", shadowOf(page).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        chrome.onReceivedTitle(page, "新闻");
        assertEquals("新闻", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        chrome.onProgressChanged(page, 100);
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());
        chrome.onPermissionRequest(cameraRequest);
        // WebViewActivity does not answer until a dialog button is pressed.
        assertEquals("none", answer);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(answer);
        chrome.onPermissionRequest(cameraRequest);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The grant receives the very array that getResources returned.
        assertEquals(resources, answer);
        // The gttask and gtaction extras log one feedback line, with a generated hex message id.
        assertTrue(app.getSharedPreferences("getui", Context.MODE_PRIVATE).getString("feedback", "").matches("task7,[0-9a-f]+,60002"));
        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void webViewActivityTakesTheHttpPartOfTheDataOrCloses() {
        // The data URI carries a percent-encoded https address, which the screen decodes and
        // loads.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("taichi://open/https%3A%2F%2Fapp.example%2Fx%3Fa%3D1"));
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent.setClass(app, WebViewActivity.class)).setup().get();
        assertEquals("https://app.example/x?a=1", shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());

        // With no address, the screen closes.
        WebViewActivity empty = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)).setup().get();
        assertTrue(empty.isFinishing());
    }

    /**
     * The activity is returned through the one-element array, alongside the page.
     */
    private WebView openChat(ChatActivity[] holder) {
        holder[0] = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("chatUrl", "https://chat.example/")).setup().get();
        WebView page = holder[0].findViewById(R.id.webView);
        assertEquals("https://chat.example/", shadowOf(page).getLastLoadedUrl());
        return page;
    }

    private void choose(WebView page, String type) {
        // The chooser callback stores the chosen Uri array, or null, in answer; idling lets the
        // dialog or chooser intent be posted.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> answer = uris, accepting(type));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void chatPicksPicturesAndFilesForThePage() {
        ChatActivity[] chat = new ChatActivity[1];
        WebView page = openChat(chat);
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "在线客服");
        assertEquals("在线客服", ((TextView) chat[0].findViewById(R.id.tv_title)).getText().toString());

        choose(page, "image/*");
        ((DialogFragment) chat[0].getSupportFragmentManager().findFragmentByTag("PictureSelectDialog")).getDialog().findViewById(R.id.tvCancel).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(answer);

        choose(page, "image/*");
        ((DialogFragment) chat[0].getSupportFragmentManager().findFragmentByTag("PictureSelectDialog")).getDialog().findViewById(R.id.tvPicture).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult gallery = shadowOf(chat[0]).getNextStartedActivityForResult();
        LocalMedia picture = new LocalMedia();
        picture.setPath("/sdcard/DCIM/a.jpg");
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(picture);
        shadowOf(chat[0]).receiveResult(gallery.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        // A picked local path reaches the page as a file: URI.
        assertEquals(Uri.parse("file:///sdcard/DCIM/a.jpg"), ((Uri[]) answer)[0]);

        // A non-image type skips the dialog and starts ACTION_GET_CONTENT directly.
        choose(page, "application/pdf");
        ShadowActivity.IntentForResult files = shadowOf(chat[0]).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, files.intent.getAction());
        shadowOf(chat[0]).receiveResult(files.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/1")));
        assertEquals(Uri.parse("content://docs/1"), ((Uri[]) answer)[0]);
    }

    @Test
    public void chatsPictureDialogIsRecreatedWithTheScreen() {
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("chatUrl", "https://chat.example/")).setup();
        choose(chat.get().findViewById(R.id.webView), "image/*");
        chat.recreate();
        // After recreate(), the fragment manager restores the picture dialog under the same tag.
        assertTrue(chat.get().getSupportFragmentManager().findFragmentByTag("PictureSelectDialog") instanceof PictureSelectDialog);
    }

    @Test
    public void chatAsksForCameraAndMicrophoneAndDownloadsFiles() {
        ChatActivity[] chat = new ChatActivity[1];
        WebView page = openChat(chat);
        shadowOf(page).getWebChromeClient().onPermissionRequest(cameraRequest);
        // ChatActivity asks for runtime camera and microphone permissions instead of showing a
        // dialog; after the grant, it grants the page's request.
        ShadowActivity.PermissionsRequest request = shadowOf(chat[0]).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[1]);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        chat[0].onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(resources, answer);

        shadowOf(page).getDownloadListener().onDownloadStart("https://chat.example/files/report.pdf", "", "attachment; filename=report.pdf", "application/pdf", 10);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download listener enqueues a DownloadManager request for the file's URL.
        assertEquals(Uri.parse("https://chat.example/files/report.pdf"), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
    }
}
