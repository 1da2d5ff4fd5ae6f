package cn.welverex.lzm.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import cn.welverex.lzm.common.R;
import cn.welverex.lzm.common.util.DisplayUtil;

/**
 * 底部弹出的选择列表（选择公司、快递类型、性别……）。每项显示其 toString；点击一项即选中、通知监听并关闭。
 * The content view is inflated once and reused by every show call; subclasses may give their own
 * item layout (holding a TextView R.id.tvContent) through {@link #getLayoutId()}.
 */
public class ExpressDialog<T> {

    private Context context;
    View contentView;
    private RecyclerView lvContent;
    private ItemClickListener<T> listener;
    private CommonAdapter<T> adapter;
    private PopupWindow popWindow;
    private TextView title;
    private T selectItem;

    public ExpressDialog(Context context) {
        // Default layout is a three-column grid.
        init(context, new GridLayoutManager(context, 3));
    }

    public ExpressDialog(Context context, RecyclerView.LayoutManager manager) {
        init(context, manager);
    }

    private void init(Context context, RecyclerView.LayoutManager manager) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.express_dialog, null);
        title = contentView.findViewById(R.id.title);
        lvContent = contentView.findViewById(R.id.lv_content);
        title.setOnClickListener(v -> dismiss());
        // getLayoutId is called here from the constructor, so an override runs before subclass
        // fields are assigned.
        adapter = new CommonAdapter<T>(context, getLayoutId(), new ArrayList<>()) {

            @Override
            protected void convert(ViewHolder holder, T t, int position) {
                TextView tvContent = holder.getView(R.id.tvContent);
                tvContent.setText(t.toString());
                tvContent.setSelected(t.equals(selectItem));
                holder.getConvertView().setOnClickListener(v -> {
                    if (listener != null) {
                        selectItem = t;
                        adapter.notifyDataSetChanged();
                        listener.onItemClick(t);
                        dismiss();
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

    public void setListener(ItemClickListener<T> listener) {
        this.listener = listener;
    }

    public ItemClickListener<T> getListener() {
        return listener;
    }

    public void setSelectItem(T selectItem) {
        this.selectItem = selectItem;
        adapter.notifyDataSetChanged();
    }

    public T getSelectItem() {
        return selectItem;
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * Selects and reports the first item; does nothing for an empty list.
     */
    public void setDefaultItem() {
        if (!adapter.getDatas().isEmpty()) {
            T t = adapter.getDatas().get(0);
            setSelectItem(t);
            if (listener != null) {
                listener.onItemClick(t);
            }
        }
    }

    /**
     * Items are copied into the adapter's own list.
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
        // Default popup height is 250 dp.
        show(parent, DisplayUtil.INSTANCE.dip2px(context, 250));
    }

    public void show(View parent, int height) {
        if (context == null) {
            return;
        }
        dismiss();
        popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        popWindow.setBackgroundDrawable(new ColorDrawable(0));
        popWindow.setOutsideTouchable(true);
        setBackgroundAlpha(0.7f);
        popWindow.setOnDismissListener(() -> setBackgroundAlpha(1f));
        popWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void setBackgroundAlpha(float alpha) {
        if (context instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = alpha;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }

    public boolean isShowing() {
        return popWindow != null && popWindow.isShowing();
    }

    public void dismiss() {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }

    public void onDestory() {
        dismiss();
        context = null;
    }

    public interface ItemClickListener<T> {
        void onItemClick(T value);
    }
}
