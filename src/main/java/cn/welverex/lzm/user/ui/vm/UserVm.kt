/*
 * Gives screens one ViewModel for user-related requests: company search, joining and switching,
 * identity and face checks, visitor invitations, feedback, profile updates, order counts, push-id
 * reporting and the user-center menu. Each method except useOldGuestInvitation forwards its
 * arguments to a single UserRepository and returns that repository's LiveData of Resource
 * unchanged. The repository lives as long as the ViewModel. The only logic of its own is the null
 * fallback in useOldGuestInvitation.
 */
package cn.welverex.lzm.user.ui.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.user.ItemCompany
import cn.welverex.lzm.user.data.bean.Company
import cn.welverex.lzm.user.data.bean.FaceStatusBean
import cn.welverex.lzm.user.data.bean.IdentifyAuthenBean
import cn.welverex.lzm.user.data.bean.InvitationBean
import cn.welverex.lzm.user.data.bean.OrderNumBean
import cn.welverex.lzm.user.data.bean.VisitorInviteEntity
import cn.welverex.lzm.user.data.repo.UserRepository

import okhttp3.RequestBody

class UserVm : ViewModel() {

    /**
     * The repository is built on first use rather than at construction. Kotlin's default lazy is
     * synchronized, so concurrent first calls share one instance.
     */
    private val repo: UserRepository by lazy { UserRepository() }

    fun searchCompany(name: String): LiveData<Resource<List<ItemCompany>>> = repo.searchCompany(name)

    fun getCompanies(): LiveData<Resource<List<ItemCompany>>> = repo.getCompanies()

    /**
     * Member functions win over extensions, so vm.apply(id, name) runs this request rather than
     * Kotlin's scope function apply, which takes a lambda.
     */
    fun apply(companyId: Long, userName: String): LiveData<Resource<Map<String, Any>>> = repo.apply(companyId, userName)

    fun identifyAuth(authType: String, uploadedImg: String): LiveData<Resource<Map<String, Any>>> = repo.identifyAuth(authType, uploadedImg)

    fun getIdentifyAuth(): LiveData<Resource<IdentifyAuthenBean>> = repo.getIdentifyAuth()

    fun loadVisitorInviteSubmit(map: Map<String, Any>): LiveData<Resource<Map<String, Any>>> = repo.loadVisitorInviteSubmit(map)

    fun loadVisitorInviteData(): LiveData<Resource<VisitorInviteEntity>> = repo.loadVisitorInviteData()

    /**
     * The company id is an Int here but a Long in apply. Callers must convert between the two.
     */
    fun switchCompany(companyId: Int): LiveData<Resource<Map<String, Any>>> = repo.switchCompany(companyId)

    fun getInvitationDetails(invitationId: Int): LiveData<Resource<InvitationBean>> = repo.getInvitationDetails(invitationId)

    fun getContacts(companyId: Int): LiveData<Resource<Company>> = repo.getContacts(companyId)

    fun feedback(content: String, uploadedImg: String): LiveData<Resource<Map<String, Any>>> = repo.feedback(content, uploadedImg)

    fun loadFeedBackRecord(): LiveData<Resource<Map<String, Any>>> = repo.loadFeedBackRecord()

    fun updateUserInfo(body: RequestBody): LiveData<Resource<Map<String, Any>>> = repo.updateUserInfo(body)

    fun check(userId: Int, companyId: Int): LiveData<Resource<Map<String, Any>>> = repo.check(userId, companyId)

    fun auth(userId: Int, companyId: Int, status: Int): LiveData<Resource<Map<String, Any>>> = repo.auth(userId, companyId, status)

    fun getOrderNum(): LiveData<Resource<OrderNumBean>> = repo.getOrderNum()

    fun getOrderNumV2(): LiveData<Resource<OrderNumBean>> = repo.getOrderNumV2()

    fun reportCid(cid: String): LiveData<Resource<Map<String, Any>>> = repo.reportCid(cid)

    /**
     * Both flags default to true and are passed on as they are. What each flag turns off is
     * decided inside the repository.
     */
    fun getUserCenterMenu(useNet: Boolean = true, useCache: Boolean = true): LiveData<Resource<Map<String, List<MenuGroup>>>> = repo.getUserCenterMenu(useNet, useCache)

    fun useOldGuestInvitation(): Boolean {
        // If featService is null the call is skipped and the answer is false. A caller therefore
        // gets false both when the feature says no and when no feature service exists.
        return repo.featService?.useOldGuestInvitation() ?: false
    }

    /**
     * 人脸检测
     */
    fun detectFace(imageUrl : String):LiveData<Resource<Map<String, Any>>>{
        return repo.detectFace(imageUrl)
    }

    /**
     * 人脸注册状态查询
     */
    fun faceStatus():LiveData<Resource<FaceStatusBean>>{
        return repo.faceStatus()
    }

    /**
     * 注册人脸
     */
    fun registerFace(imageUrl: String):LiveData<Resource<Map<String, Any>>>{
        return repo.registerFace(imageUrl)
    }
}
