/*
 * Retrofit interface for the user module: login, registration, SMS codes, password reset, account
 * withdrawal, token refresh, upgrade check, company search and membership, real-name and face
 * verification, visitor invitations, contacts, feedback, profile edits, order counts, push-ID
 * reporting and menus. Each method returns an unexecuted Call of NetResp, so nothing is sent until
 * the caller executes or enqueues it. RequestBody parameters must already hold the fields named in
 * each method's comment. @Path values fill placeholders in the ApiUrl constants, and @Query values
 * are appended to the URL. Many replies are a loose Map<String, Any>, so callers read fields by
 * key, such as "list" or "type".
 */
package cn.welverex.lzm.user.data.service

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.user.ItemCompany
import cn.welverex.lzm.user.const_.ApiUrl
import cn.welverex.lzm.user.data.bean.Company
import cn.welverex.lzm.user.data.bean.FaceStatusBean
import cn.welverex.lzm.user.data.bean.IdentifyAuthenBean
import cn.welverex.lzm.user.data.bean.InvitationBean
import cn.welverex.lzm.user.data.bean.LoginInfo
import cn.welverex.lzm.user.data.bean.LoginResp
import cn.welverex.lzm.user.data.bean.OrderNumBean
import cn.welverex.lzm.user.data.bean.Update
import cn.welverex.lzm.user.data.bean.VisitorInviteEntity

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * 用户模块的接口（地址见 [ApiUrl]）
 */
interface UserService {

    /**
     * 手机号 + 密码登录
     */
    @POST(ApiUrl.login)
    fun login(@Body loginInfo: LoginInfo): Call<NetResp<LoginResp>>

    /**
     * 退出登录
     */
    @POST(ApiUrl.logout)
    fun logout(): Call<NetResp<Map<String, Any>>>

    /**
     * 注册：phone, password, nickname, gender, deviceId, captcha, deviceType
     */
    @POST(ApiUrl.register)
    fun register(@Body body: RequestBody): Call<NetResp<Map<String, Any>>>

    /**
     * 发送短信验证码：phone, type（11 注册，12 找回密码，13 注销账号）
     */
    @POST(ApiUrl.verify)
    fun verify(@Body body: RequestBody): Call<NetResp<Map<String, Any>>>

    /**
     * 重置密码：phone, password, deviceId, captcha, deviceType
     */
    @PUT(ApiUrl.resetPassword)
    fun resetPassword(@Body body: RequestBody): Call<NetResp<Map<String, Any>>>

    /**
     * 注销账号：captcha
     */
    @POST(ApiUrl.USER_WITHDRAW)
    fun userWithdraw(@Body body: RequestBody): Call<NetResp<Map<String, Any>>>

    /**
     * 检查能否注销账号，返回未完成的业务（shopping、food、opsMall、express、meeting），为空时可以注销
     */
    @GET(ApiUrl.CHECK_WITHDRAW)
    fun checkWithdraw(): Call<NetResp<List<String>>>

    /**
     * 用旧 token 换新 token，返回 {"refreshToken": 新 token}
     */
    @GET(ApiUrl.refreshToken)
    fun refreshToken(@QueryMap data: Map<String, String>): Call<NetResp<Map<String, String>>>

    /**
     * 版本升级
     * @param app 11 Android
     */
    @GET(ApiUrl.CHECK_UPGRADE)
    fun checkUpgrade(
        @Query("app") app: Int,
        @Query("sourceVersion") sourceVersion: String,
        @Query("appearType") appearType: Int
    ): Call<NetResp<Update>>

    /**
     * 搜索公司
     */
    @GET(ApiUrl.SEARCH_COMPANIES)
    fun searchCompany(@Query("name") name: String): Call<NetResp<List<ItemCompany>>>

    /**
     * 我所属的公司
     */
    @POST(ApiUrl.COMPANIES)
    fun getCompanies(): Call<NetResp<List<ItemCompany>>>

    /**
     * 申请加入公司：companyId, userName
     */
    @POST(ApiUrl.APPLY_COMPANIES)
    fun apply(@Body body: RequestBody): Call<NetResp<Map<String, Any>>>

    /**
     * 提交实名认证：authType（1 身份证，2 名片）, authImg（逗号分隔的图片地址）
     */
    @POST(ApiUrl.IDENTIFY_AUTH)
    fun identifyAuth(@Body body: RequestBody): Call<NetResp<Map<String, Any>>>

    /**
     * 实名认证状态
     */
    @GET(ApiUrl.IDENTIFY_AUTH)
    fun getIdentifyAuth(): Call<NetResp<IdentifyAuthenBean>>

    /**
     * 访客邀请可选的事由与楼层
     */
    @GET(ApiUrl.VISITOR_INVITE_DATA)
    fun loadVisitorInviteData(): Call<NetResp<VisitorInviteEntity>>

    /**
     * 提交访客邀请：name, phone, reason, arriveTime, actualFloorNo, buildingName, floorId
     */
    @POST(ApiUrl.VISITOR_INVITE_SUBMIT)
    fun loadVisitorInviteSubmit(@Body body: RequestBody): Call<NetResp<Map<String, Any>>>

    /**
     * Posts a caller-built RequestBody to the V2 submit path and returns the same generic map as
     * loadVisitorInviteSubmit; the fields sent depend entirely on how the caller builds the body.
     */
    @POST(ApiUrl.VISITOR_INVITE_SUBMIT_V2)
    fun loadVisitorInviteSubmitV2(@Body body: RequestBody): Call<NetResp<Map<String, Any>>>

    /**
     * 切换默认公司
     */
    @GET(ApiUrl.SWITCH_COMPANY)
    fun switchCompany(@Path("companyId") companyId: Int): Call<NetResp<Map<String, Any>>>

    /**
     * 企业通讯录
     */
    @GET(ApiUrl.CONTACT)
    fun getContacts(@Query("companyId") companyId: Int): Call<NetResp<Company>>

    /**
     * 访客邀请详情
     */
    @GET(ApiUrl.INVITE_RECORD_DETAILS)
    fun getInvitationDetails(@Path("invitationId") invitationId: Int): Call<NetResp<InvitationBean>>

    /**
     * 提交意见反馈：content, image
     */
    @POST(ApiUrl.FEED_BACK)
    fun feedback(@Body body: RequestBody): Call<NetResp<Map<String, Any>>>

    /**
     * 意见反馈记录，data 中 "list" 为记录列表
     */
    @GET(ApiUrl.FEED_BACK_RECORD)
    fun loadFeedBackRecord(): Call<NetResp<Map<String, Any>>>

    /**
     * 修改个人信息：nickname, gender
     */
    @PUT(ApiUrl.UPDATE_USER_INFO)
    fun updateUserInfo(@Body body: RequestBody): Call<NetResp<Map<String, Any>>>

    /**
     * 管理员能否审核该用户加入公司，返回 {"type": 1 可审核, 2 不可审核}
     */
    @GET(ApiUrl.USER_AUTH)
    fun check(@Path("userId") userId: Int, @Path("companyId") companyId: Int): Call<NetResp<Map<String, Any>>>

    /**
     * 审核用户加入公司：status（1 同意，2 拒绝）
     */
    @PUT(ApiUrl.USER_AUTH)
    fun auth(
        @Path("userId") userId: Int,
        @Path("companyId") companyId: Int,
        @Body body: RequestBody
    ): Call<NetResp<Map<String, Any>>>

    /**
     * Order counts per status (unpaid, unsent, unreceived, unevaluated), parsed into OrderNumBean.
     */
    @GET(ApiUrl.ORDER_NUM)
    fun getOrderNum(): Call<NetResp<OrderNumBean>>

    /**
     * Same response type as getOrderNum, read from the ORDER_NUM_V2 path; the caller chooses which
     * of the two to use.
     */
    @GET(ApiUrl.ORDER_NUM_V2)
    fun getOrderNumV2(): Call<NetResp<OrderNumBean>>

    /**
     * 上报推送 ID
     */
    @POST(ApiUrl.repostCid)
    fun reportCid(@Path("cid") cid: String): Call<NetResp<Map<String, Any>>>

    /**
     * 用户中心菜单，data 中 "list" 为菜单分组。The same path serves the home page's menus
     * (groupType 1, connector IndexService); the user centre asks for groupType 2.
     */
    @GET(ApiUrl.USER_CENTER_MENU)
    fun getUserCenterMenu(@Query("groupType") groupType: Int = 2): Call<NetResp<Map<String, List<MenuGroup>>>>

    /**
     * 人脸检测：imageUrl
     */
    @POST(ApiUrl.USER_FACE_DETECT)
    fun detectFace(@Body body: Map<String, String>): Call<NetResp<Map<String, Any>>>

    /**
     * 已登记的人脸及审核状态
     */
    @GET(ApiUrl.USER_FACE_STATUS)
    fun faceStatus(): Call<NetResp<FaceStatusBean>>

    /**
     * 登记人脸：imageUrl
     */
    @POST(ApiUrl.USER_FACE_REGISTER)
    fun registerFace(@Body body: Map<String, String>): Call<NetResp<Map<String, Any>>>
}
