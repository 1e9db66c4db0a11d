package com.oplus.heartrate.detect;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.oplus.heartrate.detect";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "realme";
  public static final int VERSION_CODE = 20012;
  public static final String VERSION_NAME = "2.0.12";
}
