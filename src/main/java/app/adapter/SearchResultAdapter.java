/*
 * Shows search hits as a name line and a number line, with the matched parts highlighted through
 * ContactFilter.highlight. The match info on each bean decides whether a line is highlighted or
 * shown as plain text. Every highlight call receives the one shared highlightBuilder and the same
 * opaque ARGB colour. onCreateViewHolder always builds a SearchHolder, but onBindViewHolder fills
 * only rows whose layout type is not TYPE_ITEM, so those rows keep their inflated content. Row
 * taps open the number details screen, and the call button dials the number with the default SIM.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.qualetor.callblocker.R;
import com.qualetor.callblocker.activity.NumberDetailsActivity;
import com.qualetor.callblocker.bean.CallLogBean;
import com.qualetor.callblocker.utils.AppFonts;
import com.qualetor.callblocker.utils.CallHelper;
import com.qualetor.callblocker.utils.ImageLoader;
import com.qualetor.callblocker.view.RoundImageView;

import base.CallLogListAdapter;
import search.ContactFilter;
import theme.ThemeUtils;

public class SearchResultAdapter extends CallLogListAdapter<CallLogBean> {
    /**
     * Layout type value compared against CallLogBean.getLayoutType(); any other value maps to view
     * type 0.
     */
    private final int TYPE_ITEM = 10001;
    private Context context;
    private Activity activity;
    private final int avatarDefault;
    /**
     * One builder passed to every highlight call in this adapter.
     */
    private SpannableStringBuilder highlightBuilder = new SpannableStringBuilder();

    public SearchResultAdapter(Context context) {
        super(context);
        this.context = context;
        // The context is cast to Activity, so any other Context throws ClassCastException here.
        this.activity = (Activity) context;
        this.avatarDefault = ThemeUtils.getThemeResource(context, R.attr.list_avatar_default, R.drawable.avatar_default);
    }

    @Override
    public int getItemViewType(int position) {
        CallLogBean layoutBean = list.get(position);
        if (layoutBean.getLayoutType() == TYPE_ITEM) {
            return TYPE_ITEM;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // Only rows whose layout type is not TYPE_ITEM are filled.
        if (type != TYPE_ITEM) {
            SearchHolder searchHolder = (SearchHolder) holder;
            if (searchHolder != null) {
                final CallLogBean item = list.get(position);
                if (item != null) {
                    String name = item.getName();
                    String format_number = item.getFormat_tel_number();
                    String number = item.getNumber();
                    // With a name, the name line shows the name, highlighted when nameMatchInfo is
                    // set. Without one it falls back to the formatted number, then the raw number.
                    // When phoneNumberMatchInfo is set, the highlighted text is the raw number
                    // even if a formatted one exists. If every field is missing, the name text is
                    // left as it was.
                    if (name == null || "".equals(name)) {
                        if (format_number == null || "".equals(format_number)) {
                            if (number != null) {
                                if (item.phoneNumberMatchInfo != null) {
                                    searchHolder.nameView.setText(ContactFilter.highlight(highlightBuilder, item.phoneNumberMatchInfo, number, 0xFF01BB89));
                                } else {
                                    searchHolder.nameView.setText(number);
                                }
                            }
                        } else {
                            if (item.phoneNumberMatchInfo != null) {
                                searchHolder.nameView.setText(ContactFilter.highlight(highlightBuilder, item.phoneNumberMatchInfo, number, 0xFF01BB89));
                            } else {
                                searchHolder.nameView.setText(format_number);
                            }
                        }
                    } else {
                        if (item.nameMatchInfo != null) {
                            searchHolder.nameView.setText(ContactFilter.highlight(highlightBuilder, item.nameMatchInfo, name, 0xFF01BB89));
                        } else {
                            searchHolder.nameView.setText(name);
                        }
                    }

                    // The number line prefers the formatted number over the raw one. When
                    // phoneNumberMatchInfo is set, it shows the highlighted raw number instead.
                    // With both numbers missing, the number text is left as it was.
                    if (format_number == null || "".equals(format_number)) {
                        if (number != null) {
                            if (item.phoneNumberMatchInfo != null) {
                                searchHolder.numberView.setText(ContactFilter.highlight(highlightBuilder, item.phoneNumberMatchInfo, number, 0xFF01BB89));
                            } else {
                                searchHolder.numberView.setText(number);
                            }
                        }
                    } else {
                        if (item.phoneNumberMatchInfo != null) {
                            searchHolder.numberView.setText(ContactFilter.highlight(highlightBuilder, item.phoneNumberMatchInfo, number, 0xFF01BB89));
                        } else {
                            searchHolder.numberView.setText(format_number);
                        }
                    }

                    // Contacts load through a "contacts:" plus number key. A non-contact without
                    // an avatar shows the default, with any load for the row's last use cleared.
                    if (item.isContact()) {
                        ImageLoader.loadImageWithPlaceholder(activity, "contacts:" + item.getNumber(), item.getAvatar(), avatarDefault, searchHolder.avatarView);
                    } else if (item.getAvatar() != null && !"".equals(item.getAvatar())) {
                        ImageLoader.loadImage(activity, item.getAvatar(), avatarDefault, searchHolder.avatarView);
                    } else {
                        Glide.with(activity).clear(searchHolder.avatarView);
                        searchHolder.avatarView.setImageResource(avatarDefault);
                    }

                    // Passes the whole bean as the "NumberDetails" extra and plays the activity
                    // transition animations.
                    searchHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, NumberDetailsActivity.class);
                            intent.putExtra("NumberDetails", item);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.act_in, R.anim.act_out);
                        }
                    });

                    // Dials only when the row has a number, passing the name along with it.
                    searchHolder.callButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item != null) {
                                String number = item.getNumber();
                                if (item != null && number != null) {
                                    String name = item.getName();
                                    CallHelper.callWithDefaultSim(context, name, number);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same layout and holder.
        return new SearchHolder(inflater.inflate(R.layout.item_search_result, parent, false));
    }

    private class SearchHolder extends RecyclerView.ViewHolder {
        private FrameLayout rowLayout;
        private RoundImageView avatarView;
        private TextView nameView, numberView;
        private ImageView callButton;

        /**
         * Both text lines are forced left to right whatever the layout direction, so digits and
         * highlights stay in order.
         */
        public SearchHolder(View itemView) {
            super(itemView);
            Typeface regular = AppFonts.robotoRegular();
            this.rowLayout = itemView.findViewById(R.id.frame_layout_1e);
            this.avatarView = itemView.findViewById(R.id.round_image_view_1f);
            this.nameView = itemView.findViewById(R.id.text_view_1z);
            this.numberView = itemView.findViewById(R.id.text_view_1y);
            this.callButton = itemView.findViewById(R.id.image_view_1d);

            nameView.setTextDirection(View.TEXT_DIRECTION_LTR);
            numberView.setTextDirection(View.TEXT_DIRECTION_LTR);
            this.nameView.setTypeface(regular);
            this.numberView.setTypeface(regular);
        }
    }
}
