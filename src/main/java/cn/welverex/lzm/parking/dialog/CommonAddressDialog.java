/*
 * A dialog that shows a grid of 34 fixed single-character labels. A tap passes the tapped index
 * and its label to the listener and then closes the dialog. The layout and window geometry are
 * built in onCreate through init. The window spans the full screen width and 40% of the screen
 * height, is offset down by half the screen height, and closes on an outside touch.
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
import cn.welverex.lzm.parking.adapter.AddressAdapter;
import cn.welverex.lzm.parking.util.ScreenUtil;

import java.util.Arrays;
import java.util.List;

public class CommonAddressDialog extends Dialog implements AdapterView.OnItemClickListener {

    private AddressListener addressListener;
    private GridView gridview;
    private AddressAdapter addressAdapter;
    private Context context;

    public interface AddressListener {
        void refreshActivity(int position, String str);
    }

    public CommonAddressDialog(Context context, AddressListener addressListener) {
        super(context, R.style.PublicCommonDialogStyle);
        this.addressListener = addressListener;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Runs from onCreate, so the content view and window size exist only once the dialog is
     * created, typically on its first show.
     */
    private void init() {
        List<String> list = Arrays.asList(province);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_adress, null);
        setContentView(view);
        gridview = view.findViewById(R.id.share_gridview);
        addressAdapter = new AddressAdapter(context, list, R.layout.item_grid_proview);
        gridview.setAdapter(addressAdapter);
        gridview.setOnItemClickListener(this);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        // For a 1080×1920 screen this gives a width of 1080, a height of (int)(1920 × 0.4) = 768
        // and a y offset of 960.
        lp.width = ScreenUtil.Companion.getInstance().getScreenSize(context).getWidth();
        lp.height = (int) (ScreenUtil.Companion.getInstance().getScreenSize(context).getHeight() * 0.4);
        lp.x = 0;// 新位置X坐标
        lp.y = (int) (ScreenUtil.Companion.getInstance().getScreenSize(context).getHeight() * 0.5);// 新位置Y坐标
        window.setAttributes(lp);
        this.setCanceledOnTouchOutside(true);

    }

    /**
     * The order of this array fixes the index and label reported to the listener. The adapter
     * receives Arrays.asList of the same array, so grid positions match array indexes.
     */
    private final String[] province = {
            "京", "津", "冀", "晋", "蒙", "辽", "吉", "黑", "沪", "苏", "浙", "皖", "闽", "赣", "鲁", "豫",
            "鄂", "湘", "粤", "桂", "琼", "渝", "川", "贵", "云", "藏", "陕", "甘", "青", "宁", "新", "港",
            "澳", "台"
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid position indexes the array directly, which relies on the adapter showing
        // exactly these entries in this order.
        if (addressListener != null) {
            addressListener.refreshActivity(position, province[position]);
        }

        // The dialog closes after every tap, whether or not a listener is set.
        dismiss();
    }
}
