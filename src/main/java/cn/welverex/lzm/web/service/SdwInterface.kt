/*
 * JavaScript bridge for a WebView: share() parses JSON into SdwShareBean, then either shows a
 * share dialog with a callback that calls listener.sdwShare(true), or passes the bean to
 * setSdwShareBean.
 */
package cn.welverex.lzm.web.service

import android.content.Context
import android.webkit.JavascriptInterface

import cn.welverex.lzm.web.bean.SdwShareBean
import cn.welverex.lzm.web.bean.showShareDialog

import com.google.gson.Gson

class SdwInterface(private val context: Context, private val listener: SdwListener) {
    private val gson by lazy{ Gson() }

    @JavascriptInterface
    fun share(json: String) {
        // Malformed JSON becomes null, so the call does nothing.
        val bean = try {
            gson.fromJson(json, SdwShareBean::class.java)
        } catch (e: Exception) {
            null
        }
        bean?.let {
            if (it.shareflag) {
                it.showShareDialog(context){
                    listener.sdwShare(true)
                }

            }else{
                listener.setSdwShareBean(it)
            }
        }
    }
}
