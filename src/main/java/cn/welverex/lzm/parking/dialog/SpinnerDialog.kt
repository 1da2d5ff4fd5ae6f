/*
 * Dialog that lists earlier plate numbers through TextAdapter. show stores the list before the
 * fragment is shown. onStart dismisses at once if the list is null or empty; otherwise it binds a
 * new adapter and passes item clicks to itemClickListener. The "input self" text only closes the
 * dialog.
 */
package cn.welverex.lzm.parking.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.bean.CarPlateNumber

class SpinnerDialog : DialogFragment() {
    private var listView: ListView? = null
    private var tvInputSelf: TextView? = null
    private var cars: MutableList<CarPlateNumber>? = null
    private var adapter: TextAdapter? = null
    /**
     * Copied to the ListView in onStart, so it must be set before then; a later change takes
     * effect only at the next start.
     */
    var itemClickListener: AdapterView.OnItemClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = inflater.inflate(R.layout.dialog_spinner_parking, container, false)
        listView = layout.findViewById(R.id.lvHistory)
        tvInputSelf = layout.findViewById(R.id.tvInputSelf)
        tvInputSelf!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dismissAllowingStateLoss()
            }
        })

        return layout
    }

    override fun onStart() {
        super.onStart()
        // A null or empty list closes the dialog straight away, with nothing displayed.
        if (this.cars == null || this.cars!!.isEmpty()) {
            dismissAllowingStateLoss()
            return
        }
        // A new adapter is built over the same list on every start.
        adapter = TextAdapter(this.cars!!, layoutInflater)
        listView?.adapter = adapter
        listView?.onItemClickListener = itemClickListener
    }

    fun show(manager: FragmentManager, tag: String?, cars: MutableList<CarPlateNumber>) {
        this.cars = cars
        super.show(manager, tag)
    }

    companion object {
        /**
         * The class's simple name, which can serve as the fragment tag.
         */
        val TAG: String = SpinnerDialog::class.java.simpleName
    }
}
