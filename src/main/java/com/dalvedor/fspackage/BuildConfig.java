package com.dalvedor.fspackage;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean LOG_DEBUG = false;
  public static final String APPLICATION_ID = "com.dalvedor.fspackage";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dalvedor";
  public static final int VERSION_CODE = 35;
  public static final String VERSION_NAME = "1.7";
}
