/*
 * A dialog that shows a grid of the 26 letters A to Z and reports the tapped index and letter to
 * its listener before closing. It reuses the same dialog layout and grid item layout as the other
 * grid dialog, with AlpAdapter in place of that dialog's adapter. The window spans the full screen
 * width and 40% of the screen height, sits half a screen height down and closes on an outside
 * touch. All of this setup happens in onCreate.
 */
package cn.welverex.lzm.parking.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.welverex.lzm.parking.R;
import cn.welverex.lzm.parking.adapter.AlpAdapter;
import cn.welverex.lzm.parking.util.ScreenUtil;

import java.util.Arrays;
import java.util.List;

public class CommonAlpDialog extends Dialog implements AdapterView.OnItemClickListener {

    private AddressListener addressListener;
    private GridView gridview;
    private AlpAdapter alpAdapter;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * This is a separate type from the other grid dialog's listener interface, even though the
     * method signature is the same, so one implementation cannot be passed to both.
     */
    public interface AddressListener {
        void refreshActivity(int position, String str);
    }

    public CommonAlpDialog(Context context, AddressListener addressListener) {
        super(context, R.style.PublicCommonDialogStyle);
        this.addressListener = addressListener;
        this.context = context;
    }

    /**
     * Called from onCreate, so the view and the window size are set only when the dialog is
     * created, not in the constructor.
     */
    private void init() {
        List<String> list = Arrays.asList(shortAlp);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_adress, null);
        setContentView(view);
        gridview = view.findViewById(R.id.share_gridview);
        alpAdapter = new AlpAdapter(context, list, R.layout.item_grid_proview);
        gridview.setAdapter(alpAdapter);
        gridview.setOnItemClickListener(this);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = ScreenUtil.Companion.getInstance().getScreenSize(context).getWidth();
        // A 1920-pixel-tall screen gives a height of 768 and a y offset of 960. The casts truncate
        // any fraction.
        lp.height = (int) (ScreenUtil.Companion.getInstance().getScreenSize(context).getHeight() * 0.4);
        lp.x = 0;// 新位置X坐标
        lp.y = (int) (ScreenUtil.Companion.getInstance().getScreenSize(context).getHeight() * 0.5);// 新位置Y坐标
        window.setAttributes(lp);
        this.setCanceledOnTouchOutside(true);

    }

    /**
     * The array order sets the index passed to the listener, and Arrays.asList hands the adapter a
     * view of this same array, so positions line up.
     */
    private final String[] shortAlp = {"A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
            "V", "W", "X", "Y","Z"
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (addressListener != null) {
            // The position reads straight from the array, so the grid must show exactly these 26
            // entries in this order.
            addressListener.refreshActivity(position, shortAlp[position]);
        }

        dismiss();
    }
}
