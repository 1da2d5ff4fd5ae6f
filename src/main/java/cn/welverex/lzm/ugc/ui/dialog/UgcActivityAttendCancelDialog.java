/*
 * Centered confirmation dialog for cancelling an activity: the confirm button calls the registered
 * listener, if any, and then closes the dialog, while the cancel button only closes it. The
 * listener can be set at any time before the confirm tap; with none set, confirm just dismisses.
 */
package cn.welverex.lzm.ugc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.welverex.lzm.ugc.R;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

public class UgcActivityAttendCancelDialog extends Dialog {

    /**
     * 确认取消的回调
     */
    private OnCancelActListener mOnCancelActListener;

    public interface OnCancelActListener{
        /**
         * 确定取消活动
         */
        void onCancel();
    }

    public void setOnCancelActListener(OnCancelActListener onCancelActListener) {
        this.mOnCancelActListener = onCancelActListener;
    }

    public UgcActivityAttendCancelDialog(Context context) {
        super(context, R.style.my_dialog_style);

        setContentView(LayoutInflater.from(context).inflate(R.layout.ugc_activity_cancel_dialog,null));
        setLayout();

        findViewById(R.id.tvConfirm).setOnClickListener(view->{
            // Acts only while the dialog is showing, so taps after it has closed do nothing.
            if(isShowing()){
                if(mOnCancelActListener != null){
                    mOnCancelActListener.onCancel();
                }
                dismiss();
            }
        });
        findViewById(R.id.tvCancel).setOnClickListener(view -> {
            if(isShowing()){
                dismiss();
            }
        });
    }

    /**
     * 设置dialog 样式
     * */

    private void setLayout() {
        Window window = this.getWindow();
        if (window != null){
            View v = window.getDecorView();
            // 48 dp of side padding with a MATCH_PARENT width leaves the dialog 96 dp narrower
            // than the screen, e.g. 264 dp wide on a 360 dp screen.
            v.setPadding(QMUIDisplayHelper.dpToPx(48), 0,QMUIDisplayHelper.dpToPx(48), 0);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(lp);
            window.setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }
}
