/*
 * Shows a list of items of any type in a popup anchored to the bottom of the screen, backed by a
 * RecyclerView adapter that renders each item with toString in the row layout returned by
 * getLayoutId. Callers fill the list with setItems and then call show. Tapping a row records it as
 * the selected item, redraws the list, notifies the listener and closes the popup. Tapping the
 * title also closes it. Every show call wraps the same inflated content view in a new popup
 * window.
 */
package cn.welverex.lzm.common.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.welverex.lzm.common.R;
import cn.welverex.lzm.common.util.DisplayUtil;
import cn.welverex.lzm.common.widget.CustomPopWindow;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ExpressDialog<T> {

    private final int checkedPosition = -1;
    private Context context;
    View contentView;
    private RecyclerView lvContent;
    private ItemClickListener listener;
    /**
     * The adapter's own data list is the only store of items; setItems and resetItems change it in
     * place and then trigger a redraw.
     */
    private CommonAdapter<T> adapter;
    private CustomPopWindow popWindow;
    private TextView title;
    /**
     * Set by a row tap, setSelectItem or setDefaultItem, and returned by getSelectItem.
     */
    private T selectItem;

    public ExpressDialog(Context context) {
        init(context, new GridLayoutManager(context, 3));
    }

    public ExpressDialog(Context context, RecyclerView.LayoutManager manager) {
        init(context, manager);
    }

    private void init(Context context, RecyclerView.LayoutManager manager) {
        this.context = context;
        // Inflated once with no parent, so every later show reuses this same view tree and its
        // adapter.
        contentView = LayoutInflater.from(context).inflate(R.layout.express_dialog, null);
        title = contentView.findViewById(R.id.title);
        lvContent = contentView.findViewById(R.id.lv_content);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // getLayoutId runs here, inside the superclass constructor, so an override must not depend
        // on subclass fields, which are not yet assigned.
        adapter = new CommonAdapter<T>(context, getLayoutId(), new ArrayList<>()) {

            @Override
            protected void convert(ViewHolder holder, T t, int position) {

                TextView tvContent = holder.getView(R.id.tvContent);
                tvContent.setText(t.toString());
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener set, a tap does nothing at all: no selection is stored
                        // and the popup stays open.
                        if (listener != null) {
                            selectItem = t;
                            // The redraw happens before the callback, and the popup is closed
                            // last, after the listener has handled the value.
                            adapter.notifyDataSetChanged();
                            listener.onItemClick(t);
                            dismiss();
                        }
                    }
                });
            }
        };
        lvContent.setLayoutManager(manager);
        lvContent.setAdapter(adapter);
    }

    protected int getLayoutId() {
        return R.layout.express_dialog_item;
    }


    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public ItemClickListener<T> getListener() {
        return listener;
    }

    public void setSelectItem(T selectItem) {
        this.selectItem = selectItem;
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * Selects the first item and reports it to the listener, but neither redraws nor closes
     * anything. On an empty list nothing happens. With a non-empty list a listener is expected,
     * since it is called directly.
     */
    public void setDefaultItem() {
        if (!adapter.getDatas().isEmpty()) {
            T t = adapter.getDatas().get(0);
            setSelectItem(t);
            listener.onItemClick(t);
        }
    }

    public T getSelectItem() {
        return selectItem;
    }

    /**
     * Copies the given elements into the adapter's list, so later changes to the caller's list do
     * not reach the dialog until setItems is called again.
     */
    public void setItems(List<T> datas) {
        adapter.getDatas().clear();
        adapter.getDatas().addAll(datas);
        adapter.notifyDataSetChanged();
    }

    public void resetItems() {
        adapter.getDatas().clear();
        adapter.notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return adapter.getDatas().isEmpty();
    }

    public void show(View parent) {
        // The default height is 250 dp converted to pixels for this device.
        int height = DisplayUtil.INSTANCE.dip2px(context,250);
        show(parent, height);
    }

    public void show(View parent, int height) {
        // A new popup is built on each call and replaces the stored reference, so dismiss only
        // closes the most recently shown one.
        popWindow = new CustomPopWindow.PopupWindowBuilder(context)
                .enableBackgroundDark(true)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, height)
                .setBgDarkAlpha(0.7f)
                .setView(contentView)
                .create();
        // Full width and the given height, pinned to the bottom centre of the window that holds
        // the parent.
        popWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void dismiss() {
        if (popWindow != null) {
            popWindow.dissmiss();

        }
    }

    /**
     * After this the context is null, so a later show would have no context to build the popup
     * with.
     */
    public void onDestory() {
        dismiss();
        context = null;
    }

    public interface ItemClickListener<T> {
        void onItemClick(T value);
    }
}
