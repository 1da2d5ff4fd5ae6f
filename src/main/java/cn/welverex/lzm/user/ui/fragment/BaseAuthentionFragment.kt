/*
 * A base fragment for ID-verification screens that collects a front image (and a back image
 * through subclasses), uploads them, and submits the resulting URLs with authType through
 * UserVm.identifyAuth. onCreateView binds the shared views, then calls the subclass's initView,
 * then obtains the view model. Picked file paths live in imgPathDefault and imgPathBack and drive
 * both the preview and what onSubmit sends. The submit button's enabled flag and loadingDialog are
 * shared by the upload callback and the commit observer, which turn them back on or close them on
 * every non-success outcome, while success finishes the activity.
 */
package cn.welverex.lzm.user.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.connector.photo.PickMediaUtil
import cn.welverex.lzm.connector.photo.UploadBitmapFragment
import cn.welverex.lzm.connector.user.OnUserAuthListener
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.ViewPictureActivity
import cn.welverex.lzm.user.ui.vm.UserVm

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Subclasses supply the layout through getLayoutId, bind their own views in initView, and decide
 * which paths to pass to onSubmit.
 */
abstract class BaseAuthentionFragment : UploadBitmapFragment() {
    companion object {
        /**
         * Request code handed to ViewPictureActivity.lunch when the front area is tapped after an
         * image has already been chosen.
         */
        const val REQUEST_VIEW_CODE = 0x330
        private const val KEY_UPLOADIMG = "business/user/users/authInfo/%s/%s"
        const val REQUEST_VIEW_CODE_BACK = 0x331
    }

    /**
     * Set in onCreateView, so commitContent must not run before the view is created.
     */
    private lateinit var userVm: UserVm
    /**
     * When this is null or empty, commitContent only closes the dialog and submits nothing.
     */
    open var authType: String? = null

    /**
     * Both paths come from the picker's compressPath in getPicture and are cleared by onReUpload;
     * null or empty means no image was chosen.
     */
    var imgPathDefault: String? = null//身份证正面
    var imgPathBack: String? = null//身份证背面
    var loadingDialog: LoadingDialog? = null
    var rlAuthentionIdcardForward: RelativeLayout? = null
    var ivAuthentionIdcardForward: ImageView? = null
    var btnAuthentionSubmit: Button? = null

    abstract fun getLayoutId(): Int

    /**
     * The three shared views are bound before initView runs, so subclass code there can already
     * use them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(getLayoutId(), container, false)

        ivAuthentionIdcardForward = rootView.findViewById(R.id.iv_authention_idcard_forward)
        rlAuthentionIdcardForward = rootView.findViewById(R.id.rl_authention_idcard_forward)
        btnAuthentionSubmit = rootView.findViewById(R.id.btn_authention_submit)

        initView(rootView)

        userVm = ViewModelProviders.of(this).get(UserVm::class.java)

        // With no front image, a tap opens the picker keyed by this view's id; once one exists,
        // the same tap opens the viewer instead.
        rlAuthentionIdcardForward?.setOnClickListener {
            if (TextUtils.isEmpty(imgPathDefault)) {
                getPicture(it.id)
            } else {
                ViewPictureActivity.lunch(this, imgPathDefault, REQUEST_VIEW_CODE)
            }
        }

        loadingDialog = LoadingDialog(context, resources.getString(R.string.uploading_property))

        // Shows the placeholder, or reloads the chosen file if a path was already set before the
        // view was created again.
        setForwardImg()
        return rootView
    }

    abstract fun initView(rootView: View)

    override fun setup() {
    }

    /**
     * Null entries are dropped, so onSubmit(front, null) uploads one file. With no context or no
     * remaining paths, it returns before touching the button or dialog.
     */
    protected open fun onSubmit(vararg imgs: String?) {
        context ?: return
        val imgList = imgs.asList().filterNotNull()
        if (imgList.isEmpty()) return
        // Disabled so a second tap cannot start another upload; a failed compress or upload below
        // and a submit that does not succeed turn it back on.
        btnAuthentionSubmit?.isEnabled = false
        loadingDialog?.show()

        val self = requireActivity()
        if (imgList.isEmpty()) {
            GlobalScope.launch(Dispatchers.Main) {
                commitContent("")
            }
        } else {
            // Only the compress flag, the success flag and the URL list of the callback are used.
            OssUploader.upload(
                self,
                imgList.map { FileInfo(it, "business/user/users/authInfo", true) }
            ) { compressFailed, uploadSucceeded, _, _, _, _, _, _, resUrls ->
                if (compressFailed) {
                    GlobalScope.launch(Dispatchers.Main) {
                        btnAuthentionSubmit?.isEnabled = true
                        loadingDialog?.close()
                        updateStatus()
                    }
                    // A compress failure commits nothing; the user gets the compress_failed tip
                    // and can submit again.
                    TipManager.showDialog(
                        self,
                        self.getString(cn.welverex.lzm.connector.R.string.dialog_tip_title),
                        self.getString(cn.welverex.lzm.connector.R.string.compress_failed)
                    )
                    return@upload
                }
                if (uploadSucceeded) {
                    //上传成功
                    val uploadedImg = resUrls.joinToString(",")
                    GlobalScope.launch(Dispatchers.Main) {
                        commitContent(uploadedImg)
                    }
                } else {
                    // OssUploader has shown the failure; the form may be sent again.
                    GlobalScope.launch(Dispatchers.Main) {
                        btnAuthentionSubmit?.isEnabled = true
                        loadingDialog?.close()
                    }
                }
            }
        }
    }


    /**
     * The result is observed with this fragment as lifecycle owner, so it is delivered only while
     * the fragment is active.
     */
    fun commitContent(uploadedImg: String) {
        GlobalScope.launch(Dispatchers.Main) {
            if (authType.isNullOrEmpty()) {
                loadingDialog?.close()
                return@launch
            }

            // If the route yields null, the submit notification is skipped but the result is still
            // handled.
            val listener = ARouterUtil.navigation("/discovery/UserAuthListener") as OnUserAuthListener?
            userVm.identifyAuth(authType!!, uploadedImg)
                .observe(this@BaseAuthentionFragment, Observer { result ->
                    loadingDialog?.close()
                    listener?.onUserAuthSubmit(result)
                    // 提交成功后结束上传页面，如同返回键
                    if (result.state == ResourceState.Success) activity?.finish() else btnAuthentionSubmit?.isEnabled = true
                })
        }
    }

    /**
     * Hook run after an image is picked and after a compress failure, for subclasses to refresh
     * their state.
     */
    protected open fun updateStatus() {
    }

    /**
     * Clearing the front path makes the next tap on the front area open the picker again.
     */
    open fun onReUpload() {
        imgPathDefault = null
        imgPathBack = null
        ivAuthentionIdcardForward?.setImageResource(0)
    }

    protected open fun setForwardImg() {
        if (imgPathDefault.isNullOrEmpty()) {
            ivAuthentionIdcardForward?.setImageResource(R.mipmap.user_info_authention_idcard_front)
        } else {
            ivAuthentionIdcardForward?.let { iv ->
                val source = File(imgPathDefault!!)
                val loader: ImageLoader = Coil.imageLoader(iv.context)
                // Coil loads the file asynchronously into the view.
                loader.enqueue(ImageRequest.Builder(iv.context).data(source).target(iv).build())
            }
        }
    }

    protected open fun setBackwardImg() {
    }

    /**
     * Asks for a single image; the forward area's id fills the front path, and any other id fills
     * the back path and calls setBackwardImg.
     */
    protected open fun getPicture(viewId: Int) {
        showPhotoDialog(1, null, object : PickMediaUtil.PictureResult {
            override fun result(pathList: MutableList<PickMediaUtil.PictureBean>) {
                if (viewId == R.id.rl_authention_idcard_forward) {
                    imgPathDefault = pathList[0].compressPath
                    setForwardImg()
                    updateStatus()
                } else {
                    imgPathBack = pathList[0].compressPath
                    setBackwardImg()
                    updateStatus()
                }
            }
        })
    }
}
