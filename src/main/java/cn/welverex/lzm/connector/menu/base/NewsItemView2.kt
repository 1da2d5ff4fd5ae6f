/*
 * A news card that inflates its layout into itself, fills it from a ParkNews in bind and on tap
 * routes to a detail jump using that item's discoveryId. bind stores the item the click listener
 * reads, so a tap before bind does nothing.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.loadRound
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.bean.ParkNews
import cn.welverex.lzm.connector.route.RouterJumpUtil

internal class NewsItemView2(context: Context) : ConstraintLayout(context) {
    private var park: ParkNews? = null

    init {
        // 13dp left and right, 15dp top and bottom, converted to pixels for the screen density.
        val paddingLeft = dp2px(context, 13)
        val paddingTop = dp2px(context, 15)
        setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop)
        setBackgroundResource(R.drawable.bg_news_item_view)
        isFocusable = true
        isClickable = true

        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // attachToRoot is true, so the inflated views become children of this card and bind finds
        // them with findViewById.
        LayoutInflater.from(context).inflate(R.layout.connector_item_news_item2, this, true)

        // 1801: park news detail jump type
        setOnClickListener{
            park?.let {
                RouterJumpUtil.onJump(context, 1801, JumpEntity(1801, it.discoveryId))
            }
        }
    }

    fun bind(park: ParkNews): ParkNews {
        this.park = park
        // The banner placeholder is shown both while the cover loads and when it fails.
        loadRound(findViewById<ImageView>(R.id.ivImg), park.coverImg, 4) {
            placeholder(R.mipmap.placeholder_banner)
            error(R.mipmap.placeholder_banner)
        }

        findViewById<TextView>(R.id.tvTitle).text = park.title
        findViewById<TextView>(R.id.tvViews).text = park.viewNum.toString()
        findViewById<TextView>(R.id.tvComment).text = park.commentNum.toString()
        findViewById<TextView>(R.id.tvLike).text = park.likeNum.toString()
        // Returns the same item it was given.
        return park
    }
}
