// Stand-in for UpdateAppUtils' update settings (the library is not served).
package model;

public class UpdateConfig {

    private boolean force;
    /**
     * Stored but never read here, unlike the library, where this flag turns on its debug log
     * output.
     */
    private boolean debug;
    private boolean showNotification;
    private int notifyImgRes;
    private String apkSaveName;
    private String apkSavePath;

    public boolean isForce() {
        return force;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public int getNotifyImgRes() {
        return notifyImgRes;
    }

    public String getApkSaveName() {
        return apkSaveName;
    }

    public String getApkSavePath() {
        return apkSavePath;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public void setNotifyImgRes(int notifyImgRes) {
        this.notifyImgRes = notifyImgRes;
    }

    public void setApkSaveName(String apkSaveName) {
        this.apkSaveName = apkSaveName;
    }

    public void setApkSavePath(String apkSavePath) {
        this.apkSavePath = apkSavePath;
    }
}
