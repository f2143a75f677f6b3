// Stand-in for the Phoenix video compressor's format presets (the library is not served).
package com.guoxiaoxing.phoenix.compress.video.format;

public class MediaFormatStrategyPresets {

    public static MediaFormatStrategy createAndroid480pFormatStrategy() {
        return new MediaFormatStrategy() {
        };
    }
}
