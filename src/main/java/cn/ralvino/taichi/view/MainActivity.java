/*
 * Hosts the app's single WebView page and connects it to native phone features through a
 * JavaScript bridge object named "main". The page calls bridge methods for location, QR scanning,
 * video capture and upload, screenshots, push client ids, version checks and mini program
 * launches. Results go back by running global JavaScript functions such as getLocationResult,
 * scanResults and getVideo on the WebView. A Handler on the UI thread, keyed by integer message
 * codes, links background callbacks (upload responses, the upload timeout timer, the splash delay)
 * to view updates. Fields such as videoPath, bitmapPath, startLat/startLng and CookieStr carry
 * state between one bridge call or callback and the next.
 */
package cn.ralvino.taichi.view;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import cn.ralvino.taichi.BuildConfig;
import cn.ralvino.taichi.CidHelper2;
import cn.ralvino.taichi.R;
import cn.ralvino.taichi.bean.BaseBean;
import cn.ralvino.taichi.bean.ErrorInfoBean;
import cn.ralvino.taichi.bean.VersionBean;
import cn.ralvino.taichi.util.EncryptUtil;
import cn.ralvino.taichi.util.LocationUtils;
import cn.ralvino.taichi.util.MyLog;
import cn.ralvino.taichi.util.NetUtil;
import cn.ralvino.taichi.util.OkHttpUtil;
import cn.ralvino.taichi.util.PreferenceHelper;
import cn.ralvino.taichi.util.StatusBarUtils;
import cn.ralvino.taichi.util.SystemUtil;
import cn.ralvino.taichi.util.ToolUtils;
import cn.ralvino.taichi.util.WxSdkUtil;
import cn.ralvino.taichi.webview.AnWebChromeClient;
import cn.ralvino.taichi.webview.BaseWebViewClient;
import cn.ralvino.taichi.webview.HostSonicRuntime;
import cn.ralvino.taichi.webview.SonicSessionClientImpl;
import cn.ralvino.taichi.wxapi.WXEntryActivity;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.guoxiaoxing.phoenix.compress.video.VideoCompressor;
import com.guoxiaoxing.phoenix.compress.video.format.MediaFormatStrategyPresets;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.igexin.sdk.PushManager;
import com.tencent.sonic.sdk.SonicConfig;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionConfig;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listener.UpdateDownloadListener;

import model.UiConfig;
import model.UpdateConfig;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import update.UpdateAppUtils;

public class MainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    private WebView main_wb;

    private AnWebChromeClient chromeClient;

    /**
     * Action the MessageReceiver is registered for; any broadcast with it makes the page run
     * noticePage('1').
     */
    public static final String MESSAGE_RECEIVED_ACTION = "cn.ralvino.taichi.MESSAGE_RECEIVED_ACTION";

    private LinearLayout main_ll;

    /**
     * Holds two different values in turn: the local file path of the captured clip, set in
     * onActivityResult, then the server path once the video upload succeeds. It is cleared before
     * uploading, so message 200 only sees the server path.
     */
    private String videoPath;

    /**
     * Server path of the uploaded thumbnail; message 200 delivers it together with videoPath and
     * then resets it to null so the pair is sent once.
     */
    private String bitmapPath;

    private ContentLoadingProgressBar progressBar;

    private ImageView splash;

    /**
     * Request code for the camera capture intent; onActivityResult routes results with this code
     * to the compress-and-upload path.
     */
    private static final int REQUEST_CODE_FOR_RECORD_VIDEO = 5230;
    //授权请求码
    private static final int PERMISSION_CAMERA_CODE = 10100;

    /**
     * When a grant arrives with this code, onPermissionsGranted calls the page's
     * audioPermissionSuccess.
     */
    private static final int PERMISSION_RECORD_CODE = 10106;
    //定位权限请求
    private static final int PERMISSION_LOCATION_CODE = 10102;
    //获取视频权限请求码
    private static final int PERMISSION_VIDEO_CODE = 10103;
    //保存文件
    private static final int PERMISSION_WRITE_CODE = 10105;


    /**
     * Null when the engine returns no session; in that case loadWebUrl loads the URL directly and
     * shouldInterceptRequest always returns null.
     */
    private SonicSession sonicSession;

    /**
     * Capture time formatted with simpleDateFormat, sent to the page as the "time" field of the
     * getVideo payload.
     */
    private String recordTime;

    /**
     * Upload timeout: 60 s with 1 s ticks, started just before the video file upload and cancelled
     * when that upload responds.
     */
    private static TimeCount countDown;

    /**
     * Created in onCreate on the UI thread; codes used are 200 (deliver upload result), 123123
     * (start upload), 201 (hide the submit overlay) and HANDLER_HIDE_SPLASH.
     */
    public static MyHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * Step 1: Initialize sonic engine if necessary, or maybe u can do this when application created
         */
        if (!SonicEngine.isGetInstanceAllowed()) {
            // The engine is a process-wide singleton; it is created only when no instance exists
            // yet.
            SonicEngine.createInstance(new HostSonicRuntime(getApplication()), new SonicConfig.Builder().build());
        }

        // Step 2: Create SonicSession
        sonicSession = SonicEngine.getInstance().createSession(url, new SonicSessionConfig.Builder().build());
        // A null session leaves sonicSessionClient null, which switches loadWebUrl to plain
        // WebView loading.
        if (null != sonicSession) {
            // The assignment both stores the client in the field that loadWebUrl checks and binds
            // it to the session.
            sonicSession.bindClient(sonicSessionClient = new SonicSessionClientImpl());
        }
        setContentView(R.layout.activity_main);
        setStatusBar();

        /**
         * 注册 PushService
         */
        PushManager.getInstance().initialize(this);
        // Must exist before the delayed splash message below and before any upload or timer
        // callback can post to it.
        mHandler = new MyHandler(this);
        main_ll = findViewById(R.id.main_ll);
        progressBar = findViewById(R.id.progressbar);
        // Stays visible until the first finished page load (other than "data:text/html,") hides it
        // in onPageFinished.
        progressBar.show();

        //使滚动条不可以拖动
        progressBar.setClickable(false);
        splash = findViewById(R.id.guide_page);
        // Must run before loadWebUrl, which uses main_wb, and before the WebView gets any URL so
        // the bridge and settings are in place.
        initWebMain();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        main_ll.setVisibility(View.GONE);
        // 1000 * 60 = 60000 ms total with one tick every 1000 ms.
        countDown = new TimeCount(1000 * 60, 1000);
        // 注册广播
        registerMessageReceiver();

        // Only acts when the launching intent carries a "notificationId" extra.
        cancelNotification(getIntent());

        loadWebUrl("https://app.example/");

        // The splash is hidden after 2000 ms whether or not the page has finished loading.
        mHandler.sendEmptyMessageDelayed(HANDLER_HIDE_SPLASH, 2000);
        notificationEnableCheck(this);
    }

    /**
     * Calls openNotification only when the push SDK reports notifications disabled; otherwise it
     * does nothing.
     */
    private void notificationEnableCheck(Context context) {
        boolean areNotificationsEnabled = PushManager.getInstance().areNotificationsEnabled(context);
        if (!areNotificationsEnabled) {
            PushManager.getInstance().openNotification(context);
        }
    }

    /**
     * Constructed with no Looper argument on the UI thread, so handleMessage runs on the UI thread
     * and may touch views directly.
     */
    class MyHandler extends Handler {
        private final WeakReference<MainActivity> weakReference;//定义弱引用

        public MyHandler(MainActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        //处理消息的方法
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    // Message 200 is sent twice, once per finished upload, and only the second
                    // one, with both paths set, reaches the page. E.g. thumbnail done first:
                    // bitmapPath set, videoPath null, nothing happens; video done next: both set,
                    // getVideo runs.
                    main_wb.post(() -> {
                        if (videoPath != null && bitmapPath != null && !"".equals(bitmapPath) && !"".equals(videoPath)) {
                            // Produces text such as
                            // {"videoPath":"v.mp4","imagePath":"t.jpg","time":"..."}, passed to
                            // the page as one single-quoted JavaScript string.
                            String format = "{\"videoPath\":\"%s\",\"imagePath\":\"%s\",\"time\":\"%s\"}";
                            final String data = String.format(format, videoPath, bitmapPath, recordTime);
                            main_wb.loadUrl("javascript:window.getVideo('" + data + "')");
                            bitmapPath = null;
                            progressBar.hide();
                            main_ll.setVisibility(View.GONE);
                        }
                    });
                    break;
                // Sent from onActivityResult after a successful capture; starts compression and
                // upload.
                case 123123:
                    upLoad();
                    break;
                case HANDLER_HIDE_SPLASH:
                    if (weakReference.get() != null) {
                        weakReference.get().splash.setVisibility(View.GONE);
                    }
                    break;
                // Shared failure and timeout path: hides the progress bar and the blocking
                // overlay.
                case 201:
                    progressBar.hide();
                    main_ll.setVisibility(View.GONE);
                    break;
            }
            super.handleMessage(msg);
        }
    }


    /**
     * The receiver is kept in mMessageReceiver so onDestroy can unregister the same instance.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The page's noticePage is always called with the fixed argument '1'; the broadcast's
            // extras are not read.
            main_wb.post(() -> main_wb.loadUrl("javascript:window.noticePage('1')"));
        }

    }

    private void initWebMain() {
        main_wb = findViewById(R.id.main_wb);
        initWebClient(main_wb);
        // Drops the "searchBoxJavaBridge_" object that some older WebView versions inject by
        // default, leaving "main" as the bridge.
        main_wb.removeJavascriptInterface("searchBoxJavaBridge_");
        main_wb.addJavascriptInterface(this, "main");
        main_wb.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        WebSettings webSettings = main_wb.getSettings();
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);

        webSettings.setAllowContentAccess(true);

        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);

        // Passwords and form data are not stored by the WebView.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);

        webSettings.setUseWideViewPort(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setAllowFileAccess(false);
        webSettings.setDomStorageEnabled(true);
    }


    /**
     * Non-null only when onCreate got a Sonic session; it selects the loading mode in loadWebUrl.
     */
    private SonicSessionClientImpl sonicSessionClient = null;

    private String url = "";

    /**
     * Always runs on the UI thread. In Sonic mode the WebView is bound to the session client and
     * clientReady is signalled, so the url argument is only stored in the field on that path.
     */
    private void loadWebUrl(final String url) {
        runOnUiThread(() -> {
            MainActivity.this.url = url;
            if (null != sonicSessionClient) {
                sonicSessionClient.bindWebView(main_wb);
                sonicSessionClient.clientReady();
            } else { // default mode
                main_wb.loadUrl(url);
            }
        });
    }

    /**
     * On the index route the exit dialog is shown even if history exists; elsewhere back navigates
     * in history. E.g. ".../#/index" shows the dialog, ".../#/monitor" goes back, and an empty
     * history always shows the dialog.
     */
    @Override
    public void onBackPressed() {
        if (main_wb.canGoBack()) {
            String url = main_wb.getUrl();
            if (url.contains("/#/index")) {
                showExitDialog();
            } else {
                main_wb.goBack();
            }
        } else {
            showExitDialog();
        }
    }

    public void initWebClient(WebView webView) {
        webView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                MyLog.w("url=" + url);
                CookieManager cookieManager = CookieManager.getInstance();
                // Captures the cookies for the finished URL; CookieStr is later sent with the
                // location report and also handed to CidHelper2.
                CookieStr = cookieManager.getCookie(url);
                CidHelper2.getInstance().setCookieStr(CookieStr);
                if (sonicSession != null) {
                    sonicSession.getSessionClient().pageFinish(url);
                }
                // A finish for exactly "data:text/html," does not hide the loading overlay; any
                // other URL does.
                if (!("data:text/html,".equals(url))) {
                    if (progressBar.isShown()) {
                        progressBar.hide();
                        main_ll.setVisibility(View.GONE);
                    }
                }
                // Runs for every finished page, so the status bar style follows each route change.
                setStatusBarColor(url);
            }

            // Branch order matters: "#/login" and "index.php" are tested before "/index", so
            // ".../index.php", which also contains "/index", gets the white bar with a sized
            // fakeStatusBar instead of the gradient from initStatusBar. Every branch ends in light
            // mode.
            private void setStatusBarColor(String url) {
                if (url.contains("#/login") || url.contains("index.php")) {
                    View viewById = findViewById(R.id.fakeStatusBar);
                    StatusBarUtils.setTransparentForWindow(MainActivity.this);
                    int statusBarHeight = StatusBarUtils.getStatusBarHeight();
                    ViewGroup.LayoutParams layoutParams = viewById.getLayoutParams();
                    layoutParams.height = statusBarHeight;
                    viewById.setLayoutParams(layoutParams);
                    StatusBarUtils.setColor(MainActivity.this, Color.WHITE, 0);
                } else if (url.contains("/stationList")||
                        url.contains("/monitor") ||
                        url.contains("/insure") ||
                        url.contains("/contract") ||
                        url.contains("/serve")) {
                    StatusBarUtils.setColor(MainActivity.this, Color.WHITE, 0);
                } else if (url.contains("/index")) {
                    initStatusBar();
                } else {
                    StatusBarUtils.setColor(MainActivity.this, Color.WHITE, 0);
                }
                StatusBarUtils.setLightMode(MainActivity.this);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // The request-based overload delegates to the string one so both WebView callback
                // versions go through the Sonic session.
                return shouldInterceptRequest(view, request.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                /**
                 * Step 2: Call sessionClient.requestResource when host allow the application
                 * to return the local data .
                 */
                if (null != sonicSession) {
                    // A null result from the session, or no session, lets the WebView fetch the
                    // resource from the network itself.
                    return (WebResourceResponse) sonicSession.getSessionClient().requestResource(url);
                } else {
                    return null;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL containing "tel:" opens the dialer, and returning true stops the WebView
                // from trying to load it.
                if (url.indexOf("tel:") > -1) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    return true;
                }
                // With no hit-test result the URL is loaded explicitly in this view; otherwise
                // false lets the WebView continue its own navigation.
                if (view.getHitTestResult() == null) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Kept in a field because onActivityResult forwards unhandled request codes to it and
        // destroyWebView clears it.
        webView.setWebChromeClient(chromeClient = new AnWebChromeClient(this));
    }

    private void setStatusBar() {
        StatusBarUtils.setTransparentForWindow(MainActivity.this);
    }

    /**
     * Sizes the fakeStatusBar view to the real status bar height and gives it the statusbar_bg
     * drawable; used only for the index route.
     */
    private void initStatusBar() {
        View viewById = findViewById(R.id.fakeStatusBar);
        StatusBarUtils.setTransparentForWindow(MainActivity.this);
        int statusBarHeight = StatusBarUtils.getStatusBarHeight();
        ViewGroup.LayoutParams layoutParams = viewById.getLayoutParams();
        layoutParams.height = statusBarHeight;
        viewById.setLayoutParams(layoutParams);
        viewById.setBackgroundResource(R.drawable.statusbar_bg);
    }

    @JavascriptInterface
    public void openChatServices(String url) {
        // Only URLs starting with "http" (so http and https) open ChatActivity; null or other
        // schemes are ignored silently.
        if (url != null && url.startsWith("http")) {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("chatUrl", url);
            startActivity(intent);
        }
    }

    @JavascriptInterface
    public void openBrowser(String url) {
        // Same "http" prefix rule; the URL is handed to whatever app handles ACTION_VIEW.
        if (url != null && url.startsWith("http")) {
            Intent action = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(action);
        }
    }

    /**
     * Only the positive button finishes the activity; the negative button just dismisses.
     */
    public void showExitDialog() {
        new AlertDialog.Builder(this)
                .setTitle("是否退出APP")
                .setNegativeButton("取消", (dialog, which) -> {
                })
                .setPositiveButton("退出", (dialog, which) -> {
                    finish();
                })
                .show();
    }

    /**
     * Used as a one-shot timeout for the video upload; onFinish is empty, so the timeout action
     * happens in onTick.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(final long millisInFuture, final long interval) {
            super(millisInFuture, interval);// 参数依次为总时长，和计时的时间间隔
        }

        public void onFinish() {// 计时完毕时触发
        }

        public void onTick(final long millisUntilFinished) {// 计时过程显示
            // Integer division makes any tick with 1000 to 1999 ms left qualify, e.g. 1985 / 1000
            // = 1, so the timeout fires about a second before the timer ends.
            if ((millisUntilFinished / 1000) == 1) {
                mHandler.sendEmptyMessage(201);
                // Cancels the upload call that OkHttpUtil keeps in postFileCall and reports the
                // timeout.
                OkHttpUtil.postFileCall.cancel();
                Toast.makeText(MainActivity.this, "提交超时", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        /**
         * Step 4: Must call destroy in WebView#onDestroy to release resource adequately.
         */
        if (null != sonicSession) {
            // The session is released and the field nulled before the WebView it serves is
            // destroyed.
            sonicSession.destroy();
            sonicSession = null;
        }
        destroyWebView(main_wb);
        super.onDestroy();
        // Ends the whole process once the session and WebView are released, so static state such
        // as mHandler and countDown does not carry over.
        System.exit(0);
        unregisterReceiver(mMessageReceiver);
    }

    /**
     * Empty until the first onPageFinished; sent as the cookie for the location report.
     */
    private String CookieStr = "";

    /**
     * Ensures the permission prompt triggered by a location permission error is shown once per
     * activity instance.
     */
    private boolean isFirstShowLocationDialog = true;

    /**
     * 有定位权限时开始定位，否则申请权限
     *
     * @return 上次的定位结果
     */
    @JavascriptInterface
    public String getStartLocation() {
        // The fix arrives asynchronously through getLocationResult, so the returned locationName
        // is the previous fix's JSON, or null before any fix.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            startLocation();
        } else {
            EasyPermissions.requestPermissions(this, "请授权获取经纬度权限", PERMISSION_LOCATION_CODE, Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return locationName;
    }

    /**
     * Coordinates of the last successful fix, used as the origin in distance(); both stay 0.0
     * until a fix arrives.
     */
    private double startLat;
    private double startLng;


    private void startLocation() {
        LocationUtils.getInstance().getLocation(new LocationUtils.OnLocationChangedListener() {
            @Override
            public void onLocationSuccess(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        startLat = aMapLocation.getLatitude();
                        startLng = aMapLocation.getLongitude();
                        // Keys map as State = province, City = city, Street = street, SubLocality
                        // = district, plus latitude and longitude.
                        String format = "{\"State\":\"%s\",\"City\":\"%s\",\"Street\":\"%s\",\"latitude\":\"%s\",\"longitude\":\"%s\",\"SubLocality\":\"%s\"}";
                        locationName = String.format(format, aMapLocation.getProvince(), aMapLocation.getCity(), aMapLocation.getStreet(),
                                aMapLocation.getLatitude(), aMapLocation.getLongitude(), aMapLocation.getDistrict());
                        MyLog.i("locationName=" + locationName);
                        main_wb.post(() -> main_wb.loadUrl("javascript:getLocationResult('" + locationName + "')"));

                        // The account name written by saveUser under "taici"/"name"; null if the
                        // page never saved a user.
                        String mobile = PreferenceHelper.readString(MainActivity.this, "taici", "name");
                        Map<String, Object> param = new HashMap<>();
                        param.put("mobile", mobile);
                        param.put("longitude", aMapLocation.getLongitude());
                        param.put("latitude", aMapLocation.getLatitude());
                        // The report is sent on each successful fix, and both the success and
                        // failure responses are ignored.
                        OkHttpUtil.sendPost("https://app.example/api-account/collectUserLocation", param, CookieStr, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                            }
                        });
                    } else if (aMapLocation.getErrorCode() == AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION) {
                        if (isFirstShowLocationDialog) {
                            EasyPermissions.requestPermissions(MainActivity.this, "请授权获取经纬度权限", PERMISSION_LOCATION_CODE, Manifest.permission.ACCESS_FINE_LOCATION);
                            isFirstShowLocationDialog = false;
                        }
                    }
                }

            }

            @Override
            public void onLocationFail(int code, String errInfo) {
                show("获取经纬度失败");
                MyLog.i("errInfo=" + errInfo);
            }
        });
    }

    private String locationName;

    public void show(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent, such as when the user backs out of the scanner, makes the page
        // reload through its reloadPage function.
        if (requestCode == SCAN_REQUEST_CODE) {
            if (data == null) {
                main_wb.loadUrl("javascript:window.reloadPage()");
            } else {
                // 获取到扫描结果。
                HmsScan obj = data.getParcelableExtra("SCAN_RESULT");
                if (obj != null) {
                    // originalValue is the decoded text of the code, passed to the page unchanged
                    // apart from quoting.
                    String result = obj.originalValue;
                    // 扫码内容作为JS字符串字面量传入，防止注入
                    main_wb.loadUrl("javascript:window.scanResults(" + JSONObject.quote(result) + ")");
                }
            }
        } else if (requestCode == REQUEST_CODE_FOR_RECORD_VIDEO) {
            // Only a successful capture that returns a content or file Uri starts the upload;
            // cancelling leaves every field unchanged.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                videoPath = getVideoFilePath(data.getData());
                recordTime = simpleDateFormat.format(new Date());
                mHandler.sendEmptyMessage(123123);
            }
        } else {
            // Any request code not handled above goes to the chrome client.
            chromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    private String getVideoFilePath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * The empty click listener makes the visible overlay consume taps, so the page underneath
     * can't be used while the upload runs.
     */
    public void upLoad() {
        Toast.makeText(this, "提交中", Toast.LENGTH_SHORT).show();
        main_ll.setOnClickListener(v -> {
        });
        main_ll.setVisibility(View.VISIBLE);
        progressBar.show();
        compressVideo(videoPath);
    }

    /**
     * Compresses into a uniquely named TaiChiVideo*.mp4 under the external cache's "video" folder
     * using the 480p preset, then uploads from the completion callback. Any failure before the
     * uploads start sends message 201 to hide the overlay.
     */
    private void compressVideo(String path) {
        File file = null;
        try {
            File parent = new File(getExternalCacheDir(), "video");
            if (!parent.exists()) {
                parent.mkdir();
            }
            file = File.createTempFile("TaiChiVideo", ".mp4", parent);
        } catch (IOException e) {
            Toast.makeText(this, "压缩失败", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessage(201);
            return;
        }
        File finalFile = file;
        VideoCompressor.Listener listener = new VideoCompressor.Listener() {
            @Override
            public void onTranscodeProgress(double progress) {
            }

            @Override
            public void onTranscodeCompleted() {
                String destPath = finalFile.getAbsolutePath();
                // 缩略图和视频各自上传完成时都发消息200，两个地址都在时才交给页面
                videoPath = null;
                bitmapPath = null;
                // The thumbnail comes from the compressed file, not the original capture.
                Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(destPath, MediaStore.Images.Thumbnails.MINI_KIND);
                String thumbnailPath = ToolUtils.saveBitmap(videoThumbnail);
                HashMap<String, Object> thumbnailParam = new HashMap<>();
                thumbnailParam.put("file1", new File(thumbnailPath));
                OkHttpUtil.postFile("https://app.example//api-storage/storage/photo", thumbnailParam, new OkHttpUtil.OnDownDataListener() {
                    @Override
                    public void onResponse(String name, String response) throws JSONException {
                        JSONObject jsonObject = new JSONObject(response);
                        // Expects a body such as {"success":true,"obj":{"path":"..."}}; a missing
                        // key throws JSONException out of onResponse, and success false sends no
                        // message.
                        if (jsonObject.getBoolean("success")) {
                            JSONObject obj = jsonObject.getJSONObject("obj");
                            bitmapPath = obj.getString("path");
                            mHandler.sendEmptyMessage(200);
                        }
                    }

                    @Override
                    public void onFailure(String name, String errorMsg) {
                        Toast.makeText(MainActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        mHandler.sendEmptyMessage(201);
                    }
                });
                HashMap<String, Object> param = new HashMap<>();
                param.put("file1", new File(destPath));
                // Only the video upload is timed; the thumbnail upload runs without a timeout.
                countDown.start();
                OkHttpUtil.postFile("https://app.example//api-storage/storage", param, new OkHttpUtil.OnDownDataListener() {
                    @Override
                    public void onResponse(String name, String response) throws JSONException {
                        JSONObject jsonObject = new JSONObject(response);
                        // If success is false nothing is sent and the countdown keeps running, so
                        // the timeout tick later hides the overlay.
                        if (jsonObject.getBoolean("success")) {
                            JSONObject obj = jsonObject.getJSONObject("obj");
                            videoPath = obj.getString("path");
                            mHandler.sendEmptyMessage(200);
                            countDown.cancel();
                        }
                    }

                    @Override
                    public void onFailure(String name, String errorMsg) {
                        Toast.makeText(MainActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        mHandler.sendEmptyMessage(201);
                        countDown.cancel();
                    }
                });
            }

            @Override
            public void onTranscodeFailed(Exception e) {
                // Failure and cancellation both just hide the overlay; the temp file is left in
                // place.
                mHandler.sendEmptyMessage(201);
            }

            @Override
            public void onTranscodeCanceled() {
                mHandler.sendEmptyMessage(201);
            }
        };
        try {
            // asyncTranscodeVideo can throw IOException before starting, which gets the same toast
            // and 201 as a temp-file failure.
            VideoCompressor.with().asyncTranscodeVideo(path, finalFile.getAbsolutePath(), MediaFormatStrategyPresets.createAndroid480pFormatStrategy(), listener);
        } catch (IOException e) {
            Toast.makeText(this, "压缩失败", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessage(201);
        }
    }

    public void cancelNotification(Intent intent) {
        if (intent != null && intent.hasExtra("notificationId")) {
            // The 0 default is never used because hasExtra is checked first.
            NotificationManagerCompat.from(this).cancel(intent.getIntExtra("notificationId", 0));
        }
    }

    @JavascriptInterface
    public String userInfo() {
        return ToolUtils.getUserInfo(this);
    }

    @JavascriptInterface
    public void saveUser(String[] params) {
        // Needs at least five entries in the order name, psd, presentcode, roleid, employee; extra
        // entries are ignored, and fewer entries save nothing and skip the version check.
        if (params != null && params.length >= 5) {
            PreferenceHelper.write(this, "taici", "name", params[0]);
            PreferenceHelper.write(this, "taici", "psd", params[1]);
            PreferenceHelper.write(this, "taici", "presentcode", params[2]);
            PreferenceHelper.write(this, "taici", "roleid", params[3]);
            PreferenceHelper.write(this, "taici", "employee", params[4]);
            // The silent check: toasts appear only for network failure, and a newer version still
            // opens the update dialog.
            checkVersion(false);
        }
    }

    @JavascriptInterface
    public void setBadgeNumber(int badgeNum) {
        // Only logs the number; no badge is set.
        MyLog.i("setBadgeNumber badgeNum=" + badgeNum);
    }

    @JavascriptInterface
    public void loginout(String[] params) {
        // params is ignored.
        ToolUtils.loginout(this);
    }

    /**
     * 获取Cid
     */
    @JavascriptInterface
    public String getPushCid() {
        return PushManager.getInstance().getClientid(this);
    }

    @JavascriptInterface
    public void bindCid() {
        String clientid = PushManager.getInstance().getClientid(this);
        // Binding, like unbinding below, is skipped while the push SDK has no client id yet.
        if (clientid != null && !clientid.isEmpty()) {
            CidHelper2.getInstance().bindCid(this, clientid);
        }
    }

    @JavascriptInterface
    public void unbindCid() {
        String clientid = PushManager.getInstance().getClientid(this);
        if (clientid != null && !clientid.isEmpty()) {
            CidHelper2.getInstance().unbindCid(this, clientid);
        }
    }

    @JavascriptInterface
    public void upgrade(String[] params) {
        // params is ignored; the check runs with tips on, so every outcome gives the user
        // feedback.
        checkVersion(true);
    }

    /**
     * isShowTips only controls the toasts for "no update" and bad-response cases; a network
     * failure toasts either way. All UI work is posted with runOnUiThread.
     */
    public void checkVersion(boolean isShowTips) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("curVersion", BuildConfig.VERSION_CODE);
        OkHttpUtil.sendGet("https://app.example/api-infos/androidVersion", param, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyLog.i(e.getMessage());
                runOnUiThread(() -> Toast.makeText(MainActivity.this, "网络异常", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                Loge("checkVersion res=" + json);
                // A body that is not a JSON object returns silently, even when tips are requested.
                if (!JSON.isValidObject(json)) return;
                BaseBean bean = JSON.parseObject(json, BaseBean.class);
                if (bean == null) {
                    if (isShowTips) {
                        runOnUiThread(() -> Toast.makeText(MainActivity.this, "接口异常", Toast.LENGTH_SHORT).show());
                    }
                    return;
                }
                if (!bean.isSuccess()) {
                    if (isShowTips) {
                        runOnUiThread(() -> Toast.makeText(MainActivity.this, "异常", Toast.LENGTH_SHORT).show());
                    }
                    return;
                }
                VersionBean versionBean = JSON.parseObject(bean.getObj(), VersionBean.class);
                // A missing VersionBean or versionName counts as up to date.
                if (versionBean != null && versionBean.getVersionName() != null) {
                    MyLog.w("new version=" + versionBean.getVersionCode());
                    // E.g. installed code 12 and server code 13 opens the update dialog; equal or
                    // lower codes do not.
                    if (BuildConfig.VERSION_CODE < versionBean.getVersionCode()) {
                        runOnUiThread(() -> showUpdateDialog(versionBean));
                    } else {
                        if (isShowTips) {
                            runOnUiThread(() -> Toast.makeText(MainActivity.this, "当前已是最新版本，无需更新", Toast.LENGTH_SHORT).show());
                        }
                    }
                } else {
                    if (isShowTips) {
                        runOnUiThread(() -> Toast.makeText(MainActivity.this, "当前已是最新版本，无需更新！", Toast.LENGTH_SHORT).show());
                    }
                }
            }
        });
    }

    /**
     * Force mode comes from the server's forceUpgrade flag; the APK is saved as "nlz_qu" under the
     * external cache's "update" folder.
     */
    private void showUpdateDialog(VersionBean versionBean) {
        MyLog.w(versionBean.getChangeLog());
        UpdateConfig updateConfig = new UpdateConfig();
        updateConfig.setForce(versionBean.isForceUpgrade());//是否强制更新
        updateConfig.setDebug(true);
        updateConfig.setShowNotification(true);//是否显示下载进度
        updateConfig.setNotifyImgRes(R.mipmap.ic_launcher);//下载进度的通知展示图标
        updateConfig.setApkSaveName("nlz_qu");
        updateConfig.setApkSavePath(getExternalCacheDir() + "/update");

        UiConfig uiConfig = new UiConfig();
        uiConfig.setUiType("PLENTIFUL");//使用内置布局
        uiConfig.setCancelBtnText("下次再说");

        // Each ";" in the change log gets a line break after it, e.g. "a;b" becomes "a;\nb".
        UpdateAppUtils
                .getInstance()
                .apkUrl(versionBean.getApkUrl())
                .updateTitle("发现新版本")
                .updateContent(versionBean.getChangeLog().replace(";", ";\n"))
                .updateConfig(updateConfig)
                .uiConfig(uiConfig)//这个是设置内置UI 的不是自己布局 的参数
                .setUpdateDownloadListener(new UpdateDownloadListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onDownload(int progress) {
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                })
                .update();
    }

    @JavascriptInterface
    public String curVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * Request code passed to ScanUtil.startScan and matched in onActivityResult.
     */
    private static final int SCAN_REQUEST_CODE = 211;

    /**
     * Detaches both clients, removes the view from its parent before destroying it, then stops
     * loading, turns off JavaScript and clears history and views. Any Throwable from destroy is
     * swallowed.
     */
    public void destroyWebView(WebView webView) {
        if (webView != null) {
            // 清理内存
            webView.setWebChromeClient(null);
            chromeClient.clear();
            chromeClient = null;
            webView.setWebViewClient(null);
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);//先移除
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            try {
                webView.destroy();//销毁
            } catch (Throwable ex) {
            }
        }
    }

    @JavascriptInterface
    public String convertString(String num) {
        try {
            // Encrypts the input's bytes (platform default charset) with AES in ECB mode with
            // PKCS5 padding, the key taken from the given literal's bytes, and returns the Base64
            // result as a string; the Base64 output is ASCII, so UTF-8 decoding gives its text
            // directly.
            byte[] bytes = EncryptUtil.encryptAES2Base64(num.getBytes(), "AES_KEY_16_BYTES".getBytes(), "AES/ECB/PKCS5Padding", null);
            return new String(bytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    @JavascriptInterface
    public void reloadPage() {
        if (main_wb != null) {
            // Posted because bridge calls arrive off the UI thread.
            main_wb.post(() -> main_wb.reload());
        }
    }

    @JavascriptInterface
    public void scan() {
        // Without camera permission only the prompt is shown; onPermissionsGranted has no branch
        // for this code, so the page must call scan again after the grant.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            /**
             * HmsScan.ALL_SCAN_TYPE,扫码支持所有格式
             */
            // 启动Kit提供的增强型扫码流
            ScanUtil.startScan(MainActivity.this, SCAN_REQUEST_CODE,
                    new HmsScanAnalyzerOptions.Creator()
                            .setHmsScanTypes(HmsScan.ALL_SCAN_TYPE)
                            .create());
        } else {
            EasyPermissions.requestPermissions(this, "请授权相机权限", PERMISSION_CAMERA_CODE, Manifest.permission.CAMERA);
        }
    }

    @JavascriptInterface
    public void videoRecord(String num) {
        // All four permissions are needed; num is only null-checked and its content is not used.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (num == null) {
                Toast.makeText(this, "传递数据为空", Toast.LENGTH_SHORT).show();
            } else {
                startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_CODE_FOR_RECORD_VIDEO);
            }
        } else {
            EasyPermissions.requestPermissions(this, "请授权相机、录音和内存权限", PERMISSION_VIDEO_CODE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    @JavascriptInterface
    public void shotScreen(String num) {
        // Checked here before parsing so a missing permission doesn't reach startScreen; after a
        // grant the user is told to save again.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(this, "请授权保存图片的权限", PERMISSION_WRITE_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }
        if (num == null) {
            Toast.makeText(this, "传递数据为空", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // Expects {"x":..,"y":..,"width":..,"height":..} in dp; a missing key is caught
                // and only printed.
                JSONObject jsonObject = new JSONObject(num);
                double x = jsonObject.getDouble("x");
                double y = jsonObject.getDouble("y");
                double height = jsonObject.getDouble("height");
                double width = jsonObject.getDouble("width");
                Bitmap bitmap = startScreen(x, y, width, height);
                if (bitmap == null) {
                    Toast.makeText(this, "保存失败,没有存储权限", Toast.LENGTH_SHORT).show();
                } else {
                    boolean b = ToolUtils.saveImageToGallery(this, bitmap);
                    if (b) {
                        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts the dp rectangle to pixels and crops it from the WebView's drawing cache, e.g. at
     * density 3 an x of 10 becomes 30 px and a width of 100 becomes 300 px. The rectangle must fit
     * inside the drawn view or createBitmap throws. Returns null when the cache is null or the
     * permission is missing.
     */
    private Bitmap startScreen(double startX, double startY, double width, double height) {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            main_wb.setDrawingCacheEnabled(true);  //启用DrawingCache并创建位图
            main_wb.buildDrawingCache();   //创建一个DrawingCache
            Bitmap mBitmap = main_wb.getDrawingCache();    //存储创建的DrawingCache
            Bitmap finalBitmap = null;
            if (mBitmap != null) {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int dstX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) startX, dm);
                int dstY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) startY, dm);
                int dstWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) width, dm);
                int dstHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) height, dm);
                finalBitmap = Bitmap.createBitmap(mBitmap, dstX, dstY, dstWidth, dstHeight);
            }
            // The crop is made before the cache is destroyed and disabled again.
            main_wb.destroyDrawingCache();      //销毁DrawingCache
            main_wb.setDrawingCacheEnabled(false);
            return finalBitmap;
        } else {
            EasyPermissions.requestPermissions(this, "请授权保存文件权限", PERMISSION_WRITE_CODE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return null;
    }

    /**
     * Collects device, app and account details into an ErrorInfoBean; network speed and type are
     * always "未知".
     */
    public ErrorInfoBean getBasePhoneStatusInfo() {
        String model = SystemUtil.getDeviceBrand() + " " + SystemUtil.getSystemModel();
        String systemVersion = SystemUtil.getSystemVersion();
        String browserVersion = main_wb.getSettings().getUserAgentString();
        String operatorName = NetUtil.getOperatorName(this);
        String account = PreferenceHelper.readString(this, "taici", "name");

        Date date = new Date(System.currentTimeMillis());
        String time = simpleDateFormat.format(date);

        // Rebuilt on each call as one "permission 授权情况为：true/false," entry per requested
        // permission; it stays empty if the package lookup fails.
        authinfos = "";
        PackageManager pm = getPackageManager();
        String[] permissions;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);//获取权限
            permissions = packageInfo.requestedPermissions;
            if (permissions != null) {
                for (String str : permissions) {
                    boolean granted = PackageManager.PERMISSION_GRANTED == pm.checkPermission(str, getPackageName());//这里是以检测这个权限是否开启或拒绝（未开是返回-1,而开启是返回0） 再将boolean赋值给granted
                    authinfos = authinfos + str + " 授权情况为：" + granted + ",";
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        ErrorInfoBean errorInfoBean = new ErrorInfoBean();
        errorInfoBean.setAccount(account);
        errorInfoBean.setAppVersion(BuildConfig.VERSION_NAME);
        errorInfoBean.setAuthinfos(authinfos);
        errorInfoBean.setBrowserVersion(browserVersion);
        errorInfoBean.setNetworkSpeed("未知");
        errorInfoBean.setNetworkType("未知");
        errorInfoBean.setOperatorName(operatorName);
        errorInfoBean.setPhoneModel(model);
        errorInfoBean.setTime(time);
        errorInfoBean.setSystemVersion(systemVersion);
        return errorInfoBean;
    }

    /**
     * Shared formatter for recordTime and the status report time.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
    private String authinfos;

    @JavascriptInterface
    public void distance(String data) {
        try {
            if (data != null) {
                JSONObject jsonObject = new JSONObject(data);
                double longitude = jsonObject.getDouble("longitude");
                double latitude = jsonObject.getDouble("latitude");
                // Measures from the last location fix, so before any fix the origin is 0.0, 0.0.
                double distance = ToolUtils.getDistance(startLat, startLng, latitude, longitude);
                main_wb.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is passed to the page as the string form of the double.
                        main_wb.loadUrl("javascript:window.getDistance('" + distance + "')");
                    }
                });

            } else {
                Toast.makeText(this, "数据获取失败", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * 输入参数latitude:纬度值
     * longitude:经度值
     * @param data
     */
    @JavascriptInterface
    public void startNavigation(String data) {
        try {
            if (data != null) {
                JSONObject jsonObject = new JSONObject(data);
                double longitude = jsonObject.getDouble("longitude");
                double latitude = jsonObject.getDouble("latitude");
                // The JSON is read longitude first, but ToolUtils.startNavigation takes latitude
                // first.
                ToolUtils.startNavigation(this, latitude, longitude);
            } else {
                Toast.makeText(this, "数据获取失败", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException ignored) {
        }
    }

    private WXEntryActivity.WxRespListener mOpenWxmpListener = new WXEntryActivity.WxRespListener() {
        @Override
        public void onResult(boolean success, Integer errCode, String errMsg, String reserved) {
            // Null fields become empty strings, e.g.
            // {"success":false,"errCode":"-2","errMsg":"","extMsg":""}, passed to
            // openWxMiniprogramResult.
            String result = "{\"success\":" + success + ",\"errCode\":\"" + (errCode == null ? "" : errCode) + "\",\"errMsg\":\"" + (errMsg == null ? "" : errMsg) + "\",\"extMsg\":\"" + (reserved == null ? "" : reserved) + "\"}";
            MyLog.i("openWxMiniprogramResult result=" + result);
            main_wb.post(() -> main_wb.loadUrl("javascript:openWxMiniprogramResult('" + result + "')"));
        }
    };

    @JavascriptInterface
    public void openWxMiniprogram(String request_params) {
        if (request_params != null) {
            try {
                JSONObject jsonObject = new JSONObject(request_params);
                String id = jsonObject.optString("id");
                String path = jsonObject.optString("path");
                String type = jsonObject.optString("type");
                // 小程序版本类型
                int version = 0;
                // "test" maps to 1 and "preview" to 2; any other value, including the empty string
                // optString gives for a missing key, keeps 0.
                switch (type) {
                    case "test":
                        version = 1;
                        break;
                    case "preview":
                        version = 2;
                        break;
                }
                WxSdkUtil.INSTANCE.openWxMiniProgram(this, id, path, version, mOpenWxmpListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void exitApp() {
        // Finishing leads to onDestroy, which ends the process.
        finish();
    }

    @JavascriptInterface
    public void userAgreement() {
    }

    //防止系统字体改变导致的布局混乱
    @Override
    public Resources getResources() {
        // setToDefaults resets the font scale to 1.0 on every call, so text sizes ignore the
        // system font size setting.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    private void Loge(String str) {
        MyLog.w(str);
    }


    private static final int HANDLER_HIDE_SPLASH = 10001;

    private MessageReceiver mMessageReceiver;

    /**
     * Request code 10001 has no branch in the permission callbacks, so the result only produces a
     * log line.
     */
    public void initPermission() {
        EasyPermissions.requestPermissions(this, "请通过权限否则不能使用某些功能！", 10001, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.e("AppLog", "onPermissionsGranted requestCode=" + requestCode);
        // Only write, record and location grants act; camera and video grants do nothing, so those
        // features have to be called again.
        if (requestCode == PERMISSION_WRITE_CODE) {
            Toast.makeText(this, "授权成功，请重新保存", Toast.LENGTH_SHORT).show();
        } else if (requestCode == PERMISSION_RECORD_CODE) {
            String javas = "javascript:window.audioPermissionSuccess('" + "授权成功" + "')";
            main_wb.loadUrl(javas);
        } else if (requestCode == PERMISSION_LOCATION_CODE) {
            startLocation();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.e("AppLog", "onPermissionsDenied requestCode=" + requestCode);
        // Only a denied storage request shows the settings dialog; other denials are just logged.
        if (requestCode == PERMISSION_WRITE_CODE) {
            ToolUtils.showPermissionDialog(this, "保存失败，请开启存储权限");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what invokes onPermissionsGranted and
        // onPermissionsDenied above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
