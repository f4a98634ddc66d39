package com.zentenix.pianokeyboard.romanticmusicpiano.jh10;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zentenix.pianokeyboard.romanticmusicpiano.jh10";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String SERVER_URL = "http://api.example/";
  public static final String adMob_BANNER_KEY = "YOUR_ADMOB_BANNER_ID";
  public static final String adMob_INTERSTITIAL_KEY = "YOUR_ADMOB_INTERSTITIAL_ID";
  public static final String adMob_REWARD_KEY = "111111";
  public static final String fB_BANNER_KEY = "YOUR_FB_BANNER_ID";
  public static final String fB_INTERSTITIAL_KEY = "YOUR_FB_INTERSTITIAL_ID";
  public static final String fB_MEDIUM_RECTANGLE_KEY = "YOUR_FB_MEDIUM_RECTANGLE_ID";
  public static final String fB_NATIVE_BANNER_KEY = "YOUR_FB_NATIVE_BANNER_ID";
  public static final String fB_NATIVE_KEY = "YOUR_FB_NATIVE_ID";
  public static final String startApp_ACCOUNT_ID = "YOUR_STARTAPP_ACCOUNT_ID";
  public static final String startApp_APPLICATION_ID = "YOUR_STARTAPP_APPLICATION_ID";
}
