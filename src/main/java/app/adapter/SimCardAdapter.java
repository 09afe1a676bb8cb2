/*
 * Lists the device's SIM subscriptions as rows the user can pick from. onBindViewHolder labels
 * each row with a fixed string plus its one-based position and gives the first row a green icon
 * and the rest blue. It shows the carrier name, or else the number, as a second line. A tap hands
 * the row's position to the listener set through setOnSimClickListener, so the caller maps that
 * position back into the list it supplied.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.telephony.SubscriptionInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualetor.callblocker.R;
import com.qualetor.callblocker.utils.AppFonts;
import com.qualetor.callblocker.utils.LogUtils;
import base.CallLogListAdapter;

public class SimCardAdapter extends CallLogListAdapter<SubscriptionInfo> {

    /**
     * Stays null until setOnSimClickListener is called; taps before that are ignored.
     */
    private OnSimClickListener itemClickListener;
    private Context context;


    public SimCardAdapter(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final SimViewHolder simViewHolder = (SimViewHolder) holder;
        if (simViewHolder != null) {
            // The icon depends only on position: position 0 is green, every other position blue.
            if(position==0){
                simViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.call_sim_green));
            }else{
                simViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.call_sim_blue));
            }
            // One-based label: position 1 shows the item text followed by " 2".
            String simCard = context.getResources().getString(R.string.dialog_select_sim_card_item) + " " + (position + 1);
            simViewHolder.nameView.setText(simCard);
            SubscriptionInfo subscriptionInfo = this.list.get(position);
            String number = subscriptionInfo.getNumber();
            String carrierName = (String) subscriptionInfo.getCarrierName();
            if (LogUtils.debuggable) {
                LogUtils.logError("wbb", "Number: " + number);
                LogUtils.logError("wbb", "carrierName: " + carrierName);
            }
            // The carrier name takes precedence over the number; with neither, the second line is
            // hidden, so the other branches set it visible again for recycled holders.
            if (carrierName != null && !"".equals(carrierName)) {
                simViewHolder.numberView.setText(carrierName);
                simViewHolder.numberView.setVisibility(View.VISIBLE);
            } else if (number != null && !"".equals(number)) {
                simViewHolder.numberView.setText(number);
                simViewHolder.numberView.setVisibility(View.VISIBLE);
            } else {
                simViewHolder.numberView.setVisibility(View.GONE);
            }
            simViewHolder.containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // Hands over the position captured at bind time, not the subscription
                        // itself.
                        itemClickListener.onSimClick(view,position);
                    }
                }
            });
        }
    }

    public interface OnSimClickListener {
        void onSimClick(View view, int position);
    }


    public void setOnSimClickListener(OnSimClickListener onSimClickListener) {
        this.itemClickListener = onSimClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, whatever viewType is passed.
        View simView = inflater.inflate(R.layout.recyclerview_sim_card_list, parent, false);
        return new SimViewHolder(simView);
    }


    /**
     * Looks up the SIM row's views once and gives both text lines the regular font.
     */
    private class SimViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout containerView;
        private ImageView iconView;
        private TextView nameView;
        private TextView numberView;

        public SimViewHolder(View itemView) {
            super(itemView);
            Typeface typeface = AppFonts.robotoRegular();
            this.containerView = itemView.findViewById(R.id.sim_card_item_content);
            this.iconView = itemView.findViewById(R.id.sim_card_item_icon);
            this.nameView = itemView.findViewById(R.id.sim_card_item_name);
            this.numberView = itemView.findViewById(R.id.sim_card_item_number);
            this.nameView.setTypeface(typeface);
            this.numberView.setTypeface(typeface);
        }
    }

}
