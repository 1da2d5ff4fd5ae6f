/*
 * Shows a list of FloorItem rows in a vertical RecyclerView inside a dialog sized to 90% of the
 * screen width and 70% of its height. The views are built in onCreate, so the list given to the
 * constructor is used when the dialog first shows. Tapping a row dismisses the dialog and then
 * reports the tapped item and its position to the listener set through setOnItemClickListener.
 * That listener is read at click time, so it can be set before or after the dialog is shown.
 */
package cn.welverex.lzm.entrance.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.welverex.lzm.entrance.R;
import cn.welverex.lzm.entrance.adapter.FloorItemAdapter;
import cn.welverex.lzm.entrance.entity.FloorItem;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.List;

public class FloorDialog extends Dialog {

    private FloorItemAdapter popRecAdapter;
    /**
     * The list is kept by reference: the adapter and the click callback both index into it, so it
     * must not shrink while the dialog is open.
     */
    private List<FloorItem> floorItems;
    private OnItemClickListener clickitemListener;
    private RecyclerView pop_recyler;

    private Context context;

    public FloorDialog(Context context, List<FloorItem> floorItems) {
        super(context, R.style.PublicCommonDialogStyle);
        this.floorItems = floorItems;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs when the dialog is first created, not in the constructor, because the window
        // and content view only exist from this point on.
        init();
    }


    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.entrance_popwindow_list_fillparent, null);
        setContentView(view);
        pop_recyler = view.findViewById(R.id.pop_recyler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        pop_recyler.setLayoutManager(layoutManager);
        popRecAdapter = new FloorItemAdapter(floorItems, context);
        pop_recyler.setAdapter(popRecAdapter);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Example: a screen 1080 px wide gives (int) (1080 * 0.9) = 972 px; the cast truncates any
        // fraction.
        layoutParams.width = (int) (QMUIDisplayHelper.getScreenWidth(context) * 0.9); //宽度
        layoutParams.height = (int) (QMUIDisplayHelper.getScreenHeight(context) * 0.7); //高度
        window.setAttributes(layoutParams);
        popRecAdapter.setOnItemClickListener((itemView, position) -> {
            // The dialog is dismissed before the listener runs; with no listener set, a tap only
            // closes it.
            dismiss();
            if (clickitemListener != null) {
                // position comes from the adapter and is used to index the same floorItems list
                // that the adapter was built with.
                clickitemListener.onItemClick(floorItems.get(position), position);
            }
        });
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Receives the tapped FloorItem together with its row position.
     */
    public interface OnItemClickListener {
        void onItemClick(FloorItem item, int position);
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickitemListener = listener;
    }


}
