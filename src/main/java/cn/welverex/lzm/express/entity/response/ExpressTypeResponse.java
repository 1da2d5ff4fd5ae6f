/*
 * Response body wrapper whose options list carries the selectable express types, each with an id
 * and a name.
 */
package cn.welverex.lzm.express.entity.response;

import cn.welverex.lzm.express.entity.ExpressType;

import java.util.List;

public class ExpressTypeResponse {

    /**
     * {
     * "options": [
     * {
     * "expressId": 2,
     * "name": "标准快递"
     * },
     * {
     * "expressId": 3,
     * "name": "精准快递"
     * }
     * ]
     * }
     */

    private List<ExpressType> options;

    public List<ExpressType> getOptions() {
        return options;
    }

    public void setOptions(List<ExpressType> options) {
        this.options = options;
    }

}
