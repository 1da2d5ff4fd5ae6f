/*
 * Turns the JSON payload from welverex links into app actions. The action field chooses either a
 * page jump built from a BannerInfoEntity or a share through ShareUtil built from WebShareContent;
 * any other action is ignored.
 */
package cn.welverex.lzm.connector.webview

import android.content.Context

import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.util.gson
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.connector.util.ShareUtil

import org.json.JSONObject

object WebJavaBridge {

    private const val ACTION_JUMP = "jump"
    private const val ACTION_SHARE_WX = "wxShare"

    fun handleAction(context: Context?, specificPart: String?) {
        // Malformed JSON or a missing action key throws JSONException to the caller.
        val jo = JSONObject(specificPart)
        when (jo.getString("action")) {
            ACTION_JUMP -> {
                // 跳页
                val params = jo.getJSONObject("params")
                val banner = BannerInfoEntity()
                // jumpType and jumpId are required and throw if absent; infoUrl falls back to an
                // empty string.
                banner.jumpType = params.getInt("jumpType")
                banner.jumpId = params.getInt("jumpId")
                banner.infoUrl = params.optString("infoUrl")

                // Requires a non-null context; null throws here.
                RouterJumpUtil.onBannerJump(context!!, banner);
            }
            ACTION_SHARE_WX -> {
                // 分享
                val util = ShareUtil()
                // Registration happens before shareToWx on the same ShareUtil instance.
                util.regToWx(context);

                val params = jo.getJSONObject("params")
                // params is serialized back to a string so gson can map its fields onto
                // WebShareContent.
                val share = gson.fromJson(params.toString(), WebShareContent::class.java)
                util.shareToWx(context, share);
            }
        }
    }
}
