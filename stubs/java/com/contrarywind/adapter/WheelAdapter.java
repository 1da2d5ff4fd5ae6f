// Stand-in for com.contrarywind:wheelview's com.contrarywind.adapter.WheelAdapter (WheelView library, not served by the registry): only the members this app calls.
package com.contrarywind.adapter;

/** The items a {@link com.contrarywind.view.WheelView} shows. */
public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
