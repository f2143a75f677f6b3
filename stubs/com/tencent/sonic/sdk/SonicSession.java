// Stand-in for the Sonic page-cache SDK's session (the real SDK is not served): it hands its URL to
// the bound client once that client is ready; it keeps no cache.
package com.tencent.sonic.sdk;

public class SonicSession {

    private final String url;
    private SonicSessionClient client;

    SonicSession(String url) {
        this.url = url;
    }

    public boolean bindClient(SonicSessionClient client) {
        if (this.client != null) {
            return false;
        }
        this.client = client;
        client.session = this;
        return true;
    }

    public SonicSessionClient getSessionClient() {
        return client;
    }

    void onClientReady() {
        client.loadUrl(url, null);
    }

    public void destroy() {
        if (client != null) {
            client.session = null;
            client = null;
        }
    }
}
