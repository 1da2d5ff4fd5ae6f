/*
 * Shows a centered confirm/cancel dialog whose title, description and two button labels are filled
 * in by the nested Builder. The constructor inflates the layout, sizes the window and wires both
 * buttons. Builder.create then pushes its stored texts and listener through the private setters,
 * which write both the fields and the views, so those setters only work after initView has found
 * the TextViews. Either button closes the dialog while it is showing, and the confirm button then
 * calls the OnConfirmListener if one was given.
 */
package cn.welverex.lzm.ec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.welverex.lzm.common.util.UiUtilsKt;
import cn.welverex.lzm.ec.R;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

/**
 * 弹框
 */
public class CommonDialog extends Dialog {

    //标题、内容、确认按钮、取消按钮
    private TextView tvTitle, tvDes, tvConfirm, tvCancel;
    //标题、内容、确认按钮、取消按钮
    private String mTitle, mDes, mConfirm, mCancel;
    /**
     * Called after the dialog is dismissed on a confirm click; it may stay null, in which case
     * confirm only closes the dialog.
     */
    public OnConfirmListener mConfirmListener;

    public CommonDialog(Context context) {
        super(context, R.style.ec_my_dialog_style);
        //加载layout
        View inflate = LayoutInflater.from(context).inflate(R.layout.ec_dialog_common, null);
        setContentView(inflate);
        setLayout();//设置布局的宽度
        initView(inflate);
    }

    /**
     * 初始化控件及点击事件的初始化.
     *
     * @param view 视图
     */
    private void initView(View view) {
        tvTitle = view.findViewById(R.id.tvTitle);
        tvDes = view.findViewById(R.id.tvDes);
        tvConfirm = view.findViewById(R.id.tvConfirm);
        tvCancel = view.findViewById(R.id.tvCancel);
        tvTitle.setText(mTitle);
        tvDes.setText(mDes);
        tvConfirm.setText(mConfirm);
        tvCancel.setText(mCancel);
        // Dismissing first and then calling the listener means the callback runs with the dialog
        // already closed; a click while the dialog is not showing does nothing.
        tvConfirm.setOnClickListener(v -> {
            if (isShowing()) {
                dismiss();
                if (mConfirmListener != null) {
                    mConfirmListener.onConfirmListener();
                }
                return;
            }
        });
        tvCancel.setOnClickListener(v -> {
            if (isShowing()) {
                dismiss();
                return;
            }
        });
    }

    /***
     *  set 方法 初始化数据*/

    private void setTitle(String title) {
        // Updates both the field and the view, so it needs tvTitle assigned by initView first;
        // Builder.create relies on the constructor having done that.
        mTitle = title;
        tvTitle.setText(title);
    }

    private void setDes(String des) {
        mDes = des;
        tvDes.setText(des);
    }

    private void setConfirm(String confirm) {
        mConfirm = confirm;
        tvConfirm.setText(confirm);
    }

    private void setCancel(String cancel) {
        mCancel = cancel;
        tvCancel.setText(cancel);
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        mConfirmListener = confirmListener;
    }


    // 通过Dialog的Window对象设置弹框的宽高与位置

    private void setLayout() {
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams attributes = dialogWindow.getAttributes();

            // Leaves 48dp on each side: on a 1080px-wide screen at density 3 that is 1080 - 144 *
            // 2 = 792px of dialog width.
            attributes.width = UiUtilsKt.getScreenWidth(getContext()) - QMUIDisplayHelper.dpToPx(48) * 2;//宽度为屏幕宽度减去左右各48dp

            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(attributes);
            dialogWindow.setGravity(Gravity.CENTER);
            //弹窗出现时隐藏软键盘
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    public static class Builder {
        private Context context;
        /**
         * Defaults used for any text whose Builder setter is never called.
         */
        private String mTitle = "提示", mContentDes = "", mConfirmDes = "确定", mCancelDes = "取消";
        private OnConfirmListener mConfirmListener;

        public Builder(Context context) {
            this.context = context;
        }


        /***
         * set 方法 初始化数据*/
        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setContentDes(String des) {
            mContentDes = des;
            return this;
        }

        public Builder setConfirmDes(String confirm) {
            mConfirmDes = confirm;
            return this;
        }

        public Builder setCancelDes(String cancel) {
            mCancelDes = cancel;
            return this;
        }

        public Builder setOnConfirmListener(OnConfirmListener confirmListener) {
            mConfirmListener = confirmListener;
            return this;
        }

        /**
         * Builds a fresh dialog on each call and copies every stored value into it, so one Builder
         * can produce several independent dialogs.
         */
        public CommonDialog create() {
            CommonDialog dialog = new CommonDialog(context);
            dialog.setTitle(mTitle);
            dialog.setDes(mContentDes);
            dialog.setConfirm(mConfirmDes);
            dialog.setCancel(mCancelDes);
            dialog.setConfirmListener(mConfirmListener);
            return dialog;
        }

        /**
         * Shorthand for create followed by show; the returned dialog lets the caller dismiss it
         * later.
         */
        public CommonDialog show() {
            CommonDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }

    public interface OnConfirmListener {
        /**
         * 确认按钮被点击
         */

        void onConfirmListener();
    }

}
