/*
 * A DialogFragment base that inflates the subclass layout and pins the window to the bottom edge
 * at full width.
 */
package cn.welverex.lzm.common.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment

import cn.welverex.lzm.common.R

/**
 * 从底部弹出、宽度占满屏幕的对话框。子类给出布局 [getLayoutId]，在 onViewCreated/onStart 里初始化控件。
 */
abstract class MyBottomDialog : DialogFragment() {

    /** 对话框的布局 */
    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, before the dialog is built, so its theme applies;
        // STYLE_NO_TITLE removes the title area.
        setStyle(STYLE_NO_TITLE, R.style.CommonUiBottomDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment adds the returned view itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onStart() {
        super.onStart()
        // The window is sized after super.onStart has shown the dialog: full width, content
        // height, at the bottom.
        dialog?.window?.apply {
            // A transparent background lets the layout's own shape show instead of the default
            // window frame.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
