/*
 * A ViewModel that forwards every call to one PropertyRepo, with no state or transformation of its
 * own; each method returns whatever the matching repo method returns. The calls cover property
 * menus and services, rent goods and records, release applications and checks, property groups,
 * repair items and service scoring.
 */
package cn.welverex.lzm.property.ui.vm

import androidx.lifecycle.ViewModel

import cn.welverex.lzm.property.data.release.ReleaseApplyEntity
import cn.welverex.lzm.property.data.release.ReleaseCheckEntity
import cn.welverex.lzm.property.repo.PropertyRepo

import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.http.Body

class  PropertyVm : ViewModel() {
    /**
     * With lazy, the repo is created on the first call and reused for the life of this ViewModel;
     * Kotlin's default lazy mode synchronizes that first creation.
     */
    private val propertyRepo: PropertyRepo by lazy { PropertyRepo() }

    fun loadPropertyMenus() = propertyRepo.loadPropertyMenus()

    /**
     * The paging arguments pass through unchecked, so any range rules are left to the repo.
     */
    fun loadPropertyServiceList(moduleId: Int, pageNum: Int, pageSize: Int) = propertyRepo.loadPropertyServiceList(moduleId, pageNum, pageSize)

    fun loadPropertyAttributes(moduleId: Int) = propertyRepo.loadPropertyAttributes(moduleId)

    /**
     * The nullable body is forwarded as it is, so a null request reaches the repo unchanged.
     */
    fun loadPropertyServiceSubmit(requestBody: RequestBody?) = propertyRepo.loadPropertyServiceSubmit(requestBody)

    fun loadPropertyServiceRecordDetail(serviceId: Int) = propertyRepo.loadPropertyServiceRecordDetail(serviceId)

    fun loadPropertyServiceScore(serviceId: Int, @Body requestBody: RequestBody) = propertyRepo.loadPropertyServiceScore(serviceId, requestBody)


    fun loadRentGoodsDetail(goodsId: Int) = propertyRepo.loadRentGoodsDetail(goodsId)
    /**
     * Takes only goodsId; nothing else is sent from this layer.
     */
    fun loadRentSubmit(goodsId: Int) = propertyRepo.loadRentSubmit(goodsId)

    fun loadRentRecordDetail(recordId: Int) = propertyRepo.loadRentRecordDetail(recordId)


    /**
     * The entity is passed unchanged, with no validation in this class.
     */
    fun loadReleaseApplySubmit(entity: ReleaseApplyEntity) = propertyRepo.loadReleaseApplySubmit(entity)
    /**
     * 发布权限
     */
    fun loadReleasePermission() = propertyRepo.loadReleasePermission()

    /**
     * 发布管理详情
     */
    fun loadReleaseRecordDetail(applicationId: Int) = propertyRepo.loadReleaseRecordDetail(applicationId)

    /**
     * 发布审核详情
     */
    fun loadReleaseCheckDetail(applicationId: Int) = propertyRepo.loadReleaseCheckDetail(applicationId)

    fun loadPropertyGroup(groupId: Int) = propertyRepo.loadPropertyGroup(groupId)

    /**
     * Forwards the check entity unchanged to the repo.
     */
    fun loadReleaseCheckNode(entity: ReleaseCheckEntity) = propertyRepo.loadReleaseCheckNode(entity)

    /**
     *  添加小区 2
     */
    fun addProperty2(json: JSONObject) = propertyRepo.addProperty2(json)

    /**
     * 获取报修项目
     */
    fun loadRepairItem() = propertyRepo.loadRepairItem()

    /**
     * 服务评分
     */
    fun loadYlhPropertyServiceScore(id: Int, params: String) = propertyRepo.loadYlhPropertyServiceScore(id, params)

    /**
     * 服务详情
     */
    fun loadYlhServiceDetail(id: Int) = propertyRepo.loadYlhServiceDetail(id)

}
