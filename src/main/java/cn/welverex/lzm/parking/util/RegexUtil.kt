/*
 * A set of stateless string helpers for the parking app: full-string regex checks that turn any
 * thrown exception (such as null input) into false, formatters that round money amounts down to
 * two decimals through one shared DecimalFormat, and small helpers for masking, HTML stripping,
 * text extraction and unit conversion. All the amount and double formatting methods go through
 * getDecimalFormat, so changing its settings changes every formatted number.
 */
package cn.welverex.lzm.parking.util

import android.content.Context
import android.text.TextUtils
import android.widget.EditText
import java.io.File
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Matcher
import java.util.regex.Pattern

object RegexUtil {

    /**
     * Created lazily on the first getDecimalFormat call and then reused by every caller.
     */
    private var df: DecimalFormat? = null

    fun getDecimalFormat(obj: Any?): String {
        if (df == null) {
            // The 0.00 suffix forces two fraction digits and at least one integer digit, so 5
            // becomes "5.00".
            df = DecimalFormat("###########0.00")
            // 设置保留位数
            df!!.maximumFractionDigits = 2
            // 小数点不分组
            df!!.groupingSize = 0
            // FLOOR rounds toward negative infinity, so 1.239 becomes "1.23" and -1.231 becomes
            // "-1.24".
            df!!.roundingMode = RoundingMode.FLOOR
        }
        return df!!.format(obj)
    }

    /**
     * 判断是否为正整数
     * @param special
     * @return
     */
    fun checkNumber(special: String?): Boolean {
        var result = false
        try {
            // The pattern allows no leading zero, so "0" and "012" fail while "12" passes.
            val compile = Pattern.compile("^[1-9]\\d*$")
            val matchers = compile.matcher(special)
            result = matchers.matches()
        } catch (e: Exception) {
        }
        return result
    }

    /**
     * 判断是否为正数
     * @param special
     * @return
     */
    fun checkNumber2(special: String?): Boolean {
        var result = false
        try {
            // matches() requires the whole string to fit one branch: "3.", "0.05" and "12" pass,
            // but "0", "0.0" and "-1" fail.
            val compile = Pattern.compile("^[1-9]\\d*\\.\\d*|0\\.\\d*[1-9]\\d*|[1-9]\\d*$")
            val matchers = compile.matcher(special)
            result = matchers.matches()
        } catch (e: Exception) {
        }
        return result
    }

    /**
     * 判断是否为有效邮箱
     * @param email
     * @return
     */
    fun checkEmail(email: String?): Boolean {
        var result = false
        try {
            val compile = Pattern.compile("^[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}$")
            val matchers = compile.matcher(email)
            result = matchers.matches()
        } catch (e: Exception) {
        }
        return result
    }

    /***
     * 字母数字与汉字的组合
     * @param special
     * @return
     */
    fun checkQuestionSpecial(special: String?): Boolean {
        var result = false
        try {
            // An empty string matches through the first branch, so this returns true for "".
            val compile = Pattern.compile("^[A-Za-z0-9]*|[\u4e00-\u9fa5]*|[A-Za-z0-9]*+[\u4e00-\u9fa5]*|[\u4e00-\u9fa5]*+[A-Za-z0-9]*|[A-Za-z0-9]*+[\u4e00-\u9fa5]*+[A-Za-z0-9]*$")
            val matchers = compile.matcher(special)
            result = matchers.matches()
        } catch (e: Exception) {
        }
        return result
    }

    /**
     * 密码验证规则
     *
     *
     * 8-11位数字字母组合， 大小写均可
     */
    fun checkPWD(pwd: String?): Boolean {
        var result = false
        try {
            val compile = Pattern.compile("^[A-Za-z0-9]{8,11}$")
            val matchers = compile.matcher(pwd)
            result = matchers.matches()
        } catch (e: Exception) {
        }

        return result
    }

    /**
     * 验证是否是电话或手机号提交信息
     *
     * @param name ;
     * @return true 为 电话或手机号码，否则 false;
     */
    fun isTelNum(name: String?): Boolean {
        var result = false
        try {
            // The first branch takes 1 followed by 10 digits, as in "13812345678"; the second
            // takes 7–8 digits with an optional "+country", area code in optional brackets and
            // optional dash, as in "010-12345678".
            val compile = Pattern.compile("^1([\\d]{10})|((\\+[0-9]{2,4})?\\(?[0-9]+\\)?-?)?[0-9]{7,8}$")
            val matchers = compile.matcher(name)
            result = matchers.matches()
        } catch (e: Exception) {
        }

        return result
    }


    /**
     * 判断是否为中文
     *
     * @param name ;
     * @return true 中文，否则 false;
     */
    fun checkCNName(name: String?): Boolean {
        var result = false
        try {
            val compile = Pattern.compile("[\u4e00-\u9fa5]{2,}")//中文表达式
            val matchers = compile.matcher(name)
            result = matchers.matches()
        } catch (e: Exception) {

        }

        return result
    }

    fun isMobileNO(mobiles: String): Boolean {
        if (TextUtils.isEmpty(mobiles)) return false
        // Only the length is checked, so any string of 11 or more characters, digits or not,
        // passes.
        return mobiles.length >= 11
    }

    /**
     * 验证短信验证码
     *
     * @param code ;
     * @return true ，否则 false;
     */
    fun checkSmsCode(code: String?): Boolean {
        var result = false
        try {
            val compile = Pattern.compile("^[0-9]{6}$")
            val matchers = compile.matcher(code)
            result = matchers.matches()
        } catch (e: Exception) {
        }

        return result
    }

    /**
     * 验证是否为一个价格，邮政编码或数量，只能輸入數字
     *
     * @return true 合格，否则 false;
     */
    fun checkSimpleNum(code: String?): Boolean {
        var result = false
        try {
            val regex = "^[0-9]{1,}$" //非負整數
            val compile = Pattern.compile(regex)
            val matchers = compile.matcher(code)
            result = matchers.matches()
        } catch (e: Exception) {
        }

        return result
    }

    /**
     * 判断字符串是否为空
     *
     * @param input
     * @return
     */
    fun isEmpty(input: String?): Boolean {
        return input == null || "" == input
    }

    fun isBadPwd(pwd: String?): Boolean {
        return false
    }

    fun isBadVerificationCode(code: String?): Boolean {
        return false
    }

    fun isBadCellphone(cellphone: String): Boolean {
        return cellphone.length != 11
    }

    /**
     * 字符串转整数
     *
     * @param v
     * @return
     */
    fun parseInt(v: String?): Int {
        // Parsing goes through Double, so "3.7" becomes 3. Text that is not a number throws
        // NumberFormatException because nothing here catches it.
        return if (v == null) 0 else v.toDouble().toInt()
    }

    /**
     * 字符串转浮点
     *
     * @param v
     * @return
     */
    fun parseDouble(v: String?): Double {
        var result: Double = 0.0
        if (v == null) return 0.0
        result = v.toDouble()
        return result
    }

    /**
     * 将Double格式化，保留两位小数点
     *
     * @param v
     * @return
     */
    fun parseDouble(v: Double): String {
        return getDecimalFormat(v)
    }

    fun parseAmount(v: String?): String {
        // "12.345" gives "12.34" because of the shared FLOOR rounding.
        return if (v == null) "0" else getDecimalFormat(java.lang.Double.parseDouble(v))
    }

    fun parseAmount(v: Long): String {
        // At or above 100,000,000 the value is scaled into a double, so 250000000 gives "2.5亿".
        if (v >= 1_0000_0000) return (v * 0.00000001).toString() + "亿"
        // Integer division drops the remainder, so 25800 gives "2万".
        if (v >= 1_0000) return "" + v / 1_0000 + "万"
        return "" + v
    }

    fun parseAmount(v: Float): String {
        if (v >= 1_0000_0000) return getDecimalFormat(v * 0.00000001) + "亿"
        // The 万 form starts only at 1,000,000: 2,500,000 gives "250.00万", while 500,000 stays
        // "500000.00".
        if (v >= 1_000_000) return getDecimalFormat(v / 10000) + "万"
        return "" + getDecimalFormat(v)
    }

    fun parseAmount(v: Double): String {
        if (v >= 1_0000_0000) return getDecimalFormat(v * 0.00000001) + "亿"
        if (v >= 1_000_000) return getDecimalFormat(v / 10000) + "万"
        return getDecimalFormat(v)
    }

    /**
     * 得到编辑框输入字符
     *
     * @param et
     * @return
     */
    fun getStringByET(et: EditText): String {
        // Trimming removes every leading and trailing character at or below a space, which covers
        // control characters as well as blanks.
        return et.text.toString().trim { it <= ' ' }
    }

    fun spToPix(context: Context, sp: Int): Int {
        // Scales by density, not the font scale, and adds 0.5 so truncation rounds: 14 at density
        // 2.75 gives 38.5 + 0.5, which becomes 39.
        return (sp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * 从指定路径中截取文件名
     *
     * @param filePath
     * @return
     */
    fun getFileName(filePath: String): String {
        // When there is no separator, lastIndexOf returns -1, so the substring starts at 0 and the
        // whole path is returned.
        return if (isEmpty(filePath)) "" else filePath.substring(filePath.lastIndexOf(File.separator) + 1)
    }

    /**
     * 去除多余空格回车
     *
     * @param str
     * @return
     */
    fun replaceBlank(str: String?): String {
        var dest = ""
        if (str != null) {
            // Only carriage returns and line feeds are removed; spaces and tabs stay.
            val p = Pattern.compile("[\r\n]")
            val m = p.matcher(str)
            dest = m.replaceAll("")
        }
        return dest
    }

    /**
     * 从HTML代码中去除HTML标签
     *
     * @param inputString
     * @return
     */
    fun htmlRemoveTag(inputString: String?): String? {
        if (inputString == null) return null
        val textStr: String
        var htmlStr = inputString // 含html标签的字符串
        try {
            var p_script: Pattern
            var m_script: Matcher
            var p_style: Pattern
            var m_style: Matcher
            var p_html: Pattern
            var m_html: Matcher
            val regEx_script = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?/[\\s]*?script[\\s]*?>" //定义script的正则表达式{或<script[^>]*?>[\\s\\S]*?<\\/script>
            val regEx_style = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?/[\\s]*?style[\\s]*?>" //定义style的正则表达式{或<style[^>]*?>[\\s\\S]*?<\\/style>
            val regEx_html = "<[^>]+>" // 定义HTML标签的正则表达式

            // Script and style blocks are removed first, together with their contents, so the
            // generic tag pass below does not leave their code as text.
            p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE)
            m_script = p_script.matcher(htmlStr)
            htmlStr = m_script.replaceAll("") // 过滤script标签

            p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE)
            m_style = p_style.matcher(htmlStr)
            htmlStr = m_style.replaceAll("") // 过滤style标签

            p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE)
            m_html = p_html.matcher(htmlStr)
            // Only the tags are dropped; entities such as &amp; stay as written.
            htmlStr = m_html.replaceAll("") // 过滤html标签

            textStr = htmlStr
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }

        return textStr// 返回文本字符串
    }

    fun getTime(time: Long): String {
        // Formats in the device's default time zone and locale.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(time))
    }

    /**
     * 将手机号从3到6 字符替换为"*"
     *
     * @param phone
     * @return
     */
    fun getPhoStar(phone: String?): String {
        var result = ""
        if (phone == null || "" == phone) {
            return result
        } else {
            if (phone.length < 11) {
                return phone
            }
            val chars = phone.toCharArray()
            // Indices 3 to 6 are replaced, four characters, so "13812345678" becomes
            // "138****5678".
            for (i in 3..6) {
                chars[i] = '*'
            }
            result = String(chars)
        }
        return result
    }

    /**
     * 将邮箱名‘@’前的四个字母或一半后替换为*
     * exp: ax***@qq.com
     *
     * @param email
     * @return
     */
    fun getEmailStar(email: String?): String {
        if (email == null || "" == email) {
            return ""
        } else {
            val end = email.indexOf("@")//@的位置
            // This also covers a string with no '@', where indexOf returns -1.
            if (end < 4) {//如果@前的字符少于4个，不做处理
                return email
            }
            val startNum = Math.min(end / 2, 4)//替换字符串的长度
            val chars = email.toCharArray()
            for (i in end - startNum until end) {
                chars[i] = '*'
            }
            return String(chars)
        }
    }

    /**
     * 获取动态短信码
     *
     * @param str
     * @return
     */
    fun getDynamicPassword(str: String?): String {
        var fetcherStr = ""
        val p = Pattern.compile("[0-9.]+")
        val m = p.matcher(str)
        // Each run of digits and dots is checked, and the last run of exactly four characters
        // wins, so "code 1234, 10 min" yields "1234"; the result is "" when none fits.
        while (m.find()) {
            if (m.group().length == 4) {
                fetcherStr = m.group()
            }
        }
        return fetcherStr
    }


    /**
     * 判断是否为[0, 0.00 , 空,"0.0"]
     *
     * @return
     */
    fun checkApr(msg: String): Boolean {
        // Only these exact strings count as zero, so "0.000" or " 0" return false.
        return isEmpty(msg) || msg == "0" || msg == "0.00" || msg == "0.0"
    }

    /**
     * 判断是否是HTTP地址
     *
     * @param url
     * @return
     */
    fun isHttpUrl(url: String): Boolean {
        val urls = "(((https|http)?://)?([a-z0-9]+[.])|(www.))\\w+[.|\\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;一-龥]]+)+)?([.][a-z0-9]{0,}+|/?)"

        // Both the pattern and the input are trimmed, and the whole input must match, so a URL
        // inside other text fails.
        val p = Pattern.compile(urls.trim { it <= ' ' })
        val m = p.matcher(url.trim { it <= ' ' })
        return m.matches()

    }

    /**
     * 是否是http://或者https://为起始的链接
     * @param url
     * @return
     */
    fun isHttpStart(url: String): Boolean {
        if (TextUtils.isEmpty(url)) return false
        return url.startsWith("http://") || url.startsWith("https://")
    }
}
