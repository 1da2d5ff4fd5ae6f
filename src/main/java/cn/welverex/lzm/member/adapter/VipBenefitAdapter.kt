/*
 * Renders VIP level cards through CommonAdapter, one card per VipBenefitInfoEntity. The card's
 * level number is taken from its position, and its size comes from the screen width. The stored
 * experience value decides the progress text. setCurrentExperience only stores that value, so it
 * affects cards bound after the call.
 */
package cn.welverex.lzm.member.adapter

import android.content.Context
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.data.bean.VipBenefitInfoEntity

import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class VipBenefitAdapter(context: Context, data: MutableList<VipBenefitInfoEntity>)
    : CommonAdapter<VipBenefitInfoEntity>(context, R.layout.item_vip_benefit_layout, data) {

    /**
     * Stays 0 until setCurrentExperience is called, so until then only levels whose integralMin is
     * 0 or less show as reached.
     */
    private var experience = 0

    override fun convert(holder: ViewHolder, t: VipBenefitInfoEntity, position: Int) {
        val containerView = holder.getView<ConstraintLayout>(R.id.container)
        val layoutParams = containerView.layoutParams
        // The card is 84% of screen width and 60% of that tall: a 1080px screen gives 907 × 544
        // after truncation.
        layoutParams.width = (QMUIDisplayHelper.getScreenWidth(mContext) * 0.84).toInt()
        layoutParams.height = (QMUIDisplayHelper.getScreenWidth(mContext) * 0.84 * 0.6).toInt()
        containerView.layoutParams = layoutParams

        val resources = mContext.resources
        // Position 0 maps to level 1, so the list must be ordered by level to match names such as
        // vip_benefit_lv1_bg.
        val lv = position + 1
        // Resources are found by name at runtime. getIdentifier returns 0 when no mipmap with that
        // name exists.
        val bgRes = resources.getIdentifier("vip_benefit_lv${lv}_bg", "mipmap", mContext.packageName)
        containerView.setBackgroundResource(bgRes)
        val flowerRes = resources.getIdentifier("vip_benefit_lv${lv}_icon", "mipmap", mContext.packageName)
        holder.getView<ImageView>(R.id.ivVipLevelFlower).setImageResource(flowerRes)

        // The first card gets an empty upgrade hint. The second line shows "reached" once
        // experience is at least integralMin and otherwise shows the current experience.
        holder.setText(R.id.tvVipLevel, "${t.memberLevelName}Lv${lv}")
                .setText(R.id.tvVipDes1, if (position > 0) "达到 ${t.integralMin} 成长值可升级" else "")
                .setText(R.id.tvVipDes2, if (experience >= t.integralMin) "您已达到该等级" else "您当前成长值为$experience")

    }

    /**
     * Rows are not refreshed here, so the caller must notify the adapter for visible cards to
     * rebind.
     */
    fun setCurrentExperience(experience: Int) {
        this.experience = experience
    }
}
