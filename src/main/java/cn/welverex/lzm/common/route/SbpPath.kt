/*
 * Holds the sbp module's route path strings as compile-time constants, each starting with /sbp/
 * and followed by one name. Callers import a name from this object instead of writing the literal.
 * Since const values are inlined where they are used, changing a string here affects other code
 * only after that code is recompiled. The object carries no state and runs no logic, so the order
 * of declarations has no effect on the values.
 */
package cn.welverex.lzm.common.route

/**
 * The constants between the two "- ****" marker comments form the patrol group, and the inspect
 * entries sit on both sides of it. COPY_ATY and SBP_COPY_SEARCH_ATY share the same leading comment
 * but hold different values. TOKEN_SERVICE ends in a lower-case, underscore-separated segment,
 * while every other value ends in a capitalised name.
 */
object SbpPath {
    //登录界面
    const val LOGIN_PAGE = "/sbp/LoginActivity"

    //实验界面
    const val LAB_PAGE = "/sbp/LabAty"

    //首页搜索界面
    const val HOME_SEARCH_ATY = "/sbp/HomeSearchAty"

    //蓝牙界面
    const val BLUE_TOOTH_PAGE = "/sbp/BluetoothAty"

    //通讯录界面
    const val ADDRESS_BOOK_ATY = "/sbp/AddressBookAty"

    //通讯录主页面
    const val ADDRESS_BOOK_ATY_NEW = "/sbp/SbpUserBooksActivity"

    //通讯录搜索
    const val ADDRESS_RADIO_ATY_NEW = "/sbp/SbpUserRadioActivity"

    //用户搜索界面
    const val NAME_SEARCH_ATY = "/sbp/NameSearchAty"

    //新版用户搜索界面
    const val NAME_SEARCH_NEW_ATY = "/sbp/NameSearchNewAty"


    //新版用户-搜索列表
    const val NAME_SEARCH_RADIO_ATY = "/sbp/NameSearchRadioNewAty"

    //新版本个人设置页面
    const val SETTINGS_ATY = "/sbp/SettingsAty"

    //切换项目界面
    const val SWITCH_PROJECT_ATY = "/sbp/SwitchProjectAty"

    //修改姓名
    const val CHANGE_NAME_ATY = "/sbp/ChangeNameAty"

    //消息主页面
    const val MESSAGE_CENTER_ATY = "/sbp/SbpMessageCenterAty"

    //单独消息列表
    const val MESSAGE_ATY = "/sbp/SbpMessageAty"

    //个人信息
    const val PERSON_INFO_ATY = "/sbp/PersonInfoAty"


    //待办
    const val TO_DO_ATY = "/sbp/SbpToDoAty"

    //消息搜索
    const val TO_DO_SEARCH_ATY = "/sbp/ToDoSearchAty"

    //消息过滤
    const val TO_DO_FILTER_ATY = "/sbp/ToDoFilterAty"

    //巡检过滤
    const val SBP_PATROL_FILTER_ATY = "/sbp/SbpPatrolFilterAty"

    /**
     * This is the path for SbpInspectSearchAty and has no descriptive comment of its own. Like
     * every entry, it is a plain string with no compile-time link to any class, so a misspelled
     * value still builds without error.
     */
    const val SBP_INSPECT_SEARCH_ATY = "/sbp/SbpInspectSearchAty"

    /**
     * This is the path for SbpHandleSearchAty. Its name pairs it with SBP_HANDLE_ATY further down,
     * but the two are separate string values and nothing in this object ties one to the other.
     */
    const val SBP_HANDLE_SEARCH_ATY = "/sbp/SbpHandleSearchAty"

    //巡检界面
    const val SBP_INSPECT_ATY = "/sbp/SbpInspectAty"

    //巡检过滤界面
    const val SBP_INSPECT_FILTER_ATY = "/sbp/SbpInspectFilterAty"


    //- **** 巡查

    //巡查待办
    const val SBP_PATROL_ATY = "/sbp/SbpPatrolAty"
    //巡查待办-过滤
    const val SBP_PATROL_SEARCH_ATY = "/sbp/SbpPatrolSearchAty"

    //巡查任务列表
    const val SBP_PATROL_TEM_TASK_ATY = "/sbp/SbpTemPatrolTaskAty"

    //巡查-待指派
    const val SBP_PATROL_ASSIGN_ATY = "/sbp/PatrolAssignAty"
    //巡查-待指派用户筛选
    const val SBP_PATROL_ASSIGN_USER_ATY = "/sbp/PatrolAssignUserAty"
    //巡查-指派用户筛选-新版本
    const val SBP_PATROL_ASSIGN_USER_ATY_CHECK = "/sbp/PatrolAssignUserCheckAty"

    //巡查-待核实-核实
    const val SBP_PATROL_AUDIT_ATY = "/sbp/PatrolAuditAty"


    //巡查-待核实-查找组员
    const val COPY_ATY = "/sbp/SbpCopyAty"

    //巡查-待核实-查找组员
    const val SBP_COPY_SEARCH_ATY = "/sbp/SbpCopySearchAct"

    //巡查跟进人确认
    const val SBP_PATROL_COOPERATOR_CONFIRM_ATY = "/sbp/PatrolCooperatorConfirmAty"

    //巡查点位确认
    const val SBP_PATROL_COMPLETE_PROCESS_ATY = "/sbp/PatrolCompleteProcessAty"

    //巡查-清单
    const val SBP_PATROL_DETAIL_ATY = "/sbp/PatrolDetailAty"

    //巡查-点位详情
    const val SBP_PATROL_POINT_DETAIL_ATY = "/sbp/PatrolPointDetailAty"

    //巡查-重新指派确认页
    const val SBP_PATROL_RE_ASSIGN_CONFIRM_ATY = "/sbp/PatrolReAssignConfirmAty"




    //- **** 巡查结束



    //巡检详情
    const val SBP_INSPECT_DETAIL_ATY = "/sbp/InspectDetailAty"

    //巡检待指派
    const val SBP_INSPECT_ASSIGN_ATY = "/sbp/InspectAssignAty"

    //巡检结果
    const val SBP_INSPECT_RESULT_ATY = "/sbp/InspectResultAty"

    //巡检工单-待处理-处理
    const val SBP_HANDLE_ATY = "/sbp/SbpHandleAty"

    //错误上报
    const val NFC_NOTICE_ATY = "/sbp/NfcNoticeAty"

    //通用处理意见
    const val SBP_HANDLE_OPINION_ATY = "/sbp/HandleOpinionAty"

    //巡检设备列表
    const val SBP_INSPECT_DEVICE_LIST_ATY = "/sbp/InspectDeviceListAty"

    //巡检设备详情
    const val SBP_INSPECT_DEVICE_DETAIL_ATY = "/sbp/InspectDeviceDetailAty"

    //巡检设备搜索
    const val SBP_INSPECT_DEVICE_SEARCH_ATY = "/sbp/InspectDeviceSearchAty"

    //巡检待核实
    const val SBP_INSPECT_AUDIT_ATY = "/sbp/InspectAuditAty"

    //巡检重新指派
    const val SBP_RE_ASSIGN_ATY = "/sbp/ReAssignAty"

    //巡检重新指派确认
    const val SBP_RE_ASSIGN_CONFIRM_ATY = "/sbp/ReAssignConfirmAty"

    //巡检部署待处理跟进人确认页面
    const val SBP_INSPECT_COMPLETE_PROCESS_ATY = "/sbp/InspectCompleteProcessAty"

    //巡检工单待跟进人确认页面
    const val SBP_COOPERATOR_CONFIRM_ATY = "/sbp/CooperatorConfirmAty"

    //巡检工单待处理指派页面
    const val SBP_COOPERATOR_HANDLE_ATY = "/sbp/CooperatorHandleAty"

    //督办
    const val SBP_SUPERVISE_ATY = "/sbp/SuperviseAty"

    //评价
    const val SBP_EVALUATION_ATY = "/sbp/SbpEvaluationActivity"

    //评论
    const val SBP_COMMENT_ATY = "/sbp/SbpCommentAty"

    //暂挂
    const val SBP_HANG_UP_ATY = "/sbp/SbpHangUpAty"

    //选择上报成功界面
    const val SBP_CREATE_ORDER_ATY = "/sbp/SbpCreateOrderAty"

    //跳转电子巡查
    const val SBP_QUICK_REPORT_ATY = "/sbp/QuickReportAty"

    //所有人
    const val SBP_USERS_ATY = "/sbp/SbpUsersAty"

    /**
     * This is the path for SbpEditPhotoAty, and it has no descriptive comment. Its last segment
     * keeps the Sbp prefix that the constant name also carries.
     */
    const val SBP_EDIT_PHOTO_ATY = "/sbp/SbpEditPhotoAty"

    /**
     * This is the path for SignByPhotoAty. Its last segment drops the Sbp prefix that the constant
     * name has, so searching the code for "SbpSign" finds neither the string nor its target.
     */
    const val SBP_SIGN_BY_PHOTO_ATY = "/sbp/SignByPhotoAty"

    //用户协议
    const val SBP_FALLBACK_ATY = "/sbp/SbpFallbackAty"

    //工单列表
    const val SBP_ORDER_HANDLE_ATY = "/sbp/OrderHandleAty"

    //待处理列表
    const val SBP_COMPLETE_PROCESS_ATY = "/sbp/CompleteProcessAty"

    //待核实列表
    const val SBP_AUDIT_ATY = "/sbp/AuditAty"

    //本人发出列表
    const val MY_SEND_ATY = "/sbp/SbpSendAty"

    //发出搜索
    const val SEND_SEARCH_ATY = "/sbp/SendSearchAty"

    //参与列表
    const val SBP_HANDLE_USER_LIST_ATY = "/sbp/HandleUserListAty"

    //TEST路径
    const val SBP_ORDER_DETAIL_ATY = "/sbp/SbpOrderDetailAty"

    //动态
    const val SBP_DYNAMIC = "/sbp/Dynamic"


    //看板项目
    const val SBP_KANBAN_PROJECT = "/sbp/KanbanProjectActivity"

    //临时巡查
    const val SBP_TEMPORARY_PRO = "/sbp/TemporaryProActivity"

    //临时巡查定位页面
    const val SBP_TEMPORARY_ROUTE = "/sbp/TemporaryRouteActivity"

    //小程序登录
    const val TOKEN_SERVICE = "/sbp/token_service"
}
