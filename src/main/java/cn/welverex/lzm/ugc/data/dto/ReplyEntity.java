/*
 * Plain data holder for one reply under a top-level comment: each field has a matching getter and
 * setter, and the class holds no logic. CommentDialog keeps a list of these inside the parent
 * CommentEntity and hands that list to the second-level adapter. It sends replyId as parentReplyId
 * when answering a reply and puts it into the reply delete path. For the reply prompt it uses
 * labelName in place of replyNickname when labelName is non-empty. The int fields such as isLiked
 * and hasParent carry 0/1 flags rather than booleans.
 */
package cn.welverex.lzm.ugc.data.dto;

public class ReplyEntity {

    /**
     * replyId : 1
     * targetNickname : 用户昵称
     * replyNickname : 用户昵称
     * labelName : 大咖/官方标签1，2
     * likeNum : 赞数量
     * replyAvatar : 回复头像
     * labelAvatar : 标签头像
     * content : 回复内容
     * <p>
     * parentContent : 回复的主内容
     * isLiked : 0：没赞 1:赞
     */

    private int replyId;
    private String targetNickname;
    private String replyNickname;
    /**
     * When this is non-empty, CommentDialog.replyReply addresses the reply prompt to it instead of
     * replyNickname; an empty or null value falls back to the nickname.
     */
    private String labelName;
    private int likeNum;
    private String replyAvatar;
    private String labelAvatar;
    private String content;
    private String parentContent;
    private int isLiked;
    private long createdAt;
    private String phone;//评论的人的手机号
    private int hasParent;//是否有回复内容 1有，0没有

    private int isParentLabel;

    private String image;

    private String membershipLevel;//会员等级

    /**
     * The id read here becomes the parentReplyId string when replying to this reply and fills the
     * {replyId} part of its delete path, so it must match the server's id for the reply.
     */
    public int getReplyId() {
        return replyId;
    }

    public void setReplyId(int replyId) {
        this.replyId = replyId;
    }

    public String getTargetNickname() {
        return targetNickname;
    }

    public void setTargetNickname(String targetNickname) {
        this.targetNickname = targetNickname;
    }

    public String getReplyNickname() {
        return replyNickname;
    }

    public void setReplyNickname(String replyNickname) {
        this.replyNickname = replyNickname;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public String getReplyAvatar() {
        return replyAvatar;
    }

    public void setReplyAvatar(String replyAvatar) {
        this.replyAvatar = replyAvatar;
    }

    public String getLabelAvatar() {
        return labelAvatar;
    }

    public void setLabelAvatar(String labelAvatar) {
        this.labelAvatar = labelAvatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getParentContent() {
        return parentContent;
    }

    public void setParentContent(String parentContent) {
        this.parentContent = parentContent;
    }

    public int getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    public int getHasParent() {
        return hasParent;
    }

    public void setHasParent(int hasParent) {
        this.hasParent = hasParent;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getIsParentLabel() {
        return isParentLabel;
    }

    public void setIsParentLabel(int isParentLabel) {
        this.isParentLabel = isParentLabel;
    }

    public String getMembershipLevel() {
        return membershipLevel;
    }

    public void setMembershipLevel(String membershipLevel) {
        this.membershipLevel = membershipLevel;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
