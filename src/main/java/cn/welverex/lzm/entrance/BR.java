/*
 * Maps each data-binding variable name to a fixed int id, numbered 0 to 9 in alphabetical order,
 * with _all at 0.
 */
package cn.welverex.lzm.entrance;

/**
 * 由Databinding根据xml自动生成
 */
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
