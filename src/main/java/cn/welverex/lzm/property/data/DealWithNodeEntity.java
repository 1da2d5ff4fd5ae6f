/*
 * Plain data holder for one handling step: a track code and name, node information, the handling
 * advice, and a creation time kept as a long, each with a getter and setter.
 */
package cn.welverex.lzm.property.data;

public class DealWithNodeEntity {

    private String trackCode;
    private String nodeInfo;
    private String dealAdvise;
    private String trackName;
    /**
     * Kept as a raw long with no conversion here, so callers decide how to read it as a time.
     */
    private long createDate;

    public String getTrackCode() {
        return trackCode;
    }

    public void setTrackCode(String trackCode) {
        this.trackCode = trackCode;
    }

    public String getNodeInfo() {
        return nodeInfo;
    }

    public void setNodeInfo(String nodeInfo) {
        this.nodeInfo = nodeInfo;
    }

    public String getDealAdvise() {
        return dealAdvise;
    }

    public void setDealAdvise(String dealAdvise) {
        this.dealAdvise = dealAdvise;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }
}
