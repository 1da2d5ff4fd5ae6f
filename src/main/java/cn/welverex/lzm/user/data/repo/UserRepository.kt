/*
 * Wraps the user module's calls to UserService so that each public method returns a LiveData of
 * Resource built from a fresh anonymous NetworkBoundResource2. Every method overrides loadFromNet
 * to hand a service call to RetrofitManager.exec. Some also override processResponse,
 * toastNetError, useCache, shouldFetch or loadFromCache. Requests go through one of three lazily
 * created UserService instances: service, cacheService from RetrofitManager.getService, or
 * forceCacheService from RetrofitManager.getCacheService, which only the menu's cache load uses.
 * getCompanies is the one method that writes returned data into local storage through UserDbUtil,
 * and loadVisitorInviteSubmit reads the feature config to choose its endpoint.
 */
package cn.welverex.lzm.user.data.repo

import android.text.TextUtils
import androidx.lifecycle.LiveData
import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.util.BodyBuilder
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.user.ItemCompany
import cn.welverex.lzm.user.dao.UserDbUtil
import cn.welverex.lzm.user.data.bean.Company
import cn.welverex.lzm.user.data.bean.FaceStatusBean
import cn.welverex.lzm.user.data.bean.IdentifyAuthenBean
import cn.welverex.lzm.user.data.bean.InvitationBean
import cn.welverex.lzm.user.data.bean.OrderNumBean
import cn.welverex.lzm.user.data.bean.VisitorInviteEntity
import cn.welverex.lzm.user.data.service.UserService
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

/**
 * 用户模块统一的数据源
 */
class UserRepository {

    /**
     * This is the default service for most requests. It is lazy, and because it is read inside
     * loadFromNet it is first built when a load runs, not when a method is called.
     */
    private val service by lazy { createService<UserService>() }
    /**
     * getCompanies, getIdentifyAuth, getContacts and getUserCenterMenu use this instance for their
     * network loads.
     */
    private val cacheService by lazy { RetrofitManager.getService<UserService>() }
    /**
     * Only getUserCenterMenu's loadFromCache reads this, and it passes the call to
     * RetrofitManager.cacheExec instead of exec.
     */
    private val forceCacheService by lazy { RetrofitManager.getCacheService<UserService>() }
    /**
     * This is public and read with a safe call, so a null value makes the check in
     * loadVisitorInviteSubmit false and the loadVisitorInviteSubmit endpoint is used.
     */
    val featService by lazy { getService<FeatureConfigService>() }

    /**
     * 搜索公司
     */
    fun searchCompany(name: String): LiveData<Resource<List<ItemCompany>>> {
        return object : NetworkBoundResource2<List<ItemCompany>>() {
            /**
             * The name is passed straight to the service, with no trimming or empty check here.
             */
            override fun loadFromNet(): LiveData<NetResp<List<ItemCompany>>> = RetrofitManager.exec(service.searchCompany(name))
        }.asLiveData()
    }

    /**
     * 获取我的所属于公司列表
     */
    fun getCompanies(): LiveData<Resource<List<ItemCompany>>> {
        return object : NetworkBoundResource2<List<ItemCompany>>() {
            override fun loadFromNet(): LiveData<NetResp<List<ItemCompany>>> = RetrofitManager.exec(cacheService.getCompanies())

            /**
             * When data is non-null, the stored companies are cleared first and then replaced, so
             * entries dropped on the server do not linger locally. An empty list just clears the
             * store, and null data leaves it untouched. The value returned still comes from the
             * base processResponse.
             */
            override fun processResponse(response: NetResp<List<ItemCompany>>): List<ItemCompany>? {
                response.data?.let {
                    UserDbUtil.clearCompanies()
                    UserDbUtil.saveCompanies(it)
                }
                return super.processResponse(response)
            }

            /**
             * This returns false. getIdentifyAuth, getOrderNum, getOrderNumV2, reportCid and
             * getUserCenterMenu do the same, while the other requests keep the base behaviour.
             */
            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }

    /**
     * 申请加入公司
     */
    fun apply(companyId: Long, userName: String): LiveData<Resource<Map<String, Any>>> {
        // The body is built once, when apply is called and before the resource exists, and
        // loadFromNet reuses it.
        val requestBody = BodyBuilder().put("companyId", companyId).put("userName", userName).build()
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> = RetrofitManager.exec(service.apply(requestBody))
        }.asLiveData()
    }

    /**
     * 申请身份认证
     */
    fun identifyAuth(authType: String, uploadedImg: String): LiveData<Resource<Map<String, Any>>> {

        val jsonObject = JSONObject()
        // A JSONException is only printed. The request still goes out with whatever fields were
        // put before the failure.
        try {
            jsonObject.put("authType", authType)
            jsonObject.put("authImg", uploadedImg)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val requestBody = BodyBuilder.build(jsonObject.toString())
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> = RetrofitManager.exec(service.identifyAuth(requestBody))
        }.asLiveData()
    }

    /**
     * 获取审核状态
     */
    fun getIdentifyAuth(): LiveData<Resource<IdentifyAuthenBean>> {
        return object : NetworkBoundResource2<IdentifyAuthenBean>() {
            override fun loadFromNet(): LiveData<NetResp<IdentifyAuthenBean>> = RetrofitManager.exec(cacheService.getIdentifyAuth())

            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }

    /**
     * 访客邀请提交数据
     */
    fun loadVisitorInviteSubmit(map: Map<String, Any>): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                // The flag is read each time loadFromNet runs, not when this method is called.
                // true selects loadVisitorInviteSubmitV2, while false or a null featService
                // selects loadVisitorInviteSubmit. In either branch the map is turned into a body
                // only at that point.
                return if (featService?.useOldGuestInvitation() == true) {
                    RetrofitManager.exec(service.loadVisitorInviteSubmitV2(BodyBuilder.build(map)))
                } else {
                    RetrofitManager.exec(service.loadVisitorInviteSubmit(BodyBuilder.build(map)))
                }
            }
        }.asLiveData()
    }
    /**
     * 访客可邀请的数据
     */
    fun loadVisitorInviteData(): LiveData<Resource<VisitorInviteEntity>> {
        return object : NetworkBoundResource2<VisitorInviteEntity>() {
            override fun loadFromNet(): LiveData<NetResp<VisitorInviteEntity>> = RetrofitManager.exec(service.loadVisitorInviteData())
        }.asLiveData()
    }

    /**
     * 选择公司后的接口提交
     */
    fun switchCompany(companyId: Int): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> = RetrofitManager.exec(service.switchCompany(companyId))
        }.asLiveData()
    }
    /**
     * 获取通讯录
     */
    fun getContacts(companyId: Int): LiveData<Resource<Company>> {
        return object : NetworkBoundResource2<Company>() {
            /**
             * Unlike switchCompany and the other plain requests, contacts load through
             * cacheService.
             */
            override fun loadFromNet(): LiveData<NetResp<Company>> = RetrofitManager.exec(cacheService.getContacts(companyId))
        }.asLiveData()
    }
    /**
     * Fetches one invitation by its id through the default service, with no extra handling of the
     * response.
     */
    fun getInvitationDetails(invitationId: Int): LiveData<Resource<InvitationBean>> {
        return object : NetworkBoundResource2<InvitationBean>() {
            override fun loadFromNet(): LiveData<NetResp<InvitationBean>> = RetrofitManager.exec(service.getInvitationDetails(invitationId))
        }.asLiveData()
    }

    /**
     * 意见反馈
     */
    fun feedback(content: String, uploadedImg: String): LiveData<Resource<Map<String, Any>>> {

        val dataObj = JSONObject()
        try {
            dataObj.put("content", content)
            // TextUtils.isEmpty makes an empty string skip the image key, so feedback("slow", "")
            // sends {"content":"slow"} with no image field.
            if (!TextUtils.isEmpty(uploadedImg)) {
                dataObj.put("image", uploadedImg)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return object : NetworkBoundResource2<Map<String, Any>>() {
            /**
             * Unlike identifyAuth, the JSON text is turned into a body inside loadFromNet, so it
             * is built only when the load runs.
             */
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> = RetrofitManager.exec(service.feedback(BodyBuilder.build(dataObj.toString())))
        }.asLiveData()
    }

    /**
     * 加载反馈记录
     */
    fun loadFeedBackRecord(): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> = RetrofitManager.exec(service.loadFeedBackRecord())
        }.asLiveData()

    }

    /**
     * 更新个人信息
     */
    fun updateUserInfo(body: RequestBody): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource2<Map<String, Any>>() {
            /**
             * The caller supplies the finished RequestBody, and nothing is added or checked here.
             */
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> = RetrofitManager.exec(service.updateUserInfo(body))
        }.asLiveData()

    }

    /**
     * Passes userId and companyId to service.check as separate arguments, with no body.
     */
    fun check(userId: Int, companyId: Int): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> = RetrofitManager.exec(service.check(userId, companyId))
        }.asLiveData()

    }

    fun auth(userId: Int, companyId: Int, status: Int): LiveData<Resource<Map<String, Any>>> {
        // Only status goes in the body. userId and companyId are passed to service.auth separately.
        val body = BodyBuilder().put("status", status).build()
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                    return RetrofitManager.exec(service.auth(userId, companyId, body))
            }
        }.asLiveData()

    }


    /**
     * Fetches OrderNumBean through the default service with no parameters.
     */
    fun getOrderNum(): LiveData<Resource<OrderNumBean>> {
        return object : NetworkBoundResource2<OrderNumBean>() {
            override fun loadFromNet(): LiveData<NetResp<OrderNumBean>> = RetrofitManager.exec(service.getOrderNum())

            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }
    /**
     * Same wiring as getOrderNum, but it calls getOrderNumV2 on the service; both return
     * OrderNumBean.
     */
    fun getOrderNumV2(): LiveData<Resource<OrderNumBean>> {
        return object : NetworkBoundResource2<OrderNumBean>() {
            override fun loadFromNet(): LiveData<NetResp<OrderNumBean>> = RetrofitManager.exec(service.getOrderNumV2())

            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }

    /**
     * The cid string is handed to service.reportCid unchanged.
     */
    fun reportCid(cid: String): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> = RetrofitManager.exec(service.reportCid(cid))

            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }


    /**
     * useNet feeds shouldFetch and useCache feeds useCache. With getUserCenterMenu(useNet =
     * false), shouldFetch returns false whatever the cached data holds, while the defaults turn
     * both on.
     */
    fun getUserCenterMenu(useNet: Boolean = true, useCache: Boolean = true): LiveData<Resource<Map<String, List<MenuGroup>>>> {
        return object : NetworkBoundResource2<Map<String, List<MenuGroup>>>() {
            override fun useCache(): Boolean = useCache

            override fun shouldFetch(data: Map<String, List<MenuGroup>>?): Boolean = useNet

            override fun loadFromNet(): LiveData<NetResp<Map<String, List<MenuGroup>>>> =
                    RetrofitManager.exec(cacheService.getUserCenterMenu())

            /**
             * Only groups under the "list" key are marked, and other keys pass through as they
             * are. super.processResponse is not called, so response.data itself is returned, null
             * included.
             */
            override fun processResponse(response: NetResp<Map<String, List<MenuGroup>>>): Map<String, List<MenuGroup>>? {
                // Groups coming from the network are flagged so they can be told apart from cached ones
                response.data?.get("list")?.forEach { it.isNet = true }
                return response.data
            }

            /**
             * Cached menus come through forceCacheService and RetrofitManager.cacheExec, which
             * yields the plain map rather than a NetResp.
             */
            override fun loadFromCache(): LiveData<Map<String, List<MenuGroup>>> =
                    RetrofitManager.cacheExec(forceCacheService.getUserCenterMenu())

            override fun toastNetError(): Boolean = false
        }.asLiveData()
    }

    /**
     * The image URL is sent as a one-entry map under "imageUrl" rather than through BodyBuilder;
     * registerFace sends the same shape.
     */
    fun detectFace(imageUrl: String): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> = RetrofitManager.exec(service.detectFace(mapOf("imageUrl" to imageUrl)))
        }.asLiveData()
    }
    /**
     * Takes no parameters and overrides nothing beyond loadFromNet.
     */
    fun faceStatus(): LiveData<Resource<FaceStatusBean>> {
        return object : NetworkBoundResource2<FaceStatusBean>() {
            override fun loadFromNet(): LiveData<NetResp<FaceStatusBean>> = RetrofitManager.exec(service.faceStatus())
        }.asLiveData()
    }
    fun registerFace(imageUrl: String): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> = RetrofitManager.exec(service.registerFace(mapOf("imageUrl" to imageUrl)))
        }.asLiveData()
    }
}
