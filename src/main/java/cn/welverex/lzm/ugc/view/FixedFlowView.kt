/*
 * Shows one pinned post card: a cover image or video frame, the title or expandable text, the
 * publisher's name and avatar, the avatars of users who liked it, and a like control. The
 * constructor inflates the layout and wires click listeners that read the `flow` field, so they do
 * nothing until `refreshContent` stores a post. `refreshContent` then fills every child view from
 * that post and binds the like view. When the like state changes, the like view calls back into
 * `likeResult`, which adds or removes the current user in the liked-avatars row.
 */
package cn.welverex.lzm.ugc.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.lifecycle.LifecycleOwner

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.loadHeadImg
import cn.welverex.lzm.connector.widget.NickNameTextView
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.dto.Flow
import cn.welverex.lzm.ugc.dto.LikeUser
import cn.welverex.lzm.ugc.ui.vm.UgcVm

import coil.Coil
import coil.request.ImageRequest

class FixedFlowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var ivCover: ImageView
    private lateinit var tvToFlowList: TextView
    private lateinit var tvFlowTitle: TextView
    private lateinit var tvFlowContent: ExpandTextView
    private lateinit var likeAvatarsView: LikeAvatarsView
    private lateinit var ivPublisherAvatar: ImageView
    private lateinit var ivPublisherName: NickNameTextView
    private lateinit var viewLike: LikeView
    private lateinit var cvFixedTopic: CardView

    private var ugcVm: UgcVm? = null
    private var lifecycleOwner: LifecycleOwner? = null
    /**
     * Null until `refreshContent` runs; every listener set in `init` checks it, so taps before
     * then are ignored.
     */
    private var flow: Flow? = null

    /**
     * Built once in `init` around the signed-in user, so each like toggle changes the same
     * `LikeUser` entry.
     */
    private val likeResult: LikeResult

    init {
        LayoutInflater.from(context).inflate(R.layout.ugc_fixed_flow_view_layout, this, true)
        // Replaces any layout params given by the parent with full width and content height.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        ivCover = findViewById(R.id.ivCover)
        tvToFlowList = findViewById(R.id.tvToFlowList)
        tvFlowTitle = findViewById(R.id.tvFlowTitle)
        tvFlowContent = findViewById(R.id.tvFlowContent)
        likeAvatarsView = findViewById(R.id.likeAvatarsView)
        ivPublisherAvatar = findViewById(R.id.ivPublisherAvatar)
        ivPublisherName = findViewById(R.id.ivPublisherName)
        viewLike = findViewById(R.id.viewLike)
        cvFixedTopic = findViewById(R.id.cvFixedTopic)

        tvToFlowList.setOnClickListener {
            ARouterUtil.navigation(context, "/discovery/FlowListActivity")
        }

        tvFlowContent.setExpandClickListener(object : ExpandTextView.ExpandClickListener {
            // The `expand` flag is ignored; any tap opens the post detail with `auto_expand` set
            // to true.
            override fun onClick(expand: Boolean) {
                flow?.let {
                    ARouterUtil.navigation(context, "/discovery/PostDetailActivity", "post_id", it.jumpId,
                            "auto_expand", true)
                }
            }
        })

        cvFixedTopic.setOnClickListener {
            flow?.let {
                ARouterUtil.navigation(context, "/discovery/PostDetailActivity", "post_id", it.jumpId)
            }
        }


        // Forwards to the name's listener. After `refreshContent` runs, that listener forwards
        // again to the avatar.
        likeAvatarsView.setOnClickListener {
            ivPublisherName.performClick()
        }

        ivPublisherName.setOnClickListener {
            flow?.let {
                ARouterUtil.navigation(context, "/discovery/UgcUserCenterActivity", "ugc_user_id", it.userId)
            }
        }

        // Construction requires stored user info and a phone that parses as a `Long`; otherwise
        // the `!!` or `toLong()` throws.
        SpAccessor.getUserInfo()!!.apply {
            val currentLikeUser = LikeUser(getAvatar(), nickname, phone.toLong())
            likeResult = object : LikeResult {
                // `likeNum` is unused; only the avatar row changes.
                override fun result(like: Boolean, likeNum: Int) {
                    if (like) {
                        likeAvatarsView.addOne(currentLikeUser)
                    } else {
                        likeAvatarsView.removeOne(currentLikeUser)
                    }
                }
            }
        }

    }


    /**
     * May be called again for a new post; fields, bindings and listeners are all overwritten.
     */
    fun refreshContent(flow: Flow, ugcVm: UgcVm, lifecycleOwner: LifecycleOwner) {
        this.ugcVm = ugcVm
        this.lifecycleOwner = lifecycleOwner
        this.flow = flow

        viewLike.bind(flow, likeType = UgcVm.LIKE_TYPE_FLOW, ugcVm = ugcVm, lifecycleOwner = lifecycleOwner, likeResult = likeResult)

        flow.mediaUrl.let {
            // `INVISIBLE` rather than `GONE`, so the cover keeps its space in the layout.
            if (it == null || it.isEmpty()) {
                ivCover.visibility = View.INVISIBLE
            } else {
                ivCover.visibility = View.VISIBLE
                // `mediaUrl` may hold several comma-separated URLs; only the first is shown, so
                // "a.jpg,b.jpg" loads "a.jpg".
                if (flow.mediaType == 1) {
                    it.split(",")[0].let { url ->
                        Coil.imageLoader(ivCover.context).enqueue(ImageRequest.Builder(ivCover.context)
                                .data(url)
                                .target(ivCover)
                                .build())
                    }
                } else {
                    // 取视频首帧作为封面
                    (it.split(",")[0] + "?x-oss-process=video/snapshot,t_0,f_jpg,m_fast").let { url ->
                        Coil.imageLoader(ivCover.context).enqueue(ImageRequest.Builder(ivCover.context)
                                .data(url)
                                .target(ivCover)
                                .build())
                    }
                }
            }
        }
        ivPublisherName.setName(flow.nickname)
        ivPublisherAvatar.loadHeadImg(flow.avatar)

        likeAvatarsView.showAvatars(flow.likeUsers)
        // A non-empty title hides the body text; otherwise the body is shown in the expandable
        // view.
        flow.title.let {
            if (!it.isNullOrEmpty()) {
                tvFlowTitle.visibility = View.VISIBLE
                tvFlowContent.visibility = View.GONE
                tvFlowTitle.text = flow.title
            } else {
                tvFlowTitle.visibility = View.GONE
                tvFlowContent.visibility = View.VISIBLE
                tvFlowContent.setText(flow.content)
            }
        }

        // Replaces the name listener set in `init`, so after a refresh, taps on the name and on
        // the liked avatars both go through the avatar listener below.
        ivPublisherName.setOnClickListener {
            ivPublisherAvatar.performClick()
        }
        ivPublisherAvatar.setOnClickListener {
            // Uses the `flow` argument captured by this call, not the `flow` field.
            ARouterUtil.navigation(context, "/discovery/UgcUserCenterActivity", "ugc_user_id", flow.userId)
        }

    }

}
