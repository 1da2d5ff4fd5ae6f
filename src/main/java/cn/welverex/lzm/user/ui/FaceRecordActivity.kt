/*
 * Collects a face photo for the signed-in user through a sequence of screens, each inflated from a
 * ViewStub, with pageIndex recording which one is showing. setup runs loadCertified: with no
 * default company the user is sent to company certification; otherwise the face status is fetched
 * and either the status screen or the agreement example screen is shown. From the example screen
 * the user agrees, opens the front camera and takes a photo, which is compressed, uploaded,
 * face-checked and then submitted. A successful submit reloads the status. Every start* method
 * calls hidePage first, so only the screen for the current pageIndex stays visible.
 */
package cn.welverex.lzm.user.ui

import android.Manifest
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.view.CameraView
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.widget.QMUIAlphaRoundButton
import cn.welverex.lzm.connector.photo.UploadBitmapActivity
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.dao.UserDbUtil
import cn.welverex.lzm.user.data.bean.FaceStatusBean
import cn.welverex.lzm.user.ui.vm.UserVm

import coil.load

import com.qmuiteam.qmui.alpha.QMUIAlphaFrameLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton

import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

import top.zibin.luban.Luban
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 人脸信息采集
 */
@Route(path = "/user/FaceRecordActivity")
class FaceRecordActivity : UploadBitmapActivity() {

    /**
     * Single worker thread that runs the ImageCapture callback, so compression and upload start
     * off the main thread. UI work from that callback is posted back through Dispatchers.Main.
     */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Holds one of the FACE_RECORD_PAGE_* constants (1 to 5). It starts at 0, so the first
     * hidePage call finds no screen to hide.
     */
    private var pageIndex: Int = 0
    //1.协议及示例
    //2.拍照
    //3.提交
    //4.认证中
    //5.认证企业认证

    private var regisFlag: Boolean = false//是否同意人脸录入

    /**
     * Builds the custom top bar, makes the status bar translucent with light mode, then picks the
     * first screen through loadCertified.
     */
    override fun setup() {

        // Created before any screen can start a capture. onDestroy shuts it down only if this line
        // has run.
        cameraExecutor = Executors.newSingleThreadExecutor()

        //初始化界面
        setContentView(R.layout.user_activity_face_record)

        //初始化顶栏按钮
        val toolBar = findViewById<QMUITopBarLayout>(R.id.toolBar)
        // Bold single-line title capped at half the screen width, for example 540 px on a 1080 px
        // wide screen, and cut with an ellipsis at the end.
        val titleView = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.title_activity_face_record)
            visibility = View.VISIBLE
            maxWidth = this@FaceRecordActivity.getScreenWidth() / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
        }
        toolBar.setCenterView(titleView)

        // A 40 dp square button with 10 dp padding on every side, which leaves a 20 dp area for
        // the back icon.
        val backButton = QMUIAlphaImageButton(this).apply {
            layoutParams = RelativeLayout.LayoutParams(
                    this@FaceRecordActivity.dp2px(40),
                    this@FaceRecordActivity.dp2px(40)
            ).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.mipmap.navigation_back_black)
            setOnClickListener { finish() }
            val padding = this@FaceRecordActivity.dp2px(10)
            setPadding(padding, padding, padding, padding)
        }
        toolBar.addLeftView(backButton, R.id.left_back_icon)

        // Starts empty and GONE, so the right-hand slot takes no visible space.
        val rightTextView = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(this@FaceRecordActivity, R.color.c1))
            text = ""
            visibility = View.GONE
            setPadding(
                    QMUIDisplayHelper.dp2px(this@FaceRecordActivity, 20), 0,
                    QMUIDisplayHelper.dp2px(this@FaceRecordActivity, 15), 0
            )
        }
        val rightParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener { }
        toolBar.addRightView(rightTextView, R.id.top_bar_right_text, rightParams)

        // Any exception from the colour or translucency calls is printed and swallowed, so setup
        // still reaches loadCertified.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.transparent))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        QMUITopBarWrapper(backButton, titleView, rightTextView, toolBar).run {
            // Sends the wrapper's leftImageView clicks through onBackPressed, so the page-based
            // back rules apply instead of always finishing.
            leftImageView.onClick { onBackPressed() }//设置返回按钮点击事件
        }

        loadCertified()
    }

    /**
     * Resolved on first use, since the drawable needs the activity as its Context.
     */
    private val checkDrawable: Drawable by lazy {
        R.drawable.connector_svg_signed.toDrawable(this, R.color.c1)//同意选择后的图像
    }

    private val unCheckDrawable: Drawable by lazy {
        R.mipmap.lzm_icon_qj_fxk_mr.toDrawable(this)//未同意时的图像
    }

    /**
     * Back goes up one step inside the flow: from the camera to the example screen, and from the
     * submit screen back to the camera. The example, status and any other screen close the
     * activity.
     */
    override fun onBackPressed() {
        when (pageIndex) {
            FACE_RECORD_PAGE_EXAMPLE -> finish()//协议及示例
            FACE_RECORD_PAGE_STATUS -> finish()//结果显示
            FACE_RECORD_PAGE_TAKE ->  startExample()//拍照
            FACE_RECORD_PAGE_SUBMIT -> startTake()//提交
            else -> finish()
        }
    }


    /**
     * When the certification screen is showing, the user may return from company certification, so
     * the company list is checked again on every resume.
     */
    override fun onResume() {
        super.onResume()
        if (pageIndex == FACE_RECORD_PAGE_CERTIFIED) {
            loadCertified()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::cameraExecutor.isInitialized) {
            cameraExecutor.shutdown()
        }
    }

    //加载是否认证
    private fun loadCertified() {
        // The status flow is entered if any stored company is marked default. An empty list leaves
        // isCompany false and shows the certification screen.
        val companies = UserDbUtil.loadCompanies()
        var isCompany = false

        for (company in companies) {
            if (company.isDefault) {
                isCompany = true
            }
        }

        if (isCompany) loadStatus()
        else startCertified()
    }

    //页面切换
    private fun startCertified() {
        hidePage()
        pageIndex = FACE_RECORD_PAGE_CERTIFIED

        clCertified.visibility = View.VISIBLE//跳转身份认证页面
        onInitCertifiedView()
    }

    //跳转示例页面
    private fun startExample() {
        hidePage()
        pageIndex = FACE_RECORD_PAGE_EXAMPLE

        clExample.visibility = View.VISIBLE
        onInitExampleView()
    }

    //跳转拍照页面
    private fun startTake() {
        hidePage()
        pageIndex = FACE_RECORD_PAGE_TAKE

        clTake.visibility = View.VISIBLE
        onInitTakeView()
    }

    //跳转提交页面
    private fun startSubmit(imageUrl: String) {
        hidePage()
        pageIndex = FACE_RECORD_PAGE_SUBMIT

        clSubmit.visibility = View.VISIBLE
        onInitSubmitView(imageUrl)
    }

    //跳转结果页面
    private fun startStatus(data: FaceStatusBean) {//审核中:1,审核通过:2,审核未通过:3
        hidePage()
        pageIndex = FACE_RECORD_PAGE_STATUS

        clStatus.visibility = View.VISIBLE
        onInitStatusView(data)
    }

    //隐藏界面
    private fun hidePage() {
        when (pageIndex) {
            FACE_RECORD_PAGE_EXAMPLE ->  clExample.visibility = View.GONE
            FACE_RECORD_PAGE_TAKE -> {
                findViewById<CameraView>(R.id.previewView).setCameraLensFacing(null)
                clTake.visibility = View.GONE
            }
            FACE_RECORD_PAGE_SUBMIT ->  clSubmit.visibility = View.GONE
            FACE_RECORD_PAGE_STATUS -> clStatus.visibility = View.GONE
            FACE_RECORD_PAGE_CERTIFIED ->  clCertified.visibility = View.GONE
        }
    }

    /**
     * 判断是否有权限
     */
    internal fun hasPermissions() = EasyPermissions.hasPermissions(
            this, Manifest.permission.CAMERA
    )


    /**
     * EasyPermissions calls this again with this request code once the camera permission is
     * granted. The preview is then bound to the activity lifecycle and set to the front lens.
     */
    @AfterPermissionGranted(REQUEST_CAMERA_PERMISSION_CODE)
    override fun requestPermissions() {
        if (EasyPermissions.hasPermissions(
                        this@FaceRecordActivity, Manifest.permission.CAMERA
                )
        ) {
            findViewById<CameraView>(R.id.previewView).bindToLifecycle(this@FaceRecordActivity)
            findViewById<CameraView>(R.id.previewView).setCameraLensFacing(CameraSelector.LENS_FACING_FRONT)
        } else {
            // Request one permission
            EasyPermissions.requestPermissions(
                    this@FaceRecordActivity,
                    getString(R.string.user_face_request_permission),
                    REQUEST_CAMERA_PERMISSION_CODE,
                    Manifest.permission.CAMERA
            )
        }
    }

    /**
     * 加载认证状态
     */
    private fun loadStatus() {
        // The progress bar stays up until onStatus hides it for either outcome.
        findViewById<ContentLoadingProgressBar>(R.id.progressBar).show()
        // Each call observes a new LiveData from the view model. States other than Success and
        // Failure are ignored, which leaves the progress bar showing.
        vm.faceStatus().observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> onStatus(it.data)//成功
                ResourceState.Failure -> onStatus(null)//失败
            }
        })
    }

    /**
     * A null result, from a failed request, is treated as "not yet collected" and opens the
     * agreement example screen. Any returned bean opens the status screen.
     */
    private fun onStatus(data: FaceStatusBean?) {
        findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
        if (data == null) {//显示协议
            startExample()
        } else {//显示结果
            startStatus(data)//认证状态：审核通过，审核不通过，认证中
        }
    }

    /**
     * 认证界面
     */

    private fun onInitCertifiedView() {
        findViewById<QMUIAlphaRoundButton>(R.id.btnCertified).onClick {//跳转认证页面
            ARouterUtil.navigation("/user/CompanyIdentifyActivity")
        }
    }



    /**
     * 示例界面
     */
    private fun onInitExampleView() {
        // Moving to the camera requires regisFlag to be true. Otherwise a toast is shown and the
        // screen stays as it is.
        findViewById<QMUIAlphaRoundButton>(R.id.btnKnow).onClick {
            if(!regisFlag){
               toast("需要您同意人脸采集协议")
                return@onClick
            }
            startTake()//跳转采集摄像页面
        }

        findViewById<QMUIAlphaImageButton>(R.id.ivCheck).onClick {//checkTabClick
            checkTabClick()
        }

        findViewById<TextView>(R.id.tvDealFace).onClick {//采集协议
            // Opens the collection agreement in the web page route. Its URL is built by putting
            // the url_project_name_face string into the face_protocol format string.
            ARouterUtil.navigation(this@FaceRecordActivity, "/web/WebViewActivity", "web_param", WebParam(
                    String.format(
                            getString(R.string.face_protocol),
                            getString( R.string.url_project_name_face )
                    ),
                    null,
                    true,
                    "采集协议"
            ))
        }
    }

    /**
     * Flips the agreement flag and swaps the checkbox image to match. A first tap sets the flag to
     * true with the checked drawable, and a second tap clears it again.
     */
    private fun checkTabClick(){
        val drawable: Drawable
        if(!regisFlag){
            regisFlag = true
            drawable = checkDrawable
        }else{
            regisFlag = false
            drawable = unCheckDrawable
        }
        findViewById<QMUIAlphaImageButton>(R.id.ivCheck).setImageDrawable(drawable)
    }

    /**
     * 状态界面
     */
    private fun onInitStatusView(data: FaceStatusBean) {
        // Only the badge that matches auditStatus is visible. For example, REJECTED shows
        // ivStatusFailed and the retake button and hides the pending button, while PENDING shows
        // the pending button and hides retake.
        findViewById<QMUIRoundButton>(R.id.btnPending).visibility = if (data.auditStatus == FaceStatusBean.PENDING) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.ivStatusPassed).visibility = if (data.auditStatus == FaceStatusBean.PASSED) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.ivStatusFailed).visibility = if (data.auditStatus == FaceStatusBean.REJECTED) View.VISIBLE else View.GONE
        findViewById<QMUIAlphaRoundButton>(R.id.btnStatusRetake).visibility = if (data.auditStatus == FaceStatusBean.PENDING) View.GONE else View.VISIBLE

        // Shows the stored face image from the status bean with Coil.
        findViewById<QMUIRadiusImageView>(R.id.ivStatus).load(data.verifyFace)

        findViewById<QMUIAlphaRoundButton>(R.id.btnStatusRetake).onClick {//重新采集
            startExample()
        }
    }

    /**
     * 提交界面
     */
    private fun onInitSubmitView(imageUrl: String) {
        findViewById<QMUIRadiusImageView>(R.id.ivSubmit).load(imageUrl)

        findViewById<QMUIAlphaRoundButton>(R.id.btnSubmit).onClick {
            submitFace(imageUrl)
        }

        findViewById<QMUIAlphaRoundButton>(R.id.btnSubmitRetake).onClick {//重新采集
            startTake()
        }
    }

    /**
     * The loading dialog stays open until the registration LiveData reports Success or Failure.
     */
    private fun submitFace(imageUrl: String) {
        loadingDialog.setText("正在提交认证...")
        loadingDialog.show()
        vm.registerFace(imageUrl).observe(this, Observer { it ->
            when (it.state) {
                ResourceState.Success -> onSubmitFace(true)
                ResourceState.Failure -> onSubmitFace(false)
            }
        })
    }

    /**
     * One dialog is shared by capture, detection and submission. Each step sets its own text
     * before show().
     */
    private val loadingDialog: LoadingDialog by lazy { LoadingDialog(this@FaceRecordActivity, "正在处理") }

    /**
     * On success the submit screen is hidden and the status is reloaded, which moves pageIndex on
     * through startStatus or startExample. On failure the dialog closes and the submit screen
     * stays.
     */
    private fun onSubmitFace(success: Boolean) {
        loadingDialog.close()
        if (success) {
            clSubmit.visibility = View.GONE
            findViewById<ContentLoadingProgressBar>(R.id.progressBar).show()
            loadStatus()
        }
    }

    /**
     * 人脸检测
     */
    internal fun detectFace(imageUrl: String) {
        loadingDialog.setText("人脸检测中")
        loadingDialog.show()
        vm.detectFace(imageUrl).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> onDetectFace(true, imageUrl)//检测成功
                ResourceState.Failure -> onDetectFace(false)//检测失败
            }
        })
    }

    /**
     * The empty default is used only on the failure path, which never reaches startSubmit.
     */
    private fun onDetectFace(success: Boolean, imageUrl: String = "") {
        loadingDialog.close()
        if (success) {
            startSubmit(imageUrl)
        }
    }

    /**
     * 采集界面
     */
    private fun onInitTakeView() {//拍摄
        // Called each time the camera screen opens, so a returning user gets the front-lens
        // preview bound again.
        requestPermissions()

        // Hides the last captured thumbnail until a new photo has been saved.
        findViewById<ImageView>(R.id.ivPic).visibility = View.GONE
        findViewById<QMUIAlphaFrameLayout>(R.id.flTakePic).onClick {//拍摄
            if (!hasPermissions()) {//判断请求权限
                requestPermissions()
                return@onClick
            }
            loadingDialog.setText("拍照处理中...")
            loadingDialog.show()
            // The external cache is used when it is available, with the internal cache dir as
            // fallback. Each shot gets a random UUID name, so earlier files are never overwritten.
            val outputDirectory: File = externalCacheDir ?: cacheDir
            val photoFile = File(outputDirectory, UUID.randomUUID().toString())

            // 拍照
            val outputOption = ImageCapture.OutputFileOptions.Builder(photoFile).build()  //拍照
            // The callback runs on cameraExecutor, so each view change below is launched on
            // Dispatchers.Main.
            findViewById<CameraView>(R.id.previewView).takePicture(outputOption, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    try {
                        GlobalScope.launch(Dispatchers.Main) {
                            findViewById<ImageView>(R.id.ivPic).visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.ivPic).load(photoFile)
                        }
                        // Luban compresses synchronously on the executor thread. If it returns an
                        // empty list, the uncompressed photo is uploaded instead.
                        val compressFiles = Luban.with(this@FaceRecordActivity).load(photoFile).get()//文件压缩
                        val compressFile = if (compressFiles.size > 0) compressFiles[0] else photoFile
                        val activity = this@FaceRecordActivity

                        // Uploads go into a folder path that ends with the user's phone value from
                        // SpAccessor.
                        val dir = "business/user/users/faceImage/" + SpAccessor.getUserPhone()
                        // Holds exactly one FileInfo built from the compressed file path.
                        val fileInfoList =
                                mutableListOf(compressFile.path)
                                        .map { FileInfo(it, dir, true) }//fileInfoList拍摄文件地址集合
                        if (fileInfoList.isEmpty()) {
                            GlobalScope.launch(Dispatchers.Main) {//检测
                                loadingDialog.close()
                                detectFace("")
                            }
                        } else {//oss上传
                            // Of the callback's nine arguments, only the compression-failed flag,
                            // the upload-succeeded flag and the list of result URLs are read. The
                            // compression check is tested first.
                            OssUploader.upload(activity, fileInfoList) { compressFailed, uploadSucceeded, _, _, _, _, _, _, resUrl ->
                                when {
                                    compressFailed -> {//文件压缩失败
                                        GlobalScope.launch(Dispatchers.Main) {//检测
                                            loadingDialog.close()
                                            detectFace("")
                                        }
                                        TipManager.showDialog(
                                                activity,
                                                activity.getString(R.string.dialog_tip_title),
                                                activity.getString(R.string.compress_failed)
                                        )
                                    }
                                    uploadSucceeded -> {//成功上传到oss
                                        // Result URLs are joined with commas. A single uploaded
                                        // file therefore yields its URL with no separator.
                                        val imgUrl = resUrl.joinToString(separator = ",")
                                        GlobalScope.launch(Dispatchers.Main) {
                                            loadingDialog.close()
                                            detectFace(imgUrl)//成功
                                        }
                                    }
                                    else -> {//上传失败
                                        // A failed upload only closes the dialog, so the user
                                        // stays on the camera screen and can shoot again.
                                        GlobalScope.launch(Dispatchers.Main) {
                                            loadingDialog.close()
                                        }
                                    }
                                }
                            }
                        }

                    } catch (e: IOException) {
                        // An IOException from compression closes the dialog and shows a retry
                        // toast on the main thread.
                        GlobalScope.launch(Dispatchers.Main) {
                            loadingDialog.close()
                            TipManager.showToast(this@FaceRecordActivity, "压缩图片失败，请重试")
                        }
                    }
                }

                // Capture errors only close the dialog, which leaves the preview ready for another
                // try.
                override fun onError(exception: ImageCaptureException) {
                    // 错误
                    GlobalScope.launch(Dispatchers.Main) {
                        loadingDialog.close()
                    }
                }
            })
        }
    }

    companion object {
        private const val FACE_RECORD_PAGE_EXAMPLE = 1
        private const val FACE_RECORD_PAGE_TAKE = 2
        private const val FACE_RECORD_PAGE_SUBMIT = 3
        private const val FACE_RECORD_PAGE_STATUS = 4
        private const val FACE_RECORD_PAGE_CERTIFIED = 5

        const val REQUEST_CAMERA_PERMISSION_CODE = 1002
    }

    /**
     * The view model comes from ViewModelProviders.of(this), so it is scoped to this activity.
     */
    private val vm: UserVm by lazy { ViewModelProviders.of(this).get(UserVm::class.java) }

    /**
     * Each screen view is lazy so its stub is inflated at most once. After inflate the stub leaves
     * the view hierarchy, so a second lookup by its id would not find it.
     */
    private val clStatus: View by lazy { findViewById<ViewStub>(R.id.vsStatus).inflate() }

    private val clTake: View by lazy { findViewById<ViewStub>(R.id.vsTake).inflate() }

    private val clSubmit: View by lazy { findViewById<ViewStub>(R.id.vsSubmit).inflate() }

    private val clExample: View by lazy { findViewById<ViewStub>(R.id.vsExample).inflate() }

    private val clCertified: View by lazy { findViewById<ViewStub>(R.id.vsCertified).inflate() }
}
