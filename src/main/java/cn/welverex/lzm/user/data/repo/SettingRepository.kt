/*
 * Gives the settings screen an upgrade check: a single UserService call, wrapped in a
 * NetworkBoundResource2 and returned as LiveData.
 */
package cn.welverex.lzm.user.data.repo

import androidx.lifecycle.LiveData
import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.user.data.bean.Update
import cn.welverex.lzm.user.data.service.UserService

class SettingRepository {

    /**
     * Created lazily, when checkUpgrade is first called.
     */
    private val service: UserService by lazy { RetrofitManager.create(UserService::class.java) }

    fun checkUpgrade(app: Int, sourceVersion: String, appearType: Int) : LiveData<Resource<Update>> {
        return object : NetworkBoundResource2<Update>() {
            override fun loadFromNet(): LiveData<NetResp<Update>> {
                return RetrofitManager.exec(service.checkUpgrade(app, sourceVersion, appearType))
            }

            /**
             * Returns false here, unlike the base class default.
             */
            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }
}
