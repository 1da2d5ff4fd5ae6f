/*
 * Turns each property-service request into a LiveData of Resource by wrapping one PropertyService
 * call in an anonymous NetworkBoundResource or NetworkBoundResource2. Each wrapper overrides
 * loadFromNet, which hands the Retrofit call to RetrofitManager.exec, and returns asLiveData(), so
 * callers observe the result instead of receiving it directly. Every public method builds a fresh
 * resource object per call. The only state they share is the lazily created service proxy. Request
 * bodies are built here from an entity, a JSONObject or a raw string via BodyBuilder, except in
 * the two methods where the caller passes a RequestBody.
 */
package cn.welverex.lzm.property.repo

import androidx.lifecycle.LiveData

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.util.BodyBuilder
import cn.welverex.lzm.common.util.getGson
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.property.data.PropertyDetailBean
import cn.welverex.lzm.property.data.ServiceRecordDetailEntity
import cn.welverex.lzm.property.data.ServiceRecordEntity
import cn.welverex.lzm.property.data.release.ReleaseApplyEntity
import cn.welverex.lzm.property.data.release.ReleaseCheckEntity
import cn.welverex.lzm.property.data.release.ReleasePermissionEntity
import cn.welverex.lzm.property.data.release.ReleaseRecordDetailEntity
import cn.welverex.lzm.property.data.release.ReleaseSubmitSuccessEntity
import cn.welverex.lzm.property.data.rent.RentGoodsDetailEntity
import cn.welverex.lzm.property.data.rent.RentRecordDetailEntity
import cn.welverex.lzm.property.data.rent.RentSuccessEntity
import cn.welverex.lzm.property.service.PropertyService

import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.http.Body

/**
 * Keeps no per-request fields, so one instance can serve any number of concurrent requests through
 * the shared proxy.
 */
class PropertyRepo {

    /**
     * Built by RetrofitManager.create on first access, which happens inside a loadFromNet body
     * rather than at construction; Kotlin's default lazy is synchronized, so concurrent first
     * requests still get one proxy.
     */
    private val propertyService by lazy { RetrofitManager.create(PropertyService::class.java) }

    /**
     * 物业服务菜单树
     */
    fun loadPropertyMenus(): LiveData<Resource<Map<String, Any>>> {
        // The first six methods use this base class with a second type argument of Int, while
        // every later method uses the single-argument NetworkBoundResource2.
        return object : NetworkBoundResource<Map<String, Any>, Int>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return RetrofitManager.exec(propertyService.loadPropertyMenus())
            }

            /**
             * Overridden to return false here and in loadPropertyAttributes only; every other
             * method keeps the base class default.
             */
            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }

    /**
     * 分页获取物业服务列表
     */
    fun loadPropertyServiceList(moduleId: Int, pageNum: Int, pageSize: Int): LiveData<Resource<ListResponse<ServiceRecordEntity>>> {
        // pageNum and pageSize are forwarded unchanged, so whether paging starts at zero or one is
        // decided by the service and server, not here.
        return object : NetworkBoundResource<ListResponse<ServiceRecordEntity>, Int>() {
            override fun loadFromNet(): LiveData<NetResp<ListResponse<ServiceRecordEntity>>> {
                return RetrofitManager.exec(propertyService.loadPropertyServiceList(moduleId, pageNum, pageSize))
            }
        }.asLiveData()
    }

    /**
     * 根据moduleId获取物业服务信息
     */
    fun loadPropertyAttributes(moduleId: Int): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource<Map<String, Any>, Int>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return RetrofitManager.exec(propertyService.loadPropertyAttributes(moduleId))
            }

            /**
             * Same false override as in loadPropertyMenus.
             */
            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }

    /**
     * 物业服务提交
     */
    fun loadPropertyServiceSubmit(requestBody: RequestBody?): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource<Map<String, Any>, Int>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                // requestBody is nullable and passed straight through with no check, so a null
                // reaches the service call as is.
                return RetrofitManager.exec(propertyService.loadPropertyServiceSubmit(requestBody))
            }
        }.asLiveData()
    }

    /**
     * 服务记录-详情
     */
    fun loadPropertyServiceRecordDetail(serviceId: Int): LiveData<Resource<ServiceRecordDetailEntity>> {

        return object : NetworkBoundResource<ServiceRecordDetailEntity, Int>() {
            override fun loadFromNet(): LiveData<NetResp<ServiceRecordDetailEntity>> {
                // serviceId is the only input, and the result is decoded into
                // ServiceRecordDetailEntity rather than a generic map.
                return RetrofitManager.exec(propertyService.loadPropertyServiceRecordDetail(serviceId))
            }
        }.asLiveData()
    }

    /**
     * 评价服务记录
     */
    fun loadPropertyServiceScore(serviceId: Int, @Body requestBody: RequestBody): LiveData<Resource<Map<String, Any>>> {

        return object : NetworkBoundResource<Map<String, Any>, Int>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                // serviceId and the caller-built body are sent together; the body is not inspected
                // or rebuilt in this method.
                return RetrofitManager.exec(propertyService.loadPropertyServiceScore(serviceId, requestBody))
            }
        }.asLiveData()
    }

    /**
     * 物品租借-物品详情
     */
    fun loadRentGoodsDetail(goodsId: Int): LiveData<Resource<RentGoodsDetailEntity>> {
        return object : NetworkBoundResource2<RentGoodsDetailEntity>() {
            override fun loadFromNet(): LiveData<NetResp<RentGoodsDetailEntity>> {

                // goodsId is forwarded as the only argument of the detail call.
                return RetrofitManager.exec(propertyService.loadRentGoodsDetail(goodsId))
            }
        }.asLiveData()
    }

    /**
     * 物品租借-提交
     */
    fun loadRentSubmit(goodsId: Int): LiveData<Resource<RentSuccessEntity>> {
        // The body is built once, when loadRentSubmit is called, and captured by the anonymous
        // object; for goodsId 7 it holds a single entry goodsId mapped to 7. Other body-building
        // methods do their building inside loadFromNet instead.
        val body = BodyBuilder().put("goodsId", goodsId).build()
        return object : NetworkBoundResource2<RentSuccessEntity>() {
            override fun loadFromNet(): LiveData<NetResp<RentSuccessEntity>> {
                return RetrofitManager.exec(propertyService.loadRentSubmit(body))
            }
        }.asLiveData()
    }

    /**
     * 申请租借记录
     */
    fun loadRentRecordDetail(recordId: Int): LiveData<Resource<RentRecordDetailEntity>> {
        return object : NetworkBoundResource2<RentRecordDetailEntity>() {
            override fun loadFromNet(): LiveData<NetResp<RentRecordDetailEntity>> {
                return RetrofitManager.exec(propertyService.loadRentRecordDetail(recordId))
            }
        }.asLiveData()
    }

    /**
     * 业主发布-申请提交
     */
    fun loadReleaseApplySubmit(entity: ReleaseApplyEntity): LiveData<Resource<ReleaseSubmitSuccessEntity>> {
        return object : NetworkBoundResource2<ReleaseSubmitSuccessEntity>() {
            override fun loadFromNet(): LiveData<NetResp<ReleaseSubmitSuccessEntity>> {
                // The entity object itself goes to BodyBuilder.build, unlike loadReleaseCheckNode,
                // which turns its entity into a JSON string first.
                return RetrofitManager.exec(propertyService.loadReleaseApplySubmit(BodyBuilder.build(entity)))
            }
        }.asLiveData()
    }

    /**
     * 业主发布-权限
     */
    fun loadReleasePermission(): LiveData<Resource<ReleasePermissionEntity>> {
        return object : NetworkBoundResource2<ReleasePermissionEntity>() {
            override fun loadFromNet(): LiveData<NetResp<ReleasePermissionEntity>> {
                // Takes no arguments, so the service decides whose permission is returned.
                return RetrofitManager.exec(propertyService.loadReleasePermission())
            }
        }.asLiveData()
    }

    /**
     * 业主发布-申请记录详情
     */
    fun loadReleaseRecordDetail(applicationId: Int): LiveData<Resource<ReleaseRecordDetailEntity>> {
        return object : NetworkBoundResource2<ReleaseRecordDetailEntity>() {
            override fun loadFromNet(): LiveData<NetResp<ReleaseRecordDetailEntity>> {
                // Returns the same ReleaseRecordDetailEntity type as loadReleaseCheckDetail but
                // goes through the loadReleaseRecordDetail service call.
                return RetrofitManager.exec(propertyService.loadReleaseRecordDetail(applicationId))
            }
        }.asLiveData()
    }

    /**
     * 业主发布-申请记录详情
     */
    fun loadReleaseCheckDetail(applicationId: Int): LiveData<Resource<ReleaseRecordDetailEntity>> {
        return object : NetworkBoundResource2<ReleaseRecordDetailEntity>() {
            override fun loadFromNet(): LiveData<NetResp<ReleaseRecordDetailEntity>> {
                // Goes through the separate loadReleaseCheckDetail service call yet decodes into
                // ReleaseRecordDetailEntity, so both screens share one result type.
                return RetrofitManager.exec(propertyService.loadReleaseCheckDetail(applicationId))
            }
        }.asLiveData()
    }

    /**
     * 获取物业服务组详情
     */
    fun loadPropertyGroup(groupId: Int): LiveData<Resource<MenuGroup>> {
        return object : NetworkBoundResource2<MenuGroup>() {
            override fun loadFromNet(): LiveData<NetResp<MenuGroup>> {
                // The group comes back as a MenuGroup from the connector menu package rather than
                // a property-specific type.
                return RetrofitManager.exec(propertyService.loadPropertyGroup(groupId))
            }
        }.asLiveData()
    }

    /**
     * 审核
     */
    fun loadReleaseCheckNode(entity: ReleaseCheckEntity): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                // The entity is serialized with the shared Gson from getGson(), and the resulting
                // JSON string is what BodyBuilder.build receives.
                return RetrofitManager.exec(propertyService.loadReleaseCheckNode(BodyBuilder.build(getGson().toJson(entity))))

            }
        }.asLiveData()
    }

    /**
     * 物业报修服务
     */
    fun addProperty2(json: JSONObject): LiveData<Resource<Map<String, Any>>> {

        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                // json.toString() yields the object's compact JSON text, which becomes the body,
                // so the caller controls every field name and value.
                return RetrofitManager.exec(propertyService.addProperty2(BodyBuilder.build(json.toString())))
            }
        }.asLiveData()
    }


    /**
     * 报修常用项目
     */
    fun loadRepairItem(): LiveData<Resource<Map<String, Any>>> {

        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                // Takes no arguments and yields an untyped map, leaving callers to read the items
                // by key.
                return RetrofitManager.exec(propertyService.loadRepairItem())
            }
        }.asLiveData()
    }

    /**
     * 服务评价
     */
    fun loadYlhPropertyServiceScore(id: Int, params: String): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                // params is passed to BodyBuilder.build without parsing, so it must already be in
                // the shape the endpoint expects; id travels separately from the body.
                return RetrofitManager.exec(propertyService.loadYlhPropertyServiceScore(id, BodyBuilder.build(params)))
            }
        }.asLiveData()
    }

    /**
     * 服务记录-详情
     */
    fun loadYlhServiceDetail(id: Int): LiveData<Resource<PropertyDetailBean>> {
        return object : NetworkBoundResource2<PropertyDetailBean>() {
            override fun loadFromNet(): LiveData<NetResp<PropertyDetailBean>> {
                // Decodes into PropertyDetailBean, not the ServiceRecordDetailEntity that
                // loadPropertyServiceRecordDetail uses for its record detail.
                return RetrofitManager.exec(propertyService.loadYlhServiceDetail(id))
            }
        }.asLiveData()
    }


}
