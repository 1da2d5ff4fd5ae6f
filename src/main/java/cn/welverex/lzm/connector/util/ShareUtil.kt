/*
 * Shares a web page link to WeChat through its open SDK. regToWx must run before any share,
 * because sendReq uses the api object it creates, and unRegToWx clears that object again. The
 * public shareToWx checks the content and whether the app is installed. It then either sends at
 * once or first downloads the thumbnail on the IO dispatcher. It builds and sends the request on
 * the main thread in both cases. appId lives in the companion, so all instances share it.
 */
package cn.welverex.lzm.connector.util

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.widget.Toast
import androidx.core.graphics.drawable.toBitmap
import cn.welverex.lzm.common.pay.getWxAppId
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.webview.WebShareContent
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShareUtil {
    private var api: IWXAPI? = null
    fun regToWx(context: Context?) {
        appId = getWxAppId(context!!)
        api = WXAPIFactory.createWXAPI(context, appId, true)
        api!!.registerApp(appId)
    }

    fun unRegToWx() {
        api!!.unregisterApp()
        api = null
    }

    fun shareToWx(context: Context?, shareContent: WebShareContent?) {
        if (null == shareContent) {
            return
        }

        // If WeChat is missing, the user gets a toast and nothing is sent.
        if (!AppUtils.isPkgInstall(context, "com.tencent.mm")) {
            Toast.makeText(context, R.string.we_chat_not_install, Toast.LENGTH_SHORT).show()
            return
        }

        // An empty or null thumbUrl skips the download, and the message goes out without
        // thumbData.
        if (TextUtils.isEmpty(shareContent.thumbUrl)) {
            shareToWx(shareContent, null)
        } else
            GlobalScope.launch(Dispatchers.IO) {
                // If downloadImage returns null, the bitmap is null too, and the private shareToWx
                // sends without a thumbnail.
                UiUtils.downloadImage(context!!, shareContent.thumbUrl)?.toBitmap().let {
                    withContext(Dispatchers.Main) {
                        shareToWx(shareContent, it)
                    }
                }
            }


    }

    private fun shareToWx(shareContent: WebShareContent, thumbBmp: Bitmap?) {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = shareContent.shareUrl
        val msg = WXMediaMessage(webpage)
        msg.title = shareContent.title
        msg.description = shareContent.description

        if (thumbBmp != null) {
            msg.thumbData = bmpToByteArray(thumbBmp, false)
        }

        val req = SendMessageToWX.Req()
        // The transaction tag is "webpage" plus the current millis, for example "webpage12345".
        req.transaction = buildTransaction("webpage")
        req.message = msg
        req.scene = shareContent.scene
        api!!.sendReq(req)
    }

    companion object {
        private var appId: String? = null
        /**
         * Encodes the bitmap as PNG, which ignores the quality value of 100. It recycles the
         * bitmap only when asked, after compressing, so the caller must not use it afterwards.
         */
        fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
            val output = ByteArrayOutputStream()
            bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
            if (needRecycle) {
                bmp.recycle()
            }
            val result = output.toByteArray()
            try {
                output.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return result
        }
    }

    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }
}
