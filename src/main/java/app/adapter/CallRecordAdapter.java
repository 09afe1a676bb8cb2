/*
 * Lists the separate calls of one number, each as a date line plus a duration line. The call-type
 * icon is drawn as the left compound drawable of the duration text. Only one holder type exists,
 * so every position is bound the same way. The duration text depends on the call type: answered
 * incoming and outgoing calls show their length rounded down to one unit, and every other type
 * shows a fixed "not connected" string.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualetor.callblocker.R;
import com.qualetor.callblocker.bean.CallLogBean;
import com.qualetor.callblocker.utils.AppFonts;
import com.qualetor.callblocker.utils.CallIconProvider;

import base.CallLogListAdapter;

public class CallRecordAdapter extends CallLogListAdapter<CallLogBean> {
    private Context context;

    public CallRecordAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Parses the duration as whole seconds and reports only the largest whole unit, rounding down.
     * For example, 59 gives "59" plus the seconds unit, 125 gives "2" plus the minutes unit, and
     * 3700 gives "1" plus the hours unit. Unit words come from string resources. A non-numeric
     * string throws NumberFormatException.
     */
    private String formatDuration(String duration) {
        int seconds = Integer.parseInt(duration);
        if (seconds < 60) {
            return seconds + " " + this.context.getResources().getString(R.string.unit_seconds);
        } else if (seconds < 60 * 60) {
            int minutes = seconds / 60;
            return minutes + " " + this.context.getResources().getString(R.string.unit_minutes);
        } else {
            int hours = seconds / 60 / 60;
            return hours + " " + this.context.getResources().getString(R.string.unit_hours);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecordHolder recordHolder = (RecordHolder) holder;
        if (recordHolder != null) {
            CallLogBean item = list.get(position);
            if (item != null) {
                String date = item.getDate();
                // A null or empty date clears the text so a recycled row shows no stale date.
                if (date != null && !"".equals(date)) {
                    recordHolder.dateText.setText(item.getDate());
                } else {
                    recordHolder.dateText.setText("");
                }
                CallIconProvider provider = CallIconProvider.getInstance();
                // A null icon clears the compound drawable.
                Drawable icon = provider.getDrawableForType(context, item.getType());
                if (icon != null) {
                    recordHolder.durationText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                } else {
                    recordHolder.durationText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                // Only types 1 and 2 show a formatted duration, and only when it is non-empty;
                // an empty one clears the text. Every other type shows a fixed string.
                if (item.getType() == CallLog.Calls.INCOMING_TYPE) {
                    String duration = item.getDuration();
                    if (duration != null && !"".equals(duration)) {
                        recordHolder.durationText.setText(formatDuration(item.getDuration()));
                    } else {
                        recordHolder.durationText.setText("");
                    }
                } else if (item.getType() == CallLog.Calls.OUTGOING_TYPE) {
                    String duration = item.getDuration();
                    if (duration != null && !"".equals(duration)) {
                        recordHolder.durationText.setText(formatDuration(item.getDuration()));
                    } else {
                        recordHolder.durationText.setText("");
                    }
                } else {
                    String duration = this.context.getResources().getString(R.string.call_not_connected);
                    recordHolder.durationText.setText(duration);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecordHolder(inflater.inflate(R.layout.item_call_record, parent, false));
    }

    private class RecordHolder extends RecyclerView.ViewHolder {
        private LinearLayout rowLayout;
        private TextView dateText;
        private TextView durationText;

        /**
         * Looks up the row views and sets both text lines to Roboto Regular.
         */
        public RecordHolder(View itemView) {
            super(itemView);
            Typeface regular = AppFonts.robotoRegular();
            this.rowLayout = itemView.findViewById(R.id.linear_layout_18);
            this.dateText = itemView.findViewById(R.id.text_view_1c);
            this.durationText = itemView.findViewById(R.id.text_view_19);
            this.dateText.setTypeface(regular);
            this.durationText.setTypeface(regular);
        }
    }
}
