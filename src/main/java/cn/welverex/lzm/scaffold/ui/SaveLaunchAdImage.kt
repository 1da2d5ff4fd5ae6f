/*
 * Downloads the first banner's image from a launch-ad resource and, if a drawable comes back,
 * saves it as a bitmap along with its URL.
 */
package cn.welverex.lzm.scaffold.ui

import android.content.Context

import androidx.core.graphics.drawable.toBitmap

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.scaffold.util.FileUtl

/**
 * 下载启动广告图片并保存为启动页
 */
@JvmSynthetic
internal suspend fun saveLaunchAdImage(context: Context, resource: Resource<*>) {
    // Data must be non-null with at least one entry.
    val data = (resource as Resource<List<BannerInfoEntity>>).data!!
    val imgUrl = data[0].imageUrl

    val image = UiUtils.downloadImage(context, imgUrl)
    image?.toBitmap()?.apply {
        FileUtl.saveSplash(this@apply, context, imgUrl)
    }
}
