/*
 * Shows one comment and its replies in a dialog that slides up from the bottom, where the user can
 * like, reply to and delete the comment or its replies. The init block inflates the layout and
 * sizes the window, then initData wires every listener and calls initCommentDetail, which either
 * fills the header and loads the first reply page or only stores article fields. Each network
 * action goes through pServiceVm, and the result is observed with owner and routed to an on…
 * handler. That handler updates local state, refreshes the views and calls listener.onRefresh so
 * the outer list can update too. The shared state is the reply list held by the adapter, the page
 * counter, and the isReplyMaster/mReplyId pair that picks the reply target.
 */
package cn.welverex.lzm.pservice.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.BodyBuilder
import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.loadHeadImg
import cn.welverex.lzm.common.util.replaceHeadFootBlank
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.common.widget.MultiImageView
import cn.welverex.lzm.connector.member.util.VipLevelImgUtils
import cn.welverex.lzm.pservice.R
import cn.welverex.lzm.pservice.adapter.comment.Comment2LevelAdapter
import cn.welverex.lzm.pservice.data.dto.CommentEntity
import cn.welverex.lzm.pservice.data.dto.ReplyEntity
import cn.welverex.lzm.pservice.ui.vm.PServiceVm

import coil.request.ImageRequest

import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

import kotlinx.android.synthetic.main.pservice_dialog_comment_layout.*

import java.io.File

/**
 * 评论/评论回复弹窗(l、2级评论弹窗样式相同)
 */
class CommentDialog(
    private val listener: CommentListUpdateListener,
    context: Context,
    private val articleId: Int,
    private var commentEntity: CommentEntity,
    private val commentType: Int,
    private val commentPosition: Int,
    private val pServiceVm: PServiceVm,
    private val owner: LifecycleOwner,
) : Dialog(context, R.style.my_dialog_style), OnLoadMoreListener {
    companion object
    {
        // Number of replies asked for in each page request made by onLoadData.
        private const val PAGE_SIZE = 10
    }

    //回复adapter
    private var mComment2LevelAdapter: Comment2LevelAdapter? = null

    //文章信息类型
    private var mJumpType = 0
    private var mJumpId = 0
    /**
     * Set only from a comment that still needs a request, and the header branch of
     * initCommentDetail shows the article row only when this or mCoverImg is non-empty.
     */
    private var mTitle : String ?= null
    private var mCoverImg : String ?= null

    /**
     * Filled from SpAccessor.userPhone and compared with the comment's phone to decide whether the
     * delete button is shown.
     */
    private var mPhone : String ?= null

    /**
     * Both like icons are built once here, and initCommentLike swaps between them according to
     * isLiked.
     */
    private val likeDrawable: Drawable? = (R.drawable.connector_icon_svg_like_active).toDrawable(context,R.color.c1)
    private val unLikeDrawable: Drawable? = (R.drawable.connector_icon_svg_like_inactive).toDrawable(context)

    /**
     * Reply targeted when isReplyMaster is false, sent as parentReplyId; a reply to the master
     * comment sends 0 instead.
     */
    private var mReplyId = 0
    /**
     * The adapter is built with this same list instance, so every add, remove or field change here
     * must be followed by a notify call on mComment2LevelAdapter.
     */
    private val mReplyEntityList: MutableList<ReplyEntity> = mutableListOf()

    /**
     * True sends the next reply to the master comment; tapping the master header or text sets it,
     * and tapping a reply row clears it.
     */
    private var isReplyMaster = true

    /**
     * Starts at 1 and is set back to 1 when a reply is published.
     */
    private var mPageNum = 1
    /**
     * Taken from the total of the last non-empty page and lowered by one for each deleted reply;
     * initReplyTotalNum turns it into the header text.
     */
    private var mReplyTotalNum = 0
    /**
     * One-shot flag, so the keyboard opens by itself at most once, when the loaded comment turns
     * out to have no replies.
     */
    private var mIsFirstInto = true

    /**
     * The content view is set first because initData and initCommentDetail reach their views
     * through synthetic lookups, which resolve only after setContentView.
     */
    init {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.pservice_dialog_comment_layout, null)
        setContentView(dialogView)
        setLayout()
        initData()
    }

    private fun initData() {
        // The dialog itself handles load-more, and onLoadMore advances mPageNum before it requests
        // the next page.
        smartRefreshLayout.setOnLoadMoreListener(this)
        smartRefreshLayout.setRefreshFooter(ClassicsFooter(context))

        //初始化评论、回复详情
        initCommentDetail()

        ivMasterLike.setOnClickListener {
            //点赞评论
            onLikeComment()
        }

        etReply.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // replaceHeadFootBlank trims the text first, so input made only of spaces keeps
                // the send button in the inactive color c7.
                if (!TextUtils.isEmpty(text.toString().replaceHeadFootBlank())) {
                    tvCommentBtn.setTextColor(ContextCompat.getColor(context, R.color.c1))
                } else {
                    tvCommentBtn.setTextColor(ContextCompat.getColor(context, R.color.c7))
                }
            }

            override fun afterTextChanged(text: Editable?) {

            }

        })

        //删除评论、回复
        tvReportDelete.setOnClickListener { onDeleteDialog(true, 0, 0) }

        //消费点击，不做处理
        llInfoContent.setOnClickListener {
        }

        //二级评论回复rv
        rvLevel2Comment.setLayoutManager(LinearLayoutManager(context))
        // Change animations are turned off so that notifyItemChanged after a like redraws the row
        // in place instead of cross-fading it; the cast expects the default SimpleItemAnimator.
        if (rvLevel2Comment.itemAnimator != null) {
            (rvLevel2Comment.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        mComment2LevelAdapter = Comment2LevelAdapter(context, mReplyEntityList)
        rvLevel2Comment.adapter = mComment2LevelAdapter
        mComment2LevelAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                //点击回复评论的人
                isReplyMaster = false
                // The tapped row supplies the reply id and the hint, and the hint uses labelName
                // when it is present and falls back to replyNickname otherwise.
                mReplyId = mReplyEntityList[position].replyId
                etReply.hint = "回复${if (!TextUtils.isEmpty(mReplyEntityList[position].labelName)) mReplyEntityList[position].labelName else mReplyEntityList[position].replyNickname}"
                ViewUtil.showSystemKeyboard(etReply)
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }
        })

        //回复楼主评论
        clMasterInfo.setOnClickListener {
            // Tapping the master header or the master text sends the next reply back to the master
            // comment, whatever reply row was chosen before.
            isReplyMaster = true
            etReply.hint = "回复楼主"
            ViewUtil.showSystemKeyboard(etReply)
        }

        tvMasterCommentContent.setOnClickListener {
            isReplyMaster = true
            etReply.hint = "回复楼主"
            ViewUtil.showSystemKeyboard(etReply)
        }

        mComment2LevelAdapter!!.mChildItemViewClick = (object : Comment2LevelAdapter.ChildItemViewClick{
            override fun onChildItemViewClick(resId: Int, position: Int) {
                when (resId) {
                    // onLikeReply runs before the local flip below, so it can record whether the
                    // reply was unliked. The optimistic update then applies only to an unliked
                    // reply: likeNum 3 becomes 4 at once, and onReplyLike brings it back to 3 if
                    // the request fails.
                    R.id.like_ll -> {
                        //二级评论点赞
                        onLikeReply(mReplyEntityList[position].replyId, position)

                        //改变本地数据
                        if (mReplyEntityList[position].isLiked == 0) {
                            mReplyEntityList[position].isLiked = 1
                            mReplyEntityList[position].likeNum++
                            mComment2LevelAdapter!!.notifyItemChanged(position)
                        }
                    }

                    // A reply is deleted only after the user confirms; the reply id and its list
                    // position are both passed on for the removal.
                    R.id.tvDelete -> {
                        //弹窗确认
                        onDeleteDialog(false, mReplyEntityList[position].replyId, position)
                    }

                    else -> {

                    }
                }
            }
        })

        //评论、回复
        tvCommentBtn.setOnClickListener {
            //判断是否为空，并判断数量
            val content = etReply.text.toString().replaceHeadFootBlank()

            // The length is checked after trimming, so 200 characters with blanks around them
            // still pass, while 201 trimmed characters show the limit toast.
            if (!TextUtils.isEmpty(content)) {
                if (content.length > 200) {
                    //评论字数限制为200个字
                    TipManager.showToast(context, "评论字数限制200以内")
                } else {
                    //发布评论
                    onPublishReply(commentEntity.commentId, if (isReplyMaster) 0 else mReplyId, content)
                    // The box is cleared before the server answers, and onPublishReply puts the
                    // text back if the request fails.
                    etReply.setText("")
                    ViewUtil.closeKeyboard(etReply)
                }
            } else {
                TipManager.showToast(context, "输入不能为空")
            }
        }

        ivClose.setOnClickListener {
            // The keyboard is closed before dismissing, and a tap when the dialog is not showing
            // does nothing.
            if (isShowing) {
                ViewUtil.closeKeyboard(etReply)
                dismiss()
            }
        }
    }

    /**
     * Only one branch runs per call: a ready comment fills the header and loads the first reply
     * page, while one that still needs a request only stores its article data.
     */
    private fun initCommentDetail() {
        //无需请求详情时直接展示评论
        if (!commentEntity.isNeedRequest) {
            //楼主头像、昵称、会员等级
            ivMasterCommentAvatar.loadHeadImg(if (commentType == 1) commentEntity.headerImg else commentEntity.avatar)
            // commentType 1 takes the avatar from headerImg and the time from commentTime; any
            // other type uses avatar and createdAt.
            tvMasterCommentName.setName(commentEntity.nickname)

            ivVipLevel.setImageResource(VipLevelImgUtils.getVipLevelImg(commentEntity.membershipLevel))

            //评论时间
            tvMasterCommentTime.text = TimeUtil.getTimeFormat(if (commentType == 1) commentEntity.commentTime else commentEntity.createdAt)

            initCommentLike()

            //判断是否有文字内容
            if (!TextUtils.isEmpty(commentEntity.content)) {
                tvMasterCommentContent.visibility = View.VISIBLE
                tvMasterCommentContent.text = commentEntity.content
            } else {
                tvMasterCommentContent.visibility = View.GONE
            }

            //判断是否有图片内容
            if (!TextUtils.isEmpty(commentEntity.images)) {
                // images is a comma-separated string, and each part becomes one cell of the image
                // grid.
                viewNineImg.setList(commentEntity.images.split(","))
                viewNineImg.setOnItemClickListener(object : MultiImageView.OnItemClickListener{
                    override fun onItemClick(v: View, position: Int) {
                        //弹窗的context被主题包装，需取出其中的Activity
                        var ctx: Context? = context
                        // Walks down the wrapper chain until an Activity is found; if none is
                        // found, no image browser is launched.
                        while (ctx is ContextWrapper && ctx !is Activity) {
                            ctx = ctx.baseContext
                        }
                        (ctx as? Activity)?.let {
                            ImageBrowseActivity.launch(it, v, ImageBrowseActivity.splitImageUrl(commentEntity.images), position)
                        }
                    }
                })
            } else {
                viewNineImg.visibility = View.GONE
            }

            //有文章标题或封面时显示文章信息
            if (TextUtils.isEmpty(mTitle) && TextUtils.isEmpty(mCoverImg)) {
                // The article row stays hidden when both title and cover are empty, which holds
                // unless an earlier call stored them from a comment that needed a request.
                llInfoContent.visibility = View.GONE
            } else{
                llInfoContent.visibility = View.VISIBLE

                if (!TextUtils.isEmpty(mTitle)) {
                    tvInfoContent.text = mTitle
                }

                //加载封面图，为空时显示占位图
                val imgView = ivInfoImg
                val url = mCoverImg
                val imageLoader = UiUtils.getCoilLoader()
                val errorRes = cn.welverex.lzm.common.R.mipmap.placeholder_banner
                // An empty or null cover shows the placeholder banner, and any exception from
                // setImageResource is swallowed.
                if (url.isNullOrEmpty()) {
                    try {
                        imgView.setImageResource(errorRes)
                    } catch (e: Exception) {
                    }
                } else if (FileUtl.isLocalPath(url)) {
                    // Coil receives a local path as a File and any other string as a URL.
                    val file = File(url)
                    val request = ImageRequest.Builder(imgView.context)
                        .data(file)
                        .target(imgView)
                        .build()
                    imageLoader.enqueue(request)
                } else {
                    val request = ImageRequest.Builder(imgView.context)
                        .data(url)
                        .target(imgView)
                        .build()
                    imageLoader.enqueue(request)
                }
            }

            //自己的评论显示删除按钮
            mPhone = SpAccessor.userPhone
            // Delete is offered only when the stored user phone equals the comment's phone; this
            // code does not hide the button again.
            if (mPhone == commentEntity.phone) {
                tvReportDelete.visibility = View.VISIBLE
            }

            //获取二级评论回复
            onLoadData()
        } else {
            //为资讯信息-记录文章信息
            mTitle = commentEntity.title
            mCoverImg = commentEntity.coverImg
            mJumpType = commentEntity.jumpType
            mJumpId = commentEntity.jumpId
        }
    }

    /**
     * On success it replaces the held comment and rebuilds the header through initCommentDetail.
     * The first such call for a comment with zero replies opens the keyboard once, and a failure
     * changes nothing.
     */
    private fun onCommentDetail(success: Boolean, commentEntity: CommentEntity, msg: String) {
        if (success) {
            this.commentEntity = commentEntity
            if (mIsFirstInto && commentEntity.replyNum == 0) {
                ViewUtil.showSystemKeyboard(etReply)
                mIsFirstInto = false
            }

            initCommentDetail()
        }
    }

    /**
     * Renders like state from commentEntity. A count of zero shows the word 赞 instead of 0, and a
     * liked comment uses the active icon and color c1; an unliked one uses c5.
     */
    private fun initCommentLike() {
        //是否点赞
        ivMasterLike.setImageDrawable(if (commentEntity.isLiked == 1) likeDrawable else unLikeDrawable)
        //点赞数量
        tvMasterLikeNumber.text = if (commentEntity.likeNum == 0) "赞" else commentEntity.likeNum.toString()
        tvMasterLikeNumber.setTextColor(if (commentEntity.isLiked == 1) ContextCompat.getColor(context, R.color.c1) else ContextCompat.getColor(context, R.color.c5))
    }

    /**
     * With deleteComment true the whole comment is deleted and id and position are ignored; with
     * false the reply with that id at that list position is removed.
     */
    private fun onDeleteDialog(deleteComment: Boolean, id: Int, position: Int) {
        val alertDialog = android.app.AlertDialog.Builder(context, R.style.my_alert_dialog_style).create()
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "删除") { dialog, which ->
            if (deleteComment) {
                onDeleteComment()
            } else {
                onDeleteReply(id, position)
            }

            // Confirming also closes the keyboard, guarded in case the synthetic view lookup
            // returns null.
            if (etReply != null) {
                ViewUtil.closeKeyboard(etReply)
            }
            dialog.dismiss()
        }

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消") { dialog, which -> dialog.dismiss() }

        alertDialog.setCancelable(true)
        alertDialog.setMessage("是否删除评论?")
        alertDialog.show()

        // AlertDialog creates its buttons during show, so the color is applied afterwards, behind
        // a null check.
        if (alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE) != null) {
            alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, R.color.c1))
        }
    }

    private fun onDeleteComment() {
        // The placeholders are filled from the dialog's ids; articleId 12 and commentId 34 give
        // business/ser/v1/articles/12/comments/34.
        pServiceVm.deleteComment("business/ser/v1/articles/{articleId}/comments/{commentId}"
            .replace("{articleId}", articleId.toString())
            .replace("{commentId}", commentEntity.commentId.toString())).observe(owner) { resource ->
            when(resource.state){
                ResourceState.Success -> onCommentDelete(true, resource.message)
                ResourceState.Failure -> onCommentDelete(false, resource.message)
                else -> {}
            }
        }
    }

    private fun onCommentDelete(success: Boolean, msg: String ?= "") {
        if (success) {
            // A deleted comment no longer belongs in the outer list, so that list is refreshed and
            // this dialog closes; a failure shows nothing.
            listener.onRefresh()
            TipManager.showToast(context, "删除成功")
            dismiss()
        }
    }

    private fun onDeleteReply(replyId: Int, position: Int) {
        // Same template as for a comment, with the reply id appended; articleId 12, commentId 34
        // and replyId 5 end in …/comments/34/replies/5.
        pServiceVm.deleteComment("business/ser/v1/articles/{articleId}/comments/{commentId}/replies/{replyId}"
            .replace("{articleId}", articleId.toString())
            .replace("{commentId}", commentEntity.commentId.toString())
            .replace("{replyId}", replyId.toString())).observe(owner) { resource ->
            when(resource.state){
                ResourceState.Success -> onReplyDelete(true, position, "")
                ResourceState.Failure -> onReplyDelete(false, position, resource.message)
                else -> {}
            }
        }
    }

    private fun onReplyDelete(success: Boolean, position: Int, msg: String ?= "") {
        if (success) {
            listener.onRefresh()
            TipManager.showToast(context, "删除成功")
            // The counter and header change before the row is removed. With 5 replies the header
            // reads 4条评论 afterwards, and going from 1 to 0 switches to the empty texts.
            --mReplyTotalNum
            initReplyTotalNum()
            // Removes by the position captured at tap time, which must still point to the same row
            // in the list.
            mReplyEntityList.removeAt(position)
            mComment2LevelAdapter!!.notifyDataSetChanged()
        }
    }

    private fun initReplyTotalNum() {
        // A positive total shows 全部评论 and the count, e.g. 7 gives 7条评论; zero or less shows 抢先评论
        // and 0条评论.
        if (mReplyTotalNum > 0) {
            tvAllNoneComment.text = "全部评论"
            tvTotalCommentNumber.text = String.format("%d条评论", mReplyTotalNum)
        } else {
            tvAllNoneComment.text = "抢先评论"
            tvTotalCommentNumber.text = "0条评论"
        }
    }

    /**
     * The request is sent only for an unliked comment, but LikeDialog.showLikeDialog runs on every
     * tap.
     */
    private fun onLikeComment() {
        //点赞评论
        if (commentEntity.isLiked == 0) {
            pServiceVm.like(articleId, commentEntity.commentId, 0, PServiceVm.LIKE_TYPE_COMMENT).observe(owner) { resource ->
                when(resource.state){
                    ResourceState.Success -> onCommentLike(true, -1, commentEntity)
                    ResourceState.Failure -> onCommentLike(false, -1, null, resource.message)
                    else -> {}
                }
            }
        }

        LikeDialog.showLikeDialog(context)
    }

    /**
     * The passed entity is not used; the held commentEntity is updated locally, and the isLiked
     * check keeps a repeated success from counting twice.
     */
    private fun onCommentLike(success: Boolean, position: Int, commentEntity: CommentEntity ?= null, msg: String ?= "") {
        if (success) {
            //通知列表刷新评论点赞、回复数量
            listener.onRefresh()

            if (this.commentEntity.isLiked == 0) {
                this.commentEntity.isLiked = 1
                this.commentEntity.likeNum++

                initCommentLike()
            }
        }
    }

    private fun onLikeReply(replyId: Int, position: Int) {
        //点赞二级回复评论
        LikeDialog.showLikeDialog(context)
        // Read before the click handler flips isLiked, so it holds the state from before the tap.
        val wasUnliked = mReplyEntityList[position].isLiked == 0

        pServiceVm.like(articleId, commentEntity.commentId, replyId, PServiceVm.LIKE_TYPE_REPLY).observe(owner) { resource ->
            when(resource.state){
                ResourceState.Success -> onReplyLike(true, position, "")
                // On failure the position is passed only if the reply was unliked before the tap;
                // otherwise -1 is passed and no rollback happens.
                ResourceState.Failure -> onReplyLike(false, if (wasUnliked) position else -1, resource.message)
                else -> {}
            }
        }
    }

    /**
     * Called for both outcomes and always asks the outer list to refresh, because it also shows
     * reply like counts.
     */
    private fun onReplyLike(success: Boolean, position: Int, msg: String ?= "") {
        // A rollback needs a failed result, a position still inside the list and a row marked
        // liked; it undoes the +1 applied in the click handler.
        if (!success && position >= 0 && position < mReplyEntityList.size && mReplyEntityList[position].isLiked == 1) {
            mReplyEntityList[position].isLiked = 0
            mReplyEntityList[position].likeNum--
            mComment2LevelAdapter!!.notifyItemChanged(position)
        }
        //通知列表刷新评论点赞、回复数量
        listener.onRefresh()
    }

    //发布回复
    private fun onPublishReply(commentId: Int, parentReplyId: Int, replyContent: String) {
        // The body carries the trimmed content and parentReplyId, which is 0 for a reply to the
        // master comment and otherwise the chosen reply id.
        pServiceVm.addPostCommentReply(
            articleId,
            commentId,
            postComment = BodyBuilder.build(mapOf("content" to replyContent, "parentReplyId" to parentReplyId))
        ).observe(owner) { resource ->
            when(resource.state){
                // On success the first page of replies is reloaded; a failure restores the input.
                ResourceState.Success -> {
                    // Going back to page 1 makes onActReplyList clear the list before adding the
                    // fresh page, so the new reply shows up without repeating rows already loaded.
                    mPageNum = 1
                    onLoadData()
                    listener.onRefresh()
                }
                ResourceState.Failure -> {
                    // Puts the unsent text back into the box that was cleared when the button was
                    // tapped.
                    etReply.setText(replyContent)
                }
                else -> {
                }
            }
        }
    }

    private fun setLayout() {
        //底部弹出，高度为屏幕的4/5
        val window = window
        if (window != null) {
            window.decorView.setPadding(0, 0, 0, 0)
            val lp: WindowManager.LayoutParams = window.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            // The height is four fifths of the screen height in integer math, e.g. 2000 px gives
            // 1600 px.
            lp.height = QMUIDisplayHelper.getScreenHeight(context) * 4 / 5
            window.attributes = lp
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.Animation_Bottom_dialog)
            // The keyboard starts hidden, and the window pans instead of resizing when the
            // keyboard opens, so the 4/5 height is kept.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
    }

    private fun onLoadData() {
        // Requests page mPageNum of this comment's replies, and the result is handled in
        // onActReplyList.
        pServiceVm.loadReplyList(commentEntity.commentId, mPageNum, PAGE_SIZE).observe(owner){ resource ->
            when(resource.state){
                ResourceState.Success -> onActReplyList(true, resource.data, "")
                ResourceState.Failure -> onActReplyList(false, null, resource.message)
                else -> { }
            }
        }
    }

    private fun onActReplyList(success: Boolean, replyEntityListResponse: ListResponse<ReplyEntity> ?= null, errMsg: String ?= "") {
        //加载更多时结束加载状态
        if (mPageNum > 1) {
            // The load-more spinner is stopped only for later pages. A failed page, say 3, moves
            // mPageNum back to 2, so the next load-more asks for page 3 again.
            smartRefreshLayout.finishLoadMore()
            if (!success) mPageNum--
        }

        // A failed or empty page changes nothing, so the list, the total and the header keep their
        // previous values.
        if (success && replyEntityListResponse != null && replyEntityListResponse.list.isNotEmpty()) {
            // The list is cleared only when the server reports page 1, so later pages are
            // appended.
            if (replyEntityListResponse.pageNum == 1) {
                mReplyEntityList.clear()
            }

            //评论 item条数
            mReplyTotalNum = replyEntityListResponse.total
            //第一次进来，直接显示键盘输入回复
            if (mIsFirstInto && mReplyTotalNum == 0) {
                mIsFirstInto = false
                ViewUtil.showSystemKeyboard(etReply)
            }

            //初始化回复数量
            initReplyTotalNum()
            mReplyEntityList.addAll(replyEntityListResponse.list)
            mComment2LevelAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * The counter is advanced before loading, and onActReplyList moves it back if that page fails.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        mPageNum++
        onLoadData()
    }
}
