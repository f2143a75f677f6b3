/*
 * Collects one error report's text fields through setters alone. The class has no getters, so
 * nothing in it reads the values back. Every value, including time, speed and level, is held as a
 * String.
 */
package cn.ralvino.taichi.bean;

/**
 * 上报的页面错误与手机状态
 */
public class ErrorInfoBean {

    private String account;
    private String appVersion;
    private String authinfos;
    private String browserVersion;
    /**
     * Stored as text, so no numeric range or unit is checked here.
     */
    private String networkSpeed;
    private String networkType;
    private String operatorName;
    private String phoneModel;
    /**
     * Kept as free text; the class fixes no date or time format.
     */
    private String time;
    private String systemVersion;
    private String message;
    private String url;
    /**
     * Any string is accepted; no set of allowed levels is enforced here.
     */
    private String level;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAuthinfos(String authinfos) {
        this.authinfos = authinfos;
    }

    public void setBrowserVersion(String browserVersion) {
        this.browserVersion = browserVersion;
    }

    public void setNetworkSpeed(String networkSpeed) {
        this.networkSpeed = networkSpeed;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
