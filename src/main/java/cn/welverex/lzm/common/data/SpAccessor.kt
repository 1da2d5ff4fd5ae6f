/*
 * Stores and reads app settings and session data in one private SharedPreferences file, opened
 * through the application instance. Typed getters read a single key with a caller-supplied
 * default, while put picks the storage type from the value's runtime type and turns any other
 * object into JSON with Gson. getObject, getUserInfo and getScanEntity parse that JSON back and
 * treat an empty string as no value. The user helpers all read the JSON saved under USER_INFO, and
 * logout wipes the file before writing three flags back.
 */
package cn.welverex.lzm.common.data

import android.content.Context
import android.content.SharedPreferences

import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.common.data.bean.CurrentUserInfo
import cn.welverex.lzm.common.data.scan.ScanEntity
import cn.welverex.lzm.common.util.getGson

import org.json.JSONException
import org.json.JSONObject

/**
 * Sp工具类
 */
object SpAccessor {
    /**
     * FILE_NAME：sp文件的名称
     */
    private const val FILE_NAME = "share_data"
    //以下是各种key
    const val TOKEN = "token"//登录成功后的用户token,用于登录鉴权
    const val USER_INFO = "user_info"//登录成功后的用户信息
    const val USER_LOGIN_PHONE = "user_login_phone"//登录成功后的用户手机号，用于记住用户手机号
    const val USER_TEMP_NAME = "UserTempName"
    const val FIRST_OPEN_APP = "FIRST_OPEN_APP"//标识是否第一次打开App
    const val USER_AGREE_ALL_PROTOCOL = "USER_AGREE_ALL_PROTOCOL"//标识是否同意隐私协议
    const val NOTIFY_SOUND = "notify_sound"
    const val NOTIFY_VIBRATE = "notify_vibrate"
    const val TABBAR_FIRST_TEXT = "tabbar_first_text"
    const val TABBAR_SECOND_TEXT = "tabbar_secone_text"
    const val TABBAR_THIRD_TEXT = "tabbar_third_text"
    const val TABBAR_FOURTH_TEXT = "tabbar_fourth_text"
    const val TITLE_NOR_COLOR = "title_nor_color"//未选中标题颜色
    const val TITLE_ACT_COLOR = "title_act_color"//选中标题颜色
    const val OSS_DOMAIN = "ossDomain"
    const val DOWNLOADING_ID = "downloading_id"//标识正在下载的downloadid
    const val DOWNLOADING_HASH = "downloading_hash"//标识正在下载的build hash
    const val UPDATE_FLAG = "update_dialog_flag"//标识是否弹出更新提示
    const val SCAN_ENTITY = "scan_entity"//扫码界面参数
    const val MAIN_TABBAR = "main_tabbar"//默认的主页内容
    const val HAS_NEW_MSG = "has_new_msg"
    const val SERVER_ADDRESS_INITED = "server_address_inited"
    const val LAST_CHOOSE_BUILD_INFO = "last_choose_build_info"
    const val HOME_SERVICE_ICON = "home_service_icon"
    const val EXPRESS_SEND_RECIPIENT = "express_20030"//快递代寄-默认收件人信息
    const val EXPRESS_SEND_COMPANY="express_20031"//快递代收-默认寄件公司
    const val SPLASH_IMG_URL="splash_img_url"//开屏页广告路径

    /**
     * 获取SharedPreferences对象
     * @return SharedPreferences对象
     */
    private fun getSp(): SharedPreferences {
        return BaseApp.instance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    /**
     * 清除sp中所有的数据
     */
    fun clear() {
        val editor = getSp().edit()
        editor.clear()
        editor.apply()
    }

    /**
     * 保存数据到SharePreference文件中
     * @param key key
     * @param value value 非基本类型时以JSON字符串保存
     */
    fun <T> put(key: String, value: T) {
        val editor = getSp().edit()
        // Strings are stored as they are, and Int, Boolean, Float and Long use their native types.
        // Any other value, such as a CurrentUserInfo, is saved as a Gson JSON string that
        // getUserInfo can parse back. A key must later be read with the getter that matches the
        // type it was written with.
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            else -> editor.putString(key, getGson().toJson(value))
        }
        editor.apply()
    }

    /**
     * Uses the same type dispatch as the put above, but opens the file through the given context
     * instead of the application instance.
     */
    fun <T> put(context: Context, key: String, value: T) {
        val editor =
            context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            else -> editor.putString(key, getGson().toJson(value))
        }
        editor.apply()
    }

    fun putBool(key: String, value: Boolean) {
        put(key, value)
    }

    fun getLong(key: String, defVal: Long): Long {
        return getSp().getLong(key, defVal)
    }

    fun getInt(key: String, defVal: Int): Int {
        return getSp().getInt(key, defVal)
    }

    /**
     * 从sharePreference文件中获取数据
     * @param key key
     * @return value
     */
    fun getString(key: String, defVal: String): String {
        // The elvis operator turns a null from the platform call into defVal, so callers always
        // get a non-null String.
        return getSp().getString(key, defVal) ?: defVal
    }

    fun getBool(key: String, defVal: Boolean): Boolean {
        return getSp().getBoolean(key, defVal)
    }

    fun getFloat(key: String, defVal: Float): Float {
        return getSp().getFloat(key, defVal)
    }

    fun getFloat(key: String, defVal: Long): Long {
        return getSp().getLong(key, defVal)
    }

    fun <T> getObject(key: String, clazz: Class<T>): T? {
        val value = getString(key, "")
        // An empty string counts as absent, which is also what deleteScanEntity writes.
        if (value.isEmpty()) {
            return null
        }
        return getGson().fromJson(value, clazz)
    }

    fun getUserPhone(): String {
        var value = ""
        val data = getString(USER_INFO, "")
        if (data.isNotEmpty()) {
            // JSONObject.getString throws JSONException when the stored JSON has no phone field.
            value = JSONObject(data).getString("phone")
        }
        return value
    }

    /**
     * The JvmName annotation stops this getter from clashing on the JVM with the getUserPhone
     * function.
     */
    val userPhone: String
        @JvmName("userPhoneValue") get() = getUserPhone()

    fun getUserName(): String {
        var value = ""
        val data = getString(USER_INFO, "")
        if (data.isNotEmpty()) {
            value = JSONObject(data).getString("nickname")
        }
        return value
    }

    /**
     * Declares JSONException for Java callers. It is thrown when USER_INFO holds JSON without a
     * userId field.
     */
    @Throws(JSONException::class)
    fun getUserId(): String {
        var value = ""
        val data = getString(USER_INFO, "")
        if (data.isNotEmpty()) {
            value = JSONObject(data).getString("userId")
        }
        return value
    }

    fun getUserInfo(): CurrentUserInfo? {
        val data = getString(USER_INFO, "")
        if (data.isEmpty()) {
            return null
        }
        return getGson().fromJson(data, CurrentUserInfo::class.java)
    }

    fun getAvatar():String?{
        // Returns null when no user info is saved, and otherwise the URL built from the stored
        // phone.
        return getUserInfo()?.getAvatar()
    }

    val avatar: String?
        @JvmName("avatarValue") get() = getAvatar()

    fun getScanEntity(): ScanEntity? {
        val data = getString(SCAN_ENTITY, "")
        if (data.isEmpty()) {
            return null
        }
        return getGson().fromJson(data, ScanEntity::class.java)
    }

    fun deleteScanEntity() {
        // Writing an empty string makes getScanEntity return null afterwards.
        put(SCAN_ENTITY, "")
    }

    fun logout(){
        // clear must run first, or it would also erase the flags written after it. All other keys,
        // including TOKEN and USER_INFO, are removed, while these three keep the values set here.
        clear()
        put(FIRST_OPEN_APP,false)
        put(SERVER_ADDRESS_INITED,true)
        put(USER_AGREE_ALL_PROTOCOL,true)
    }
}
