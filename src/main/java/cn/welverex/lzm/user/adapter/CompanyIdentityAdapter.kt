/*
 * Shows the user's companies in a list. refreshData replaces the whole backing list and redraws
 * every row. Each row shows the company name and a status text mapped from company.status. It also
 * shows a default badge when the company is the default, and a set-default action only for a
 * non-default company whose isAuthened is true. Tapping that action hands the bound company to the
 * optional SwitchCompanyListener.
 */
package cn.welverex.lzm.user.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.connector.user.ItemCompany
import cn.welverex.lzm.user.R

/**
 * 我的公司列表：公司名、认证状态；已认证且不是默认的公司可以“设为默认”
 */
class CompanyIdentityAdapter(private val context: Context, private val listener: SwitchCompanyListener?) :
    RecyclerView.Adapter<CompanyIdentityAdapter.CompanyHolder>() {

    /**
     * Changes made to this list directly are not shown until the adapter is notified; refreshData
     * does both.
     */
    val companies: MutableList<ItemCompany> = mutableListOf()

    fun refreshData(list: List<ItemCompany>) {
        // An empty list leaves the adapter with no rows.
        companies.clear()
        companies.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CompanyHolder =
        CompanyHolder(LayoutInflater.from(context).inflate(R.layout.user_item_company_identify, parent, false))

    override fun getItemCount(): Int = companies.size

    override fun onBindViewHolder(holder: CompanyHolder, position: Int) {
        val company = companies[position]
        holder.tvCompanyName.text = company.companyName
        holder.tvStatus.setText(
            when (company.status) {
                1 -> R.string.company_status_pending
                2 -> R.string.company_status_authened
                3 -> R.string.company_status_refused
                else -> R.string.company_status_none
            }
        )
        holder.tvDefault.visibility = if (company.isDefault) View.VISIBLE else View.GONE
        holder.tvSetDefault.visibility = if (!company.isDefault && company.isAuthened) View.VISIBLE else View.GONE
        // The click listener is set again on every bind, so a recycled row reports the company it
        // currently shows. A null listener makes the tap do nothing.
        holder.tvSetDefault.setOnClickListener { listener?.switchCompany(company) }
    }

    class CompanyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvCompanyName: TextView = itemView.findViewById(R.id.tvCompanyName)
        val tvStatus: TextView = itemView.findViewById(R.id.tvStatus)
        val tvDefault: TextView = itemView.findViewById(R.id.tvDefault)
        val tvSetDefault: TextView = itemView.findViewById(R.id.tvSetDefault)
    }

    interface SwitchCompanyListener {
        fun switchCompany(company: ItemCompany)
    }
}
