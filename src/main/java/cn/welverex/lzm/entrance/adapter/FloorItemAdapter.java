/*
 * Shows floors in a RecyclerView, one row per FloorItem labelled with its floor name, and reports
 * taps to an optional listener. onBindViewHolder stores each row's position as the view tag, and
 * the click handler set once in onCreateViewHolder reads that tag back. The position passed to the
 * listener is therefore the one from the row's latest bind, not from its creation.
 */
package cn.welverex.lzm.entrance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.welverex.lzm.entrance.R;
import cn.welverex.lzm.entrance.entity.FloorItem;

import java.util.List;

public class FloorItemAdapter extends RecyclerView.Adapter<FloorItemAdapter.PopItemAdapterViewHolder> {
    private List<FloorItem> data;
    Context context;

    /**
     * The raw List reference is stored as given, not copied, and its elements are read as
     * FloorItem when rows are bound.
     */
    public FloorItemAdapter(List data, Context context) {
        this.data = data;
        this.context = context;
    }

    private OnItemClickListener mOnItemClickListener = null;
    /**
     * Stays at its default 0 in this class, so onBindViewHolder draws only the row at position 0
     * as selected.
     */
    private int seclectPosition;

    /**
     * Shared by all holders: each new holder overwrites it, so it refers to the image of the most
     * recently created row.
     */
    public ImageView img_g;

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    public class PopItemAdapterViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_pop_num;

        public PopItemAdapterViewHolder(View itemView) {
            super(itemView);
            tv_pop_num = itemView.findViewById(R.id.tv_pop_num);
            img_g = itemView.findViewById(R.id.img_g);
        }
    }

    @Override
    public PopItemAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.entrance_item_pop, parent, false);
        PopItemAdapterViewHolder viewHolder = new PopItemAdapterViewHolder(inflate);
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored; the Integer cast relies on
                // onBindViewHolder having tagged the item view before it is shown.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PopItemAdapterViewHolder viewHolder, int position) {
        viewHolder.itemView.setSelected((seclectPosition == position) ? true : false);
        viewHolder.tv_pop_num.setText(data.get(position).getFloorName());
        viewHolder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than throwing.
        return (null == data) ? 0 : data.size();
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
