/*
 * Holds shared result keys, a success code, sort codes and the page size.
 */
package cn.welverex.lzm.member.const_

/**
 *    desc   : code 常量类
 */
object Code {
    // code
    const val RESULT_TYPE = "result_type"
    const val RESULT_STRING = "result_string"
    const val RESULT_SUCCESS = 69905
    const val INTEGRAL_INVALID_TIPS_TIME = "INTEGRAL_INVALID_TIPS_TIME" // 1条积分即将失效提示时间

    // 积分排序
    const val HOT_DES = 11
    const val HOT_ASC = 12
    const val INTEGRAL_DES = 21
    const val INTEGRAL_ASC = 22

    const val PAGE_SIZE = 20
    
}
