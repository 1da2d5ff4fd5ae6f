package cn.welverex.lzm.connector.form

import android.view.MotionEvent
import android.view.View

/**
 * 表单页面（如 ts 的 FormFragment）对宿主页面提供的录入结果
 */
interface FormInputResult {

    /**
     * 表单模板及已录入的内容
     */
    fun formResult(): FormTemplateDetailEntity

    /**
     * 必填内容是否都已录入，未录入时提示并返回 false
     */
    fun checkSubmitEnable(): Boolean

    /**
     * 与进入页面时相比是否录入过内容
     */
    fun hasInput(): Boolean

    /**
     * 校验必填项并上传图片，完成后在主线程回调：null 表示可以提交，否则为错误提示
     */
    fun checkAfterUpload(result: (String?) -> Unit)

    /**
     * 点击输入框以外的区域时清除输入框焦点
     */
    fun clearEditTextFocus(event: MotionEvent, view: View?)

    /**
     * 必填项是否都没有录入
     */
    val isInputEmpty: Boolean
}
