/*
 * Shows a single pager page whose title, content and action text come from one GuardStatus,
 * enables the action button according to it, and forwards taps on that button to
 * GuardStatus.action.
 */
package cn.welverex.lzm.entrance.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import cn.welverex.lzm.entrance.R;
import cn.welverex.lzm.entrance.entity.GuardStatus;

public class UnauthenPagerAdapter extends PagerAdapter implements View.OnClickListener {

    private GuardStatus guardStatus;

    public UnauthenPagerAdapter(GuardStatus guardStatus) {
        this.guardStatus = guardStatus;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key object, so an identity
        // comparison is enough to match them.
        return view == object;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.entrance_gvitem_guard_unauthen, container, false);
        TextView tvTitle = view.findViewById(R.id.tv_guard_warn_title);
        tvTitle.setText(guardStatus.getTitle());
        TextView tvContent = view.findViewById(R.id.tv_guard_warn_content);
        tvContent.setText(guardStatus.getContent());
        TextView tvAction = view.findViewById(R.id.tv_guard_warn_action);
        tvAction.setText(guardStatus.getAction());
        // The listener is attached even when the button is disabled; a disabled view does not
        // deliver clicks, so action is not called then.
        tvAction.setEnabled(guardStatus.isEnable());
        tvAction.setOnClickListener(this::onClick);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the same view that instantiateItem added, so it can be cast and
        // removed directly.
        container.removeView((View) object);
    }

    @Override
    public void onClick(View view) {
        guardStatus.action(view);
    }
}
