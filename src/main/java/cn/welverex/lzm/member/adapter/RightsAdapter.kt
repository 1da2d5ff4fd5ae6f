/*
 * Adapter for a grid of member benefits capped at eight cells. When there are more than eight
 * benefits, the eighth cell turns into a "more" cell that shows totalCount and passes the click to
 * clickMore. Each other cell loads its cover image with Coil. Tapping such a cell opens the
 * benefit detail page through ARouter, but only for interest types 1, 3 and 4.
 */
package cn.welverex.lzm.member.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.member.data.BenefitEntity
import cn.welverex.lzm.member.R

import coil.Coil
import coil.request.ImageRequest

import com.qmuiteam.qmui.kotlin.onClick

class RightsAdapter(private val benefitList: List<BenefitEntity>, private val clickMore: (view: View) -> Unit) :
        RecyclerView.Adapter<RightsAdapter.ViewHolder>() {

    private val normalType = 0
    private val moreType = 1
    /**
     * The caller must set this before binding, since the more cell shows it and it is never
     * derived from benefitList.
     */
    var totalCount = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (viewType == moreType) {
            val rootView = LayoutInflater.from(parent.context).inflate(R.layout.member_item_item_member_center_rights_more, parent, false)
            return ViewHolder(rootView)
        }
        val rootView = LayoutInflater.from(parent.context).inflate(R.layout.member_item_item_member_center_rights, parent, false)
        return ViewHolder(rootView)
    }

    override fun getItemCount(): Int {
        // With 12 benefits this gives 8 cells, 7 benefits plus the more cell; with 5 it gives 5;
        // with exactly 8 it gives all 8 benefits and no more cell.
        return if (hasMore()) 8 else benefitList.size
    }

    /**
     * The comparison is strict, so at least nine benefits are needed before the more cell appears.
     */
    private fun hasMore() = benefitList.size > 8

    // With more than 8 benefits, the last of the 8 slots becomes the "more" entry
    override fun getItemViewType(position: Int): Int {
        return if (hasMore() && position == itemCount - 1) {
            moreType
        } else {
            normalType
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (getItemViewType(position) == moreType) {
            holder.itemView.onClick {
                clickMore.invoke(it)
            }
            holder.tvName.text = "全部${totalCount}项"

        } else {
            // Normal cells sit below the last slot whenever hasMore() is true, so this index
            // always stays inside benefitList.
            val benefitEntity = benefitList[position]
            val ivImg = holder.ivImg
            Coil.imageLoader(ivImg.context).enqueue(ImageRequest.Builder(ivImg.context).data(benefitEntity.coverImg).target(ivImg).build())
            holder.tvName.text = benefitEntity.interestName
            holder.itemView.onClick {
                // For any other interest type the click listener is attached but does nothing.
                if (benefitEntity.interestType == 1 || benefitEntity.interestType == 3 || benefitEntity.interestType == 4) {
                    val context = holder.itemView.context
                    if (null != context) {
                        // Passes the benefit's interestId as the "benefit_Id" extra to the detail
                        // route.
                        ARouterUtil.getARouter().build("/member/BenefitDetailActivity")
                                .withInt("benefit_Id", benefitEntity.interestId)
                                .navigation(context)

                    }
                }
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivImg = itemView.findViewById<ImageView>(R.id.ivImg)
        val tvName = itemView.findViewById<TextView>(R.id.tvName)
    }
}
