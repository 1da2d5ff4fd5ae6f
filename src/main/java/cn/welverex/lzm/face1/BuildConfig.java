package cn.welverex.lzm.face1;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "cn.welverex.lzm.face1";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  public static final String LIBRARY_PACKAGE_NAME = "cn.welverex.lzm.face1";
  public static final boolean IS_DEBUG = false;
  public static final String BUILD_HASH = "bfcf7fe";
  public static final String MODULE_NAME = "旧版人脸录入";
  public static final boolean IS_BUILD_MODULE = false;
}
