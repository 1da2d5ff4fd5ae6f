/*
 * Exposes address lookup to other modules through the AddressService contract, registered under an
 * ARouter path. Each getAddressInfo call builds a new TsRepository and returns that repository's
 * LiveData, while init does nothing.
 */
package cn.welverex.lzm.ts.service

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context

import androidx.lifecycle.LiveData

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.connector.address.bean.AddressInfo
import cn.welverex.lzm.connector.address.service.AddressService
import cn.welverex.lzm.ts.repo.TsRepository

@Route(path = "/ts/AddressServiceImpl")
class AddressServiceImpl : AddressService {

    override fun getAddressInfo(): LiveData<Resource<AddressInfo>> {
        val repository = TsRepository()
        return repository.getAddressInfo()
    }

    override fun init(context: Context?) {
    }

}
