/*
 * Shows picked photos with an optional trailing add tile. Each photo slot gets a remove button,
 * and while there is at least one photo and fewer than maxPhotoNum, one extra slot offers adding
 * more. getItemCount decides whether that slot exists, onBindViewHolder routes it to convert with
 * an empty placeholder bean, and convert picks the photo or add branch by position. Removal edits
 * paths, the same list handed to the base adapter, then refreshes and calls removeListener; adding
 * is left entirely to addListener.
 */
package cn.welverex.lzm.ugc.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.connector.photo.PickMediaUtil
import cn.welverex.lzm.ugc.R

import coil.Coil
import coil.request.ImageRequest

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.io.File

class PhotoAdapter constructor(var maxPhotoNum: Int, var context: Context, var paths: MutableList<PickMediaUtil.PictureBean>, var removeListener: () -> Unit, var addListener: () -> Unit) :
    CommonAdapter<PickMediaUtil.PictureBean>(context, R.layout.ugc_item_add_pic, paths) {
    override fun convert(holder: ViewHolder, t: PickMediaUtil.PictureBean, position: Int) {
        // Both branches set the remove icon's visibility because every slot shares one view type,
        // so a reused holder may still carry the other branch's state.
        if (position < paths.size) {
            holder.setVisible(R.id.ivRemovePhoto, true)
            val ivPhoto = holder.getView<ImageView>(R.id.ivPhoto)
            val path = t.path
            UiUtils.getCoilLoader().run {
                val placeholderBanner = cn.welverex.lzm.common.R.mipmap.placeholder_banner
                // An empty path shows the placeholder image instead of starting a load.
                if (path.isNullOrEmpty()) {
                    try {
                        ivPhoto.setImageResource(placeholderBanner)
                    } catch (e: Exception) {
                        // ignored
                    }
                } else {
                    // Local paths are loaded through a File; any other path is passed to Coil as a
                    // string, such as a URL.
                    if (FileUtl.isLocalPath(path)) {
                        val file = File(path)
                        enqueue(
                            ImageRequest.Builder(ivPhoto.context)
                                .data(file)
                                .target(ivPhoto).build()
                        )
                    } else {
                        enqueue(
                            ImageRequest.Builder(ivPhoto.context)
                                .data(path)
                                .target(ivPhoto).build()
                        )
                    }
                }
            }
            // A full refresh is used because removal shifts every later position and can bring the
            // add tile back, for example going from 9 of 9 photos to 8 of 9.
            holder.setOnClickListener(R.id.ivRemovePhoto, View.OnClickListener {
                paths.remove(t)
                notifyDataSetChanged()
                removeListener()
            })
        } else {
            holder.setVisible(R.id.ivRemovePhoto, false)
            val ivPhoto = holder.getView<ImageView>(R.id.ivPhoto)
            Coil.imageLoader(ivPhoto.context).enqueue(
                ImageRequest.Builder(ivPhoto.context)
                    .data(R.mipmap.icon_imgadd)
                    .target(ivPhoto).build()
            )
            holder.setOnClickListener(R.id.ivPhoto, View.OnClickListener {
                addListener()
            })
        }
    }

    /**
     * All slots use one type, so photo and add tiles reuse the same item layout.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position < paths.size)
            super.onBindViewHolder(holder, position)
        else
            convert(holder, PickMediaUtil.PictureBean(0, "", ""))
    }

    override fun getItemCount(): Int {
        // With maxPhotoNum 9: no photos gives 0 items, so the add tile is hidden too; 3 photos
        // give 4 items; 9 photos give 9 items.
        return if (paths.size == 0) {
            0
        } else if (paths.size < maxPhotoNum) {
            paths.size + 1
        } else {
            paths.size
        }
    }
}
