/*
 * Robolectric tests of the smaller bridge methods: string encryption, reload and exit, opening
 * addresses in a browser or the chat screen, and launching a WeChat mini program. The mini-program
 * test also checks the answer WeChat sends back through WXEntryActivity, which forwards it to the
 * page. Each test calls start() and then checks lastJs, the started intents or whether an activity
 * is finishing.
 */
package cn.ralvino.taichi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import cn.ralvino.taichi.view.ChatActivity;
import cn.ralvino.taichi.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.robolectric.Robolectric;

/** convertString, reloadPage, exitApp, openBrowser, openChatServices, openWxMiniprogram and WeChat's answer. */
public class BridgeMiscTest extends AppTestBase {

    @Test
    public void convertStringEncryptsWithAesThenBase64() throws Exception {
        start();
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES"));
        // The expected text is recomputed with AES in ECB mode with PKCS5 padding and the same key
        // bytes, then standard Base64; a change to any of these breaks equality.
        String expected = Base64.getEncoder().encodeToString(cipher.doFinal("13800000000".getBytes()));
        assertEquals(expected, activity.convertString("13800000000"));
    }

    @Test
    public void reloadAndExit() {
        start();
        activity.reloadPage();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the WebView reloads on the main thread
        assertEquals(1, shadowOf(web).getReloadInvocations());
        activity.exitApp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void browserAndChatOpenOnlyWebAddresses() {
        start();
        // A javascript: address and a null chat address both start nothing; only the web addresses
        // below open screens.
        activity.openBrowser("javascript:alert(1)");
        activity.openChatServices(null);
        assertNull(shadowOf(app).getNextStartedActivity());
        activity.openBrowser("https://example.org/a");
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/a", browser.getDataString());
        activity.openChatServices("https://chat.example/room");
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("https://chat.example/room", chat.getStringExtra("chatUrl"));
    }

    @Test
    public void miniProgramWithoutWeChatOrIdFailsAndWeChatsAnswerReachesThePage() {
        start();
        // An empty id fails at once with errCode -1 and an error message.
        activity.openWxMiniprogram("{\"id\":\"\",\"path\":\"pages/index\",\"type\":\"test\"}");
        assertEquals("javascript:openWxMiniprogramResult('{\"success\":false,\"errCode\":\"-1\",\"errMsg\":\"唤起小程序数据异常\",\"extMsg\":\"\"}')", lastJs());
        activity.openWxMiniprogram("{\"id\":\"gh_1\",\"path\":\"pages/index\",\"type\":\"release\"}");
        // With an id, the launch still fails under test, and this time errMsg is empty.
        assertEquals("javascript:openWxMiniprogramResult('{\"success\":false,\"errCode\":\"-1\",\"errMsg\":\"\",\"extMsg\":\"\"}')", lastJs());

        // WeChat answers the launch through WXEntryActivity
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.errCode = 0;
        resp.extMsg = "paid";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        // send starts WXEntryActivity with the bundle; the test takes that intent and creates the
        // activity from it.
        MMessageActV2.send(app, args);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).create().get();
        // errCode 0 becomes success true, and extMsg is passed through unchanged; the entry
        // activity then finishes.
        assertEquals("javascript:openWxMiniprogramResult('{\"success\":true,\"errCode\":\"0\",\"errMsg\":\"\",\"extMsg\":\"paid\"}')", lastJs());
        assertTrue(entry.isFinishing());
    }
}
