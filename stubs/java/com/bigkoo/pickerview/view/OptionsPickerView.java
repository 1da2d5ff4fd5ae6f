// Stand-in for com.contrarywind:Android-PickerView's com.bigkoo.pickerview.view.OptionsPickerView (Android-PickerView, not served by the registry): only the members this app calls.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.util.Collections;
import java.util.List;

/**
 * A bottom dialog with a title bar (取消 / title / 确定) and three linked wheels: the second wheel
 * shows the list {@code options2Items[option1]}, the third {@code options3Items[option1][option2]}.
 * 确定 reports the three indexes to the builder's listener and closes the dialog.
 */
public class OptionsPickerView<T> {

    private final OptionsPickerBuilder options;
    private List<? extends T> options1Items = Collections.emptyList();
    private List<? extends List<? extends T>> options2Items;
    private List<? extends List<? extends List<? extends T>>> options3Items;
    private Dialog dialog;
    private WheelView wheel1;
    private WheelView wheel2;
    private WheelView wheel3;

    public OptionsPickerView(OptionsPickerBuilder options) {
        this.options = options;
    }

    /**
     * The library declares these lists invariant ({@code List<T>}, {@code List<List<T>>}, …); the
     * stand-in takes {@code ? extends} so that lists of a subtype (e.g. the address names) fit a
     * picker built as {@code build<Any>()}.
     */
    public void setPicker(List<? extends T> options1Items, List<? extends List<? extends T>> options2Items,
                          List<? extends List<? extends List<? extends T>>> options3Items) {
        this.options1Items = options1Items == null ? Collections.<T>emptyList() : options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        if (wheel1 != null) {
            bindWheels(options.option1, options.option2, options.option3);
        }
    }

    public void show() {
        if (dialog == null) {
            dialog = createDialog();
        }
        // Each show puts the wheels back on the builder's initial selection, so a reopened picker
        // does not stay where the user left it; the library applies that selection in setPicker
        // and leaves the wheels as they were when the picker is shown again.
        bindWheels(options.option1, options.option2, options.option3);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Here the picker is a Dialog placed at the bottom of the window; by default the library adds
     * its view to the activity's decor view with a slide animation, and uses a dialog only when
     * the builder asks for one.
     */
    private Dialog createDialog() {
        android.content.Context context = options.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        FrameLayout titleBar = new FrameLayout(context);
        titleBar.setBackgroundColor(options.titleBgColor);
        int titleHeight = dp(44);
        TextView cancel = button("取消", options.cancelColor, Gravity.START | Gravity.CENTER_VERTICAL);
        TextView submit = button("确定", options.submitColor, Gravity.END | Gravity.CENTER_VERTICAL);
        TextView title = new TextView(context);
        title.setText(options.titleText);
        title.setTextColor(0xFF000000);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        titleBar.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, titleHeight, Gravity.CENTER));
        titleBar.addView(cancel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, titleHeight, Gravity.START));
        titleBar.addView(submit, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, titleHeight, Gravity.END));
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheel1 = wheel();
        wheel2 = wheel();
        wheel3 = wheel();
        wheels.addView(wheel1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        wheels.addView(wheel2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        wheels.addView(wheel3, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        wheel1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                bindWheels(index, wheel2.getCurrentItem(), wheel3.getCurrentItem());
            }
        });
        wheel2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                bindWheels(wheel1.getCurrentItem(), index, wheel3.getCurrentItem());
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (options.optionsSelectListener != null) {
                    options.optionsSelectListener.onOptionsSelect(
                            wheel1.getCurrentItem(), wheel2.getCurrentItem(), wheel3.getCurrentItem(), v);
                }
                dismiss();
            }
        });

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    /** Fills the wheels for the given indexes, clamping each to its list. */
    private void bindWheels(int option1, int option2, int option3) {
        option1 = clamp(option1, options1Items.size());
        List<? extends T> second = pick(options2Items, option1);
        option2 = clamp(option2, second == null ? 0 : second.size());
        List<? extends List<? extends T>> thirdGroup = pick(options3Items, option1);
        List<? extends T> third = pick(thirdGroup, option2);
        option3 = clamp(option3, third == null ? 0 : third.size());

        wheel1.setAdapter(new ListAdapter<>(options1Items));
        wheel1.setCurrentItem(option1);
        wheel2.setAdapter(new ListAdapter<>(second));
        wheel2.setCurrentItem(option2);
        wheel2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        wheel3.setAdapter(new ListAdapter<>(third));
        wheel3.setCurrentItem(option3);
        wheel3.setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
    }

    private static <E> E pick(List<? extends E> list, int index) {
        if (list == null || index < 0 || index >= list.size()) return null;
        return list.get(index);
    }

    private static int clamp(int index, int size) {
        return size <= 0 ? 0 : Math.max(0, Math.min(index, size - 1));
    }

    private WheelView wheel() {
        WheelView wheel = new WheelView(options.context);
        wheel.setCyclic(false);
        wheel.setTextSize(options.contentTextSize);
        wheel.setLineSpacingMultiplier(options.lineSpacingMultiplier);
        wheel.setDividerColor(options.dividerColor);
        wheel.setTextColorCenter(options.textColorCenter);
        wheel.setTextColorOut(options.textColorOut);
        return wheel;
    }

    private TextView button(String text, int color, int gravity) {
        TextView view = new TextView(options.context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        view.setGravity(gravity);
        view.setPadding(dp(16), 0, dp(16), 0);
        return view;
    }

    private int dp(int dp) {
        return Math.round(dp * options.context.getResources().getDisplayMetrics().density);
    }

    private static final class ListAdapter<E> implements WheelAdapter<E> {
        private final List<? extends E> items;

        ListAdapter(List<? extends E> items) {
            this.items = items == null ? Collections.<E>emptyList() : items;
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        public E getItem(int index) {
            return index >= 0 && index < items.size() ? items.get(index) : null;
        }

        @Override
        public int indexOf(E o) {
            return items.indexOf(o);
        }
    }
}
