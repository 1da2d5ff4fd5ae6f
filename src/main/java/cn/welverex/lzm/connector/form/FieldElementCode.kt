package cn.welverex.lzm.connector.form

/**
 * description: 表单元素代码
 */
object FieldElementCode {
    /**
     * Codes are not in declaration order (113 comes before 112) and jump to 901, so never treat
     * them as a contiguous range.
     */
    const val TXT = 101 //描述
    const val SINGLE_ET = 102 //单行文本
    const val MULTI_ET = 103 //多行文本

    const val DATE_SELECT = 104 //日期选择
    const val DATE_TIME_SELECT = 105 //日期时间选择
    const val TIME_SELECT = 106 // 时间选择

    const val PURE_NUMBER = 107 //纯数字

    const val SINGLE_SELECT = 108 //单项选择
    const val DROP_DOWN_SELECT = 109 //下拉选择
    const val MULTI_SELECT = 110  //多项选择

    const val IMG_UPLOAD = 111 //图片上传
    const val UPLOAD_IMAGE_WITH_TIP = 113 // 上传图片（支持标注）
    const val RATING_BAR = 112 // 星级评价

    const val FAMILY_ADDRESS = 114 // 家庭住址
    const val DIVIDING_LINE = 901 //分割线

    /**
     * Int extremes keep these list-only header/footer types from ever colliding with a real
     * element code.
     */
    const val HEADER_DELEGATE = Int.MAX_VALUE //头部类型--组装项
    const val FOOTER_DELEGATE = Int.MIN_VALUE //尾部类型--组装项
}
