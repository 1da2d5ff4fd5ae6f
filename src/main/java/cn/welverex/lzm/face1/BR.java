/*
 * Fixed integer ids for data-binding variable names, used by binding code in place of the name
 * strings; _all (0) stands for every variable.
 */
package cn.welverex.lzm.face1;

public class BR {
  public static final int _all = 0;

  public static final int activity = 1;

  public static final int address = 2;

  public static final int addressVm = 3;

  public static final int labActivity = 4;

  public static final int labVm = 5;

  public static final int listVm = 6;

  public static final int loginActivity = 7;

  public static final int loginVm = 8;

  public static final int moduleInfo = 9;
}
