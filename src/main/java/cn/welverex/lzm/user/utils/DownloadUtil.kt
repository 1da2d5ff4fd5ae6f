/*
 * Downloads an update package into the app's external Downloads folder through the system
 * DownloadManager, or falls back to opening the URL in a browser. download first requires a
 * non-empty URL and a Downloads provider that is not disabled. It then deletes any earlier
 * update.apk, enqueues the request and saves the download id and the given hash in SpAccessor. A
 * disabled provider, or any exception while building or enqueuing the request, hands the URL to an
 * ACTION_VIEW intent instead, and in that path nothing is stored.
 */
package cn.welverex.lzm.user.utils

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import android.webkit.MimeTypeMap

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.user.R

import java.io.File

/**
 * 下载工具类
 *
 */
object DownloadUtil {

    /**
     * 下载文件保存的名称
     */

    private const val DOWNLOAD_PATH = "update.apk"


    /**
     * 开始下载更新包
     * @param url String
     * @param hash String
     */
    fun download(context: Context, url: String?, hash: String) {

        // A null or empty URL ends the call silently, without the browser fallback either.
        if (TextUtils.isEmpty(url)) {
            return
        }
        if (isDownloadManagerAvailable(context)) {
            try {
                //如果已存在下载的apk的话先删除
                val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), DOWNLOAD_PATH)
                // Removing the old file keeps the destination name fixed at update.apk for the new
                // download.
                if (file.exists()) {
                    file.delete()
                    println("DownloadUtil.download 文件已存在，删除")
                }

                val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                // A URL without an http or https scheme makes DownloadManager.Request throw, which
                // sends it to the browser path below.
                val uri = Uri.parse(url)
                val request = DownloadManager.Request(uri)
                //设置在什么网络情况下进行下载
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                //设置是否允许漫游
                request.setAllowedOverRoaming(false)
                //设置文件类型
                val mimeString = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url))
                request.setMimeType(mimeString)
                //在通知栏中显示，下载完成后也显示
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, DOWNLOAD_PATH)
                request.setVisibleInDownloadsUi(true)
                request.setTitle(ResUtil.str(R.string.app_name))
                request.setDescription(ResUtil.str(R.string.apk_downloading))

                //开始下载apk文件
                val downloadId = manager.enqueue(request)
                // Both values are overwritten on every successful enqueue. The browser path leaves
                // any earlier ones in place.
                SpAccessor.put("downloading_id", downloadId)
                SpAccessor.put("downloading_hash", hash)
            } catch (e: Exception) {
                userBrowserDownload(context, url)
            }

        } else {
            userBrowserDownload(context, url)
        }
    }

    fun isDownloadManagerAvailable(context: Context): Boolean {
        try {
            val state = context.packageManager.getApplicationEnabledSetting("com.android.providers.downloads")
            // Default, enabled or any other non-disabled state counts as available. Only these
            // three disabled states return false.
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
        } catch (e: Exception) {
            // An unknown package name makes getApplicationEnabledSetting throw, so a missing
            // provider is reported here as unavailable.
            return false
        }

    }

    private fun userBrowserDownload(context: Context, url: String?) {
        //浏览器下载
        val uri = Uri.parse(url)
        // The URL is handed to whatever app handles ACTION_VIEW for it, usually a browser, and the
        // download is no longer tracked here.
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

}
