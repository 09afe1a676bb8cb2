/*
 * Shows the numbers of one block list as RecyclerView rows and lets the user delete them one by
 * one. The three-argument constructor ties the adapter to a BlockListStore and a broadcast action,
 * and the one-argument form uses the white list store and its changed action. onCreateViewHolder
 * picks a layout by view type, and onBindViewHolder fills each row from the inherited list. A tap
 * on a row's delete icon first removes the row locally, then asks the store to remove the number
 * asynchronously. The store's callback shows a toast on success and always sends the local
 * broadcast.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualetor.callblocker.R;
import com.qualetor.callblocker.bean.BlockCall;
import com.qualetor.callblocker.utils.AppFonts;
import com.qualetor.callblocker.utils.LogUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import store.BlockListStore;
import store.SaveCallback;
import base.CallLogListAdapter;
import store.WhiteListStore;
import broadcast.BroadcastActions;

/**
 * Adapter for a list of numbers: the white list by default, or the list given. Each row has a
 * delete button that removes the number from that list.
 */
public class BlockCallAdapter extends CallLogListAdapter<BlockCall> {

    /**
     * View type of the empty-hint row; number rows use type 0, so the two never collide.
     */
    private final int typeHint = 10001;
    private Context context;
    /**
     * List that deletes are sent to; fixed at construction and shared by every row's delete
     * listener.
     */
    private final BlockListStore store;
    /**
     * Local broadcast action sent once each removal finishes, whatever its result.
     */
    private final String changedAction;

    public BlockCallAdapter(Context context) {
        this(context, WhiteListStore.getInstance(), BroadcastActions.ACTION_WHITE_LIST_CHANGED);
    }

    /** Rows of the given list; a delete sends changedAction so the screens showing it reload. */
    public BlockCallAdapter(Context context, BlockListStore store, String changedAction) {
        super(context);
        this.context = context;
        this.store = store;
        this.changedAction = changedAction;
    }


    @Override
    public int getItemViewType(int position) {
        // Every position reports type 0, so onCreateViewHolder builds a BlockViewHolder for each
        // row.
        return 0;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The type must match the one onCreateViewHolder used, because the holder is cast to that
        // holder class below.
        int type = getItemViewType(position);
        if (type == typeHint) {
            EmptyHintViewHolder emptyHintViewHolder = (EmptyHintViewHolder) holder;
            if (emptyHintViewHolder != null) {
                emptyHintViewHolder.titleView.setText(context.getString(R.string.block_call_empty_hint));
            }
        } else {
            BlockViewHolder blockViewHolder = (BlockViewHolder) holder;
            if (blockViewHolder != null) {
                // The entry comes from the inherited list, the same list that the delete tap
                // shrinks.
                final BlockCall blockCall = this.list.get(position);
                String name = blockCall.getName();
                String number = blockCall.getNumber();
                String telNumber = blockCall.getFormatnumber();
                if (LogUtils.debuggable) {
                    LogUtils.logError("wbb", "telphone: " + number);
                }
                // With a name, the name goes on top and the formatted number (or else the raw
                // number) below; without a name, the formatted or raw number takes the top line
                // and the second line is hidden. E.g. name "" and formatted number "012 345" puts
                // "012 345" in nameView and hides numberView.
                if (name != null && !"".equals(name)) {
                    blockViewHolder.nameView.setText(name);
                    if (telNumber != null && !"".equals(telNumber)) {
                        blockViewHolder.numberView.setText(telNumber);
                    } else if (number != null) {
                        blockViewHolder.numberView.setText(number);
                    }
                    // Set back to visible because a recycled holder may still have it hidden from
                    // a nameless row it showed before.
                    blockViewHolder.numberView.setVisibility(View.VISIBLE);
                } else if (telNumber != null && !"".equals(telNumber)) {
                    blockViewHolder.nameView.setText(telNumber);
                    blockViewHolder.numberView.setVisibility(View.GONE);
                } else if (number != null) {
                    blockViewHolder.nameView.setText(number);
                    blockViewHolder.numberView.setVisibility(View.GONE);
                }

                // The row is removed from the list before the number's removal is requested, so
                // the list updates without waiting for the removal to finish.
                blockViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Any exception thrown while removing the row or starting the removal is
                        // printed, and the tap has no further effect.
                        try {
                            list.remove(position);
                            notifyItemRemoved(position);
                            // Rebinding the remaining rows re-runs onBindViewHolder, so each row's
                            // delete listener captures its new position.
                            notifyItemRangeChanged(0, list.size());
                            // The number comes from the bean captured at bind time, since the list
                            // no longer holds that entry.
                            store.removeAsync(blockCall.getNumber(), new SaveCallback() {
                                @Override
                                public void onSaved(boolean result) {
                                    // The toast is shown only for a removal that took place; the
                                    // broadcast goes either way, so the list reloads what is left.
                                    if (result) {
                                        Toast.makeText(context, R.string.toast_remove_blacklist_success, Toast.LENGTH_SHORT).show();
                                    }
                                    // LocalBroadcastManager delivers the intent only to receivers
                                    // registered within this app's process.
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(changedAction));
                                }
                            });
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == typeHint) {
            // The hint row reuses the section-list layout; its title view receives the hint text
            // in onBindViewHolder.
            View emptyHintView = inflater.inflate(R.layout.recyclerview_section_list, parent, false);
            return new EmptyHintViewHolder(emptyHintView);
        } else {
            View blockCallView = inflater.inflate(R.layout.recyclerview_block_call_list, parent, false);
            return new BlockViewHolder(blockCallView);
        }
    }

    /**
     * Looks up the number row's views once; both text lines are forced left-to-right so a number
     * keeps its order under a right-to-left layout.
     */
    private class BlockViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout containerView;
        private TextView nameView;
        private TextView numberView;
        private ImageView deleteView;

        public BlockViewHolder(View itemView) {
            super(itemView);
            Typeface typeface = AppFonts.robotoRegular();
            this.containerView = itemView.findViewById(R.id.block_call_item_content);
            this.nameView = itemView.findViewById(R.id.block_call_item_name);
            this.numberView = itemView.findViewById(R.id.block_call_item_number);
            this.deleteView = itemView.findViewById(R.id.call_action_delete);
            this.nameView.setTextDirection(View.TEXT_DIRECTION_LTR);
            this.numberView.setTextDirection(View.TEXT_DIRECTION_LTR);
            this.nameView.setTypeface(typeface);
            this.numberView.setTypeface(typeface);
        }
    }


    /**
     * Holds the single bold title used for the empty-list hint.
     */
    private class EmptyHintViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public EmptyHintViewHolder(View itemView) {
            super(itemView);
            Typeface typeface = AppFonts.robotoRegular();
            this.titleView = itemView.findViewById(R.id.title);
            this.titleView.setTypeface(typeface, Typeface.BOLD);
        }
    }

}
