/*
 * Thin ViewModel that passes list requests to a ListRepo created with each instance and returns
 * its LiveData of a Resource-wrapped list whose items are string-keyed maps.
 */
package cn.welverex.lzm.common.ui.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.ListParams
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.data.repo.ListRepo

import com.google.gson.internal.LinkedTreeMap

open class ListVm: ViewModel() {
    private val listRepo = ListRepo()

    fun loadData(
        url: String,
        params: ListParams,
        useCache: Boolean = false
    ): LiveData<Resource<ListResponse<LinkedTreeMap<String, Any>>>> {
       return listRepo.loadData(url, params, useCache)
    }
}
