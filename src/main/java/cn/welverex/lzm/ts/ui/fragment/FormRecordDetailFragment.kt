/*
 * Shows a submitted form record as a list. The companion factory stores a JSON string and a
 * background flag in the fragment arguments, and setup reads them back. The JSON is parsed with
 * Gson into FiledSubmitEntity items inside a coroutine. The result is then handed to
 * FormRecordDetailAdapter on the main dispatcher and bound to the RecyclerView with a linear
 * layout and divider decoration.
 */
package cn.welverex.lzm.ts.ui.fragment

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.ts.R
import cn.welverex.lzm.ts.adapter.FormDividerItemDecoration
import cn.welverex.lzm.ts.adapter.FormRecordDetailAdapter
import cn.welverex.lzm.ts.bean.FiledSubmitEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Route(path = "/ts/FormRecordDetailFragment")
class FormRecordDetailFragment : BaseFragment(R.layout.ts_fragment_form_record_detail) {
    override fun setup() {
        val str = arguments?.getString(EXT_FORM_RECORD_CONTENT)
        // If there are no arguments at all, the flag falls back to false.
        val bgTransparent = arguments?.getBoolean(EXT_FORM_RECORD_CONTENT_BG_TRANSPARENT) ?: false

        // Without the record JSON there is nothing to show, so a toast is shown and no list is
        // bound.
        if (str == null) {
            TipManager.showToast(requireContext(), "获取数据出错，请退出重试")
            return
        }

        // Parse off the main thread, then bind the list on the main thread
        GlobalScope.launch {
            // Any parse exception becomes an empty list, so the adapter always receives a list.
            val list = try {
                Gson().fromJson<List<FiledSubmitEntity>>(
                    str,
                    object : TypeToken<List<FiledSubmitEntity>>() {}.type
                )
            } catch (e: Exception) {
                emptyList<FiledSubmitEntity>()
            }

            // Views may only be touched on the main thread, so binding switches to
            // Dispatchers.Main.
            launch(Dispatchers.Main) {
                FormRecordDetailAdapter(list, bgTransparent).let {
                    (view ?: return@launch).findViewById<RecyclerView>(R.id.recyclerView).apply {
                        adapter = it
                        layoutManager = LinearLayoutManager(requireContext())
                        addItemDecoration(FormDividerItemDecoration(requireContext()))
                    }
                }
            }
        }
    }

    companion object {
        private const val EXT_FORM_RECORD_CONTENT = "form_record_content"
        private const val EXT_FORM_RECORD_CONTENT_BG_TRANSPARENT = "form_record_content_bg_transparent"
        /**
         * Writes both values under the private keys that setup reads; transparent defaults to
         * false.
         */
        fun lunch(
            recordContent: String,
            transparent: Boolean = false
        ): FormRecordDetailFragment =
            FormRecordDetailFragment().apply {
                arguments = Bundle().apply {
                    putString(EXT_FORM_RECORD_CONTENT, recordContent)
                    putBoolean(EXT_FORM_RECORD_CONTENT_BG_TRANSPARENT, transparent)
                }
            }
    }
}
