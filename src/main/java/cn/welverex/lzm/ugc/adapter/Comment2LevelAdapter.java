/*
 * Binds each second-level reply row: avatar, name and color, time, VIP badge, one image, like
 * button, content and a delete button. The labeled name and avatar replace the reply's own when
 * labelName is non-empty. The delete button shows only when the reply's phone equals the current
 * user's phone, read once in the constructor. Delete taps go to the ChildItemViewClick set with
 * setChildItemViewClick, with the row position.
 */
package cn.welverex.lzm.ugc.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import cn.welverex.lzm.common.data.SpAccessor;
import cn.welverex.lzm.common.data.bean.CurrentUserInfo;
import cn.welverex.lzm.common.ui.ImageBrowseActivity;
import cn.welverex.lzm.common.util.HeadImageLoaderKt;
import cn.welverex.lzm.common.util.TimeUtil;
import cn.welverex.lzm.common.util.UiUtils;
import cn.welverex.lzm.common.util.UiUtilsKt;
import cn.welverex.lzm.connector.member.util.VipLevelImgUtils;
import cn.welverex.lzm.connector.widget.NickNameTextView;
import cn.welverex.lzm.ugc.R;
import cn.welverex.lzm.ugc.data.dto.ReplyEntity;
import cn.welverex.lzm.ugc.ui.vm.UgcVm;
import cn.welverex.lzm.ugc.view.LikeView;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class Comment2LevelAdapter extends CommonAdapter<ReplyEntity> {

    private int articleId;
    private int commentId;
    /**
     * Current user's phone from SpAccessor, read once at construction; it stays null when no user
     * info is stored, and then no delete button is shown.
     */
    private String mPhone;
    /**
     * Optional; a delete tap does nothing while it is null.
     */
    private ChildItemViewClick mChildItemViewClick;
    private UgcVm ugcVm;
    private LifecycleOwner lifecycleOwner;

    /**
     * commentId is the parent comment and is passed with articleId to every LikeView.
     */
    public Comment2LevelAdapter(Context context, List<ReplyEntity> datas, int articleId, int commentId, UgcVm ugcVm, LifecycleOwner lifecycleOwner) {
        super(context, R.layout.ugc_item_2_level_comment_layout, datas);

        this.articleId = articleId;
        this.commentId = commentId;
        this.ugcVm = ugcVm;
        this.lifecycleOwner = lifecycleOwner;
        CurrentUserInfo userInfo = SpAccessor.INSTANCE.getUserInfo();
        if (userInfo != null) {
            mPhone = userInfo.getPhone();
        }
    }

    @Override
    protected void convert(ViewHolder holder, ReplyEntity entity, int position) {

        /*将显示的用户信息替换为标注后的名字/头像*/
        HeadImageLoaderKt.loadHeadImg(holder.getView(R.id.comment_avatar_iv),
                TextUtils.isEmpty(entity.getLabelName()) ? entity.getReplyAvatar() : entity.getLabelAvatar(),
                UiUtils.Companion.getCoilLoader(),
                R.mipmap.common_default_avatar,
                builder -> null);
        // Uses createdAt for the time.
        holder.setText(R.id.comment_time_tv, TimeUtil.INSTANCE.getTimeFormat(entity.getCreatedAt()));

        //会员图标
        ImageView vipImage = holder.getView(R.id.iv_vip_level);
        // The badge image is set on every bind, but the view is hidden below for labeled replies.
        vipImage.setImageResource(VipLevelImgUtils.getVipLevelImg(entity.getMembershipLevel()));
        //图片
        holder.setVisible(R.id.cvImageContainer, entity.getImage() != null && !entity.getImage().isEmpty());
        // The container is shown only for a non-null, non-empty image, but the load and click
        // listener are set whenever the image is non-null.
        if (entity.getImage() != null) {

            UiUtilsKt.loadPath(holder.getView(R.id.ivImage), entity.getImage(), UiUtils.Companion.getCoilLoader(), R.mipmap.placeholder_banner, builder -> null);
            holder.setOnClickListener(R.id.ivImage, v -> {
                // The cast assumes an Activity context; the browser opens at index 0 of the paths
                // parsed from the image string.
                Activity activity = (Activity) (mContext);
                List<String> imgPaths = ImageBrowseActivity.Companion.splitImageUrl(entity.getImage());
                ImageBrowseActivity.Companion.launch(activity, v, imgPaths, 0, true, null);
            });
        }
        NickNameTextView nickNameTextView = holder.getView(R.id.comment_name_tv);
        // A non-empty labelName shows that name in c2 and hides the VIP badge; otherwise the reply
        // nickname shows in c5 with the badge.
        if (!TextUtils.isEmpty(entity.getLabelName())) {
            vipImage.setVisibility(View.GONE);
            nickNameTextView.setName(entity.getLabelName());
            nickNameTextView.setTextColor(mContext.getResources().getColor(R.color.c2));
        } else {
            vipImage.setVisibility(View.VISIBLE);
            nickNameTextView.setName(entity.getReplyNickname());
            nickNameTextView.setTextColor(mContext.getResources().getColor(R.color.c5));
        }

//        点赞
        LikeView likeView = holder.getView(R.id.viewLike);
        // Binds as a reply like, keyed by both the article and the parent comment.
        likeView.bind(entity, articleId, commentId, UgcVm.LIKE_TYPE_REPLY, ugcVm, lifecycleOwner);

        //判断评论是否与当前用户相同，若相同则可进行删除操作
        TextView deleteTv = holder.getView(R.id.delete_tv);
        // The check calls equals on mPhone, so a null phone on the reply simply hides the button.
        if (mPhone != null && mPhone.equals(entity.getPhone())) {
            deleteTv.setVisibility(View.VISIBLE);
        } else {
            deleteTv.setVisibility(View.GONE);
        }

        TextView textView = holder.getView(R.id.comment_content_tv);

        // hasParent 0 shows plain content. Otherwise "回复" starts the text and the span colors the
        // target name. For target "Ann", the text is "回复Ann: ok" and the span is 2..5. The color
        // is c5 when isParentLabel is 0 and c2 when it is 1.
        if (entity.getHasParent() == 0) {
            textView.setText(entity.getContent());
        } else if (entity.getIsParentLabel() == 0) {
            SpannableString spannableString = new SpannableString("回复" + entity.getTargetNickname() + ": " + entity.getContent());
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.c5)), 2, entity.getTargetNickname().length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);

        } else if (1 == entity.getIsParentLabel()) {
            SpannableString spannableString = new SpannableString("回复" + entity.getTargetNickname() + ": " + entity.getContent());
            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.c2)), 2, entity.getTargetNickname().length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);

        }

        // Reports R.id.delete_tv with the position captured at bind time.
        deleteTv.setOnClickListener(v -> {

            if (mChildItemViewClick != null) {
                mChildItemViewClick.onChildItemViewClick(R.id.delete_tv, position);
            }
        });

    }

    /**
     * Callback for taps on views inside a row, giving the view id and the row position.
     */
    public interface ChildItemViewClick {
        void onChildItemViewClick(int id, int pos);
    }

    public void setChildItemViewClick(ChildItemViewClick childItemViewClick) {
        mChildItemViewClick = childItemViewClick;
    }
}
