/*
 * Key names for intent extras that pass a URL and an auto-login flag.
 */
package cn.ralvino.taichi.config;

public class ExtraConfig {

    public static final String URL_KEY = "url";
    public static final String AUTO_KEY = "auto";//自动登录参数
}
