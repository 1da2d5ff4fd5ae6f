/*
 * Holds the parking module's route path strings as compile-time constants, so callers use a name
 * instead of repeating the literal. Every value starts with the /parking/ segment and then a
 * single name. Because each is a const val, the compiler copies the string into every place that
 * uses it. A change here only reaches other modules once they are recompiled. The values can also
 * be passed as annotation arguments.
 */
package cn.welverex.lzm.common.route

/**
 * The object has no state and no behaviour beyond these constants. Reading a const does not touch
 * the object at run time, because the value is already inlined at the call site.
 */
object ParkingPath {
    //缴费完成页面
    const val PAY_CAR_FARE = "/parking/PayCarFareActivity"

    // 车费申报
    const val PAY_CAR_FREE = "/parking/PayFreeCarActivity"

    // 车费明细
    const val PAY_CAR_DETAIL = "/parking/PayDetailActivity"

    // 车费申报记录
    const val PAY_CAR_LIST = "/parking/PayDetailHistoryActivity"

    //查询车牌号
    const val CAR_PLATE_NUMBER_SERVICE_IMPL = "/parking/CarPlateNumberServiceImpl"

    //跳轉网络添加月租车
    const val APPLY_CARD_ATY = "/parking/ApplyCardAty"

    //提交月租车拍照
    const val PAY_CARD_SUBMIT = "/parking/PaySubmitCardActivity"

    //选择月租点阅信息页面
    const val PAY_CAR_VIP = "/parking/PayVipCarActivity"

    //缴费问题
    const val PAY_CAR_HANDLE_KNOW = "/parking/PayHandleKnowActivity"

    //开票列表
    const val PAY_CAR_INVOICE_LIST = "/parking/InvoiceListActivity"

    //开票开发票页面
    const val PAY_CAR_INVOICING = "/parking/InvoicingActivity"

    //开票失败页面
    const val PAY_CAR_INVOICING_MORE = "/parking/InvoiceMoreContentActivity"

    //开票记录列表页面
    const val PAY_CAR_INVOICE_RECORD_LIST = "/parking/InvoiceRecordListActivity"

    //开票记录详情页面
    const val PAY_CAR_INVOICE_RECORD_DETAIL = "/parking/InvoiceDetailActivity"

    //开票成功页面
    const val PAY_CAR_INVOICING_SUCCESS = "/parking/InvoiceSuccessActivity"

    //停车位预约申请
    const val PARKING_RESERVE_SPACE_APPLY = "/parking/BookingSpaceApplyAty"

    //停车位预约申请成功
    const val PARKING_RESERVE_SPACE_APPLY_SUCCESS = "/parking/BookingSpaceSuccessAty"

    // 添加发票抬头
    const val ADD_INVOICE_HEADER = "/parking/AddInvoiceHeaderActivity"
    //停车记录列表
    const val PARKING_RESERVE_RECORD_LIST = "/parking/ReserveRecordListAty"

    //停车记录详情
    const val PARKING_RESERVE_RECORD_DETAIL = "/parking/ReserveRecordDetail"

    //月卡记录列表
    const val PARKING_CARD_APPLY_RECORD = "/parking/ParkingCardApplyRecordActivity"

    //月卡列表
    const val PARKING_CARD_LIST = "/parking/ParkingCardListActivity"

    //月卡添加-弹窗 一车一个人/一个车多个人/多个车一个人
    const val CARD_ADD_HOME = "/parking/CardAddActivity"
    //月卡申请具体
    const val PARKING_CARD_APPLY_DETAILS = "/parking/ParkingCardApplyDetailsActivity"


}
