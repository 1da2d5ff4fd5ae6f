/*
 * Callback for a media item click, giving the view, kind and image index.
 */
package cn.welverex.lzm.ugc.view

import android.view.View

interface MultimediaItemClickListener {
    fun click(view: View, type: MultimediaItemClickType, imgIndex: Int)
}
