/*
 * Renders a list of repair form attributes as RecyclerView rows and reports user input back
 * through two callbacks. getItemViewType picks a row kind from each entry's widgetType,
 * onCreateViewHolder inflates the matching layout into one of three holders, and onBindViewHolder
 * fills that holder from the entry. Taps on a row go to OnItemClickListener with the row position,
 * and typing in either edit row goes to OnTextChangeListener with the position and the full text.
 * The adapter never writes into mData itself, so the listener's owner has to store the text or
 * selection in the entity for later rebinds to show it.
 */
package cn.welverex.lzm.property.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.welverex.lzm.property.R;
import cn.welverex.lzm.property.data.RepairAttributeEntity;

import java.util.List;

public class RepairAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = RepairAdapter.class.getSimpleName();

    /**
     * Used to inflate row layouts and to resolve the two text colors c4 and c7.
     */
    private Context mContext;

    /**
     * The caller's list is kept by reference, not copied; it may be null, in which case the list
     * shows no rows.
     */
    private List<RepairAttributeEntity> mData;

    /**
     * Receives taps on whole rows; it stays null until set, and every click handler checks for
     * null first.
     */
    public OnItemClickListener mOnItemClickListener;

    /**
     * Receives edited text from the two edit row kinds; while it is null, typing is not reported
     * anywhere.
     */
    public OnTextChangeListener mOnTextChangeListener;

    /**
     * 类型 标题和编辑框
     */
    private static final int ET = 1;
    /**
     * 类型 标题和大编辑框
     */
    private static final int BIG_ET = 2;
    /**
     * 类型 标题和选择项
     */
    private static final int TXT = 0;

    public RepairAdapter(Context context, List<RepairAttributeEntity> data){
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflate = LayoutInflater.from(mContext);

        // viewType comes from getItemViewType; 0, and any value other than 1, 2 or -1, falls
        // through to the title-and-selection layout.
        if (ET == viewType){
            View view = inflate.inflate(R.layout.item_repair_type_et, parent, false);
            holder = new EditViewHolder(view);
        } else if (BIG_ET == viewType){
            View view = inflate.inflate(R.layout.item_repair_type_big_et, parent, false);
            holder = new BigEditViewHolder(view);
        } else if (-1 != viewType){
            View view = inflate.inflate(R.layout.item_repair_type_txt, parent, false);
            holder = new TextViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // A new watcher is made on every bind and captures this holder and position, so each
        // report carries the position the row was last bound at.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only report while the field has focus, so text put there by code, such as the
                // setText calls during binding, is not sent to the listener as user input.
                if (mOnTextChangeListener != null){
                    if (viewHolder instanceof EditViewHolder){
                        if (((EditViewHolder) viewHolder).mInputEt.hasFocus()){
                            mOnTextChangeListener.onTextChange(position, s.toString());
                        }
                    } else if (viewHolder instanceof BigEditViewHolder){
                        if (((BigEditViewHolder) viewHolder).mRepairDesEt.hasFocus()){
                            mOnTextChangeListener.onTextChange(position, s.toString());
                        }
                    }
                }
            }
        };

        if (viewHolder instanceof TextViewHolder){
            // The first row shows the thick divider and hides the thin one with INVISIBLE, which
            // keeps its space; later rows show the thin divider and drop the thick one with GONE.
            if (position == 0){
                ((TextViewHolder) viewHolder).mBigCutLineView.setVisibility(View.VISIBLE);
                ((TextViewHolder) viewHolder).mCutLineView.setVisibility(View.INVISIBLE);
            } else {
                ((TextViewHolder) viewHolder).mCutLineView.setVisibility(View.VISIBLE);
                ((TextViewHolder) viewHolder).mBigCutLineView.setVisibility(View.GONE);
            }

            ((TextViewHolder) viewHolder).mTypeTitleTv.setText(mData.get(position).getTitle());
            // With no value yet, markedWords is shown in the value slot in color c7 instead of c4,
            // so the row reads as a placeholder until something is chosen.
            if (!TextUtils.isEmpty(mData.get(position).getAttrValue())) {
                ((TextViewHolder) viewHolder).mSelectTv.setText(mData.get(position).getAttrValue());
                ((TextViewHolder) viewHolder).mSelectTv.setTextColor(mContext.getResources().getColor(R.color.c4));
            } else {
                ((TextViewHolder) viewHolder).mSelectTv.setText(mData.get(position).getMarkedWords());
                ((TextViewHolder) viewHolder).mSelectTv.setTextColor(mContext.getResources().getColor(R.color.c7));
            }

            ((TextViewHolder) viewHolder).mConvertView.setOnClickListener(view -> {
                // Reports the position captured at bind time; a tap does nothing while no listener
                // is set.
                if (mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(position);
                }
            });

        } else if (viewHolder instanceof EditViewHolder){
            ((EditViewHolder) viewHolder).mTypeTitleTv.setText(mData.get(position).getTitle());
            ((EditViewHolder) viewHolder).mInputEt.setHint(mData.get(position).getMarkedWords());

            // An empty value still calls setText("") because holders are recycled and would
            // otherwise keep the previous row's text.
            if (!TextUtils.isEmpty(mData.get(position).getAttrValue())) {
                ((EditViewHolder) viewHolder).mInputEt.setText(mData.get(position).getAttrValue());
            } else {
                ((EditViewHolder) viewHolder).mInputEt.setText("");
                ((EditViewHolder) viewHolder).mInputEt.setHint(mData.get(position).getMarkedWords());
            }

            // The limit is passed to setMaxLines; 0 skips the call, so a recycled view keeps
            // whatever max lines it already had.
            if (mData.get(position).getContentLengthLimit() != 0){
                ((EditViewHolder) viewHolder).mInputEt.setMaxLines(mData.get(position).getContentLengthLimit());
            }

            ((EditViewHolder) viewHolder).mInputEt.setOnFocusChangeListener((v, hasFocus) -> {
                // The watcher is attached only while the field is focused and removed on blur;
                // setting this listener also replaces the one from the holder's previous bind.
                if (hasFocus){
                    ((EditViewHolder) viewHolder).mInputEt.addTextChangedListener(watcher);
                } else {
                    ((EditViewHolder) viewHolder).mInputEt.removeTextChangedListener(watcher);
                }
            });

            ((EditViewHolder) viewHolder).mConvertView.setOnClickListener(view -> {
                if (mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(position);
                }
            });


        } else if (viewHolder instanceof BigEditViewHolder){
            ((BigEditViewHolder) viewHolder).mRepairDesTv.setText(mData.get(position).getTitle());
            ((BigEditViewHolder) viewHolder).mRepairDesEt.setHint(mData.get(position).getMarkedWords());
            // Same fill rules as the single-line row: the stored value, or empty text showing the
            // markedWords hint.
            if (!TextUtils.isEmpty(mData.get(position).getAttrValue())) {
                ((BigEditViewHolder) viewHolder).mRepairDesEt.setText(mData.get(position).getAttrValue());
            } else {
                ((BigEditViewHolder) viewHolder).mRepairDesEt.setText("");
                ((BigEditViewHolder) viewHolder).mRepairDesEt.setHint(mData.get(position).getMarkedWords());
            }

            // As with the single-line row, a nonzero limit becomes the max line count and 0 leaves
            // the view as it is.
            if (mData.get(position).getContentLengthLimit() != 0){
                ((BigEditViewHolder) viewHolder).mRepairDesEt.setMaxLines(mData.get(position).getContentLengthLimit());
            }

            ((BigEditViewHolder) viewHolder).mRepairDesEt.setOnFocusChangeListener((v, hasFocus) -> {
                // Attaches this bind's watcher on focus and detaches it on blur, so the multi-line
                // field reports only while the user is in it.
                if (hasFocus){
                    ((BigEditViewHolder) viewHolder).mRepairDesEt.addTextChangedListener(watcher);
                } else {
                    ((BigEditViewHolder) viewHolder).mRepairDesEt.removeTextChangedListener(watcher);
                }
            });

            ((BigEditViewHolder) viewHolder).mConvertView.setOnClickListener(view -> {
                if (mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mData != null?mData.size():0;
    }

    @Override
    public int getItemViewType(int position) {
        if (mData != null){
            // Example: "text" gives ET (1), "textarea" gives BIG_ET (2), and "radio", "datetime",
            // "address", any other string or a null widgetType gives TXT (0); "photo", and any row
            // when mData is null, gives -1.
            if (RepairAttributeEntity.TEXT.equals(mData.get(position).getWidgetType())){
                return ET;
            } else if(RepairAttributeEntity.TEXT_AREA.equals(mData.get(position).getWidgetType())){
                return BIG_ET;
            } else if(!RepairAttributeEntity.PHOTO.equals(mData.get(position).getWidgetType())){
                return TXT;
            }
        }

        return -1;
    }

    /**
     * Holds the views of a title-and-selection row; mConvertView is the whole item view and serves
     * as the click target.
     */
    class TextViewHolder extends RecyclerView.ViewHolder{

        private View mConvertView;

        private TextView mTypeTitleTv;

        private TextView mSelectTv;

        private View mCutLineView;

        private View mBigCutLineView;

        public TextViewHolder(View itemView) {
            super(itemView);
            mConvertView = itemView;
            mTypeTitleTv = itemView.findViewById(R.id.type_title_tv);
            mSelectTv = itemView.findViewById(R.id.select_tv);
            mCutLineView = itemView.findViewById(R.id.cut_line_view);
            mBigCutLineView = itemView.findViewById(R.id.cut_line_big_view);
        }
    }


    /**
     * Holds the title and single-line input of an ET row, looked up once when the holder is built.
     */
    class EditViewHolder extends RecyclerView.ViewHolder{

        private View mConvertView;

        private TextView mTypeTitleTv;

        private EditText mInputEt;

        public EditViewHolder(View itemView) {
            super(itemView);
            mConvertView = itemView;
            mTypeTitleTv = itemView.findViewById(R.id.type_title_tv);
            mInputEt = itemView.findViewById(R.id.input_et);
        }
    }

    /**
     * Holds the title and multi-line input of a BIG_ET row, found by the ids of the
     * item_repair_type_big_et layout rather than the shared type_title_tv id.
     */
    class BigEditViewHolder extends RecyclerView.ViewHolder{

        private View mConvertView;

        private TextView mRepairDesTv;

        private EditText mRepairDesEt;

        public BigEditViewHolder(View itemView) {
            super(itemView);
            mConvertView = itemView;
            mRepairDesTv = itemView.findViewById(R.id.repair_des_tv);
            mRepairDesEt = itemView.findViewById(R.id.repair_des_et);
        }
    }

    /**
     * Same effect as assigning the public field directly; passing null turns click reports off.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Same effect as assigning the public field directly; passing null turns text reports off.
     */
    public void setOnTextChangeListener(OnTextChangeListener onTextChangeListener){
        this.mOnTextChangeListener = onTextChangeListener;
    }

    /**
     * position is the adapter position captured when the row was bound.
     */
    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    /**
     * text is the whole current content of the field, not only the changed part.
     */
    public interface OnTextChangeListener{
        void onTextChange(int position, String text);
    }
}
