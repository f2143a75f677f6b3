/*
 * Names the shared-preferences file and its keys: a first-login marker with its stored value, a
 * present code, user id, user name, password and role id.
 */
package cn.ralvino.taichi.config;

public class PreferenceConfig {

    public static final String PREFERENCE_XML_NAME = "taici";

    public static final String FIRST_LOGIN = "first_login";
    public static final int FIRST_LOGIN_VALUE = 1;

    public static final String PRESENTCODE = "presentcode";
    public static final String EMPLOYEE = "employee";//用户id
    public static final String USERNAME = "name";//用户名
    public static final String PASSWORD = "psd";
    public static final String ROLEID = "roleid";
}
