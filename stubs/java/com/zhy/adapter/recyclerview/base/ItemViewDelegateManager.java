// Stand-in for the com.zhy base-adapter library (not served by the registry): only the members this app calls.
package com.zhy.adapter.recyclerview.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the delegates of a MultiItemTypeAdapter. A delegate's view type is the order it was added in
 * (0, 1, 2, …) unless given explicitly; an item belongs to the first delegate that accepts it.
 */
public class ItemViewDelegateManager<T> {
    private final List<Integer> mTypes = new ArrayList<>();
    private final List<ItemViewDelegate<T>> mDelegates = new ArrayList<>();

    public int getItemViewDelegateCount() {
        return mDelegates.size();
    }

    public ItemViewDelegateManager<T> addDelegate(ItemViewDelegate<T> delegate) {
        if (delegate != null) {
            int viewType = mDelegates.size();
            while (mTypes.contains(viewType)) {
                viewType++;
            }
            addDelegate(viewType, delegate);
        }
        return this;
    }

    public ItemViewDelegateManager<T> addDelegate(int viewType, ItemViewDelegate<T> delegate) {
        if (mTypes.contains(viewType)) {
            throw new IllegalArgumentException("An ItemViewDelegate is already registered for the viewType = " + viewType);
        }
        mTypes.add(viewType);
        mDelegates.add(delegate);
        return this;
    }

    public int getItemViewType(T item, int position) {
        for (int i = 0; i < mDelegates.size(); i++) {
            if (mDelegates.get(i).isForViewType(item, position)) {
                return mTypes.get(i);
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position + " in data source");
    }

    public ItemViewDelegate<T> getItemViewDelegate(int viewType) {
        int index = mTypes.indexOf(viewType);
        if (index < 0) {
            throw new IllegalArgumentException("No ItemViewDelegate added for viewType = " + viewType);
        }
        return mDelegates.get(index);
    }

    public int getItemViewLayoutId(int viewType) {
        return getItemViewDelegate(viewType).getItemViewLayoutId();
    }

    public void convert(ViewHolder holder, T item, int position) {
        for (ItemViewDelegate<T> delegate : mDelegates) {
            if (delegate.isForViewType(item, position)) {
                delegate.convert(holder, item, position);
                return;
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position + " in data source");
    }
}
