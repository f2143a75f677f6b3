/*
 * Fixed addresses the app loads: a blank page, the portal base, an error-upload endpoint, and
 * hash-routed pages of one single-page site.
 */
package cn.ralvino.taichi.config;

public class UrlConfig {

    //正式
    public static final String BLACKPAGE_URL = "data:text/html,";//空白页地址
    public static final String BASE_URL = "https://portal.example/";
    public static final String ERROR_UPLOAD = "https://portal.example/api-app/e";
    public static final String INDEX_URL = "https://portal.example/#/index";//首页
    public static final String LOGIN_URL = "https://portal.example/#/login";//登录页
    public static final String MINE_URL = "https://portal.example/#/mine";//我的页面
    public static final String DATACENTER_URL = "https://portal.example/#/dataCenter";//资料中心页面
    public static final String REGISTER_URL = "https://portal.example/#/register";//注册页面
    public static final String TOOLS_URL = "https://portal.example/#/tools";//工具页面

}
