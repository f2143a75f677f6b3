// Stand-in for UpdateAppUtils' dialog settings (the library is not served).
package model;

public class UiConfig {

    private String uiType;
    private String cancelBtnText = "取消";

    public String getCancelBtnText() {
        return cancelBtnText;
    }

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }

    public void setCancelBtnText(String cancelBtnText) {
        this.cancelBtnText = cancelBtnText;
    }
}
