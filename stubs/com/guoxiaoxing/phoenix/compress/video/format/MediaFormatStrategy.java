// Stand-in for the Phoenix video compressor's output format (the library is not served).
package com.guoxiaoxing.phoenix.compress.video.format;

public interface MediaFormatStrategy {
}
