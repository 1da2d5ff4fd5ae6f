package cn.welverex.lzm.connector.menu.base

import cn.welverex.lzm.connector.R
import coil.request.ImageRequest

/**
 * Sets the banner placeholder on an image request.
 */
object BannerPlaceholderRequest : (ImageRequest.Builder) -> Unit {
    /**
     * Shows the banner placeholder image while the request loads.
     */
    override fun invoke(builder: ImageRequest.Builder) {
        builder.placeholder(R.mipmap.placeholder_banner)
    }
}
