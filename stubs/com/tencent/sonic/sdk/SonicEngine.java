// Stand-in for the Sonic page-cache SDK's engine (the real SDK is not served): it makes a session
// only for a URL that the runtime calls a Sonic URL while the runtime's network is valid.
package com.tencent.sonic.sdk;

public class SonicEngine {

    private static SonicEngine instance;

    private final SonicRuntime runtime;

    private SonicEngine(SonicRuntime runtime) {
        this.runtime = runtime;
    }

    public static synchronized boolean isGetInstanceAllowed() {
        return instance != null;
    }

    public static synchronized SonicEngine createInstance(SonicRuntime runtime, SonicConfig config) {
        if (instance == null) {
            instance = new SonicEngine(runtime);
        }
        return instance;
    }

    public static synchronized SonicEngine getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SonicEngine::createInstance() needs to be called first");
        }
        return instance;
    }

    public SonicSession createSession(String url, SonicSessionConfig config) {
        if (url == null || !runtime.isSonicUrl(url) || !runtime.isNetworkValid()) {
            return null;
        }
        return new SonicSession(url);
    }
}
