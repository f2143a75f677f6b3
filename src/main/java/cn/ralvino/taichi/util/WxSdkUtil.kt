/*
 * Launches a WeChat mini program through one cached WeChat API handle, passing the caller's
 * listener to WXEntryActivity before sending so the later reply can reach it.
 */
package cn.ralvino.taichi.util

import android.content.Context
import cn.ralvino.taichi.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WxSdkUtil {

    private const val WX_APP_APPID = "YOUR_WX_APP_ID"

    private var api: IWXAPI? = null

    /**
     * Returns the cached handle, creating and registering it on the first call; later calls ignore
     * the context.
     */
    fun getApi(context: Context): IWXAPI {
        return api ?: genApi(context)
    }

    private fun genApi(context: Context): IWXAPI {
        val iwxapi: IWXAPI = WXAPIFactory.createWXAPI(context, WX_APP_APPID, true)
        iwxapi.registerApp(WX_APP_APPID)
        api = iwxapi
        return iwxapi
    }

    fun openWxMiniProgram(context: Context,
                          mpId : String,
                          path: String,
                          mpType: Int,
                          listener: WXEntryActivity.WxRespListener) {

        // An empty id or path fails with code -1, and nothing is sent.
        if (mpId.isEmpty() || path.isEmpty()) {
            listener.onResult(false, -1, "唤起小程序数据异常", null)
            return
        }

        val iwxapi = getApi(context)

        val req = WXLaunchMiniProgram.Req().apply {
            userName = mpId
            this.path = path
            miniprogramType = mpType
        }

        WXEntryActivity.setWxRespListener(listener)
        val isAttemptSuccess = iwxapi.sendReq(req)
        // Success here means only that the request was sent; WXEntryActivity.onResp may call the
        // same listener again with the real outcome.
        if (isAttemptSuccess) {
            listener.onResult(true, 0, "唤起成功", null)
        } else {
            listener.onResult(false, -1, null, null)
        }
    }

}
