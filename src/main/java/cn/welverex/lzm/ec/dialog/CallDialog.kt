/*
 * Shows a bottom dialog with two contact choices and a cancel entry, and reports the chosen one
 * through itemSelectedListener. onViewCreated wires the three text views to onClick, and each tap
 * dismisses the dialog first.
 */
package cn.welverex.lzm.ec.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.welverex.lzm.common.dialog.MyBottomDialog
import cn.welverex.lzm.ec.R

class CallDialog: MyBottomDialog(),View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.ec_dialog_call
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_shop_contract).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_custom_service).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
    }

    /**
     * 选项点击事件
     */
    var itemSelectedListener:((Int) -> Unit)? = null

    /**
     * Dismissal comes before the callback, so the listener runs while the dialog is already
     * closing. Cancel only dismisses, and with no listener set a choice also just closes the
     * dialog.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.tv_shop_contract->{
                dismissAllowingStateLoss()
                itemSelectedListener?.invoke(SHOP_CONTRACT)
            }
            R.id.tv_custom_service->{
                dismissAllowingStateLoss()
                itemSelectedListener?.invoke(CUSTOM_SERVICE)
            }
            R.id.tv_cancel->{
                dismissAllowingStateLoss()
            }
        }
    }

    companion object{
        const val CUSTOM_SERVICE = 10
        const val SHOP_CONTRACT = 20
    }
}
