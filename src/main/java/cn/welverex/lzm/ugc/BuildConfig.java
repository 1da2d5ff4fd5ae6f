package cn.welverex.lzm.ugc;

 public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  @Deprecated
  public static final String APPLICATION_ID = "cn.welverex.lzm.ugc";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  public static final String BUILD_HASH = "c0c4ab8";
  public static final String LIBRARY_PACKAGE_NAME = "cn.welverex.lzm.ugc";
  public static final String MODULE_NAME = "UGC";
  public static final boolean IS_BUILD_MODULE = false;
  public static final boolean IS_DEBUG = false;
}
