/*
 * Exposes the user module's company list to other modules through the UserAuthService interface,
 * registered as an ARouter service at the given path. getCompanies passes straight through to a
 * UserRepository, and init does nothing.
 */
package cn.welverex.lzm.user.connector

import android.content.Context

import androidx.lifecycle.LiveData

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.connector.user.ItemCompany
import cn.welverex.lzm.connector.user.UserAuthService
import cn.welverex.lzm.user.data.repo.UserRepository

import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 用户的公司认证信息，供停车、物业等模块查询
 */
@Route(path = "/user/UserAuthServiceImpl")
class UserAuthServiceImpl : UserAuthService {

    /**
     * The repository is created on the first getCompanies call, not when ARouter builds the
     * service.
     */
    private val repo: UserRepository by lazy { UserRepository() }

    override fun init(context: Context?) {
    }

    /**
     * 我所属的公司（同时缓存到用户库）
     */
    override fun getCompanies(): LiveData<Resource<List<ItemCompany>>> = repo.getCompanies()
}
