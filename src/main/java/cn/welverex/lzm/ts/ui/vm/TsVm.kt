/*
 * Gives the UI building lookup, address save and load, and a Wi-Fi test. Each call is passed
 * straight to one TsRepository, and that repository's LiveData is returned unchanged.
 */
package cn.welverex.lzm.ts.ui.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.connector.address.bean.AddressInfo
import cn.welverex.lzm.connector.address.bean.BuildingInfo
import cn.welverex.lzm.ts.repo.TsRepository
import com.google.gson.JsonObject

class TsVm : ViewModel() {
    /**
     * Created on first use, then shared by all four calls for this ViewModel's lifetime.
     */
    private val repo by lazy {
        TsRepository()
    }

    fun getBuildingInfo(): LiveData<Resource<List<BuildingInfo>>> {
        return repo.getBuildingInfo()
    }

    fun saveAddressInfo(addressInfo: AddressInfo): LiveData<Resource<JsonObject>> {
        return repo.saveAddressInfo(addressInfo)
    }

    fun getAddressInfo(): LiveData<Resource<AddressInfo>> {
        return repo.getAddressInfo()
    }

    fun testWifi() :LiveData<String>{
        return repo.testWifi()
    }
}
