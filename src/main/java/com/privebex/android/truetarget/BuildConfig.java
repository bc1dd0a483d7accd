package com.privebex.android.truetarget;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.privebex.android.truetarget";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "5.13.12";
  public static final int VERSION_CODE = 1732;
}
