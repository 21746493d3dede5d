package com.drasavan.ra_54_kyoya;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.drasavan.ra_54_kyoya";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.8.2";
  public static final int VERSION_CODE = 7;
}
