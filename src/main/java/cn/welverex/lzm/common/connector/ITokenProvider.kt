package cn.welverex.lzm.common.connector

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 登录 token 的读取、保存与刷新
 */
interface ITokenProvider : IProvider {
    fun getToken(): String

    /**
     * 刷新 token
     * @return (返回码, 新 token, 提示信息)，token 为空表示刷新失败
     */
    fun refreshToken(): Triple<Int, String, String?>

    /**
     * 不需要 token 的接口地址（地址中包含其中一项即可）
     */
    fun ignoreUrls(): Array<String>?

    fun saveToken(token: String)

    /**
     * 客户端类型
     */
    fun clientType(): String
}
