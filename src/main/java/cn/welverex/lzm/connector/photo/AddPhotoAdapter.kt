/*
 * RecyclerView adapter that lists the images in beanList, optionally followed by one add tile. The
 * item count and view types are worked out from beanList size, maxImageNum and addEnable. Photo
 * holders remember their bound position and write it into the clicked view's tag. They then
 * forward to the adapter's shared listeners, which open the image browser or remove the item. A
 * removal changes beanList in place, refreshes everything and then calls deleteListener.
 */
package cn.welverex.lzm.connector.photo

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.common.util.loadRound
import cn.welverex.lzm.connector.R
import coil.ImageLoader
import coil.request.ImageRequest
import java.io.File

internal class AddPhotoAdapter(
    //传入集合
    var beanList: MutableList<FeedBackImg> = arrayListOf(),
    //图片删除监听
    private val deleteListener: () -> Unit,
    //最大图片数
    var maxImageNum: Int = 9,
    //最后一个显示添加图片按钮
    var addEnable: Boolean = true,
    //图片可以删除
    var deleteEnable: Boolean = true,
    //添加图片点击事件
    var addImageListener: (() -> Unit)? = null,
) : RecyclerView.Adapter<AddPhotoAdapter.AddPhotoViewHolder>() {

    //图片类圆角值
    var radius: Int = 0

    //不显示前几张图片的删除，用于意见反馈那种后台默认传几张不能删的图片
    var disDeleteNum: Int = 0

    //注入的图片添加View
    var addLayoutRes: Int = -1

    /**
     * View-type ids returned by getItemViewType and checked in onCreateViewHolder.
     */
    companion object {
        private const val ADD_IMAGE = 2
        private const val IMAGE = 1
    }

    /**
     * 更新界面
     * @param list
     */
    @SuppressLint("NotifyDataSetChanged")
    fun refreshData(list: MutableList<FeedBackImg>) {
        // Keeps the caller's list object itself, so later deletions also remove entries from that
        // same list.
        beanList = list
        notifyDataSetChanged()
    }

    /**
     * 添加图片按钮点击
     */
    private val addClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            addImageListener?.let { it() }
        }
    }


    /**
     * 图片的点击事件 放大浏览
     */
    private val imageClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            // The position tag is set by PhotoViewHolder just before it forwards the click;
            // untagged views are ignored.
            val position = v.getTag(R.id.multi_photo_item_click_position) as? Int ?: return
            // Passes every image path plus the tapped index, so the browser can start at that
            // image; the view's context must be an Activity.
            ImageBrowseActivity.launch(v.context as Activity,
                v,
                beanList.map { it.imgPath },
                position)
        }
    }

    /**
     * 图片的删除事件
     */
    private val deleteClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            val position = v.getTag(R.id.multi_photo_item_click_position) as? Int ?: return
            // Ignores a stale position that is beyond the current list.
            if (position >= beanList.size) return
            beanList.removeAt(position)
            // A full refresh makes every holder rebind with its shifted position and lets the add
            // tile reappear once the list drops below the limit.
            this@AddPhotoAdapter.notifyDataSetChanged()
            deleteListener()
        }
    }

    /**
     * 创建ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddPhotoViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any type other than IMAGE gets the add tile.
        if (viewType == IMAGE) { //图片
            val itemView = inflater.inflate(R.layout.connector_item_form_img,
                parent,
                false)
            return PhotoViewHolder(itemView,
                deleteEnable,
                imageClickListener,
                deleteClickListener)
        } else {
            //最后一个不显示删除只显示添加的ViewHolder
            val addView: View = try {
                // A custom add layout is used only when addLayoutRes is positive; the default -1
                // selects the built-in layout.
                if (addLayoutRes > 0) inflater.inflate(addLayoutRes, parent, false)
                else inflater.inflate(R.layout.connector_item_form_add_image,
                    parent,
                    false)
            } catch (ignore: Exception) {
                // If the custom layout fails to inflate, the built-in add layout is used instead.
                inflater.inflate(R.layout.connector_item_form_add_image, parent, false)
            }
            return AddViewHolder(addView, addClickListener)
        }
    }

    /**
     * 根据位置生成类型
     */
    override fun getItemViewType(position: Int): Int {
        // Example with maxImageNum 9: with 3 images, positions 0–2 are IMAGE and 3 is ADD_IMAGE;
        // with 9 or more, every position is IMAGE; with none, every position is ADD_IMAGE.
        if (beanList.isEmpty()) return ADD_IMAGE

        //图片集合的容量已到达上限
        return if (beanList.size >= maxImageNum) IMAGE

        //根据位置返回类型
        else if (position < beanList.size) IMAGE else ADD_IMAGE
    }

    /**
     * 返回总显示
     */
    override fun getItemCount(): Int {
        // Examples: 0 images gives 1 or 0, depending on addEnable; 3 images gives 4 or 3; 12
        // images with a limit of 9 gives 9, so only the first nine are shown.
        if (beanList.isEmpty()) return if (addEnable) 1 else 0
        // 集合容量达到 maxImageNum 显示最大数量,不能继续添加
        return if (beanList.size >= maxImageNum) maxImageNum
        else if (addEnable) beanList.size + 1 else beanList.size
    }

    /**
     * 绑定
     */
    override fun onBindViewHolder(holder: AddPhotoViewHolder, position: Int) {
        // Positions past the list belong to the add tile, which has no bean to bind.
        if (position >= beanList.size) return
        holder.bind(beanList[position], position, radius, disDeleteNum)
    }

    abstract class AddPhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(
            bean: FeedBackImg,
            position: Int,
            radius: Int,
            disDeleteNum: Int,
        )
    }

    private class PhotoViewHolder(
        itemView: View,
        private val deleteEnable: Boolean,
        private var imageClickListener: View.OnClickListener,
        private var deleteClickListener: View.OnClickListener,
    ) : AddPhotoViewHolder(itemView) {

        /**
         * Resolved on first access; the init block touches both views, so the lookup happens when
         * the holder is constructed.
         */
        private val ivPhoto by lazy { itemView.findViewById<ImageView>(R.id.ivPhoto) }
        private val ivDelete by lazy { itemView.findViewById<ImageView>(R.id.ivDelete) }

        /**
         * Stays -1 until the first bind, and the click handlers ignore taps while it is negative.
         */
        private var pos: Int = -1

        init {
            ivPhoto.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (pos < 0) return
                    v.setTag(R.id.multi_photo_item_click_position, pos)
                    imageClickListener.onClick(v)
                }
            })
            ivDelete.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (pos < 0) return
                    v.setTag(R.id.multi_photo_item_click_position, pos)
                    deleteClickListener.onClick(v)
                }
            })
        }


        override fun bind(
            bean: FeedBackImg,
            position: Int,
            radius: Int,
            disDeleteNum: Int,
        ) {
            // Updated on every bind, because recycled holders move between positions.
            this.pos = position
            // Radius 0 loads through Coil without rounding; any other radius goes through
            // loadRound.
            if (radius == 0) {
                val imgPath = bean.imgPath
                val coilLoader: ImageLoader = UiUtils.coilLoader
                val placeholder = cn.welverex.lzm.common.R.mipmap.placeholder_banner
                // A null or empty path shows the placeholder, and any failure while setting it is
                // swallowed.
                if (imgPath.isNullOrEmpty()) {
                    // 无图片地址时显示占位图
                    try {
                        ivPhoto.setImageResource(placeholder)
                    } catch (ignore: Exception) {
                    }
                } else if (FileUtl.isLocalPath(imgPath)) {
                    // Local paths are loaded as a File; any other path is handed to Coil as a
                    // string.
                    coilLoader.enqueue(ImageRequest.Builder(ivPhoto.context)
                        .data(File(imgPath))
                        .target(ivPhoto)
                        .build())
                } else {
                    coilLoader.enqueue(ImageRequest.Builder(ivPhoto.context)
                        .data(imgPath)
                        .target(ivPhoto)
                        .build())
                }
            } else {
                ivPhoto.loadRound(bean.imgPath, radius)
            }


            //设置 是否可以删除
            ivDelete.visibility = if (!deleteEnable) View.GONE else View.VISIBLE

            //设置 是否显示删除
            if (position < disDeleteNum) {
                // The first disDeleteNum items never show delete; for example, with 2, positions 0
                // and 1 hide it even when deleteEnable is true.
                ivDelete.visibility = View.GONE
            }
        }
    }

    private class AddViewHolder(
        itemView: View,
        addImageListener: View.OnClickListener? = null,
    ) : AddPhotoViewHolder(itemView) {

        init {
            // The whole tile is clickable and triggers addImageListener through the adapter's
            // addClickListener.
            itemView.setOnClickListener(addImageListener)
        }

        /**
         * Left empty, since the add tile shows no item data.
         */
        override fun bind(
            bean: FeedBackImg,
            position: Int,
            radius: Int,
            disDeleteNum: Int,
        ) {
        }
    }
}
