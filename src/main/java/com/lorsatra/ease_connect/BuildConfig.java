package com.lorsatra.ease_connect;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lorsatra.ease_connect";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 133;
  public static final String VERSION_NAME = "1.2";
  // Fields from build type: release
  public static final boolean DEBUGGABLE = false;
}
