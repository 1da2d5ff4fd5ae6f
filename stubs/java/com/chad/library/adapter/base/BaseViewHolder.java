// Stand-in for BRVAH 2.x (com.github.CymChad:BaseRecyclerViewAdapterHelper 2.x, not served):
// its view holder at the 2.x location, handing on to the served 3.x holder
// (io.github.cymchad:BaseRecyclerViewAdapterHelper 3.0.14, com.chad.library.adapter.base.viewholder).
// The 2.x BaseQuickAdapter has the same name as the served 3.x one, which is used as it is.
package com.chad.library.adapter.base;

import android.view.View;

public class BaseViewHolder extends com.chad.library.adapter.base.viewholder.BaseViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }

    /** 2.x meaning: {@code visible} true shows the view, false makes it GONE (3.x takes "isGone"). */
    @Override
    public BaseViewHolder setGone(int viewId, boolean visible) {
        super.setGone(viewId, !visible);
        return this;
    }
}
