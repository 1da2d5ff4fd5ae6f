/*
 * Holds the ts module's route path strings as compile-time constants under the /ts/ segment. They
 * are inlined into callers when compiled.
 */
package cn.welverex.lzm.common.route

/**
 * Not every value names an activity. Some end in Fragment, Dialog or ServiceImpl, so a path here
 * does not fix the kind of component it refers to.
 */
object TsPath {
    // 表单
    const val TS_FORM_ACTIVITY = "/ts/FormActivity"
    // 表单切换
    const val TS_FORM_FRAGMENT = "/ts/FormFragment"
    // 表单切换 详情
    const val TS_FORM_RECORD_DETAIL_FRAGMENT = "/ts/FormRecordDetailFragment"
    // 表单记录
    const val TS_FORM_RECORD_ACTIVITY = "/ts/FormRecordAty"
    //表单记录新详情
    const val TS_FORM_RECORD_DETAIL_ACTIVITY = "/ts/FormRecordDetailAty"
    //选择沟通地址
    const val TS_SELECT_ADDRESS_DIALOG = "/ts/SelectAddressDialog"
    //管理我的地址
    const val TS_EDIT_MY_ADDRESS = "/ts/EditAddressActivity"
    //地址服务
    const val ADDRESS_SERVICE_IMPL = "/ts/AddressServiceImpl"
    //访客通行验证
    const val USER_VERIFY_VISIT = "/ts/VerifyVisitActivity"
    //wifi连接
    const val CONNECT_WIFI = "/ts/ConnectWifiActivity"
    //公告界面
    const val ANNOUNCEMENT_ENTR = "/ts/AnnouncementActivity"
    //公告详情页面
    const val ANNOUNCEMENT_DETAIL = "/ts/AnnouncementDetailActivity"
}
