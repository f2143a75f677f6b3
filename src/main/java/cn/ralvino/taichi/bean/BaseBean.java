/*
 * Plain mutable holder with one getter and setter per field; obj stays a String even when it
 * carries structured data.
 */
package cn.ralvino.taichi.bean;

/**
 * 接口返回 {success, obj}，obj 以文本保存，由调用方再解析
 */
public class BaseBean {

    private boolean success;
    private String obj;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getObj() {
        return obj;
    }

    public void setObj(String obj) {
        this.obj = obj;
    }
}
