/*
 * Shows a fixed list of RepairTypeBean rows in a vertical list with dividers, handing both the
 * rows and the selection callback to RepairTypeAdapter.
 */
package cn.welverex.lzm.property.ui.fragment

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.adapter.RepairTypeAdapter
import cn.welverex.lzm.property.data.RepairTypeBean
import kotlinx.android.synthetic.main.fragment_repair_type.*

class RepairTypeFragment(private val dataList: List<RepairTypeBean>, var title: String, private val listener: ((RepairTypeBean) -> Unit)) :
    BaseFragment(R.layout.fragment_repair_type) {

    // Android recreates fragments through a no-argument constructor; this one gives no rows, an
    // empty title and a callback that does nothing.
    constructor() : this(listOf(), "", {})

    override fun setup() {
        val adapter = RepairTypeAdapter(dataList, listener)
        rvData.layoutManager = LinearLayoutManager(requireContext())
        rvData.addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        rvData.adapter = adapter
    }
}
