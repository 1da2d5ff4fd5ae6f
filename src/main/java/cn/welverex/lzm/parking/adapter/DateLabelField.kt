/*
 * Lets an item supply the string that DateItemDecoration groups and labels it by.
 */
package cn.welverex.lzm.parking.adapter

interface DateLabelField {

    /** 用字段将项目分组，[DateItemDecoration]会将字段相同的项目之间装饰上相应信息 */
    val labelField: String
}
