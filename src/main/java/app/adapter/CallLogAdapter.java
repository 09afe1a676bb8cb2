/*
 * Binds each CallLogBean to one row type. The row shows the name, with the number below it, or the
 * number alone when there is no name. A tap passes the bound bean to the listener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualetor.callblocker.R;
import com.qualetor.callblocker.bean.CallLogBean;
import com.qualetor.callblocker.utils.AppFonts;

import base.CallLogListAdapter;

/** A list of contacts or calls to pick from: a tap on a row hands its number to the listener. */
public class CallLogAdapter extends CallLogListAdapter<CallLogBean> {
    /**
     * Read at tap time, so a listener set after binding still gets taps. While it is null, taps do
     * nothing.
     */
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void onItemClick(View view, CallLogBean bean);
    }

    public CallLogAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same layout and holder.
        return new PickHolder(inflater.inflate(R.layout.recyclerview_calllog_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final CallLogBean bean = list.get(position);
        PickHolder pickHolder = (PickHolder) holder;
        // TextUtils.isEmpty counts both null and "" as unnamed. In that case the number takes the
        // name line and the number line is hidden.
        boolean named = !TextUtils.isEmpty(bean.getName());
        pickHolder.nameView.setText(named ? bean.getName() : bean.getNumber());
        pickHolder.numberView.setText(bean.getNumber());
        // Visibility is set on every bind because holders are reused. Otherwise a row could keep
        // an earlier row's hidden number line.
        pickHolder.numberView.setVisibility(named ? View.VISIBLE : View.GONE);
        // Each bind replaces the row's listener, so a tap always reports the bean bound last.
        pickHolder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) itemClickListener.onItemClick(v, bean);
        });
    }

    /**
     * Static, so the holder keeps no reference to the adapter. Fonts are applied once, when the
     * holder is created.
     */
    private static class PickHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView numberView;

        PickHolder(View itemView) {
            super(itemView);
            Typeface typeface = AppFonts.robotoRegular();
            nameView = itemView.findViewById(R.id.calllog_item_name);
            numberView = itemView.findViewById(R.id.calllog_item_number);
            nameView.setTypeface(typeface);
            numberView.setTypeface(typeface);
        }
    }
}
