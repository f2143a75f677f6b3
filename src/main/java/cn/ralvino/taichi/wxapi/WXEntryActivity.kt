/*
 * Receives WeChat callbacks as an Activity. Each incoming intent goes to the shared handle from
 * WxSdkUtil, which calls back onResp. A mini-program launch reply is then forwarded to the
 * listener last stored by setWxRespListener. The activity finishes after any response, or when the
 * handle does not accept the intent.
 */
package cn.ralvino.taichi.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.ralvino.taichi.util.WxSdkUtil
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import java.lang.ref.WeakReference

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {

        /**
         * Held weakly, so a listener that nothing else references may be collected and its result
         * dropped; each set replaces the previous one.
         */
        private var wxRespListener: WeakReference<WxRespListener> = WeakReference(null)

        fun setWxRespListener(listener: WxRespListener) {
            wxRespListener = WeakReference(listener)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        val api = WxSdkUtil.getApi(this)
        try {
            val flag = api.handleIntent(intent, this)
            // An exception is only printed and leaves the activity open.
            if (!flag) finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onReq(req: BaseReq?) {
    }


    override fun onResp(baseResp: BaseResp?) {
        if (baseResp?.type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {   // 小程序回调
            val launchMiniProgramResp: WXLaunchMiniProgram.Resp =
                baseResp as WXLaunchMiniProgram.Resp
            val extraData = launchMiniProgramResp.extMsg
            val errCode: Int = launchMiniProgramResp.errCode
            val errStr = launchMiniProgramResp.errStr
            val wxRespListener: WxRespListener? = wxRespListener.get()
            wxRespListener?.onResult(errCode == 0, errCode, errStr, extraData)
        }
        // Runs for every response type, so the activity closes even when nothing is forwarded.
        finish()
    }

    interface WxRespListener {
        fun onResult(success: Boolean, errCode: Int?, errMsg: String?, extMsg: String?)
    }

}
