// Stand-in for the Phoenix video compressor (transcoding is a codec's work, and the library is not
// served): the output is a copy of the input, written off the main thread, with the outcome
// answered on the main thread.
package com.guoxiaoxing.phoenix.compress.video;

import android.os.Handler;
import android.os.Looper;

import com.guoxiaoxing.phoenix.compress.video.format.MediaFormatStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class VideoCompressor {

    public interface Listener {
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }

    private static final VideoCompressor instance = new VideoCompressor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static VideoCompressor with() {
        return instance;
    }

    public void asyncTranscodeVideo(String inPath, String outPath, MediaFormatStrategy strategy, Listener listener) throws IOException {
        if (inPath == null || !new File(inPath).canRead()) {
            throw new IOException("cannot read " + inPath);
        }
        new Thread(() -> {
            try (FileInputStream in = new FileInputStream(inPath)) {
                Files.copy(in, Paths.get(outPath), StandardCopyOption.REPLACE_EXISTING);
                mainHandler.post(() -> {
                    listener.onTranscodeProgress(1.0);
                    listener.onTranscodeCompleted();
                });
            } catch (IOException e) {
                mainHandler.post(() -> listener.onTranscodeFailed(e));
            }
        }).start();
    }
}
