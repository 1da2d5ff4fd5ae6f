/*
 * Hosts a bottom input dialog for posting. The DialogFragment reads its options from arguments in
 * onCreate and builds the inner ContentDialog in onCreateDialog. It also keeps the shared draft
 * state that the dialog's click handlers read and write: the selected pictures or video, the
 * needUpload flag and the last uploaded URLs. getMedia replaces the selection and drops the other
 * media kind. commit gathers the trimmed text plus the video info and hands everything to the
 * listener given to setCommitListener. ContentDialog lays out the views, sizes the picture grid
 * and asks for confirmation before a draft is discarded.
 */
package cn.welverex.lzm.ugc.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.util.MediaUtil
import cn.welverex.lzm.common.util.VideoInfo
import cn.welverex.lzm.connector.photo.PickMediaUtil
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.adapter.PhotoAdapter
import cn.welverex.lzm.ugc.dto.PublishPermission
import cn.welverex.lzm.ugc.util.PublishContentType

/**
 * 发布帖子/评论的底部输入框: 标题(可选)、正文(最多300字)、图片(最多 maxPictureNum 张)或一段视频。
 * 点 "发布" 先把图片或视频上传, 再把 (标题, 正文, 图片地址(逗号分隔), 视频地址, 视频信息) 交给 commitListener;
 * 调用方发布成功后 dismiss, 失败时 [enablePublishButton] 以便重试(已上传的媒体不再重传)。
 */
class AddCommentDialog : DialogFragment() {

    /**
     * Receives each submission; if no listener is set, commit computes the values and drops them.
     */
    private var commitListener: ((dialog: AddCommentDialog, title: String, content: String, images: String, video: String, videoInfo: VideoInfo?) -> Unit)? = null

    /**
     * Assigned in onCreateDialog; calling enablePublishButton, getMedia or commit before that
     * throws, because the lateinit property is still unset.
     */
    lateinit var contentDialog: ContentDialog
    private var contentType = PublishContentType.Text
    private var permission: PublishPermission? = null
    /**
     * The default of 1 applies when arguments are absent or lack the key; both the picker limit
     * and the grid sizing read this value.
     */
    private var maxPictureNum = 1
    private var inputPlaceHolder = ""

    /** 已选的图片 */
    val medias: MutableList<PickMediaUtil.PictureBean> = mutableListOf()

    /** 已选的视频 */
    var videoEntity: PickMediaUtil.PictureBean? = null

    /** 媒体改过, 发布前要重新上传 */
    var needUpload = true

    /** 标题栏是否显示 */
    var hasTitle = false

    /** 上一次上传得到的地址 */
    internal var uploadedImages: String? = null
    internal var uploadedVideo: String? = null

    private val pickMediaUtil by lazy(PickMediaUtilFactory)

    fun setCommitListener(listener: (dialog: AddCommentDialog, title: String, content: String, images: String, video: String, videoInfo: VideoInfo?) -> Unit) {
        commitListener = listener
    }

    /**
     * Missing arguments keep the field defaults: text-only content, no permission, one picture and
     * an empty hint. A contentType value of the wrong type also falls back to Text.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            contentType = (it.getSerializable("contentType") as? PublishContentType) ?: PublishContentType.Text
            permission = it.getSerializable("permission") as? PublishPermission
            maxPictureNum = it.getInt("maxPictureNum", 1)
            inputPlaceHolder = it.getString("inputPlaceHolder") ?: ""
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        contentDialog = ContentDialog(requireContext(), this)
        return contentDialog
    }

    /**
     * The picker is lazy, so if it was never used, this line first creates it and then destroys
     * it.
     */
    override fun onDestroy() {
        super.onDestroy()
        pickMediaUtil.destroy()
    }

    /** 让发布按钮重新可点 */
    fun enablePublishButton() {
        contentDialog.findViewById<TextView>(R.id.tvPublish).isEnabled = true
    }

    /** 选图片(IMAGE_LIST)或视频(VIDEO); 图片与视频只能二选一 */
    fun getMedia(action: PickMediaUtil.PictureAction) {
        if (action == PickMediaUtil.PictureAction.VIDEO) {
            pickMediaUtil.getPhoto(this, action, 1, null, object : PickMediaUtil.PictureResult {
                override fun result(pathList: List<PickMediaUtil.PictureBean>) {
                    if (pathList.isEmpty()) return
                    // Only the first picked item is kept as the video; an empty result leaves the
                    // current selection untouched.
                    videoEntity = pathList[0]
                    // Clearing the pictures keeps pictures and video exclusive; needUpload makes
                    // the next publish upload the new video.
                    medias.clear()
                    contentDialog.photoAdapter.notifyDataSetChanged()
                    contentDialog.showVideo()
                    needUpload = true
                    // medias is already empty here, so updateHeight hides the picture grid even
                    // though hasMedia is true.
                    contentDialog.updateHeight(true, 1)
                }
            })
        } else {
            // A copy of the current pictures is passed, so clearing medias below cannot change the
            // list the picker was given.
            pickMediaUtil.getPhoto(this, action, maxPictureNum, medias.toList(), object : PickMediaUtil.PictureResult {
                override fun result(pathList: List<PickMediaUtil.PictureBean>) {
                    medias.clear()
                    // The result is capped at maxPictureNum even if the picker returns more.
                    // Example: with a limit of 3 and 5 results, only the first 3 are kept.
                    medias.addAll(pathList.take(maxPictureNum))
                    // Choosing any picture drops a previously chosen video and hides its card.
                    if (medias.isNotEmpty() && videoEntity != null) {
                        videoEntity = null
                        contentDialog.findViewById<RelativeLayout>(R.id.cvVideoInfo).visibility = View.GONE
                    }
                    contentDialog.photoAdapter.notifyDataSetChanged()
                    ContentDialogRefreshHeight(contentDialog).invoke()
                }
            })
        }
    }

    internal fun commit(images: String?, video: String?) {
        // The title is read only while the title field is enabled; otherwise an empty string is
        // sent.
        val title = if (hasTitle) contentDialog.findViewById<EditText>(R.id.etTitle).text.toString().trim() else ""
        val content = contentDialog.findViewById<EditText>(R.id.etContent).text.toString().trim()
        // Reading the video info may throw; the submission then goes on with null info rather than
        // failing.
        val videoInfo = videoEntity?.let {
            try {
                MediaUtil.getVideoInfo(it.path)
            } catch (e: Exception) {
                null
            }
        }
        // Null URLs become empty strings, so the listener always receives non-null values; for
        // example, a text-only post gives images = "" and video = "".
        commitListener?.invoke(this, title, content, images ?: "", video ?: "", videoInfo)
    }

    /**
     * 对话框本体
     */
    class ContentDialog(context: Context, val mAddCommentDialog: AddCommentDialog) : Dialog(context, R.style.UgcAddCommentDialog) {

        /**
         * Built lazily on first use and bound to the same medias list the fragment edits, so
         * notifyDataSetChanged reflects changes made in getMedia.
         */
        internal val photoAdapter: PhotoAdapter by lazy {
            PhotoAdapter(mAddCommentDialog.maxPictureNum, context, mAddCommentDialog.medias,
                ContentDialogRefreshHeight(this), ContentDialogPickImages(this))
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.ugc_dialog_add_comment)
            window?.apply {
                setGravity(Gravity.BOTTOM)
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // ADJUST_RESIZE lets the window shrink above the keyboard, and STATE_VISIBLE asks
                // for the keyboard when the dialog appears.
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            }
            // A tap outside does not close the dialog, so a stray tap cannot lose the draft.
            setCanceledOnTouchOutside(false)

            val etContent = findViewById<EditText>(R.id.etContent)
            etContent.hint = mAddCommentDialog.inputPlaceHolder
            etContent.addTextChangedListener(ContentDialogCountWatcher(this))
            findViewById<TextView>(R.id.tvCount).text = "0/300"

            findViewById<View>(R.id.ivClose).setOnClickListener(ContentDialogCloseClick(this))
            findViewById<TextView>(R.id.tvPublish).setOnClickListener(ContentDialogPublishHandler(this))

            // 标题只在发帖(可带视频)时提供
            val tvAddTitle = findViewById<TextView>(R.id.tvAddTitle)
            tvAddTitle.visibility = if (mAddCommentDialog.contentType == PublishContentType.TextPictureVideo) View.VISIBLE else View.GONE
            tvAddTitle.setOnClickListener(ContentDialogTitleToggleClick(this))
            findViewById<RelativeLayout>(R.id.flTitle).visibility = View.GONE

            val canPicture = mAddCommentDialog.contentType != PublishContentType.Text
            // Video needs both the TextPictureVideo type and a permit equal to 1. A null
            // permission makes the comparison false, which hides the video button.
            val canVideo = mAddCommentDialog.contentType == PublishContentType.TextPictureVideo &&
                    mAddCommentDialog.permission?.hasPublishVideoPermit == 1
            findViewById<ImageView>(R.id.ivPickImage).apply {
                visibility = if (canPicture) View.VISIBLE else View.GONE
                setOnClickListener(ContentDialogPickImagesClick(this@ContentDialog))
            }
            findViewById<ImageView>(R.id.ivPickVideo).apply {
                visibility = if (canVideo) View.VISIBLE else View.GONE
                setOnClickListener(ContentDialogPickVideoClick(this@ContentDialog))
            }

            findViewById<RecyclerView>(R.id.rcvPhotos).apply {
                // Three columns, matching the width / 3 cell size that updateHeight uses.
                layoutManager = ContentDialogGridLayoutManager(this, context, 3)
                adapter = photoAdapter
            }
            findViewById<RelativeLayout>(R.id.cvVideoInfo).apply {
                visibility = View.GONE
                setOnClickListener(ContentDialogPreviewVideoClick(this@ContentDialog))
            }
            findViewById<View>(R.id.ivRemoveVideo).setOnClickListener(ContentDialogRemoveVideoClick(this))
            // Starts with the picture grid hidden.
            updateHeight(false, 0)
        }

        internal fun showVideo() {
            // The card is shown before the path check, so a video without a path shows the card
            // without a new thumbnail; thumbnail errors are only logged.
            findViewById<RelativeLayout>(R.id.cvVideoInfo).visibility = View.VISIBLE
            val path = mAddCommentDialog.videoEntity?.path ?: return
            try {
                findViewById<ImageView>(R.id.ivVideoCover).setImageBitmap(MediaUtil.getVideoThumb(path))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * 有图片时显示图片格(每行3张), 没有时收起
         */
        fun updateHeight(hasMedia: Boolean, count: Int) {
            val rcvPhotos = findViewById<RecyclerView>(R.id.rcvPhotos)
            val showPhotos = hasMedia && mAddCommentDialog.medias.isNotEmpty()
            rcvPhotos.visibility = if (showPhotos) View.VISIBLE else View.GONE
            if (showPhotos) {
                // One extra cell is counted while below the limit. Example: with a limit of 9 and
                // 4 pictures there are 5 cells, and (5 + 2) / 3 = 2 rows; on a 1080 px wide screen
                // each row is 360 px, so the grid is 720 px tall. At 9 of 9 no extra cell is
                // added, giving 3 rows.
                val items = if (count < mAddCommentDialog.maxPictureNum) count + 1 else count
                val rows = (items + 2) / 3
                val side = context.resources.displayMetrics.widthPixels / 3
                rcvPhotos.layoutParams = rcvPhotos.layoutParams.apply { height = rows * side }
            }
        }

        /**
         * 有未发布的内容时先确认: 返回 true 表示已弹出确认框, 由确认框决定是否关闭
         */
        fun confirmExit(): Boolean {
            val content = findViewById<EditText>(R.id.etContent).text
            val title = findViewById<EditText>(R.id.etTitle).text
            // A draft counts as empty only when both texts, the pictures and the video are all
            // empty; in that case back closes the dialog at once.
            if (TextUtils.isEmpty(content) && TextUtils.isEmpty(title) &&
                mAddCommentDialog.medias.isEmpty() && mAddCommentDialog.videoEntity == null) {
                return false
            }
            AlertDialog.Builder(context)
                .setMessage("确定放弃本次编辑吗？")
                .setPositiveButton("放弃", ConfirmExitOkListener(this))
                .setNegativeButton("继续编辑", ConfirmExitCancelListener)
                .show()
            return true
        }

        override fun onBackPressed() {
            if (!confirmExit()) {
                super.onBackPressed()
            }
        }
    }
}
