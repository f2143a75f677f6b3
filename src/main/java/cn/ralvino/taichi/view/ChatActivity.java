/*
 * Hosts a web chat page in a WebView and answers its requests through TinetWebChromeClient's
 * listener. The page title and load progress update the header. Camera and microphone requests go
 * through XXPermissions, and file inputs are answered with a picked image or document. Both
 * pickers start another activity; onActivityResult turns the result into a Uri and hands it to the
 * chrome client, or null when nothing was chosen. Page downloads are passed to DownloadUtil, and
 * the WebView is destroyed in onDestroy.
 */
package cn.ralvino.taichi.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.ralvino.taichi.R;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.GlideEngine;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.List;

/**
 * 在线客服页面
 */
public class ChatActivity extends AppCompatActivity implements TinetWebChromeClient.OnWebChromeListener {

    /**
     * Used only in onActivityResult to route picker results, so the two values must stay distinct.
     */
    private static final int REQUEST_CODE_PICTURE = 10200;
    private static final int REQUEST_CODE_FILE = 10201;

    private WebView mWebView;
    private TextView mTitle;
    private ProgressBar mProgressBar;
    private TinetWebChromeClient mChromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        mWebView = findViewById(R.id.webView);
        mTitle = findViewById(R.id.tv_title);
        mProgressBar = findViewById(R.id.progress_bar);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        WebSettings webSettings = mWebView.getSettings();
        // Turned on so script-driven pages and pages using DOM storage can run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mChromeClient = new TinetWebChromeClient();
        mChromeClient.setListener(this);
        mWebView.setWebChromeClient(mChromeClient);
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
                new DownloadUtil(this, url, contentDisposition, mimetype).downloadFile());
        // The starting intent must carry the chatUrl extra.
        mWebView.loadUrl(getIntent().getStringExtra("chatUrl"));
    }

    @Override
    public void onReceivedTitle(String title) {
        // Blank titles are ignored, so the header keeps its previous text while a page has none.
        if (title != null && !title.isEmpty()) {
            mTitle.setText(title);
        }
    }

    @Override
    public void onProgressChanged(int progress) {
        // The bar shows only below 100: a value of 60 shows it at 60%, and 100 hides it once
        // loading completes.
        mProgressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
        mProgressBar.setProgress(progress);
    }

    @Override
    public void requestVideoPermission(String[] permissions) {
        XXPermissions.with(this)
                .permission(Permission.CAMERA)
                .permission(Permission.RECORD_AUDIO)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // The page is granted access only when every requested permission was
                        // allowed.
                        if (all) {
                            mChromeClient.grantVideoPermission(true);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // Any denial answers the page with a refusal.
                        mChromeClient.grantVideoPermission(false);
                    }
                });
    }

    @Override
    public void loadImage() {
        // The dialog offers gallery or camera, and each starts PictureSelector under
        // REQUEST_CODE_PICTURE; cancel answers the page at once with null.
        new PictureSelectDialog(new PictureSelectDialog.PictureSelectListener() {
            @Override
            public void loadPicture() {
                // One image at most, with the in-gallery camera tile hidden because loadCamera
                // covers that path.
                PictureSelector.create(ChatActivity.this).openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(1)
                        .isCamera(false)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .forResult(REQUEST_CODE_PICTURE);
            }

            @Override
            public void loadCamera() {
                PictureSelector.create(ChatActivity.this).openCamera(PictureMimeType.ofImage())
                        .imageEngine(GlideEngine.createGlideEngine())
                        .forResult(REQUEST_CODE_PICTURE);
            }

            @Override
            public void cancel() {
                mChromeClient.uploadFile(null);
            }
        }).show(getSupportFragmentManager(), "PictureSelectDialog");
    }

    @Override
    public void loadFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, REQUEST_CODE_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays null for a cancelled pick, an empty selection or another request code.
        Uri uri = null;
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_PICTURE) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (!selectList.isEmpty()) {
                    String path = selectList.get(0).getPath();
                    uri = path.contains("content://") ? Uri.parse(path) : Uri.fromFile(new File(path));
                }
            } else if (requestCode == REQUEST_CODE_FILE) {
                uri = data.getData();
            }
        }
        // Both picker codes reach uploadFile even with a null Uri, so a cancelled pick is reported
        // too; other codes are left alone.
        if (requestCode == REQUEST_CODE_PICTURE || requestCode == REQUEST_CODE_FILE) {
            mChromeClient.uploadFile(uri);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources; the view must not be used after this.
        mWebView.destroy();
        super.onDestroy();
    }
}
