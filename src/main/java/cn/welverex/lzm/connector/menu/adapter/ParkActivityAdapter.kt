/*
 * Binds each ParkActivity card with a Coil-loaded cover, a status label and selected flag, the
 * title and several counts, a click target that opens the detail, and left and right margins
 * chosen by position. Item views are reused, so any branch that sets nothing leaves whatever an
 * earlier item wrote.
 */
package cn.welverex.lzm.connector.menu.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.bean.ParkActivity
import cn.welverex.lzm.connector.route.RouterJumpUtil

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class ParkActivityAdapter(val context: Context, var activityList: List<ParkActivity>)
    : CommonAdapter<ParkActivity>(context, R.layout.connector_item_park_activity_layout, activityList) {

    override fun convert(holder: ViewHolder, discoveryEntity: ParkActivity, position: Int) {
        val actImg = holder.getView<ImageView>(R.id.act_img_iv)
        val loader: ImageLoader = Coil.imageLoader(actImg.context)
        loader.enqueue(ImageRequest.Builder(actImg.context).data(discoveryEntity.coverImg).target(actImg).build())

        val actInfoStatusView = holder.getView<TextView>(R.id.act_info_status_tv)
        // Statuses 0 and 3 mark the view selected, and 1, 2 and 10 clear it; any other status
        // matches no branch, so the text and selected state stay as a previously bound card left
        // them.
        when (discoveryEntity.status) {
            0 -> {
                actInfoStatusView.text = "无效"
                actInfoStatusView.isSelected = true
            }
            1 -> {
                actInfoStatusView.text = "未开始"
                actInfoStatusView.isSelected = false
            }
            2 -> {
                actInfoStatusView.text = "进行中"
                actInfoStatusView.isSelected = false
            }
            3 -> {
                actInfoStatusView.text = "已结束"
                actInfoStatusView.isSelected = true
            }
            10 -> {
                actInfoStatusView.text = "报名中"
                actInfoStatusView.isSelected = false
            }
        }

        // title
        holder.setText(R.id.act_info_title_tv, discoveryEntity.title)
        // 参与人数
        holder.setText(R.id.act_info_attend_tv, discoveryEntity.attendNum.toString())
        // The attendance count is always written but is shown only for type 2.
        ViewUtil.visibility(holder.getView<View>(R.id.act_info_attend_tv), discoveryEntity.type == 2)
        if (discoveryEntity.type == 1) {
            holder.setText(R.id.act_info_comment_tv, discoveryEntity.count.toString())
        } else {
            holder.setText(R.id.act_info_comment_tv, discoveryEntity.count.toString())
        }
        // 点赞数
        holder.setText(R.id.act_info_like_tv, discoveryEntity.likeNum.toString())
        holder.setText(R.id.act_info_view_tv, discoveryEntity.viewNum.toString())
        // Only the vi_act_info child reacts to clicks, not the whole card; with id 0 and actId 42
        // the jump carries 42.
        holder.setOnClickListener(R.id.vi_act_info, object : View.OnClickListener {
            override fun onClick(v: View) {
                // 跳转详情，id 为 0 时使用 actId
                RouterJumpUtil.onJump(context, 1901, JumpEntity(1901, if (discoveryEntity.id != 0) discoveryEntity.id else discoveryEntity.actId))
            }
        })
        //局部控制margin
        val lp = holder.itemView.layoutParams as RecyclerView.LayoutParams
        // mContext is the base adapter's context; at a density of 2, 5 dp becomes 10 px.
        val margin = QMUIDisplayHelper.dp2px(mContext, 5)

        // The first card gets 2 × margin on its left, so with a 10 px margin it sits 20 px from
        // the edge, the same as the 10 + 10 px gap between any two neighbouring cards.
        if (position == 0) {
            lp.setMargins(margin * 2, 0, margin, 0)
        } else {
            lp.setMargins(margin, 0, margin, 0)
        }
        // lp is changed in place, and assigning it back makes the view request a new layout so the
        // new margins take effect.
        holder.itemView.layoutParams = lp
    }

}
