/*
 * Binds each reason to the ec_item_reason_layout row and keeps at most one reason selected.
 * Tapping an unselected row marks it as the only selected entry, clears all the others and redraws
 * the list. After that, the optional SelectListener receives the tapped position and name.
 */
package cn.welverex.lzm.ec.adapter;

import android.content.Context;
import android.text.TextUtils;

import cn.welverex.lzm.ec.R;
import cn.welverex.lzm.ec.data.bean.CommonReasonEntity;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * description: 通用原因列表适配器
 */
public class CommonReasonAdapter extends CommonAdapter<CommonReasonEntity> {

    public CommonReasonAdapter(Context context, List<CommonReasonEntity> datas) {
        super(context, R.layout.ec_item_reason_layout, datas);
    }

    @Override
    protected void convert(ViewHolder holder, CommonReasonEntity commonReasonEntity, int i) {
        // A null or empty name is shown as empty text rather than left unset, so a recycled row
        // never keeps an earlier item's name.
        holder.setText(R.id.tvName, !TextUtils.isEmpty(commonReasonEntity.getName()) ? commonReasonEntity.getName() : "");

        holder.getConvertView().setOnClickListener(v -> {
            // Tapping a row that is already selected skips the reselection and refresh, but the
            // listener below is still notified.
            if (!commonReasonEntity.isSelect()) {
                for (int j = 0; j < mDatas.size(); j++) {
                    // i is the position captured when this row was bound. With three items and i =
                    // 1, the flags become false, true, false.
                    mDatas.get(j).setSelect(j == i);
                }
                notifyDataSetChanged();
            }

            if (null != mSelectListener) {
                mSelectListener.onSelectListener(i, commonReasonEntity.getName());
            }
        });

    }

    private SelectListener mSelectListener;

    public void setSelectListener(SelectListener selectListener) {
        this.mSelectListener = selectListener;
    }

    public interface SelectListener {
        void onSelectListener(int position, String reason);
    }
}
