/*
 * Shows the raw text of a scanned code under a titled bar. lunch passes the text in the Intent,
 * and setup reads it back into the content view.
 */
package cn.welverex.lzm.common.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView

import androidx.core.app.ActivityCompat

import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.util.initTitleBar

/**
 * 扫描到无法识别的二维码时显示的页面，列出扫描到的内容。
 */
class ScanInvalidActivity : BaseActivity() {

    companion object {
        private const val KEY_URL = "url"

        /**
         * @param url 扫描到的内容
         */
        fun lunch(context: Context, url: String) {
            val intent = Intent(context, ScanInvalidActivity::class.java)
                .putExtra(KEY_URL, url)
            // A context that is not an Activity has no task to start into, so NEW_TASK is added.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun setup() {
        setContentView(R.layout.common_ui_activity_scan_invalid)
        initTitleBar(ActivityCompat.requireViewById(this, R.id.titleBar), R.string.common_ui_scan_invalid_title)
        // A missing extra is shown as empty text.
        ActivityCompat.requireViewById<TextView>(this, R.id.tvScanInvalidContent).text =
            intent.getStringExtra(KEY_URL).orEmpty()
    }
}
