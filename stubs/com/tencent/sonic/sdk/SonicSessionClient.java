// Stand-in for the Sonic page-cache SDK's session client (the real SDK is not served): the host's
// side of a session, which loads what the session gives it.
package com.tencent.sonic.sdk;

import android.os.Bundle;

public abstract class SonicSessionClient {

    SonicSession session;

    public abstract void loadUrl(String url, Bundle extraData);

    public void clientReady() {
        if (session != null) {
            session.onClientReady();
        }
    }

    public void pageFinish(String url) {
    }

    /**
     * No page is cached, so the WebView loads every resource itself.
     */
    public Object requestResource(String url) {
        return null;
    }
}
