/*
 * Content a publish may contain, from text only up to text with pictures and video.
 */
package cn.welverex.lzm.ugc.util

import java.io.Serializable

enum class PublishContentType : Serializable {
    Text,
    TextPicture,
    TextPictureVideo
}
