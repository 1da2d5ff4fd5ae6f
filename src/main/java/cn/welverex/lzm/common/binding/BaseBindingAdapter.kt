/*
 * Data Binding adapters: one sets an ImageView's drawable from an int resource, the other shows
 * the active ServerAddress URL in a TextView.
 */
package cn.welverex.lzm.common.binding

import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.BindingAdapter

import cn.welverex.lzm.common.data.entity.ServerAddress

object BaseBindingAdapter {
    @BindingAdapter("android:src")
    @JvmStatic
    fun setImageResource(imageView: ImageView, resource: Int) {
        imageView.setImageResource(resource)
    }

    /**
     * @param allAddress {@link ServerAddress}
     */
    @BindingAdapter("android:activeAddress")
    @JvmStatic
    fun activeAddress(view: TextView, allAddress: List<ServerAddress>) {
        // The last active entry wins, and if no entry is active the text stays unchanged.
        for (item in allAddress) {
            if (item.active) {
                view.text = item.url
            }
        }
    }
}
