/*
 * Registers or unregisters a push client id with the portal's message service for the signed-in
 * user. One shared instance holds the cookie that setCookieStr stores, and both bindCid and
 * unbindCid send it with their POST. That means the cookie has to be set before either call for it
 * to be included. Both methods return without a request when no user info is stored, and results
 * are only logged.
 */
package cn.ralvino.taichi;

import android.content.Context;
import android.util.Log;

import cn.ralvino.taichi.util.OkHttpUtil;
import cn.ralvino.taichi.util.ToolUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CidHelper2 {
    private static CidHelper2 instance;

    /**
     * The cookie value is passed to every request made through the singleton and is replaced by
     * each setCookieStr call.
     */
    private String CookieStr;

    private CidHelper2() {

    }

    public static CidHelper2 getInstance() {
        // Locking on the class means concurrent first calls still create a single instance.
        synchronized (CidHelper2.class) {
            if (instance == null) {
                instance = new CidHelper2();
            }
            return instance;
        }
    }

    public void setCookieStr(String CookieStr) {
        this.CookieStr = CookieStr;
    }

    public void bindCid(Context context, String cid) {
        // Both requests carry the same two fields: the given cid and a fixed appType.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cid", cid);
        params.put("appType", "ztan");
        String userinfo = ToolUtils.getUserInfo(context);
        if (userinfo == null || userinfo.isEmpty()) {// 没有用户信息不需要绑定
            return;
        }
        OkHttpUtil.sendPost("https://portal.example/eam/api-message/app/push/bindUser", params, CookieStr, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    // Logging is wrapped in its own try because a null exception message can make
                    // Log.e throw.
                    Log.e("bindUser", e.getMessage());
                } catch (Exception e1) {
                    Log.e("bindUser", e1.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body consumes the response stream, so it can be read only this once.
                Log.e("bindUser-success", response.body().string());
            }
        });
    }

    public void unbindCid(Context context, String cid) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cid", cid);
        params.put("appType", "ztan");
        String userinfo = ToolUtils.getUserInfo(context);
        if (userinfo == null || userinfo.isEmpty()) {// 没有用户信息不需要解绑
            return;
        }
        OkHttpUtil.sendPost("https://portal.example/eam/api-message/app/push/unBindUser", params, CookieStr, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    Log.e("unBindUser", e.getMessage());
                } catch (Exception e1) {
                    Log.e("unBindUser", e1.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.e("unBindUser-success", response.body().string());
            }
        });
    }
}
