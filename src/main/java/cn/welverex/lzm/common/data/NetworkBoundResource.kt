/*
 * Runs one data request as a LiveData stream of Resource states for the UI. It starts in Loading,
 * can publish cached data, then fetches from the network and publishes Success or Failure. Control
 * goes from init, through the cache source when useCache is true, into fetchFromNetwork. There a
 * one-shot observer reads the NetResp, including its actionType bits, and writes to the shared
 * MediatorLiveData. Subclasses supply loadFromNet and may override the hooks. Because init calls
 * these open hooks during base construction, overrides must not depend on subclass properties,
 * which are still uninitialized at that point.
 */
package cn.welverex.lzm.common.data

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.toast

/**
 * 网络请求 Resource.
 */
abstract class NetworkBoundResource<ResultType, RequestType> {

    /**
     * Declared above the init block, so it already exists when init runs; property initializers
     * and init blocks execute in textual order.
     */
    private val result = MediatorLiveData<Resource<ResultType>>()


    @MainThread
    internal fun setValue(newValue: Resource<ResultType>) {
        // Skips values equal to the current one (data-class equality), so observers are not
        // notified twice with the same state.
        if (result.value != newValue) {
            result.value = newValue
        }
    }

    /**
     * On the cache path this runs on every cache emission until the source is removed below;
     * shouldFetch(cacheData) decides whether each of those emissions starts a request.
     */
    private fun fetchFromNetwork(dbSource: LiveData<ResultType?>?, cacheData: ResultType?) {
        if (!shouldFetch(cacheData)) {
            return
        }
        val apiResponse = loadFromNet()

        result.addSource(apiResponse, object : Observer<NetResp<ResultType>> {
            override fun onChanged(resp: NetResp<ResultType>?) {
                // Both sources are dropped on the first reply, so the network result is handled
                // once and later cache emissions trigger no more fetches.
                result.removeSource(apiResponse)

                dbSource?.let {
                    result.removeSource(dbSource)
                }

                when {
                    // Every null or unsuccessful reply ends as a Failure state followed by
                    // onFetchFailed, after any actionType side effects below.
                    resp == null || !resp.success() -> {
                        if (resp == null) {
                            toast(BaseApp.instance(), null, null)
                        } else {
                            // 最低位表示关闭当前页面，其余位表示后续动作
                            if (resp.actionType and 0x01 == 0x01) {
                                AppUtils.getTopActivity()?.finish()
                            }

                            // Masking with 0xFE clears the close bit. For example, actionType 3
                            // both finishes the top activity and shows a toast, because 3 & 0xFE =
                            // 2.
                            when (resp.actionType and 0xFE) {
                                0x02 -> {
                                    toast(BaseApp.instance(), resp.message, resp.message)
                                }
                                0x04 -> {
                                    AppUtils.getTopActivity()?.let {
                                        TipManager.showDialog(it, "提示", resp.message)
                                    }
                                }
                                0x06 -> {
                                    ARouterUtil.navigation("/scaffold/UpdateRemindActivity")
                                }
                                0x08 -> {
                                    ARouterUtil.navigation(BaseApp.instance(), "/base/ErrorStatusActivity",
                                        "net_response_code", 0x08)
                                }
                                0x0A -> {
                                    ARouterUtil.navigation(BaseApp.instance(), "/base/ErrorStatusActivity",
                                        "net_response_code", 0x0A)
                                }
                                else -> {
                                    // This branch covers actionType 0 and any unlisted value;
                                    // subclasses can silence it through toastNetError or
                                    // filterNotToast.
                                    if (toastNetError() && !filterNotToast().contains(resp.message) && resp.code != 60105) {
                                        toast(BaseApp.instance(), resp.message)
                                    }
                                }
                            }
                        }

                        // With a null reply, the Failure uses the default text and code 0.
                        setValue(
                            Resource.error(
                                resp?.message ?: "数据请求出错，请稍后重试",
                                null,
                                resp?.code ?: 0
                            )
                        )

                        onFetchFailed()
                    }
                    else -> {
                        // A null mapped result, such as a successful reply without data under the
                        // default processResponse, is published as a failure below.
                        processResponse(resp)?.let {
                            // After a save, the fresh value reaches the UI through a new cache
                            // source, so the UI shows what was stored. That path uses the message
                            // "success" and skips the actionType toast.
                            if (useCache() && saveToCache(resp)) {
                                //db中的数据改变之后，回调的设置setValue
                                result.addSource(loadFromCache()) { newData -> setValue(Resource.success(newData, "success")) }
                            } else {
                                setValue(Resource.success(it, resp.message ?: ""))

                                // On success, only an actionType of exactly 1 toasts, and no page
                                // is closed.
                                if (resp.actionType == 0x01) {
                                    toast(BaseApp.instance(), resp.message)
                                }
                            }

                        } ?: kotlin.run {
                            setValue(Resource.error(resp.message, null, resp.code))
                            onFetchFailed()
                        }

                    }
                }
            }
        })
    }

    @MainThread
    protected open fun processResponse(response: NetResp<ResultType>): ResultType? {
        return response.data
    }

    @MainThread
    protected open fun shouldFetch(data: ResultType?) = true

    @MainThread
    protected open fun useCache() = true

    @MainThread
    protected open fun saveToCache(response: NetResp<ResultType>) = false

    @MainThread
    protected open fun loadFromCache(): LiveData<ResultType?> {
        // The default source holds null, so init's observer publishes nothing from the cache and
        // goes straight to fetchFromNetwork with null.
        return MutableLiveData<ResultType?>(null)
    }

    @MainThread
    protected abstract fun loadFromNet(): LiveData<NetResp<ResultType>>

    @MainThread
    protected open fun onFetchFailed() {
    }

    @MainThread
    protected open fun toastNetError() = true

    @MainThread
    protected open fun filterNotToast() = listOf<String>()

    /**
     * 初始化State和是否使用缓存
     */
    init {
        // Set before any source is added, so observers see Loading first.
        result.value = Resource.loading(null)
        //如果使用缓存的话
        if (useCache()) {
            val dbSource = loadFromCache()
            // MediatorLiveData observes its sources only while it has active observers, so on this
            // path nothing is read or fetched until the UI observes asLiveData.
            result.addSource(dbSource) { newData ->
                newData?.let { setValue(Resource.success(it, "success")) }
                //根据缓存数据决定是否请求后台
                fetchFromNetwork(dbSource, newData)
            }
        } else {
            // Without a cache, loadFromNet is called during construction, but the reply is handled
            // only once asLiveData has an active observer.
            fetchFromNetwork(null, null)
        }
    }

    /**
     * UI层观察的LiveData
     */
    fun asLiveData(): LiveData<Resource<ResultType>> = result
}
