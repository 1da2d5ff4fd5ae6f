package cn.welverex.lzm.property.data

/**
 * A tile of the property service menu: icon is a bundled mipmap name, iconUrl a remote image.
 */
data class PropertyMenuEntity(
    val id: Int,
    val title: String,
    val icon: String?,
    val jumpType: Int,
    val jumpId: Int,
    val iconUrl: String?
)
