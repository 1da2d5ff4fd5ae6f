/*
 * Turns integer status, type and sub-type codes into Chinese display labels through switch
 * lookups. Unknown status codes fall back to the label for 0, unknown types to the label for 3,
 * and unknown sub-types to an empty string.
 */
package cn.welverex.lzm.property;

public class KeyValueUtil {

    public static String getStrStatus(int status) {
        switch (status) {
            case 0:
                return "已处理";
            case 1:
                return "待处理";
            case 2:
                return "处理中";
        }
        // Any status other than 1 or 2, including negative values, reads as handled, the same as
        // 0.
        return "已处理";
    }

    /**
     * 问题类型：1-活动申请；2-报修；3-投诉建议
     */
    public static String getStrType(int type) {

        switch (type) {
            case 1:
                return "活动申请";
            case 2:
                return "报修";
            case 3:
                return "投诉建议";
        }
        return "投诉建议";
    }



    /**
     * 子类别：例如（1-公共区域报修；2-企业报修）；（1 投诉；2 建议）
     * @param type 主任务类型
     * @param subType 1 投诉；2 建议
     */
    public static String getSubType(int type, int subType) {
        // Sub-type numbers only mean something relative to the main type: 1 reads as complaint
        // under type 3 but as public-area repair under type 2, and type 1 never gets a sub-type
        // label.
        if (type == 3) {
            switch (subType) {
                case 1:
                    return "投诉";
                case 2:
                    return "建议";
            }
        } else if (type == 2) {
            switch (subType) {
                case 1:
                    return "公共区域报修";
                case 2:
                    return "企业报修";
            }
        }


        return "";
    }




}
