/*
 * Shows the paged list of replies to the user. Opening the screen sends the mark-read request and
 * registers two things with MultipleStatusLayout: initView, and a loader that starts again from
 * page 1. fetchData owns the shared pageNum and messages state, which both pull-to-refresh and
 * load-more feed; the adapter reads that same messages list. Taps arrive through the adapter's
 * child-click callback and lead either to a router jump or to fetching a comment and showing
 * CommentDialog.
 */
package cn.welverex.lzm.ugc.ui

import android.graphics.Typeface
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.adapter.MessageAdapter
import cn.welverex.lzm.ugc.dto.Message
import cn.welverex.lzm.ugc.ui.dialog.CommentDialog
import cn.welverex.lzm.ugc.ui.vm.UgcVm
import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import androidx.recyclerview.widget.RecyclerView

/**
 * 回复我的: 别人对我的动态/评论的回复, 分页; 打开即把未读标为已读。
 * 点一行打开所在内容(跳转码 jumpType, 内容 id contentId), 点回复内容打开该评论的回复弹窗。
 */
@Route(path = "/discovery/MineCommentActivity")
class MineCommentActivity : BaseActivity(), CommentDialog.ReplyUpdateListener {

    private val ugcVm by lazy { ViewModelProviders.of(this).get(UgcVm::class.java) }
    /**
     * Backing list shared with the adapter; it is changed in place, so the adapter has to be
     * notified after changes.
     */
    private val messages = ArrayList<Message>()
    private val adapter by lazy { MessageAdapter(this, messages) }
    private val pageSize = 10
    /**
     * Next page to request; it starts at 1 and advances only after a successful load.
     */
    private var pageNum = 1

    private val rootView by lazy { findViewById<MultipleStatusLayout>(R.id.rootView) }
    private val srlRoot by lazy { findViewById<SmartRefreshLayout>(R.id.srlRoot) }

    override fun setup() {
        setContentView(R.layout.ugc_activity_mine_comment)
        val toolBar = findViewById<QMUITopBarLayout>(R.id.toolBar)
        toolBar.setCenterView(TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.ugc_mine_comment_title)
        })
        toolBar.addLeftView(QMUIAlphaImageButton(this).apply {
            setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
            setOnClickListener { finish() }
        }, cn.welverex.lzm.common.R.id.left_back_icon)
        toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))

        with(rootView) {
            setInitView { initView() }
            // Any reload from the status layout restarts at page 1 and replaces the list.
            setLoadData {
                pageNum = 1
                fetchData(true)
            }
            showLoading(true, 0L, true)
        }
        // Marks unread replies as read when the screen opens; the observer is empty because the
        // result is not used.
        ugcVm.loadUnReadMsgSetRead().observe(this, Observer { })
    }

    private fun initView() {
        srlRoot.setRefreshHeader(LzmRefreshHeader(this))
        srlRoot.setRefreshFooter(ClassicsFooter(this))
        // Pull-to-refresh restarts at page 1 and replaces the list; load-more below keeps pageNum
        // where the last successful load left it.
        srlRoot.setOnRefreshListener {
            pageNum = 1
            fetchData(true)
        }
        srlRoot.setOnLoadMoreListener { fetchData(false) }
        findViewById<RecyclerView>(R.id.rcvMessages).apply {
            layoutManager = LinearLayoutManager(this@MineCommentActivity)
            adapter = this@MineCommentActivity.adapter
        }
        adapter.setChildItemViewClick { id, position ->
            val msg = messages.getOrNull(position) ?: return@setChildItemViewClick
            when (id) {
                R.id.comment_content_tv -> openComment(msg)
                R.id.info_content_ll -> RouterJumpUtil.onJump(this, msg.jumpType, JumpEntity(msg.jumpType, msg.contentId))
            }
        }
    }

    private fun openComment(msg: Message) {
        // Only a successful fetch with non-null data opens the dialog; loading and failure states
        // are ignored.
        ugcVm.getCommentDetail(msg.commentId).observe(this, Observer { resource ->
            if (resource.state == ResourceState.Success) {
                val comment = resource.data ?: return@Observer
                CommentDialog(this, comment, msg.contentId, 0, this, ugcVm, this).show()
            }
        })
    }

    override fun onReplyListUpdate(dialogDismiss: Boolean, commentPosition: Int) {
    }

    private fun fetchData(isRefresh: Boolean) {
        ugcVm.loadUnReadMsgList(pageNum, pageSize).observe(this, Observer { resource ->
            when (resource.state) {
                ResourceState.Success -> {
                    val data = resource.data!!
                    // pageNum moves past the page just loaded. Example: with data.pages = 3,
                    // loading page 3 leaves pageNum at 4, and 4 > 3, so load-more is turned off.
                    pageNum++
                    srlRoot.setNoMoreData(pageNum > data.pages)
                    if (isRefresh) {
                        // On refresh the old items are dropped only at this point, after success,
                        // so a failed refresh keeps the previous list on screen.
                        messages.clear()
                        srlRoot.finishRefresh()
                    } else {
                        srlRoot.finishLoadMore()
                    }
                    messages.addAll(data.list)
                    // An empty result after a refresh shows the empty state instead of the list.
                    if (messages.isEmpty()) {
                        rootView.showEmpty(true)
                    } else {
                        rootView.showContent()
                        adapter.notifyDataSetChanged()
                    }
                }
                // A failure never advances pageNum, so the next load-more asks for the same page
                // again; the error view replaces the list only when nothing has been loaded yet.
                ResourceState.Failure -> {
                    if (isRefresh) {
                        srlRoot.finishRefresh(false)
                    } else {
                        srlRoot.finishLoadMore(false)
                    }
                    if (messages.isEmpty()) {
                        rootView.showError()
                    }
                }
                else -> {
                }
            }
        })
    }
}
