// Stand-in for the Sonic page-cache SDK's engine settings (the real SDK is not served).
package com.tencent.sonic.sdk;

public class SonicConfig {

    public static class Builder {
        public SonicConfig build() {
            return new SonicConfig();
        }
    }
}
