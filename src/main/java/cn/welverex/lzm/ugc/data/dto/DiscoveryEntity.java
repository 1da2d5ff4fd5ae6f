/*
 * Java bean for a discovery entry, with one private field and a get/set pair per property. The
 * discoveries field nests entries of the same type, so a column entry carries its items as a tree.
 * The more flag is transient, so Java serialization and Gson with default settings leave it out.
 */
package cn.welverex.lzm.ugc.data.dto;

import java.util.List;

/**
 * 发现(头条)条目: 资讯(type 0)、活动(type 1/2)或专栏(带子条目 discoveries)。
 * Java bean: Kotlin callers use both the properties and getType()/setId().
 */
public class DiscoveryEntity {

    private int id;
    private int type;
    /**
     * Title and cover image start as empty strings, while subjectName and discoveries start as
     * null.
     */
    private String title = "";
    private String coverImg = "";
    private int discoveryId;
    private int actId;
    private int attendNum;
    private int viewNum;
    private int likeNum;
    private int commentNum;
    private int count;
    private int isLike;
    private int status;
    private String subjectName;
    /**
     * This list is null, not empty, until set, and the getter hands back the same list object
     * without copying it.
     */
    private List<DiscoveryEntity> discoveries;
    /** 专栏末尾 "更多" 占位项, 不来自服务器 */
    private transient boolean more;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public int getDiscoveryId() {
        return discoveryId;
    }

    public void setDiscoveryId(int discoveryId) {
        this.discoveryId = discoveryId;
    }

    public int getActId() {
        return actId;
    }

    public void setActId(int actId) {
        this.actId = actId;
    }

    public int getAttendNum() {
        return attendNum;
    }

    public void setAttendNum(int attendNum) {
        this.attendNum = attendNum;
    }

    public int getViewNum() {
        return viewNum;
    }

    public void setViewNum(int viewNum) {
        this.viewNum = viewNum;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * From Kotlin this getter is seen as the property isLike.
     */
    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public List<DiscoveryEntity> getDiscoveries() {
        return discoveries;
    }

    public void setDiscoveries(List<DiscoveryEntity> discoveries) {
        this.discoveries = discoveries;
    }

    /**
     * The is prefix on a boolean getter makes Kotlin expose it as the property isMore.
     */
    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }
}
