package cn.welverex.lzm.property;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "cn.welverex.lzm.property";
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "cn.welverex.lzm.property";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  // Fields from build type: release
  public static final boolean IS_DEBUG = false;
  public static final boolean IS_BUILD_MODULE = false;
  public static final String BUILD_HASH = "b036d97";
  public static final String MODULE_NAME = "物业服务";
}
