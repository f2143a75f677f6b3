/*
 * Subclasses the GeTui SDK's push service without adding any behaviour.
 */
package cn.ralvino.taichi.push;

import com.igexin.sdk.PushService;

public class GeTuiPushServices extends PushService {
}
