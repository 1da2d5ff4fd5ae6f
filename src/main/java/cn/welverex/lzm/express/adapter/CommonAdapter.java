/*
 * Adapts a list to ListView rows: getView takes a reused or new row holder from ViewHolder.get,
 * then a subclass's convert fills it with the item at that position.
 */
package cn.welverex.lzm.express.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView 通用适配器：每行由 layoutId 填充，经 {@link ViewHolder} 复用，由子类的 convert 绑定数据。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas;
    private final int layoutId;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.layoutId = layoutId;
    }

    public List<T> getmDatas() {
        return mDatas;
    }

    @Override
    public int getCount() {
        // A null list shows as empty, so the list view asks for no items from it.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is either null or a row this adapter returned earlier, and its tag holds
        // that row's holder.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, layoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, T t);
}
