/*
 * Turns image sources into URL arrays. convert splits a comma-separated string, so "a,b" gives two
 * entries and null or empty input gives null. convertInfo copies each banner's imageUrl in order
 * and keeps nulls.
 */
package cn.welverex.lzm.ec.utils

import cn.welverex.lzm.common.data.bean.BannerInfoEntity

object ImageUrlUtil {
    fun convert(imgUrls: String?): Array<String>? {
        if (imgUrls.isNullOrEmpty()) return null
        return imgUrls.split(",").toTypedArray()
    }

    fun convertInfo(infos: List<BannerInfoEntity>?): Array<String?>? {
        infos ?: return null
        val imgUrls = arrayOfNulls<String?>(infos.size)
        infos.let {
            for (t in 0 until infos.size) {
                imgUrls[t] = infos[t].imageUrl
            }
        }
        return imgUrls
    }
}
