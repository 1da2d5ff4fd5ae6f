/*
 * Binds each first-level comment row: time, avatar, name, VIP badge, top-three crown, text, one
 * image, like button, and a nested list of its replies. Each bind builds a new reply adapter for
 * that comment. The reply rows build one styled line per reply from the replier name, an optional
 * VIP image placeholder, an optional "回复" target name and the content. Taps on the row, on any
 * reply or on the "查看更多" footer all open a CommentDialog for the whole comment. That dialog gets
 * the outer row position, the stored removeListener, ugcVm and lifecycleOwner. The crown depends
 * on the sort order set through setOrderBy before binding.
 */
package cn.welverex.lzm.ugc.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.welverex.lzm.common.ui.ImageBrowseActivity;
import cn.welverex.lzm.common.util.ARouterUtil;
import cn.welverex.lzm.common.util.HeadImageLoaderKt;
import cn.welverex.lzm.common.util.TimeUtil;
import cn.welverex.lzm.common.util.UiUtils;
import cn.welverex.lzm.common.util.UiUtilsKt;
import cn.welverex.lzm.common.util.ViewUtil;
import cn.welverex.lzm.connector.member.util.VipLevelImgUtils;
import cn.welverex.lzm.connector.widget.NickNameTextView;
import cn.welverex.lzm.ugc.R;
import cn.welverex.lzm.ugc.data.dto.CommentEntity;
import cn.welverex.lzm.ugc.data.dto.ReplyEntity;
import cn.welverex.lzm.ugc.ui.FlowDetailActivity;
import cn.welverex.lzm.ugc.ui.dialog.CommentDialog;
import cn.welverex.lzm.ugc.ui.vm.UgcVm;
import cn.welverex.lzm.ugc.view.LikeView;
import cn.welverex.lzm.ugc.view.VerticalImageSpan;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper;

import java.util.List;

/**
 * 发现模块-一级评论列表-adapter
 */
public class Comment1LevelAdapter extends CommonAdapter<CommentEntity> {

    /**
     * Placeholder text put after a VIP replier's name; its 4 characters are counted in the span
     * offsets below, and its two '#' characters are covered by the VIP image span.
     */
    private static final String MARK = " ## ";

    private int mCommentType;

    /**
     * Article the comments belong to, passed to each LikeView and each CommentDialog opened from a
     * row.
     */
    private int articleId;

    private EmptyWrapper wrapper;

    /**
     * Not called here, only forwarded to every CommentDialog this adapter opens.
     */
    private CommentDialog.ReplyUpdateListener removeListener;

    /**
     * Defaults to 0 until setOrderBy is called; only compared with
     * FlowDetailActivity.ORDER_BY_LIKE_DESC in getCrownImg.
     */
    private int mOrderBy;

    /**
     * ugcVm and lifecycleOwner are passed unchanged to LikeView.bind and to each CommentDialog.
     */
    private UgcVm ugcVm;
    private LifecycleOwner lifecycleOwner;


    private static final String TAG = Comment1LevelAdapter.class.getSimpleName();

    public Comment1LevelAdapter(Context context, CommentDialog.ReplyUpdateListener removeListener, List<CommentEntity> datas, int commentType, int articleId, UgcVm ugcVm, LifecycleOwner lifecycleOwner) {
        // Every row inflates ugc_item_1_level_comment_layout; datas is the list the base adapter
        // binds by position.
        super(context, R.layout.ugc_item_1_level_comment_layout, datas);
        mCommentType = commentType;
        this.articleId = articleId;
        this.ugcVm = ugcVm;
        this.lifecycleOwner = lifecycleOwner;
        this.removeListener = removeListener;
    }

    public void setWrapper(EmptyWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    protected void convert(ViewHolder holder, CommentEntity entity, int position) {

        holder.setText(R.id.comment_time_tv, TimeUtil.INSTANCE.getTimeFormat(entity.getCommentTime()));
        ImageView vipImage = holder.getView(R.id.iv_vip_level);
        vipImage.setImageResource(VipLevelImgUtils.getVipLevelImg(entity.getMembershipLevel()));

        // Official comments show the label avatar and the label name in color c2, falling back to
        // the nickname when labelName is null, and have no VIP badge.
        if (entity.official()) {
            vipImage.setVisibility(View.GONE);
            HeadImageLoaderKt.loadHeadImg(holder.getView(R.id.comment_avatar_iv),
                    entity.getLabelAvatar(), UiUtils.Companion.getCoilLoader(), R.mipmap.common_default_avatar,
                    builder -> null);
            ((NickNameTextView) holder.getView(R.id.comment_name_tv)).setName(entity.getLabelName() == null ? entity.getNickname() : entity.getLabelName());
            ((NickNameTextView) holder.getView(R.id.comment_name_tv)).setTextColor(mContext.getResources().getColor(R.color.c2));
            // Clears any profile-navigation listener left from a recycled non-official row, so
            // tapping an official avatar does nothing.
            holder.setOnClickListener(R.id.comment_avatar_iv, null);
        } else {

            // Restores the badge that an official comment bound earlier may have hidden.
            vipImage.setVisibility(View.VISIBLE);
            HeadImageLoaderKt.loadHeadImg(holder.getView(R.id.comment_avatar_iv),
                    entity.getHeaderImg(), UiUtils.Companion.getCoilLoader(), R.mipmap.common_default_avatar,
                    builder -> null);
            ((NickNameTextView) holder.getView(R.id.comment_name_tv)).setName(entity.getNickname());
            ((NickNameTextView) holder.getView(R.id.comment_name_tv)).setTextColor(mContext.getResources().getColor(R.color.c5));
            // Opens the user center route with the extras given as a key-value pair, "ugc_user_id"
            // followed by this comment's userId.
            holder.setOnClickListener(R.id.comment_avatar_iv, v -> ARouterUtil.Companion.navigation(mContext, "/discovery/UgcUserCenterActivity", new Object[]{"ugc_user_id", entity.getUserId()}));
        }

        //点赞排名前三的皇冠图标
        ImageView crownIv = holder.getView(R.id.like_crown_iv);
        // Returns -1 unless sorted by likes descending and position is 0, 1 or 2; -1 hides the
        // crown view and skips setting an image.
        int imgRes = getCrownImg(position);
        ViewUtil.INSTANCE.showView(crownIv, imgRes != -1);
        if (imgRes != -1) {
            crownIv.setImageResource(imgRes);
        }

        TextView contentTv = holder.getView(R.id.comment_content_tv);
        // TextUtils.isEmpty treats null and "" alike, so both hide the content view.
        if (!TextUtils.isEmpty(entity.getContent())) {
            ViewUtil.INSTANCE.showView(contentTv, true);
            contentTv.setText(entity.getContent());
        } else {
            ViewUtil.INSTANCE.showView(contentTv, false);
        }

        //多张图片布局
        ImageView ivImages = holder.getView(R.id.nine_img_view);
        // Only the first image is shown in the row; a tap opens the browser on the whole list
        // parsed from the image string, starting at index 0.
        if (!TextUtils.isEmpty(entity.getImage())) {
            holder.setVisible(R.id.cvImageContainer, true);
            UiUtilsKt.loadPath(ivImages, entity.getImage(), UiUtils.Companion.getCoilLoader(), R.mipmap.placeholder_banner, builder -> null);
            ivImages.setOnClickListener(v -> {
                // The cast assumes the adapter was created with an Activity context, since the
                // image browser is launched from it.
                Activity activity = (Activity) (mContext);
                List<String> imgPaths = ImageBrowseActivity.Companion.splitImageUrl(entity.getImage());
                ImageBrowseActivity.Companion.launch(activity, v, imgPaths, 0, true, null);
            });

        } else {
            holder.setVisible(R.id.cvImageContainer, false);
        }


//        点赞
        LikeView likeView = holder.getView(R.id.viewLike);
        // Marks the like as a comment like; the last argument is passed as null here.
        likeView.bind(entity, articleId, UgcVm.LIKE_TYPE_COMMENT, ugcVm, lifecycleOwner, null);

        //回复布局
        RecyclerView recyclerView = holder.getView(R.id.reply_rcv);
        // Setting change animations to zero duration makes changes to reply items take effect at
        // once, without a fade.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator != null) {
            animator.setChangeDuration(0);
        }

        // The nested list is shown only when replies is non-null and has at least one item;
        // otherwise it is hidden.
        if (entity.getReplies() != null && entity.getReplies().size() > 0) {
            ViewUtil.INSTANCE.showView(recyclerView, true);
            // A new layout manager and adapter are set on every bind because the RecyclerView may
            // be a recycled one that still shows another comment's replies.
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            BaseQuickAdapter<ReplyEntity, BaseViewHolder> baseQuickAdapter = new BaseQuickAdapter<ReplyEntity, BaseViewHolder>(R.layout.ugc_item_reply_layout, entity.getReplies()) {
                @Override
                protected void convert(BaseViewHolder helper, ReplyEntity replyEntity) {

                    //多张图片布局
                    if (!TextUtils.isEmpty(replyEntity.getImage())) {
                        // In this holder, setGone with true shows the container and with false
                        // hides it.
                        helper.setGone(R.id.imgContainer, true);
                        UiUtilsKt.loadPath(helper.getView(R.id.nine_img_view), replyEntity.getImage(), UiUtils.Companion.getCoilLoader(), R.mipmap.placeholder_banner, builder -> null);

                        helper.getView(R.id.nine_img_view).setOnClickListener(v -> {
                            Activity activity = (Activity) (mContext);
                            List<String> imgPaths = ImageBrowseActivity.Companion.splitImageUrl(replyEntity.getImage());
                            ImageBrowseActivity.Companion.launch(activity, v, imgPaths, 0, true, null);
                        });


                    } else {
                        helper.setGone(R.id.imgContainer, false);
                    }

                    TextView textView = helper.getView(R.id.reply_content_tv);
                    // A non-empty membershipLevel counts as VIP, which adds the MARK placeholder
                    // and the badge image span.
                    boolean isVip = !TextUtils.isEmpty(replyEntity.getMembershipLevel());
                    // hasParent 0 shows "name: content"; any other value shows "name回复target:
                    // content" for a reply to another reply.
                    if (replyEntity.getHasParent() == 0) {
                        String replyName;
                        if (!TextUtils.isEmpty(replyEntity.getLabelName())) {
                            replyName = replyEntity.getLabelName();
                        } else {
                            replyName = replyEntity.getReplyNickname();
                        }

                        // Long names are cut to 7 characters plus "...", so a 9-character name
                        // becomes 10 characters; the span offsets below use this cut length.
                        if (replyName.length() > 7) {
                            replyName = replyName.substring(0, 7) + "...";
                        }
                        String nickname = replyName + (isVip ? MARK : "") + ": ";
                        SpannableString spannableString = new SpannableString(nickname + replyEntity.getContent());
                        // Example with name "Tom": without VIP the text is "Tom: hi" and the color
                        // covers 0..4, "Tom:"; with VIP it is "Tom ## : hi" and the color covers
                        // 0..8, "Tom ## :". Labeled names use color c2, others c5.
                        spannableString.setSpan(new ForegroundColorSpan(
                                        !TextUtils.isEmpty(replyEntity.getLabelName()) ? mContext.getResources().getColor(R.color.c2) : mContext.getResources().getColor(R.color.c5)),
                                0, replyName.length() + 1 + (isVip ? 4 : 0), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (isVip) {
                            // Covers offsets name+1 to name+3, the "##" inside MARK; for "Tom"
                            // that is 4..6, replaced by the VIP level image.
                            spannableString.setSpan(
                                    new VerticalImageSpan(mContext, VipLevelImgUtils.getVipLevelImg(replyEntity.getMembershipLevel())),
                                    replyName.length() + 1,
                                    replyName.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        textView.setText(spannableString);
                    } else {

                        String replyName;
                        if (!TextUtils.isEmpty(replyEntity.getLabelName())) {
                            replyName = replyEntity.getLabelName();
                        } else {
                            replyName = replyEntity.getReplyNickname();
                        }

                        String targetName = replyEntity.getTargetNickname();
                        // This branch does not shorten the name. Example: name "Tom", target
                        // "Ann", no VIP gives "Tom回复Ann: hi"; with VIP it gives "Tom ## 回复Ann:
                        // hi".
                        String nickname = replyName + (isVip ? MARK : "") + "回复" + targetName + ": ";
                        SpannableString spannableString = new SpannableString(nickname + replyEntity.getContent());
                        ForegroundColorSpan foregroundColorGreySpan = new ForegroundColorSpan(
                                !TextUtils.isEmpty(replyEntity.getLabelName()) ? mContext.getResources().getColor(R.color.c2) : mContext.getResources().getColor(R.color.c5)
                        );
                        // Three color ranges: the name, then the separator (MARK if VIP plus "回复")
                        // in c6, then the target name. For "Tom" and "Ann" without VIP they are
                        // 0..3, 3..5 and 5..8; with VIP they are 0..3, 3..9 and 9..12.
                        ForegroundColorSpan foregroundColorWhiteSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.c6));
                        // The target name is c2 when isParentLabel is non-zero and c5 otherwise.
                        ForegroundColorSpan foregroundColorGreenSpan = new ForegroundColorSpan(replyEntity.getIsParentLabel() != 0 ? mContext.getResources().getColor(R.color.c2) : mContext.getResources().getColor(R.color.c5));
                        spannableString.setSpan(foregroundColorGreySpan, 0, replyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(foregroundColorWhiteSpan, replyName.length(), replyName.length() + 2 + (isVip ? 4 : 0), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(foregroundColorGreenSpan, replyName.length() + 2 + (isVip ? 4 : 0), replyName.length() + 2 + (isVip ? 4 : 0) + targetName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (isVip) {
                            // Same placement as the first branch: for a 3-character name the VIP
                            // image replaces offsets 4..6, the "##" of MARK.
                            spannableString.setSpan(
                                    new VerticalImageSpan(mContext, VipLevelImgUtils.getVipLevelImg(replyEntity.getMembershipLevel())),
                                    replyName.length() + 1,
                                    replyName.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        textView.setText(spannableString);
                    }
                    View cutView = helper.getView(R.id.cut_line_view);
                    // When replyNum is above 3, the divider shows only under adapter positions 0
                    // and 1 and is hidden from position 2 on. Otherwise it is hidden only under
                    // the last item of replies.
                    if (entity.getReplyNum() > 3) {
                        if (helper.getAdapterPosition() < 2) {
                            ViewUtil.INSTANCE.showView(cutView, true);
                        } else {
                            ViewUtil.INSTANCE.showView(cutView, false);
                        }
                    } else {
                        if (entity.getReplies().size() - 1 != helper.getAdapterPosition()) {
                            ViewUtil.INSTANCE.showView(cutView, true);
                        } else {
                            ViewUtil.INSTANCE.showView(cutView, false);
                        }
                    }
                }
            };

            // The footer is added only when replyNum is above 3, labeled with the full count; for
            // 12 replies it reads "查看更多(12)".
            if (entity.getReplyNum() > 3) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View footView = inflater.inflate(R.layout.ugc_look_more_view, null);
                TextView replyNumTv = footView.findViewById(R.id.reply_num_tv);
                replyNumTv.setText(String.format("查看更多(%d)", entity.getReplyNum()));
                //setting a footer
                baseQuickAdapter.addFooterView(footView);

                // The footer, each reply item and the whole row each open a new CommentDialog for
                // this comment. All of them pass the outer row position, not the reply's position.
                footView.setOnClickListener(v -> new CommentDialog(mContext, entity, articleId, position, removeListener, ugcVm, lifecycleOwner).show());
            }
            recyclerView.setAdapter(baseQuickAdapter);
            baseQuickAdapter.setOnItemClickListener((adapter, view, position1) -> new CommentDialog(mContext, entity, articleId, position, removeListener, ugcVm, lifecycleOwner).show());
        } else {
            ViewUtil.INSTANCE.showView(recyclerView, false);
        }

        holder.getConvertView().setOnClickListener(v -> new CommentDialog(mContext, entity, articleId, position, removeListener, ugcVm, lifecycleOwner).show());

    }

    /**
     * Only read during binding, so the crowns change only after rows are bound again.
     */
    public void setOrderBy(int orderBy) {
        this.mOrderBy = orderBy;
    }

    /**
     * 获取皇冠图标
     */
    private int getCrownImg(int position) {
        // -1 is the "no crown" value checked by convert; any position past 2, or any other sort
        // order, returns it.
        int res = -1;
        if (mOrderBy != FlowDetailActivity.ORDER_BY_LIKE_DESC) return res;
        switch (position) {
            case 0:
                res = R.mipmap.discovery_topics_like_top_one_icon;
                break;
            case 1:
                res = R.mipmap.discovery_topics_like_top_two_icon;
                break;
            case 2:
                res = R.mipmap.discovery_topics_like_top_three_icon;
                break;
            default:
                break;
        }
        return res;
    }
}
