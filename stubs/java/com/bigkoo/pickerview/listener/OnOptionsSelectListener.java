// Stand-in for com.contrarywind:Android-PickerView's com.bigkoo.pickerview.listener.OnOptionsSelectListener (Android-PickerView, not served by the registry): only the members this app calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Told the selected index of each wheel when the user confirms an options picker. */
public interface OnOptionsSelectListener {

    void onOptionsSelect(int options1, int options2, int options3, View v);
}
