/*
 * Bridge object whose methods web pages call through JavascriptInterface. These calls arrive on a
 * WebView background thread, not the main thread. getToken answers directly, and refreshToken does
 * its blocking work before posting. The other methods post to mainHandler so that JsListener
 * callbacks run on the main thread, passing along the callback name the page gave.
 */
package cn.welverex.lzm.web.service

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.web.bean.WebTitleBean

import com.google.gson.Gson

/**
 * 网页中的 window.welverex。JS 在自己的线程调用这些方法，回调 [listener] 时切回主线程。
 */
class JsInterface(private val context: Context, private val listener: JsListener) {
    /**
     * Built on first use; only setTitleBar needs it.
     */
    private val gson by lazy { Gson() }
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 当前登录 token
     */
    @JavascriptInterface
    fun getToken(): String {
        return ITokenProviderHelper.getToken()
    }

    /**
     * 请求项目名
     */
    @JavascriptInterface
    fun requestProjectName(callback: String?) {
        mainHandler.post { listener.onRequestProjectName(callback) }
    }

    /**
     * 打开其他 App：[target] 为包名或 scheme 链接
     */
    @JavascriptInterface
    fun openApp(target: String?, callback: String?) {
        mainHandler.post {
            // Any exception while building or starting the intent reports false instead of
            // escaping the posted task.
            val result = try {
                // A target containing :// is opened as a link to view. Anything else is taken as a
                // package name whose launch intent is looked up, which gives null when the package
                // has none.
                val intent = if (target.isNullOrEmpty()) {
                    null
                } else if (target.contains("://")) {
                    Intent(Intent.ACTION_VIEW, Uri.parse(target))
                } else {
                    context.packageManager.getLaunchIntentForPackage(target)
                }
                // resolveActivity is checked first so that an intent with no handler reports
                // false. NEW_TASK is needed because the context may not be an activity.
                if (intent != null && intent.resolveActivity(context.packageManager) != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                    true
                } else {
                    false
                }
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            listener.onOpenAppResult(callback, result)
        }
    }

    /**
     * token 失效时网页请求刷新；在调用线程上刷新，结果回到主线程
     */
    @JavascriptInterface
    fun refreshToken(callback: String?) {
        val token = try {
            val provider = ITokenProviderHelper.provider
            // A missing provider or a missing refresh result gives an empty token. An empty token
            // is not saved and is reported as failure.
            val newToken = provider?.refreshToken()?.second ?: ""
            if (newToken.isNotEmpty()) ITokenProviderHelper.saveToken(newToken)
            newToken
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        mainHandler.post { listener.onRefreshToken(token.isNotEmpty(), callback, token) }
    }

    /**
     * 请求扫码
     */
    @JavascriptInterface
    fun scanQRCode(callback: String?) {
        mainHandler.post { listener.onRequestScanQrCode(callback) }
    }

    /**
     * 设置标题栏，[json] 为 [WebTitleBean]
     */
    @JavascriptInterface
    fun setTitleBar(json: String?) {
        // Malformed JSON gives null, which leaves the title bar unchanged.
        val bean = try {
            gson.fromJson(json, WebTitleBean::class.java)
        } catch (e: Exception) {
            null
        }
        mainHandler.post { listener.setTitleBar(bean) }
    }
}
