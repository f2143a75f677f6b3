// Stand-in for UpdateAppUtils' download listener (the library is not served).
package listener;

public interface UpdateDownloadListener {

    void onStart();

    void onDownload(int progress);

    void onFinish();

    void onError(Throwable e);
}
