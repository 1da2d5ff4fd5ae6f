/*
 * Fills a RecyclerView with five identical rows from the preload layout and binds no data to them.
 */
package cn.welverex.lzm.ec.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.ec.R

class ShopsPreloadAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflates with the constructor's context rather than the parent's, while still passing
        // parent for layout params.
        val view = LayoutInflater
                .from(context)
                .inflate(R.layout.ec_item_shops_preload, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The row count is fixed and does not depend on any data.
        return 5
    }

    /**
     * Nothing to bind, since every row shows the layout unchanged.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


    }


}
