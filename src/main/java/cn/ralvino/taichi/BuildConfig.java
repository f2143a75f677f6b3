package cn.ralvino.taichi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.ralvino.taichi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Prod";
  public static final int VERSION_CODE = 38;
  public static final String VERSION_NAME = "2.0.8";
  public static final Boolean OFFICIAL_APK = true;
  public static final String BUGLY_APPKEY = "YOUR_BUGLY_APPKEY";
  public static final String WEB_URL = "https://portal.example/";
}
