package cn.welverex.lzm.ec;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "cn.welverex.lzm.ec";
  public static final String BUILD_HASH = "1f2ceb3";
  public static final String MODULE_NAME = "电商";
  public static final boolean IS_BUILD_MODULE = false;
  public static final boolean IS_DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  // Field from default config.
  public static final String LIBRARY_PACKAGE_NAME = "cn.welverex.lzm.ec";
}
