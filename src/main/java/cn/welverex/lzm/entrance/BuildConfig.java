package cn.welverex.lzm.entrance;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  @Deprecated
  public static final String APPLICATION_ID = "cn.welverex.lzm.entrance";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "";

  public static final int VERSION_CODE = 1;

  public static final String VERSION_NAME = "1.0.0";

  public static final String LIBRARY_PACKAGE_NAME = "cn.welverex.lzm.entrance";
  /**
   * Current Build type is modulecompile or application.
   */
  public static final boolean IS_BUILD_MODULE = false;

  public static final String BUILD_HASH = "ebf5a83";

  public static final String MODULE_NAME = "门禁";

  public static final boolean IS_DEBUG = false;
}
