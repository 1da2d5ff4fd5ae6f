/*
 * Serializable holder for one express company's code, name and logo string. Two beans count as
 * equal when their code and name match, null-for-null, and the logo plays no part in equality or
 * hashing. This lets beans that differ only in logo collapse to one entry in a hash set or map.
 */
package cn.welverex.lzm.express.entity;

import java.io.Serializable;

public class ExpressCompanyBean implements Serializable {

    /**
     * {
     * "expressCompanyCode" : "",
     * "expressCompanyName" : ""
     * }
     */

    private static final long serialVersionUID = 1L;
    private String expressCompanyCode;
    private String expressCompanyName;

    private String expressCompanyLogo;

    public String getExpressCompanyCode() {
        return expressCompanyCode;
    }

    /**
     * Unlike the other setters, this one hands back the value it just stored, so a caller can
     * assign and use it in one expression.
     */
    public String setExpressCompanyCode(String expressCompanyCode) {
        this.expressCompanyCode = expressCompanyCode;
        return expressCompanyCode;
    }

    public String getExpressCompanyName() {
        return expressCompanyName;
    }

    public void setExpressCompanyName(String expressCompanyName) {
        this.expressCompanyName = expressCompanyName;
    }

    public String getExpressCompanyLogo() {
        return expressCompanyLogo;
    }

    public void setExpressCompanyLogo(String expressCompanyLogo) {
        this.expressCompanyLogo = expressCompanyLogo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ExpressCompanyBean that = (ExpressCompanyBean) o;

        // Null-safe comparison: a null code matches only another null code. The logo field is
        // deliberately not compared here.
        if (expressCompanyCode != null ? !expressCompanyCode.equals(that.expressCompanyCode) : that.expressCompanyCode != null)
            return false;
        return expressCompanyName != null ? expressCompanyName.equals(that.expressCompanyName) : that.expressCompanyName == null;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal beans always hash alike. For example,
        // a null code gives 0, and the result is then 31 * 0 + the name's hash.
        int result = expressCompanyCode != null ? expressCompanyCode.hashCode() : 0;
        result = 31 * result + (expressCompanyName != null ? expressCompanyName.hashCode() : 0);
        return result;
    }
}
