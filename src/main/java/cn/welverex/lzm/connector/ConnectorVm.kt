/*
 * Exposes the login and login-log requests as LiveData resources, delegating both to a
 * ConnectorRepository created lazily on first use.
 */
package cn.welverex.lzm.connector

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.data.Resource

class ConnectorVm : ViewModel() {

    private val repo by lazy { ConnectorRepository() }

    fun sdwLogin(): LiveData<Resource<Map<String, String>>> = repo.sdwLogin()

    fun sdwLoginLog(): LiveData<Resource<Any>> = repo.sdwLoginLog()
}
