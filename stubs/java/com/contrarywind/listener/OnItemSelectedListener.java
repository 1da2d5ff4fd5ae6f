// Stand-in for com.contrarywind:wheelview's com.contrarywind.listener.OnItemSelectedListener (WheelView library, not served by the registry): only the members this app calls.
package com.contrarywind.listener;

/** Told the index of the item that settles in the middle of a wheel after the user scrolls it. */
public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
