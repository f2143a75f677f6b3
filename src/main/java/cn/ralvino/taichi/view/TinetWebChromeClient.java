/*
 * Bridges WebView chrome events to an OnWebChromeListener and holds the WebView callbacks until
 * the app answers. Page title, progress and media permission requests are forwarded; file choosers
 * store their callback and ask the listener to load an image or a file. The app later passes the
 * picked Uri back through uploadFile or uploadFiles, and the permission decision through
 * grantVideoPermission.
 */
package cn.ralvino.taichi.view;

import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class TinetWebChromeClient extends WebChromeClient {

    /**
     * Single-Uri callback from the openFileChooser overloads and array callback from
     * onShowFileChooser; uploadFiles answers whichever is set.
     */
    private ValueCallback<Uri> uploadFile;
    private ValueCallback<Uri[]> uploadFiles;

    /**
     * Last permission request seen; grantVideoPermission answers it, granting every resource it
     * asked for or denying them all.
     */
    private PermissionRequest request;

    private OnWebChromeListener listener;

    public void setListener(OnWebChromeListener listener) {
        this.listener = listener;
    }

    public void grantVideoPermission(boolean isGrant) {
        if (request != null) {
            if (isGrant) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        }
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        this.request = request;
        if (this.listener != null) {
            this.listener.requestVideoPermission(request.getResources());
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (this.listener != null) {
            this.listener.onReceivedTitle(title);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (this.listener != null) {
            this.listener.onProgressChanged(newProgress);
        }
    }

    /**
     * None of the openFileChooser overloads pass chooser params, so they always take the loadFile
     * route whatever acceptType says.
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
        this.uploadFile = uploadFile;
        this.openFileChooseProcess(null);
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile) {
        this.uploadFile = uploadFile;
        this.openFileChooseProcess(null);
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        this.uploadFile = uploadFile;
        this.openFileChooseProcess(null);
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        this.uploadFiles = filePathCallback;
        this.openFileChooseProcess(fileChooserParams);
        // Returning true tells WebView the app will answer filePathCallback itself.
        return true;
    }

    private void openFileChooseProcess(FileChooserParams fileChooserParams) {
        if (fileChooserParams != null) {
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            if (acceptTypes != null && acceptTypes.length > 0 && acceptTypes[0].contains("image/")) {
                if (this.listener != null) {
                    this.listener.loadImage();
                }
                return;
            }
        }

        if (this.listener != null) {
            this.listener.loadFile();
        }
    }

    public void uploadFile(Uri uri) {
        if (uri == null) {
            // A null Uri becomes a null array, which sends null to both callbacks.
            this.uploadFiles(null);
        } else {
            this.uploadFiles(new Uri[]{uri});
        }
    }

    public void uploadFiles(Uri[] uris) {
        if (this.uploadFile != null) {
            if (uris != null && uris.length > 0) {
                // The single-Uri callback takes only one file, so extra Uris are dropped.
                this.uploadFile.onReceiveValue(uris[0]);
            } else {
                this.uploadFile.onReceiveValue(null);
            }
        }

        if (uploadFiles != null) {
            this.uploadFiles.onReceiveValue(uris);
        }
    }

    interface OnWebChromeListener {
        void onReceivedTitle(String title);

        void onProgressChanged(int progress);

        void requestVideoPermission(String[] permissions);

        void loadImage();

        void loadFile();
    }
}
