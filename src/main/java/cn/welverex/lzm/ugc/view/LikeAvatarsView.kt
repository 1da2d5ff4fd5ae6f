/*
 * Shows up to six overlapping avatars of users who liked something, in a horizontal RecyclerView.
 * allUsers holds every known liker in arrival order. likeUsers backs the adapter and holds the
 * newest six in reverse, so index 0 is the latest. showAvatars replaces both lists, while addOne
 * and removeOne edit them step by step, and each change to the row ends with notifyDataSetChanged.
 * Users are matched with ==.
 */
package cn.welverex.lzm.ugc.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import cn.welverex.lzm.common.util.loadHeadImg
import cn.welverex.lzm.common.widget.CircleImageView
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.dto.LikeUser
import com.zhy.adapter.recyclerview.CommonAdapter

/**
 * @describe ：点赞者的头像列表
 */
class LikeAvatarsView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {
    private val likeUsers = ArrayList<LikeUser>()
    private val allUsers = ArrayList<LikeUser>()

    init {
        // reverseLayout true places item 0, the newest avatar, at the end side of the row.
        layoutManager = LinearLayoutManager(context, HORIZONTAL, true)
        adapter = LikeAvatarAdapter(context, likeUsers)
        (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        itemAnimator?.changeDuration = 0
    }

    fun showAvatars(users: List<LikeUser>?) {
        likeUsers.clear()
        allUsers.clear()
        // A null list, or one holding only nulls, leaves both lists empty and clears the row.
        if (users == null) {
            adapter?.notifyDataSetChanged()
            return
        }
        val filterNotNull = users.filterNotNull()
        if (filterNotNull.isEmpty()) {
            adapter?.notifyDataSetChanged()
            return
        }
        allUsers.addAll(filterNotNull)
        // Keeps the last six users, newest first. With eight users u1..u8, subList(2, 8) gives
        // u3..u8, reversed to u8..u3, while allUsers keeps all eight.
        likeUsers.addAll(if (filterNotNull.size <= 6) filterNotNull.reversed() else filterNotNull.subList(filterNotNull.size - 6, filterNotNull.size).reversed())
        adapter?.notifyDataSetChanged()
    }

    /**
     * 添加一个点赞用户
     */
    fun addOne(user: LikeUser) {
        val any = allUsers.firstOrNull { it == user }
        //this用户已点赞，这时候不应该再给添加，否则会造成用户重复
        if (any != null) {
            return
        }
        // Drops the oldest avatar at the last index so that the row never exceeds six avatars.
        if (likeUsers.size >= 6) {
            likeUsers.removeAt(likeUsers.size - 1)
        }
        // The new user goes to index 0 of likeUsers and to the end of allUsers, the same order
        // showAvatars builds.
        likeUsers.add(0, user)
        allUsers.add(user)
        adapter?.notifyDataSetChanged()
    }

    /**
     * 移除一个头像
     */
    fun removeOne(user: LikeUser) {
        // A user is always removed from allUsers. While their avatar is displayed, the row is then
        // rebuilt from allUsers, so a hidden user can take the freed slot.
        val firstOrNull = allUsers.firstOrNull { it == user }
        if (firstOrNull != null) {
            allUsers.remove(firstOrNull)
            val any = likeUsers.firstOrNull { it == user }
            if (any != null) {
                // Passes a copy because showAvatars clears allUsers before it reads its argument.
                // Example: with u8..u3 of eight users shown, removing u5 rebuilds the row from
                // seven users, and u2 fills the sixth slot.
                showAvatars(allUsers.toList())
            }
        }
    }

    private class LikeAvatarAdapter(private val context: Context, data: List<LikeUser>) : CommonAdapter<LikeUser>(context, R.layout.ugc_item_like_avatar, data) {
        override fun convert(holder: com.zhy.adapter.recyclerview.base.ViewHolder, t: LikeUser, position: Int) {
            val ivAvatar = holder.getView<CircleImageView>(R.id.ivAvatar)
            // Reuses the view's RecyclerView.LayoutParams when it has them; otherwise it creates
            // wrap-content params.
            val layoutParams = ivAvatar.layoutParams as? RecyclerView.LayoutParams ?: RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            // Every avatar except the one at the last position gets a negative start margin of
            // ugc_distance_6, so it overlaps its neighbour; the last one keeps zero.
            if (position == datas.size - 1) {
                layoutParams.marginStart = 0
            } else {
                layoutParams.marginStart = -context.resources.getDimension(R.dimen.ugc_distance_6).toInt()
            }
            ivAvatar.layoutParams = layoutParams
            ivAvatar.loadHeadImg(t.avatar)

        }
    }
}
