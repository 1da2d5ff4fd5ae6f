/*
 * Shows picked or remote images in a grid through an AddPhotoAdapter that is built and attached to
 * this RecyclerView the first time it is used. The init block fills spanCount, radius and
 * addLayoutRes from XML, and the adapter copies them once when it is created. Every bindData
 * overload ends in the MutableList one, which sets up the adapter and then reports the list to
 * imageNotifyListener.
 */
package cn.welverex.lzm.connector.photo

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.connector.R

/**
 * 封装多张图片选择的View.
 */
class MultiPhotoView(context: Context, attr: AttributeSet) : RecyclerView(context, attr) {

    /**
     * The adapter reads these three only when it is first created, so changing them after the
     * first bindData or getPhotoList call has no effect.
     */
    var spanCount = 3
    var addLayoutRes = -1
    var radius = 0

    init {
        val typedArray = context.obtainStyledAttributes(attr, R.styleable.MultiPhotoView)
        spanCount = typedArray.getInt(R.styleable.MultiPhotoView_spanCount, 3)
        radius = typedArray.getInt(R.styleable.MultiPhotoView_photo_radius, 0)
        addLayoutRes = typedArray.getResourceId(R.styleable.MultiPhotoView_addLayout, addLayoutRes)
        typedArray.recycle()
    }

    private val addPhotoAdapter: AddPhotoAdapter by lazy {
        // A delete reports the adapter's current list to imageNotifyListener, the same way a bind
        // does.
        AddPhotoAdapter(deleteListener = addPhotoAdapterClick()).apply {
            radius = this@MultiPhotoView.radius
            addLayoutRes = this@MultiPhotoView.addLayoutRes
            layoutManager = GridLayoutManager(context, spanCount)
            overScrollMode = OVER_SCROLL_NEVER
            adapter = this
        }
    }

    /**
     * 当前显示的图片列表发生变化时回调
     */
    var imageNotifyListener: ((beanList: List<FeedBackImg>) -> Unit)? = null


    /**
     * This is copied into the adapter on every bindData, so set it before binding.
     */
    var disDeleteNum = 0


    /**
     * 获取当前已选择的图片列表
     */
    fun getPhotoList() = addPhotoAdapter.beanList

    /**
     * 删除图片后通知当前的图片列表
     */
    private fun addPhotoAdapterClick(): () -> Unit = { imageNotifyListener?.invoke(getPhotoList()) }

    fun bindData(
        imageUrl: String,
        maxImageNum: Int = 9,
        addEnable: Boolean = true,
        deleteEnable: Boolean = true,
        addImageListener: (() -> Unit)? = null
    ) {
        // Blank pieces are dropped, so "a,,b, " gives two images, a and b.
        val imageList = imageUrl.split(",").filter { it.isNotBlank() }.map { FeedBackImg(it) }
        if (imageList.isEmpty()) // 没有传入图片时隐藏
            // This only hides the view: the adapter keeps its old data and imageNotifyListener is
            // not called.
            visibility = GONE
        else {
            visibility = VISIBLE
            val beanList = mutableListOf<FeedBackImg>()
            imageList.forEach {
                beanList.add(it)
            }
            bindData(beanList, maxImageNum, addEnable, deleteEnable, addImageListener)
        }
    }

    /**
     * 绑定显示的数据
     * @param beanList 已选择的图片列表 或者 远程图片URL列表(FeedBackImg(url))
     * @param maxImageNum 最多选择图片的张数
     * @param addEnable 是否可以添加
     * @param deleteEnable 是否可以删除图片
     * @param addImageListener 监听添加图片的操作回调
     */
    fun bindData(
        beanList: MutableList<FeedBackImg>,
        maxImageNum: Int = 9,
        addEnable: Boolean = true,
        deleteEnable: Boolean = true,
        addImageListener: (() -> Unit)? = null
    ) {
        addPhotoAdapter.addEnable = addEnable
        addPhotoAdapter.deleteEnable = deleteEnable
        addPhotoAdapter.maxImageNum = maxImageNum
        addPhotoAdapter.addImageListener = addImageListener
        addPhotoAdapter.disDeleteNum = disDeleteNum
        addPhotoAdapter.refreshData(beanList)
        // This runs after refreshData, so the listener gets the new list.
        imageNotifyListener?.invoke(getPhotoList())
    }

    /**
     * 绑定显示的数据, 添加图片时通过 pickPhoto 选择图片, 选择结果重新绑定显示
     */
    fun bindData(
        beanList: List<FeedBackImg> = emptyList(),
        maxImageNum: Int = 9,
        edit: Boolean = true,
        pickPhoto: ((type: Int, beanList: List<PickMediaUtil.PictureBean>, pictureResult: PickMediaUtil.PictureResult) -> Unit)? = null
    ) {

        // Add passes maxImageNum as pickPhoto's first argument with no preselection. The picked
        // images replace the shown list and are bound again through this overload, so later adds
        // use the same pickPhoto.
        val addListener: () -> Unit = {
            val result = object : PickMediaUtil.PictureResult {
                override fun result(pathList: List<PickMediaUtil.PictureBean>) {
                    bindData(pathList.toFeedBackImgList().toMutableList(), maxImageNum, edit, pickPhoto)
                }
            }
            pickPhoto?.invoke(maxImageNum, emptyList(), result)
        }
        // edit sets both adding and deleting, and this call goes to the MutableList overload.
        bindData(beanList.toMutableList(), maxImageNum, edit, edit, addListener)
    }
}
