/*
 * Relays a VIEW deep link: it reads the id, jumptype and shopType query parameters, plus
 * everything after infoUrl= in the raw link, passes them to MainActivity.lunchShare, and then
 * closes itself. Intents with any other action do nothing.
 */
package cn.welverex.lzm.scaffold.ui

import android.content.Intent

import cn.welverex.lzm.common.ui.BaseActivity

/**
 * 中转界面
 */
class ShareActivity : BaseActivity() {

    override fun setup() {
        //接收分享跳转数据
        handleShareJump()
    }

    private fun handleShareJump() {
        if (Intent.ACTION_VIEW == intent?.action) {
            intent.data?.run {
                //获取key-value
                val value = getQueryParameter("id")
                val jumpType = getQueryParameter("jumptype")
                val shopType = getQueryParameter("shopType")
                val linkUrl = toString()
                val linkTag = "infoUrl"
                var infoUrl = ""
                // Takes the whole rest of the link, so in "a=1&infoUrl=xyz&b=2" infoUrl becomes
                // "xyz&b=2", and it stays percent-encoded, unlike the getQueryParameter values.
                if (linkUrl.contains("$linkTag=")) {
                    infoUrl = linkUrl.substring(
                        linkUrl.indexOf("$linkTag="),
                        linkUrl.length
                    ).replace("$linkTag=", "")
                }

                MainActivity.lunchShare(
                    this@ShareActivity,
                    value,
                    jumpType,
                    shopType,
                    infoUrl
                )

                onBackPressed()
            }
        }
    }

}
