/*
 * A variant of ExpressDialog that only swaps in its own row layout; the list, selection and popup
 * behaviour are all inherited.
 */
package cn.welverex.lzm.parking.view;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import cn.welverex.lzm.common.dialog.ExpressDialog;

import cn.welverex.lzm.parking.R;

public class BottomMenu<T> extends ExpressDialog<T> {

    public BottomMenu(Context context) {
        super(context);
    }

    public BottomMenu(Context context, RecyclerView.LayoutManager manager) {
        super(context, manager);
    }

    /**
     * This runs from the superclass constructor, so it only returns a fixed resource.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.menu_bottom_common;
    }
}
