/*
 * Bottom sheet offering a tableware choice: one fixed first entry followed by entries numbered 1
 * to 10, eleven strings in all. Picking one passes the string to listener and dismisses the sheet.
 * The adapter is created lazily during onStart, after onCreateView has inflated the layout that
 * holds rvData.
 */
package cn.welverex.lzm.ec.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.ec.R

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton

class FoodTablewareDialog : BottomSheetDialogFragment() {

    private val dataList = ArrayList<String>().apply {
        add("无需餐具")
        (1..10).forEach { add("${it}份") }
    }
    var listener: ((String) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.ec_dialog_food_tableware, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<QMUIAlphaImageButton>(R.id.ivClose).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun onStart() {
        super.onStart()

        // 背景透明
        try {
            // Clears the bottom sheet container's background so the layout's own background shows.
            // Any exception is printed and ignored.
            dialog?.window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundDrawable(
                ColorDrawable(Color.TRANSPARENT)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 首次访问时创建适配器并绑定到列表
        adapter.value
    }

    /**
     * Shared by every row. It forwards the picked string and then closes the sheet.
     */
    private val select: (String) -> Unit = {
        listener?.invoke(it)
        dismissAllowingStateLoss()
    }
    /**
     * Runs on the first read of value in onStart and attaches the adapter and a vertical
     * LinearLayoutManager to rvData. Later onStart calls get the same adapter back without binding
     * it again.
     */
    private val adapter = lazy {
        FoodTablewareAdapter(requireContext(), dataList, select).also {
            view!!.findViewById<RecyclerView>(R.id.rvData).adapter = it
            view!!.findViewById<RecyclerView>(R.id.rvData).layoutManager = LinearLayoutManager(requireContext())
        }
    }
}
