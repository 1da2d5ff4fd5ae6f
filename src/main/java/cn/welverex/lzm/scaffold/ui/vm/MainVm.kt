/*
 * Answers login and token questions through ITokenProviderHelper and forwards ad and tab requests
 * to a MainRepo, which is built lazily on the first such request.
 */
package cn.welverex.lzm.scaffold.ui.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.scaffold.data.bean.Tabbars
import cn.welverex.lzm.scaffold.data.repo.MainRepo

class MainVm : ViewModel() {
    private val repo by lazy { MainRepo() }

    /**
     * 已登录：保存有 token
     */
    fun hasLogin(): Boolean {
        // Any non-empty saved token counts as logged in.
        return ITokenProviderHelper.getToken().isNotEmpty()
    }

    /**
     * 刷新 token，结果为 (新 token, 提示信息)；刷新失败时 token 为空
     */
    fun refreshToken(): Pair<String, String> {
        // With no provider registered, the result is two empty strings, the same shape as a failed
        // refresh.
        val provider = ITokenProviderHelper.provider ?: return Pair("", "")
        // The first component of the refresh result is ignored; only the token and the message are
        // used.
        val (_, token, message) = provider.refreshToken()
        if (token.isNotEmpty()) {
            // Only a non-empty token is saved, so a failed refresh leaves the stored token
            // untouched.
            provider.saveToken(token)
        }
        // A null message becomes an empty string.
        return Pair(token, message ?: "")
    }

    /**
     * 启动广告
     */
    fun fetchLaunchAd(): LiveData<Resource<List<BannerInfoEntity>>> {
        return repo.getAdPicture(LAUNCH_AD_TYPE)
    }

    /**
     * 底部 Tabbar，[useDynamic] 为 false 时只用缓存（或默认）的 Tabbar
     */
    fun getTabbars(useDynamic: Boolean): LiveData<Resource<Tabbars>> {
        return repo.getTabData(useDynamic)
    }

    companion object {
        /**
         * 启动页广告位
         */
        const val LAUNCH_AD_TYPE = 2
    }
}
