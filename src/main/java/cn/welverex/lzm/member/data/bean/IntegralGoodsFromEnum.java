package cn.welverex.lzm.member.data.bean;

/**
 * The constant order must match codes 0 to 3 above, because reordering changes the ordinals.
 */
public enum IntegralGoodsFromEnum {
    /**
     * 来源类型：
     * 0：其他
     * 1：首页热门推荐
     * 2：积分商城列表
     * 3：兑换记录
     */
    other,recommend,list,exchange_records
}
