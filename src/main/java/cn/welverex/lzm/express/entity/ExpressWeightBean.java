/*
 * Serializable pairing of an integer weight with its display text. Identity rests on the text
 * alone: equals, hashCode and toString all use weightDes and ignore the number. Two beans with the
 * same text but different weights therefore count as equal.
 */
package cn.welverex.lzm.express.entity;

import java.io.Serializable;

public class ExpressWeightBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 重量
     */
    private int weight;
    /**
     * 重量描述
     */
    private String weightDes;

    public ExpressWeightBean(int weight, String weightDes) {
        this.weight = weight;
        this.weightDes = weightDes;
    }

    /**
     * Builds a new bean from the source's two values; source must not be null.
     */
    public static ExpressWeightBean copy(ExpressWeightBean source) {
        return new ExpressWeightBean(source.getWeight(), source.getWeightDes());
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getWeightDes() {
        return weightDes;
    }

    public void setWeightDes(String weightDes) {
        this.weightDes = weightDes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ExpressWeightBean that = (ExpressWeightBean) o;

        // Only the description is compared, so new ExpressWeightBean(1, "a") equals new
        // ExpressWeightBean(2, "a").
        return weightDes != null ? weightDes.equals(that.weightDes) : that.weightDes == null;
    }

    @Override
    public int hashCode() {
        return weightDes != null ? weightDes.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Returns the description as is, so a bean built with a null description prints as null.
        return weightDes;
    }
}
