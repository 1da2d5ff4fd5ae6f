/*
 * Holds an access status and a closeType and turns closeType into the texts and behaviour of the
 * door-access prompt. closeType values 2 to 5 each map to a title, content and action text; any
 * other value, including the default 0, gives empty strings. isEnable and action act only on some
 * of those codes, while isAuthened looks at status alone. Equality and hashing use both fields.
 */
package cn.welverex.lzm.entrance.entity;

import android.view.View;

import cn.welverex.lzm.common.util.ARouterUtil;

public class BaseGuardStatus  {
    private int status;// 1：已认证
    /**
     * 2:"未企业认证关闭",
     * 3:"企业认证审核中关闭",
     * 4:"未授权关闭",
     * 5:"未认证关闭",
     */
    private int closeType;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCloseType() {
        return closeType;
    }

    public void setCloseType(int closeType) {
        this.closeType = closeType;
    }

    /**
     * Returns "" for any closeType outside 2 to 5, so callers must handle an empty title.
     */
    public String getTitle() {
        if (closeType == 2) {
            return "您还未进行企业认证";
        } else if (closeType == 3) {
            return "您的企业认证审核中";
        } else if (closeType == 4) {
            return "您还未通过授权";
        } else if (closeType == 5) {
            return "您还未进行身份认证";
        }

        return "";
    }

    /**
     * 门禁内容文案
     */
    public String getContent() {
        if (closeType == 2) {
            return "认证成功后才能使用门禁哦";
        } else if (closeType == 3) {
            return "认证成功后才能使用门禁哦";
        } else if (closeType == 4) {
            return "授权后才能使用门禁哦";
        } else if (closeType == 5) {
            return "认证后才能使用门禁哦";
        }

        return "";
    }

    /**
     * 门禁引导操作文案
     */
    public String getAction() {
        if (closeType == 2) {
            return "去认证";
        } else if (closeType == 3) {
            return "请等待认证审核";
        } else if (closeType == 4) {
            return "请等待认证授权";
        } else if (closeType == 5) {
            return "去认证";
        }

        return "";
    }

    /**
     * 控制门禁是否可以操作
     */
    public boolean isEnable() {
        // True only for codes 2 and 5, the two whose getAction text is the same prompt to go and
        // verify; codes 3 and 4 only ask the user to wait.
        return closeType == 2 || closeType == 5;
    }


    /**
     * Depends only on status; closeType is not consulted.
     */
    public boolean isAuthened() {
        return status == 1;
    }

    public void action(View view){
        // Only code 2 navigates here; every other code does nothing. GuardStatus overrides this
        // method and also handles code 5.
        if(closeType==2){
//            去企业认证
            ARouterUtil.Companion.navigation(view.getContext(), "/user/ChooseCompanyActivity");
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a GuardStatus never equals a plain BaseGuardStatus; because
        // GuardStatus does not override equals, two rows with different ids but the same status
        // and closeType compare equal.
        if (o == null || getClass() != o.getClass()) return false;

        BaseGuardStatus that = (BaseGuardStatus) o;

        if (status != that.status) return false;
        return closeType == that.closeType;
    }

    @Override
    public int hashCode() {
        int result = status;
        // Example: status 1 and closeType 2 give 31 * 1 + 2 = 33.
        result = 31 * result + closeType;
        return result;
    }
}
