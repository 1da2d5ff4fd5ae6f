/*
 * Kinds of media item a click can target: image, video or text.
 */
package cn.welverex.lzm.ugc.view

enum class MultimediaItemClickType {
    IMG, VIDEO, TEXT
}
