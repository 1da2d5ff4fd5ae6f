/*
 * Lets a user photograph their face with the front camera, preview the shot and submit it. The
 * take button saves a capture to a randomly named cache file, and the save callback moves to the
 * main thread to show the preview and keep the file in imageFile. Confirm compresses that file on
 * the IO dispatcher and uploads it to a folder keyed by the stored user phone. It then passes the
 * comma-joined result URLs to submitFace, which posts them through the view model and finishes the
 * screen on success. Every failure path closes the shared loading dialog and enables confirm
 * again.
 */
package cn.welverex.lzm.face1.ui

import android.Manifest
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.view.CameraView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.photo.UploadBitmapActivity
import cn.welverex.lzm.face1.R
import cn.welverex.lzm.face1.ui.vm.FaceVm
import coil.Coil
import coil.request.ImageRequest
import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import top.zibin.luban.Luban
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Route(path = "/face/record")
class FaceRecordActivity : UploadBitmapActivity() {
    /**
     * Single worker thread that CameraX runs the capture callbacks on; it is created in setup and
     * shut down in onDestroy.
     */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * One dialog is shared by capture, compression, upload and submission; each stage sets its own
     * text and closes it on its own success or failure path.
     */
    val loadingDialog by lazy {
        LoadingDialog(this, "正在处理")
    }
    private val vm by lazy {
        ViewModelProviders.of(this).get(FaceVm::class.java)
    }
    private var pageIndex = 0
    /**
     * Holds the last capture that saved successfully; it stays null until the first onImageSaved,
     * and retake does not clear it.
     */
    private var imageFile: File? = null
    /**
     * Builds a custom top bar, starts the camera permission flow and wires the take, confirm and
     * retake buttons.
     */
    override fun setup() {
        cameraExecutor = Executors.newSingleThreadExecutor()

        setContentView(R.layout.activity_face_record)
        val topBar = findViewById<QMUITopBarLayout>(R.id.titleBar)

        // Centered bold title, at most half the screen wide
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.title_activity_face_record)
        titleView.visibility = View.VISIBLE
        // The title is capped at half the screen width and cut with an ellipsis on one line; on a
        // 1080 px wide screen it gets at most 540 px.
        titleView.maxWidth = getScreenWidth() / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        topBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(40), dp2px(40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        topBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // Hidden right-hand text action
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        topBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // If setting the transparent bar or the translucent status bar throws, the error is only
        // logged and setup goes on.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.transparent))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Dark status-bar icons, so they stay visible over the transparent bar.
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, topBar)

        // Binds the camera at once if permission is already granted, otherwise asks for it, and
        // hides the preview before the buttons are wired.
        onInitTakeView()
        findViewById<Button>(R.id.btnFaceTake).onClick {
            // Without camera permission a tap only starts the request flow; the user must tap
            // again to capture once the camera is bound.
            if (!hasPermissions()) return@onClick requestPermissions()
            loadingDialog.setText("拍照处理中...")
            loadingDialog.show()

            // A random UUID name keeps each capture in its own file; it uses external cache when
            // available and internal cache otherwise.
            val photoFile = File(
                externalCacheDir ?: cacheDir,
                UUID.randomUUID().toString()
            )

            val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()
            // CameraX calls these callbacks on cameraExecutor, not the main thread, so each one
            // launches on Dispatchers.Main before it touches views or the dialog.
            findViewById<CameraView>(R.id.camera).takePicture(outputOptions, cameraExecutor,
                object : ImageCapture.OnImageSavedCallback {
                    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                        GlobalScope.launch(Dispatchers.Main) {
                            loadingDialog.close()
                            showTakePhotoView(false)
                            val photoView = findViewById<ImageView>(R.id.ivPhoto)
                            Coil.imageLoader(photoView.context).enqueue(
                                ImageRequest.Builder(photoView.context).data(photoFile).target(photoView).build()
                            )
                            // Set only after the save succeeds, so confirm works with a file that
                            // exists on disk.
                            imageFile = photoFile
                        }
                    }

                    // On failure only the dialog closes; the take button stays visible so the user
                    // can try again.
                    override fun onError(exception: ImageCaptureException) {
                        GlobalScope.launch(Dispatchers.Main) {
                            loadingDialog.close()
                        }
                    }
                })
        }
        findViewById<Button>(R.id.btnFaceConfirm).onClick {
            // Confirm is disabled to block a second upload while one is running. It is enabled
            // again when compression, upload or submission fails.
            findViewById<Button>(R.id.btnFaceConfirm).isEnabled = false
            imageFile?.let {
                loadingDialog.setText("正在处理")
                loadingDialog.show()
                loadImage(it)
            }
        }
        findViewById<Button>(R.id.btnFaceRetake).onClick {
            showTakePhotoView(true)
        }
    }

    /**
     * Compression and upload run in a coroutine on Dispatchers.IO, and every result goes back to
     * Dispatchers.Main before it touches views or calls submitFace.
     */
    private fun loadImage(image: File) {
        try {
            GlobalScope.launch(Dispatchers.IO) {
                val fileInfoList = ArrayList<FileInfo>()
                val lubans = try {
                    // Luban compresses synchronously here and returns a list of output files; an
                    // IOException ends the coroutine after the main-thread recovery above.
                    Luban.with(this@FaceRecordActivity).load(image).get()
                } catch (e: IOException) {
                    GlobalScope.launch(Dispatchers.Main) {
                        loadingDialog.close()
                        findViewById<Button>(R.id.btnFaceConfirm).isEnabled = true
                        TipManager.showToast(this@FaceRecordActivity, "压缩图片失败，请重试")
                    }
                    return@launch
                }
                // If compression returns no files, the original capture is uploaded.
                val file = if (lubans.size > 0) lubans[0] else image
                val newImages = arrayListOf(file.path)
                // The upload folder ends with the stored user phone, so all of one user's face
                // images go under the same path.
                val path = "business/user/users/faceImage/${SpAccessor.getUserPhone()}"
                for (file in newImages) {
                    fileInfoList.add(FileInfo(file, path, true))
                }

                if (newImages.isEmpty()) {
                    GlobalScope.launch(Dispatchers.Main) {
                        GlobalScope.launch(Dispatchers.Main) {
                            loadingDialog.close()
                            submitFace("")

                        }
                    }
                } else {
                    // Of the callback's arguments only isError, isSuccess and resUrls are read; if
                    // neither flag is set, nothing happens and the dialog stays open.
                    OssUploader.upload(this@FaceRecordActivity, fileInfoList) { isError, isSuccess, _, _, _, _, _, _, resUrls ->
                        if (isError) {
                            GlobalScope.launch(Dispatchers.Main) {
                                GlobalScope.launch(Dispatchers.Main) {
                                    loadingDialog.close()
                                    findViewById<Button>(R.id.btnFaceConfirm).isEnabled = true
                                    TipManager.showToast(this@FaceRecordActivity, "上传图片出错，请重试")
                                }
                            }
                            TipManager.showDialog(
                                this@FaceRecordActivity,
                                getString(cn.welverex.lzm.connector.R.string.dialog_tip_title),
                                getString(cn.welverex.lzm.connector.R.string.compress_failed)
                            )

                        } else if (isSuccess) {
                            // URLs are joined with commas, so ["a", "b"] becomes "a,b"; a single
                            // uploaded file gives a single URL.
                            val imgUrls = resUrls.joinToString(",")
                            GlobalScope.launch(Dispatchers.Main) {
                                GlobalScope.launch(Dispatchers.Main) {
                                    loadingDialog.close()
                                    submitFace(imgUrls)
                                }
                            }
                        }
                    }
                }

            }
        } catch (e: IOException) {
            TipManager.showToast(this@FaceRecordActivity, "压缩图片失败，请重试")
        }
    }

    /**
     * It must run on the main thread because it observes LiveData with this activity as owner;
     * each call adds a new observer to the LiveData the view model returns.
     */
    internal fun submitFace(url: String) {
        loadingDialog.setText("正在提交认证...")
        loadingDialog.show()
        vm.putFaceImgRecord(url).observe(this@FaceRecordActivity, Observer {
            // Only Success and Failure change the screen; any other state leaves the dialog
            // showing.
            when (it.state) {
                ResourceState.Success -> {
                    TipManager.showToast(this, getString(R.string.tip_face_confirm_success))
                    finish()
                }
                ResourceState.Failure -> {
                    onErr()
                }
                else -> {
                }
            }
        })
    }

    /**
     * Failure recovery after submission, matching the compression and upload paths: confirm is
     * enabled again and the dialog closes.
     */
    private fun onErr() {
        findViewById<Button>(R.id.btnFaceConfirm).isEnabled = true
        loadingDialog.close()
        TipManager.showToast(this, "图片上传失败")
    }

    /**
     * true gives capture mode, with the take button visible and the retake row and preview hidden;
     * false gives the reverse.
     */
    internal fun showTakePhotoView(show: Boolean) {
        ViewUtil.showView(findViewById<Button>(R.id.btnFaceTake), show)
        ViewUtil.showView(findViewById<LinearLayout>(R.id.viRetetake), !show)
        ViewUtil.showView(findViewById<ImageView>(R.id.ivPhoto), !show)
    }

    internal fun hasPermissions(): Boolean {
        return EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)
    }

    /**
     * EasyPermissions calls this annotated method again once request code 1002 is granted, so the
     * camera binds without another tap.
     */
    @AfterPermissionGranted(REQUEST_CAMERA_PERMISSION_CODE)
    override fun requestPermissions() {
        // Binding to this activity's lifecycle lets the camera start and stop with the screen; the
        // lens is then switched to the front camera.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            // Have permission, do the thing!
            findViewById<CameraView>(R.id.camera).bindToLifecycle(this)
            (findViewById<CameraView>(R.id.camera)).setCameraLensFacing(CameraSelector.LENS_FACING_FRONT)
        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.user_face_request_permission),
                    REQUEST_CAMERA_PERMISSION_CODE,
                    Manifest.permission.CAMERA)
        }
    }

    private fun onInitTakeView() {
        requestPermissions()
        findViewById<ImageView>(R.id.ivPhoto).visibility = View.GONE
    }

    /**
     * shutdown refuses new tasks but lets queued ones finish; the isInitialized check covers a
     * destroy before setup created the executor.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (::cameraExecutor.isInitialized) {
            cameraExecutor.shutdown()
        }
    }

    companion object {
        /**
         * Used both in the permission request and in the AfterPermissionGranted annotation; the
         * two must match for the callback to fire.
         */
        const val REQUEST_CAMERA_PERMISSION_CODE = 1002
    }
}
