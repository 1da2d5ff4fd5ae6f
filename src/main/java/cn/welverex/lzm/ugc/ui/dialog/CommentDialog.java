/*
 * Shows one top-level comment and its replies in a bottom sheet, and lets the user reply to the
 * comment or to any reply and delete their own comment or a reply. The constructor binds views and
 * sizes the window in setLayout, wires listeners and starts a server reload of the replies in
 * initData, then renders the replies already carried by the entity through onActReplyList. The
 * entity's reply list is the same list object the adapter displays, so every update mutates it in
 * place and then notifies the adapter. Deletes and new replies are reported to the caller through
 * ReplyUpdateListener with the position given at construction.
 */
package cn.welverex.lzm.ugc.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.welverex.lzm.common.data.Resource;
import cn.welverex.lzm.common.data.ResourceState;
import cn.welverex.lzm.common.data.SpAccessor;
import cn.welverex.lzm.common.data.bean.ListResponse;
import cn.welverex.lzm.common.ui.ImageBrowseActivity;
import cn.welverex.lzm.common.util.BodyBuilder;
import cn.welverex.lzm.common.util.HeadImageLoaderKt;
import cn.welverex.lzm.common.util.TimeUtil;
import cn.welverex.lzm.common.util.TipManager;
import cn.welverex.lzm.common.util.UiUtils;
import cn.welverex.lzm.common.util.UiUtilsKt;
import cn.welverex.lzm.common.widget.CircleImageView;
import cn.welverex.lzm.connector.member.util.VipLevelImgUtils;
import cn.welverex.lzm.ugc.R;
import cn.welverex.lzm.ugc.adapter.Comment2LevelAdapter;
import cn.welverex.lzm.ugc.data.dto.CommentEntity;
import cn.welverex.lzm.ugc.data.dto.ReplyEntity;
import cn.welverex.lzm.ugc.ui.vm.UgcVm;
import cn.welverex.lzm.ugc.util.PublishContentType;
import cn.welverex.lzm.ugc.util.PublishDialogLauncher;
import cn.welverex.lzm.ugc.view.LikeView;

import coil.request.ImageRequest;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class CommentDialog extends Dialog implements OnLoadMoreListener {
    private final static String TAG = CommentDialog.class.getSimpleName();

    private final static int PAGE_SIZE = 10;

    private UgcVm ugcVm;
    private LifecycleOwner lifecycleOwner;
    /**
     * Article the comment belongs to; it goes into both delete paths, every reply post and the
     * like binding.
     */
    private int articleId;
    /**
     * 关闭按钮
     */
    private ImageView mCloseIv;
    /**
     * 共多少条回复
     */
    private TextView mTotalCommentNumberTv;
    /**
     * 楼主 头像
     */
    private CircleImageView mMasterCommentAvatarIv;
    /**
     * 楼主 昵称
     */
    private TextView mMasterCommentNameTv;
    /**
     * 楼主 发表评论的时间
     */
    private TextView mMasterCommentTimeTv;
    /**
     * 举报/删除
     */
    private TextView mReportDeleteTv;
    /**
     * 点赞 与 评论
     */
    private LikeView viewLike;
    /**
     * 楼主信息布局
     */
    private ConstraintLayout mMasterInfoConstraintLayout;
    /**
     * 楼主评论内容
     */
    private TextView mMasterCommentContentTv;
    /**
     * 九宫格图片布局
     */
    private ImageView mNineImgView;

    /**
     * 全部评论
     */
    private TextView mAllNoneCommentTv;

    /**
     * Cast to Activity for the image browser and to FragmentActivity for the publish dialog, so
     * the dialog must be built with a FragmentActivity context.
     */
    private Context mContext;

    /**
     * 当前页码数
     */
    private int mPageNum = 1;

    /**
     * 评论实体类
     */
    private CommentEntity mCommentEntity;

    private LinearLayout llAddReply;

    /**
     * Built over mCommentEntity.getReplies() itself, so clearing, filling or removing from that
     * list changes what the adapter shows once it is notified.
     */
    private Comment2LevelAdapter mComment2LevelAdapter;
    /**
     * 删除评论的话 需要更新列表
     */
    private ReplyUpdateListener updateListener;
    /**
     * 当前点击的评论的位置
     */
    private int mCommentPosition;

    private SmartRefreshLayout mSmartRefreshLayout;

    private RecyclerView mLevel2CommentRcv;

    /**
     * 会员等级图标
     */
    private ImageView mIvVipLevel;


    /**
     * 当前用户的手机号 判断能否删除评论
     */
    private String mPhone;

    public CommentDialog(Context context, CommentEntity commentEntity, int articleId, int commentPosition, ReplyUpdateListener updateListener, UgcVm ugcVm, LifecycleOwner lifecycleOwner) {
        super(context, R.style.my_dialog_style);
        mContext = context;
        mCommentEntity = commentEntity;
        // Guarantees a non-null list before the adapter is built on it and before clear, addAll or
        // remove are called on it later.
        if (mCommentEntity.getReplies() == null) {
            mCommentEntity.setReplies(new ArrayList<>());
        }
        mCommentPosition = commentPosition;
        this.ugcVm = ugcVm;
        this.lifecycleOwner = lifecycleOwner;
        this.articleId = articleId;
        this.updateListener = updateListener;
        // The layout must be set before setLayout, whose findViewById calls would otherwise return
        // null; setLayout must run before initData uses the views, and initData must build the
        // adapter before onActReplyList notifies it.
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.ugc_dialog_comment_layout, null));
        setLayout();
        initData();
        // Renders the replies the caller already had while the reload started in initData is
        // pending; the argument is the very list the adapter shows.
        onActReplyList(true, commentEntity.getReplies());
    }

    private void initCommentDetail() {
        // The level icon is set for every comment but hidden below for official ones.
        mIvVipLevel.setImageResource(VipLevelImgUtils.getVipLevelImg(mCommentEntity.getMembershipLevel()));
        mMasterCommentTimeTv.setText(TimeUtil.INSTANCE.getTimeFormat(mCommentEntity.getCommentTime()));

        // Official comments show the label avatar and label name in color c2; other comments show
        // the user's own avatar and nickname in c5 with the level icon visible.
        if (mCommentEntity.official()) {
            mIvVipLevel.setVisibility(View.GONE);
            HeadImageLoaderKt.loadHeadImg(mMasterCommentAvatarIv, mCommentEntity.getLabelAvatar(),
                    UiUtils.Companion.getCoilLoader(),
                    R.mipmap.common_default_avatar,
                    new Function1<ImageRequest.Builder, Unit>() {
                        @Override
                        public Unit invoke(ImageRequest.Builder builder) {
                            // The builder callback adds no request options; returning null
                            // satisfies the Kotlin Unit return type.
                            return null;
                        }
                    });
            mMasterCommentNameTv.setText(mCommentEntity.getLabelName());
            mMasterCommentNameTv.setTextColor(mContext.getResources().getColor(R.color.c2));
        } else {
            mIvVipLevel.setVisibility(View.VISIBLE);
            HeadImageLoaderKt.loadHeadImg(mMasterCommentAvatarIv, mCommentEntity.getHeaderImg(),
                    UiUtils.Companion.getCoilLoader(),
                    R.mipmap.common_default_avatar,
                    new Function1<ImageRequest.Builder, Unit>() {
                        @Override
                        public Unit invoke(ImageRequest.Builder builder) {
                            return null;
                        }
                    });
            mMasterCommentNameTv.setText(mCommentEntity.getNickname());
            mMasterCommentNameTv.setTextColor(mContext.getResources().getColor(R.color.c5));
        }
        /**
         * 显示主评论部分
         *
         评论的内容
         评论的配图（如果有图片）
         *
         */

        if (!TextUtils.isEmpty(mCommentEntity.getContent())) {
            mMasterCommentContentTv.setVisibility(View.VISIBLE);
            mMasterCommentContentTv.setText(mCommentEntity.getContent());
        } else {
            mMasterCommentContentTv.setVisibility(View.GONE);
        }

        /**
         * 显示图片部分
         */
        if (!TextUtils.isEmpty(mCommentEntity.getImage())) {
            // A non-empty image string is loaded into the single image view, and tapping it opens
            // the browser on the URLs that splitImageUrl extracts from that string, starting at
            // index 0.
            UiUtilsKt.loadPath(
                    mNineImgView,
                    mCommentEntity.getImage(),
                    UiUtils.Companion.getCoilLoader(),
                    R.mipmap.placeholder_banner,
                    new Function1<ImageRequest.Builder, Unit>() {
                        @Override
                        public Unit invoke(ImageRequest.Builder builder) {
                            return null;
                        }
                    });
            mNineImgView.setOnClickListener(view -> {

                Activity activity = (Activity) mContext;
                List<String> imgs = ImageBrowseActivity.Companion.splitImageUrl(mCommentEntity.getImage());
                ImageBrowseActivity.Companion.launch(activity, view, imgs, 0, true, null);
            });
        } else {
            mNineImgView.setVisibility(View.GONE);
        }

        /**
         * 判断是否可以删除评论
         */

        mPhone = SpAccessor.INSTANCE.getUserPhone();
        //这条评论的手机号等于用户的手机号，显示删除
        if (mPhone.equals(mCommentEntity.getPhone())) {
            // Delete is offered only when the stored user phone equals the comment's phone; a null
            // comment phone simply fails the comparison.
            mReportDeleteTv.setVisibility(View.VISIBLE);
        } else {
            mReportDeleteTv.setVisibility(View.GONE);
        }
    }

    /**
     * The count comes from the size of the locally held list, not from a server total: three
     * loaded replies give "3条回复", and an empty list gives the first-comment prompt plus "0条回复".
     */
    private void initReplyTotalNum() {

        /**
         * 有子评论就显示 共多少条评论
         */
        if (mCommentEntity.getReplies() == null || mCommentEntity.getReplies().isEmpty()) {
            mAllNoneCommentTv.setText("抢先评论");
            mTotalCommentNumberTv.setText(String.format("0条回复"));
        } else {
            mAllNoneCommentTv.setText("全部评论");
            mTotalCommentNumberTv.setText(String.format("%d条回复", mCommentEntity.getReplies().size()));
        }
    }

    private void initData() {
        // Starts the server reload of the replies; only a Success result replaces the list, so
        // loading and failure states leave the replies already shown.
        ugcVm.loadReplyList(mCommentEntity.getCommentId()).observe(lifecycleOwner, new Observer<Resource<ListResponse<ReplyEntity>>>() {
            @Override
            public void onChanged(Resource<ListResponse<ReplyEntity>> listResponseResource) {
                if (listResponseResource.getState() == ResourceState.Success) {
                    onActReplyList(true, listResponseResource.getData().getList());
                }
            }
        });

        // Load-more is switched off here, while the listener and footer are still attached.
        mSmartRefreshLayout.setEnableLoadMore(false);
        mSmartRefreshLayout.setOnLoadMoreListener(this);

        ClassicsFooter refreshFooter = new ClassicsFooter(mContext);
        mSmartRefreshLayout.setRefreshFooter(refreshFooter);
        llAddReply.setOnClickListener(view -> replyRoot());
        initCommentDetail();
        // Binds the like control to this comment as a comment-type like.
        viewLike.bind(mCommentEntity, articleId, UgcVm.LIKE_TYPE_COMMENT, ugcVm, lifecycleOwner, null);
        mReportDeleteTv.setOnClickListener(view -> {
            // Deletes the top-level comment; the reply id and position arguments are ignored on
            // this path.
            onDeleteDialog(true, 0, 0);
        });

        mLevel2CommentRcv.setLayoutManager(new LinearLayoutManager(mContext));
        if (mLevel2CommentRcv.getItemAnimator() != null) {
            ((SimpleItemAnimator) mLevel2CommentRcv.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        mComment2LevelAdapter = new Comment2LevelAdapter(mContext, mCommentEntity.getReplies(), articleId, mCommentEntity.getCommentId(), ugcVm, lifecycleOwner);
        mLevel2CommentRcv.setAdapter(mComment2LevelAdapter);
        // Turning off change animations and zeroing their duration makes notify calls redraw rows
        // in place without a cross-fade.
        RecyclerView.ItemAnimator mItemAnimator = mLevel2CommentRcv.getItemAnimator();
        if (mItemAnimator != null) {
            mItemAnimator.setChangeDuration(0);
        }
        mComment2LevelAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Position indexes the shared list, which is the adapter's data, so the tapped row
                // maps to the same ReplyEntity.
                replyReply(mCommentEntity.getReplies().get(position));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        mMasterInfoConstraintLayout.setOnClickListener(view -> replyRoot());
        mMasterCommentContentTv.setOnClickListener(view -> replyRoot());
        mComment2LevelAdapter.setChildItemViewClick((viewId, position) -> {

            // Skips clicks whose position no longer exists in the list, for example a row tapped
            // as an earlier delete shrank it.
            if (mCommentEntity.getReplies() == null || position > mCommentEntity.getReplies().size() - 1) {
                return;
            }
            //删除
            if (R.id.delete_tv == viewId) {
                // Only the delete view of a child row acts; any other view id is ignored.
                onDeleteDialog(false, mCommentEntity.getReplies().get(position).getReplyId(), position);
            }

        });

        mCloseIv.setOnClickListener(view -> {
            if (isShowing()) {
                dismiss();
            }
        });
    }

    /**
     * Opens the publish dialog addressed to the comment author and, on submit, posts the text and
     * images as a reply with parentReplyId "0", which marks a reply to the comment itself.
     */
    private void replyRoot() {
        PublishDialogLauncher.INSTANCE.tryLaunch(
                mContext,
                ((FragmentActivity) mContext).getSupportFragmentManager(),
                ugcVm,
                lifecycleOwner,
                PublishContentType.TextPicture,
                1,
                "回复@" + mCommentEntity.getNickname(),
                (dialog, title, content, images, video, videoInfo) -> {
                    Map<String, Object> params = new HashMap<>();
                    params.put("content", content);
                    params.put("image", images);
                    //回复根消息的话传0
                    params.put("parentReplyId", "0");

                    ugcVm.addPostCommentReply(
                            articleId,
                            mCommentEntity.getCommentId(),
                            BodyBuilder.Companion.build(params)
                    ).observe(lifecycleOwner, mapResource -> {
                        // Success closes the publish dialog and reloads the replies; on failure
                        // the message is toasted only for code 500, and the publish button is
                        // re-enabled so the user can retry.
                        if (mapResource.getState() == ResourceState.Success) {
                            dialog.dismiss();
                            onAddReply();
                        } else if (mapResource.getState() == ResourceState.Failure) {
                            if (mapResource.getCode() == 500) {
                                TipManager.INSTANCE.showToast(getContext(), mapResource.getMessage(),Toast.LENGTH_SHORT);
                            }
                            dialog.enablePublishButton();
                        }
                    });

                    return null;
                }
        );
    }

    /**
     * 回复评论
     */
    private void replyReply(ReplyEntity replyEntity) {

        // Addresses the prompt to the label name when present, else the nickname: label "A" with
        // nickname "B" gives "回复@A", an empty label gives "回复@B".
        String replyToName = TextUtils.isEmpty(replyEntity.getLabelName()) ? replyEntity.getReplyNickname() : replyEntity.getLabelName();

        PublishDialogLauncher.INSTANCE.tryLaunch(
                mContext,
                ((FragmentActivity) mContext).getSupportFragmentManager(),
                ugcVm,
                lifecycleOwner,
                PublishContentType.TextPicture,
                1,
                "回复@" + replyToName,
                (dialog, title, content, images, video, videoInfo) -> {
                    Map<String, Object> params = new HashMap<>();
                    params.put("content", content);
                    params.put("image", images);
                    // The tapped reply's id becomes the parent, e.g. replyId 56 is sent as "56",
                    // so the new reply is posted under it within the same comment.
                    params.put("parentReplyId", "" + replyEntity.getReplyId());

                    ugcVm.addPostCommentReply(
                            articleId,
                            mCommentEntity.getCommentId(),
                            BodyBuilder.Companion.build(params)
                    ).observe(lifecycleOwner, new Observer<Resource<Map<String, Object>>>() {
                        @Override
                        public void onChanged(Resource<Map<String, Object>> mapResource) {
                            if (mapResource.getState() == ResourceState.Success) {
                                dialog.dismiss();
                                onAddReply();
                            } else if (mapResource.getState() == ResourceState.Failure) {
                                if (mapResource.getCode() == 500) {
                                    TipManager.INSTANCE.showToast(getContext(), mapResource.getMessage(), Toast.LENGTH_SHORT);
                                }
                                dialog.enablePublishButton();
                            }
                        }
                    });

                    return null;
                }
        );
    }


    /**
     * 删除评论的弹窗
     */
    private void onDeleteDialog(boolean main, int replyId, int position) {
        // Confirmation alert; main chooses between deleting the whole comment and deleting the
        // reply with replyId held at position in the list.
        AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.my_alert_dialog_style).create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "删除", (dialogInterface, i) -> {
            if (main){
                delete("business/ugc/v1/articles/{articleId}/comments/{commentId}"
                                .replace("{articleId}", "" + articleId)
                                .replace("{commentId}", mCommentEntity.getCommentId() + ""),
                        true,
                        position);
            }else{
                // With articleId 12, commentId 34 and replyId 56 the path becomes
                // "business/ugc/v1/articles/12/comments/34/replies/56".
                delete("business/ugc/v1/articles/{articleId}/comments/{commentId}/replies/{replyId}"
                                .replace("{articleId}", "" + articleId)
                                .replace("{commentId}", mCommentEntity.getCommentId() + "")
                                .replace("{replyId}", "" + replyId),
                        false,
                        position);
            }
            dialogInterface.dismiss();
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
        dialog.setCancelable(true);
        dialog.setMessage("是否删除评论?");
        dialog.show();

        // getButton only returns the button once the alert has been shown, so the color is applied
        // after show().
        if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mContext.getResources().getColor(R.color.c1));
        }

    }

    /**
     * The UI changes before the server answers: a main delete closes this dialog, while a reply
     * delete removes the row from the shared list, notifies the adapter and recomputes the count.
     */
    private void delete(String url, boolean isMain, int position) {
        if (isMain) {
            dismiss();
        } else {
            mCommentEntity.getReplies().remove(position);
            // Removal must come before the notify so the adapter's item count already matches the
            // list.
            mComment2LevelAdapter.notifyItemRangeRemoved(position, 1);
            initReplyTotalNum();
        }
        ugcVm.deleteComment(url).observe(lifecycleOwner, objectResource -> {
            if (objectResource.getState() == ResourceState.Success) {
                // Only a successful delete tells the caller, passing the stored comment position
                // so it can refresh that comment.
                updateListener.onReplyListUpdate(true, mCommentPosition);
            }
        });
    }

    /**
     * 设置dialog 样式
     */

    private void setLayout() {
        Window window = this.getWindow();
        if (window != null) {
            View v = window.getDecorView();
            // Zero decor padding lets MATCH_PARENT span the full screen width.
            v.setPadding(0, 0, 0, 0);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The sheet takes three quarters of the screen height: a 2000-pixel screen gives a
            // 1500-pixel dialog, anchored at the bottom at full width.
            lp.height =(int)( (3.0f / 4.0f * QMUIDisplayHelper.getScreenHeight(mContext)));
            window.setAttributes(lp);
            window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
            window.setWindowAnimations(R.style.Animation_Bottom_dialog); // 添加动画
            // Keeps the keyboard hidden when the sheet opens; replies are typed in the separate
            // publish dialog.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        // Views are looked up after the window setup; each id must exist in
        // ugc_dialog_comment_layout or later calls on the view fail.
        llAddReply = findViewById(R.id.llAddReply);
        mSmartRefreshLayout = findViewById(R.id.smart_refresh_layout);
        mCloseIv = findViewById(R.id.close_iv);
        mTotalCommentNumberTv = findViewById(R.id.total_comment_number_tv);
        mMasterCommentAvatarIv = findViewById(R.id.master_comment_avatar_iv);
        mMasterCommentNameTv = findViewById(R.id.master_comment_name_tv);
        mIvVipLevel = findViewById(R.id.iv_vip_level);
        mMasterCommentTimeTv = findViewById(R.id.master_comment_time_tv);
        mReportDeleteTv = findViewById(R.id.report_delete_tv);
        viewLike = findViewById(R.id.viewLike);
        mMasterInfoConstraintLayout = findViewById(R.id.master_info_constraint_layout);
        mMasterCommentContentTv = findViewById(R.id.master_comment_content_tv);
        mNineImgView = findViewById(R.id.nine_img_view);
        mAllNoneCommentTv = findViewById(R.id.all_none_comment_tv);
        mLevel2CommentRcv = findViewById(R.id.level_2_comment_rcv);
    }


    /**
     * Only advances mPageNum; no request is made here, and onActReplyList uses a page number above
     * 1 to end the footer's loading state.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {

        //只递增页码
        mPageNum++;
    }

    /**
     * 2级评论列表请求回调
     *
     * @param isRefresh
     * @param replyEntities 2级评论列表
     */
    public void onActReplyList(boolean isRefresh, List<ReplyEntity> replyEntities) {

        //处理 加载更多的情况
        if (mPageNum > 1) {
            // Closes the load-more footer once paging has started; on the first page there is
            // nothing to finish.
            mSmartRefreshLayout.finishLoadMore();
        }

        // Only a refresh replaces the list; a non-refresh call just ends the load-more state, and
        // a null list leaves the current replies unchanged.
        if (!isRefresh){
            return;
        }
        if (replyEntities == null) {
            return;
        }

        /**
         * 更新评论
         */
        // 传入的可能就是当前列表本身，先复制再清空
        List<ReplyEntity> newReplies = new ArrayList<>(replyEntities);
        mCommentEntity.getReplies().clear();
        mCommentEntity.getReplies().addAll(newReplies);
        // The whole list is replaced, so a full rebind is used rather than range notifications.
        mComment2LevelAdapter.notifyDataSetChanged();
        // 初始化 的时候 共多少条评论
        initReplyTotalNum();
    }

    /**
     * dialogDismiss is true after a delete and false after a new reply; commentPosition is the
     * value passed to the constructor.
     */
    public interface ReplyUpdateListener {
        /**
         * 刷新评论列表
         * 删除了评论 需要更新评论列表
         */
        void onReplyListUpdate(boolean dialogDismiss, int commentPosition);
    }

    /**
     * Called after a reply is posted: shows a toast, reloads the replies and, on success with a
     * non-empty list, replaces the shared list, notifies the adapter and the caller, and updates
     * the count.
     */
    public void onAddReply() {
        TipManager.INSTANCE.showToast(mContext, "回复成功", Toast.LENGTH_SHORT);

        ugcVm.loadReplyList(mCommentEntity.getCommentId()).observe(lifecycleOwner, new Observer<Resource<ListResponse<ReplyEntity>>>() {
            @Override
            public void onChanged(Resource<ListResponse<ReplyEntity>> listResponseResource) {
                if (listResponseResource.getState() == ResourceState.Success) {
                    ListResponse<ReplyEntity> data = listResponseResource.getData();
                    // An empty or null result keeps the current replies instead of clearing them.
                    if (data.getList() == null || data.getList().isEmpty()) {
                        return;
                    }

                    mCommentEntity.getReplies().clear();
                    mCommentEntity.getReplies().addAll(data.getList());
                    mComment2LevelAdapter.notifyDataSetChanged();
                    updateListener.onReplyListUpdate(false, mCommentPosition);
                    initReplyTotalNum();
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
