/*
 * Exposes the app-upgrade check to the UI by passing its three arguments straight to a
 * SettingRepository the ViewModel creates itself.
 */
package cn.welverex.lzm.user.ui.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.user.data.bean.Update
import cn.welverex.lzm.user.data.repo.SettingRepository

class SettingVm : ViewModel() {

    companion object {
        const val ANDROID = 11
    }

    private val settingRepository = SettingRepository()

    fun checkUpgrade(app: Int, sourceVersion: String, appearType: Int): LiveData<Resource<Update>> {

        // Returns the repository's LiveData unchanged, adding no caching or mapping here.
        return settingRepository.checkUpgrade(app, sourceVersion, appearType)
    }


}
