/*
 * Builds LiveData streams for submitting a filled form and for loading a form template. Each
 * method wraps one FormService call in an anonymous NetworkBoundResource2 whose loadFromNet passes
 * the Retrofit call to RetrofitManager.exec. Callers observe the returned LiveData of Resource.
 * Both methods share one lazily created service.
 */
package cn.welverex.lzm.connector.form

import androidx.lifecycle.LiveData
import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.util.BodyBuilder

class FormRepository {

    /**
     * The service is created on first access, so building a repository makes no Retrofit service
     * until a load method needs one.
     */
    private val formService: FormService by lazy { RetrofitManager.createService(FormService::class.java) }

    /**
     * 表单提交
     */
    fun loadFormSubmit(entity: FormSubmitEntity): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                // The entity is turned into a request body inside loadFromNet, so a new body is
                // built each time loadFromNet runs.
                val formSubmitBody = BodyBuilder.build(entity)
                return RetrofitManager.exec(formService.loadFormSubmit(formSubmitBody))
            }
        }.asLiveData()
    }

    /**
     * 加载表单模板
     */
    fun loadFormTemplate(templateKey: Int): LiveData<Resource<FormTemplateDetailEntity>> {
        return object : NetworkBoundResource2<FormTemplateDetailEntity>() {
            override fun loadFromNet(): LiveData<NetResp<FormTemplateDetailEntity>> {
                return RetrofitManager.exec(formService.loadFormTemplate(templateKey))
            }
        }.asLiveData()
    }
}
