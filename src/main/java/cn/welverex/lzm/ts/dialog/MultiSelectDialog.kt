/*
 * Bottom-sheet dialog that turns a JSON array of option strings into a multi-select list and
 * pre-checks the options named in the semicolon-separated textValue. On confirm it passes the
 * chosen names back through listener, joined by semicolons. Names match only on exact string
 * equality, so fieldValue ["A","B","C"] with textValue "A;C" opens with A and C checked.
 */
package cn.welverex.lzm.ts.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.ts.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class MultiSelectDialog @JvmOverloads constructor(
    context: Context,fieldValue: String, textValue: String, listener: (String) -> Unit
): BottomSheetDialog(context) {
    private val selectAdapter : MultiSelectAdapter
    init {
        setContentView(R.layout.ts_dialog_multi_select)
        // Clears the Material sheet container's background so that the layout's own background
        // shows.
        window?.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundResource(android.R.color.transparent)
        setCancelable(true)
        val dataList = Gson().fromJson<List<String>>(fieldValue, object : TypeToken<List<String>>() {}.type)
        // An empty textValue splits into a single empty string, so only an empty-named option
        // would start checked.
        val selectList = textValue.split(";")
        selectAdapter = MultiSelectAdapter(context, dataList.map { MultiSelectBean(it, selectList.contains(it)) }.toMutableList() )
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
        recyclerView.adapter = selectAdapter
        recyclerView.layoutManager = LinearLayoutManager(context)
        
        findViewById<TextView>(R.id.tvCancel)!!.setOnClickListener{ dismiss() }
        findViewById<TextView>(R.id.tvSure)!!.setOnClickListener{
            // An empty selection yields an empty string, and the names keep list order.
            listener.invoke(selectAdapter.getSelectList().joinToString(";") { it.name })
            dismiss()
        }
    }
    
}
