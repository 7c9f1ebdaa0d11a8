package com.sh.paipai;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sh.paipai";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 446;
  public static final String VERSION_NAME = "V4.4.6";
  public static final boolean IS_CHECK_MOCK_GPS = false;
  public static final boolean IS_PRE = false;
  public static final boolean IS_PRINT_LOG = true;
  public static final boolean IS_TEST = false;
  public static final boolean LOCATION_LIMIT = false;
  public static final boolean UMENG_OPEN = false;
}
