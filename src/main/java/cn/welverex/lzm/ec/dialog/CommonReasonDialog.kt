/*
 * Bottom dialog that lists common reasons and returns the one the user picks. show stores the
 * title and list before showing. onStart fills the title and the RecyclerView from them. A tap on
 * a row records the position and name, passes them to mSelectListener and dismisses the dialog.
 */
package cn.welverex.lzm.ec.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.dialog.MyBottomDialog
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.adapter.CommonReasonAdapter
import cn.welverex.lzm.ec.data.bean.CommonReasonEntity

/**
 * 常用原因选择对话框
 */
class CommonReasonDialog : MyBottomDialog() {

    /**
     * 标题
     */
    private var title: String? = ""
    /**
     * 常用原因集合
     */
    private var data: List<CommonReasonEntity>? = null
    /**
     * 回调选取的位置
     */
    private var mPosition = 0
    /**
     * 回调选取的内容
     */
    private var mSelectContent: String? = null
    /**
     * 选取事件监听
     */
    var mSelectListener: SelectListener? = null

    override fun getLayoutId(): Int {
        return R.layout.ec_dialog_common_reason_select
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener { dismissAllowingStateLoss() }

    }

    override fun onStart() {
        super.onStart()

        // This runs on every onStart, so the title, the preselection scan and the adapter are
        // rebuilt each time the dialog becomes visible.
        val tvTitle = view!!.findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = title

        // With null data nothing is bound and the list stays empty. Within this class, data is set
        // only by show.
        if (data != null) {
            // Takes the first entry flagged isSelect as the current choice. If none is flagged,
            // mPosition and mSelectContent keep their earlier values, which are 0 and null at
            // first.
            for (i in data!!.indices) {
                if (data!![i].isSelect) {
                    mPosition = i
                    mSelectContent = data!![i].name
                    break
                }
            }
            val adapter = CommonReasonAdapter(context, data)
            // The adapter's position and text replace the stored choice before the listener
            // receives them.
            adapter.setSelectListener { position, selectContent ->
                mPosition = position
                mSelectContent = selectContent
                if (mSelectListener != null) {
                    mSelectListener!!.onSelectListener(mPosition, mSelectContent)
                }
                dismissAllowingStateLoss()
            }
            view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
            view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        }
    }


    fun show(manager: FragmentManager, tag: String?, title: String?, data: List<CommonReasonEntity>) {
        this.title = title
        this.data = data
        super.show(manager, tag)
    }

    interface SelectListener {
        fun onSelectListener(position: Int, name: String?)
    }

}
