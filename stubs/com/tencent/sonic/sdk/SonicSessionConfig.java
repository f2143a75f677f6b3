// Stand-in for the Sonic page-cache SDK's session settings (the real SDK is not served).
package com.tencent.sonic.sdk;

public class SonicSessionConfig {

    public static class Builder {
        public SonicSessionConfig build() {
            return new SonicSessionConfig();
        }
    }
}
