/*
 * Keeps the tvCount label showing the etContent length against a fixed 300, refreshed on each text
 * change; the other two TextWatcher callbacks do nothing.
 */
package cn.welverex.lzm.ugc.ui.dialog

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import cn.welverex.lzm.ugc.R

internal class ContentDialogCountWatcher(
        private val contentDialog: AddCommentDialog.ContentDialog
) : TextWatcher {
    @SuppressLint("SetTextI18n")
    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        // The length is read from the EditText rather than from p0, so 12 characters shows
        // "12/300"; 300 is only displayed and not enforced here.
        contentDialog.findViewById<TextView>(R.id.tvCount).text = "${contentDialog.findViewById<EditText>(R.id.etContent).text.length}/300"
    }

    override fun afterTextChanged(p0: Editable?) {
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

}
