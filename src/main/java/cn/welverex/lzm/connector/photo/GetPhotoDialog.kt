/*
 * Bottom dialog offering camera, album or cancel. Picking camera or album clears postWebDialog,
 * dismisses the dialog, then tells itemSelectedListener which source was chosen. Cancel, or any
 * other dismissal, leaves the flag true, so onDestroyView posts the string "webDialog" on the
 * default EventBus.
 */
package cn.welverex.lzm.connector.photo

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import cn.welverex.lzm.common.dialog.MyBottomDialog
import cn.welverex.lzm.connector.R
import org.greenrobot.eventbus.EventBus

class GetPhotoDialog : MyBottomDialog(), View.OnClickListener {

    interface OnItemSelectedListener {
        companion object {
            const val FROM_CAMERA = 1
            const val FROM_ALBUM = 2
        }

        fun onItemSelected(item: Int)
    }

    var itemSelectedListener: OnItemSelectedListener? = null

    /**
     * This decides whether tearing down the view posts the event. Only a source choice turns it
     * off.
     */
    private var postWebDialog = true

    @LayoutRes
    override fun getLayoutId(): Int {
        return R.layout.connector_dialog_get_photo
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().run {
            findViewById<TextView>(R.id.tv_from_camera).setOnClickListener(this@GetPhotoDialog)
            findViewById<TextView>(R.id.tv_from_album).setOnClickListener(this@GetPhotoDialog)
            findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this@GetPhotoDialog)
        }
        // Reset on each view creation so a recreated dialog starts out posting again.
        postWebDialog = true
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_from_camera -> {
                // The flag is cleared before dismissing so that onDestroyView sees false.
                postWebDialog = false
                dismissAllowingStateLoss()
                // The listener is notified after dismissal. It gets nothing if unset, and cancel
                // never reaches it.
                itemSelectedListener?.onItemSelected(OnItemSelectedListener.FROM_CAMERA)
                return
            }
            R.id.tv_from_album -> {
                postWebDialog = false
                dismissAllowingStateLoss()
                itemSelectedListener?.onItemSelected(OnItemSelectedListener.FROM_ALBUM)
                return
            }
            R.id.tv_cancel -> {
                postWebDialog = true
                dismissAllowingStateLoss()
                return
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (postWebDialog) {
            EventBus.getDefault().post("webDialog")
        }
    }
}
