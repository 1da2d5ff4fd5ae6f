/*
 * Bottom menu dialog built on ExpressDialog with a one-item-per-row layout. It keeps its own copy
 * of the items it was given so callers can read them back.
 */
package cn.welverex.lzm.user.widget;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.welverex.lzm.common.dialog.ExpressDialog;
import cn.welverex.lzm.user.R;

/**
 * 底部菜单（如个人信息的性别选择）：ExpressDialog 的一行一项样式；items 可读可写。
 */
public class BottomMenu<T> extends ExpressDialog<T> {

    private final List<T> items = new ArrayList<>();

    public BottomMenu(Context context) {
        super(context);
    }

    public BottomMenu(Context context, RecyclerView.LayoutManager manager) {
        super(context, manager);
    }

    /**
     * Read during the superclass constructor, so it must not depend on fields set here.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.user_item_bottom_menu;
    }

    @Override
    public void setItems(List<T> datas) {
        // Clearing first makes each call replace the list rather than append to it, so two calls
        // with the same two items still hold two.
        items.clear();
        items.addAll(datas);
        super.setItems(datas);
    }

    public List<T> getItems() {
        return items;
    }
}
