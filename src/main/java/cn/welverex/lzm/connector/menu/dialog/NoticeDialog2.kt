/*
 * Shows a notice as a DialogFragment with a transparent background, a title and a scrollable body.
 * Tapping the close icon or the container closes it. Callers use the four-argument show, which
 * stores the title and content in fields before the fragment is added, and onStart then writes
 * them into the views. When the fragment is recreated, the fields are saved in onSaveInstanceState
 * and read back in onCreate. onResume sets the window size each time the dialog resumes.
 */
package cn.welverex.lzm.connector.menu.dialog

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import cn.welverex.lzm.common.util.getScreenHeight
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.CircleImageView
import cn.welverex.lzm.connector.R

/**
 * 通知弹窗提示框
 */
class NoticeDialog2 : DialogFragment() {
    /**
     * Set by show or restored in onCreate, and read in onStart.
     */
    private var title: String? = null
    private var content: String? = null

    companion object {
        private const val TITLE = "title"
        private const val CONTENT = "content"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs only on recreation, so a fresh instance keeps the values that show set.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(TITLE)
            content = savedInstanceState.getString(CONTENT)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 去除标题栏
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // 背景透明
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        isCancelable = true
        return inflater.inflate(R.layout.connector_dialog_notice2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 关闭按钮
        getView()!!.findViewById<CircleImageView>(R.id.ivClose).setOnClickListener {
            // dismissAllowingStateLoss avoids the IllegalStateException that dismiss throws when
            // the state has already been saved.
            dismissAllowingStateLoss()
        }
        // 点击容器关闭
        getView()!!.findViewById<LinearLayout>(R.id.llContainer).setOnClickListener {
            dismissAllowingStateLoss()
        }
        // 通知内容
        val tvContent = getView()!!.findViewById<TextView>(R.id.tvContent)
        tvContent.movementMethod = ScrollingMovementMethod.getInstance()

    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(TITLE, title)
        outState.putString(CONTENT, content)
        super.onSaveInstanceState(outState)
    }


    override fun onStart() {
        super.onStart()

        // 通知标题
        val tvTitle =
            getView()!!.findViewById<TextView>(R.id.tvTitle)
        // The texts are bound in onStart, not onViewCreated, so they are written again each time
        // the fragment starts.
        tvTitle.text = this.title
        // 通知内容
        val tvContent = getView()!!.findViewById<TextView>(R.id.tvContent)
        tvContent.text = this.content
    }

    override fun onResume() {
        super.onResume()
        // 宽度取屏宽的 4/6，高度取屏高
        requireContext().resources.let {
            if (it.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The integer division runs first: a 1080-pixel screen width gives 1080 / 6 = 180,
                // times 4 = 720. Both orientations use the same sizes.
                val width: Int = requireContext().getScreenWidth() / 6 * 4
                val height: Int = requireContext().getScreenHeight()
                dialog?.window?.setLayout(width, height)
            } else {
                val width: Int = requireContext().getScreenWidth() / 6 * 4
                val height: Int = requireContext().getScreenHeight()
                dialog?.window?.setLayout(width, height)
            }
        }
    }

    /**
     * The fields must be set before super.show, because the fragment transaction later runs
     * onStart, which reads them.
     */
    fun show(manager: FragmentManager, tag: String?, title: String, content: String) {
        this.title = title
        this.content = content

        super.show(manager, tag)
    }


}
