/*
 * Shows one image, from a local file or from a remote address, in a dialog that the user can close
 * only with its close button. The caller passes the path through the custom show overload, which
 * stores it in imgPath. onStart later reads that field and starts an asynchronous Coil load. When
 * the load succeeds, the image view is resized to fill the scroll view's inner width while keeping
 * the image's aspect ratio. onResume sizes the dialog window each time it resumes.
 */
package cn.welverex.lzm.ts.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.common.util.getScreenHeight
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.ts.R
import coil.request.ImageRequest
import coil.target.ImageViewTarget
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import java.io.File

/**
 * 显示对话框
 */
class SampleDialog : DialogFragment() {

    /**
     * Set only by the show overload below and read in onStart. It is not kept in the fragment's
     * arguments.
     */
    private var imgPath: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Back presses and outside touches do not dismiss the dialog, so the ivClose button is the
        // only way to close it.
        isCancelable = false
        // A transparent window background lets the inflated layout's own background and shape show
        // without the default dialog frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.ts_dialog_sample, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // dismissAllowingStateLoss still works after the host has saved its state, where a plain
        // dismiss would throw.
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ivClose).setOnClickListener { dismissAllowingStateLoss() }
    }

    override fun onStart() {
        super.onStart()
        // A null or empty path is replaced with a non-empty marker, so the load below always
        // receives a non-empty string.
        if (imgPath == null || imgPath!!.isEmpty()) {
            imgPath = "error"
        }

        val img = requireView().findViewById<ImageView>(R.id.imageView)
        val url = imgPath
        val imageLoader = UiUtils.getCoilLoader()
        val placeholderBanner = cn.welverex.lzm.common.R.mipmap.placeholder_banner


        if (url == null || url.isEmpty()) {
            try {
                img.setImageResource(placeholderBanner)
            } catch (e: Exception) {
            }

        } else {
            // Both branches build the same request. The local branch passes a File, while the
            // remote branch passes the string itself.
            if (FileUtl.isLocalPath(url)) {
                val localFile = File(url)

                // The placeholder shows while loading, and the same drawable is shown if Coil
                // fails to load the data.
                val request = ImageRequest.Builder(img.context)
                        .data(localFile)
                        .target(img)
                        .placeholder(R.mipmap.placeholder_banner)
                        .error(R.mipmap.placeholder_banner)
                        .target(object : ImageViewTarget(requireView().findViewById<ImageView>(R.id.imageView)) {
                            // After the default target sets the drawable, the view is resized so
                            // the image fills the available width.
                            override fun onSuccess(result: Drawable) {
                                super.onSuccess(result)
                                // The usable width is the scroll view's width minus its start and
                                // end padding, for example 1080 - 24 - 24 = 1032 pixels.
                                val maxWidth = requireView().findViewById<ScrollView>(R.id.scrollView).width - requireView().findViewById<ScrollView>(R.id.scrollView).paddingStart - requireView().findViewById<ScrollView>(R.id.scrollView).paddingEnd
                                val layoutParams = requireView().findViewById<ImageView>(R.id.imageView).layoutParams
                                // maxWidth is 0 if the scroll view has not been laid out yet. Some
                                // drawables report -1 as their intrinsic size. Either case falls
                                // back to wrap_content sizing.
                                if (maxWidth > 0 && result.intrinsicWidth > 0 && result.intrinsicHeight > 0) {
                                    // For an 800x600 image, the ratio is 0.75, so with maxWidth
                                    // 1032 the view becomes 1032 wide and 774 tall.
                                    val ratio = result.intrinsicHeight.toFloat() / result.intrinsicWidth
                                    val h = (ratio * maxWidth).toInt()
                                    layoutParams.width = maxWidth
                                    layoutParams.height = h
                                    requireView().findViewById<ImageView>(R.id.imageView).layoutParams = layoutParams
                                    requireView().findViewById<ImageView>(R.id.imageView).setImageDrawable(result)
                                } else {
                                    // Uses full width and lets the height follow the content when
                                    // no exact size can be computed.
                                    val newLayoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                    requireView().findViewById<ImageView>(R.id.imageView).layoutParams = newLayoutParams
                                    requireView().findViewById<ImageView>(R.id.imageView).setImageDrawable(result)
                                }
                            }
                        })
                        .build()
                // Loading is asynchronous, and onSuccess runs later on the target's callback.
                imageLoader.enqueue(request)
            } else {
                // Remote paths get the same placeholder, error drawable and sizing as local files.
                val request = ImageRequest.Builder(img.context)
                        .data(url)
                        .target(img)
                        .placeholder(R.mipmap.placeholder_banner)
                        .error(R.mipmap.placeholder_banner)
                        .target(object : ImageViewTarget(requireView().findViewById<ImageView>(R.id.imageView)) {
                            override fun onSuccess(result: Drawable) {
                                super.onSuccess(result)
                                val maxWidth = requireView().findViewById<ScrollView>(R.id.scrollView).width - requireView().findViewById<ScrollView>(R.id.scrollView).paddingStart - requireView().findViewById<ScrollView>(R.id.scrollView).paddingEnd
                                val layoutParams = requireView().findViewById<ImageView>(R.id.imageView).layoutParams
                                if (maxWidth > 0 && result.intrinsicWidth > 0 && result.intrinsicHeight > 0) {
                                    val ratio = result.intrinsicHeight.toFloat() / result.intrinsicWidth
                                    val h = (ratio * maxWidth).toInt()
                                    layoutParams.width = maxWidth
                                    layoutParams.height = h
                                    requireView().findViewById<ImageView>(R.id.imageView).layoutParams = layoutParams
                                    requireView().findViewById<ImageView>(R.id.imageView).setImageDrawable(result)
                                } else {
                                    val newLayoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                    requireView().findViewById<ImageView>(R.id.imageView).layoutParams = newLayoutParams
                                    requireView().findViewById<ImageView>(R.id.imageView).setImageDrawable(result)
                                }
                            }
                        })
                        .build()
                imageLoader.enqueue(request)
            }
        }
    }

    override fun onResume() {
        val width = requireContext().getScreenWidth()
        // The window takes the full screen width and three quarters of the screen height, so a
        // 2000-pixel-tall screen gives a 1500-pixel dialog.
        val height = (requireContext().getScreenHeight() * 0.75).toInt()
        dialog?.window?.setLayout(width, height)
        super.onResume()
    }

    /**
     * Call this overload rather than the base show, so that imgPath is set before onStart reads
     * it.
     */
    fun show(manager: FragmentManager, tag: String?, imgPath: String) {
        this.imgPath = imgPath
        super.show(manager, tag)
    }

}
