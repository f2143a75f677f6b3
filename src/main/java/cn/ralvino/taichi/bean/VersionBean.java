/*
 * Carries one release's description: a numeric versionCode that can be compared, a display name,
 * change log text, the APK address and whether the upgrade is mandatory.
 */
package cn.ralvino.taichi.bean;

public class VersionBean {

    /**
     * Defaults to 0 when never set.
     */
    private int versionCode;
    private String versionName;
    private String changeLog;
    private String apkUrl;
    /**
     * Defaults to false when never set, as an unset Java boolean field does.
     */
    private boolean forceUpgrade;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    public void setForceUpgrade(boolean forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }
}
