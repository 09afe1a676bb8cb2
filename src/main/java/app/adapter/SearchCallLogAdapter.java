/*
 * Renders search results that mix three row kinds, chosen by each bean's layout type: section
 * titles, action rows and call log entries. For entries it highlights the matched part of the name
 * or number through ContactFilter and marks spam numbers or looked-up names with a tag. It then
 * loads an avatar, trying the contact photo through AvatarLoader first and the remote avatar
 * through ImageLoader second. Clicks go to listeners the owner sets: action rows to the item
 * listener and entry rows to the avatar listener. The constructor casts its context to Activity
 * and reads theme colors and drawables once.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualetor.callblocker.R;
import com.qualetor.callblocker.bean.CallLogBean;
import com.qualetor.callblocker.utils.AppFonts;
import com.qualetor.callblocker.utils.ImageLoader;
import com.qualetor.callblocker.view.RoundImageView;
import contacts.AvatarLoadCallback;
import contacts.AvatarLoader;
import base.CallLogListAdapter;
import search.ContactFilter;
import theme.ThemeUtils;

public class SearchCallLogAdapter extends CallLogListAdapter<CallLogBean> {

    /**
     * Layout type values a bean can carry; any other value binds as a call log entry with view
     * type 0.
     */
    private final int typeTitle = 10001;
    private final int typeAction = 10002;
    private Context context;
    /**
     * Theme values are read once in the constructor through ThemeUtils, each from a theme
     * attribute paired with a default resource.
     */
    private int normalTextColor;
    private int spamTextColor;
    private int defaultAvatar;

    /**
     * One builder shared by every highlight call in this adapter and passed to
     * ContactFilter.highlight on each bind.
     */
    private SpannableStringBuilder spannableBuilder;
    private Activity activity;

    /**
     * Placeholder chosen by the most recent entry bind; each bind overwrites it, so it only holds
     * for that bind.
     */
    private int currentAvatar=R.drawable.profile_avater_default_svg;
    private int spamAvatar;
    private OnAvatarClickListener avatarClickListener;
    private OnItemClickListener itemClickListener;

    public SearchCallLogAdapter(Context context) {
        super(context);
        this.spannableBuilder = new SpannableStringBuilder();
        this.context = context;
        // The cast throws ClassCastException unless the adapter is built with an Activity;
        // ImageLoader receives this Activity.
        this.activity = (Activity) context;
        this.normalTextColor = ThemeUtils.getThemeColor(context,R.attr.calllog_number_normal, R.color.calllog_number_normal);
        this.spamTextColor = ThemeUtils.getThemeColor(context,R.attr.calllog_number_spam, R.color.calllog_number_spam);
        this.defaultAvatar = ThemeUtils.getThemeResource(context,R.attr.calllog_avatar_default, R.drawable.profile_avater_default_svg);
        this.spamAvatar = ThemeUtils.getThemeResource(context,R.attr.calllog_avatar_spam, R.drawable.avatar_spam);
    }


    public interface OnItemClickListener {
        void onItemClick(View view, CallLogBean callLogBean);
    }

    public interface OnAvatarClickListener {
        void onAvatarClick(View view, RoundImageView roundImageView, CallLogBean callLogBean);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setOnAvatarClickListener(OnAvatarClickListener onAvatarClickListener) {
        this.avatarClickListener = onAvatarClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the bean's layout type to a view type: a bean with layout type 10002 gets the
        // action layout, one with 5 gets type 0.
        CallLogBean bean = this.list.get(position);
        if (bean.getLayoutType() == typeTitle) {
            return typeTitle;
        } else if (bean.getLayoutType() == typeAction) {
            return typeAction;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == typeTitle) {
            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            if (sectionViewHolder != null) {
                CallLogBean bean = this.list.get(position);
                // Section rows only show the bean's layout title and take no clicks.
                sectionViewHolder.titleView.setText(bean.getLayoutTypeTitle());
            }
        } else if (type == typeAction) {
            ActionViewHolder actionViewHolder = (ActionViewHolder) holder;
            if (actionViewHolder != null) {
                final CallLogBean callLog = this.list.get(position);
                actionViewHolder.titleView.setText(callLog.getLayoutTypeTitle());
                // Only the title text forwards the tap with the bean; with no item listener set
                // the tap does nothing.
                actionViewHolder.titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(itemClickListener!=null){
                            itemClickListener.onItemClick(view,callLog);
                        }
                    }
                });
            }
        } else {
            final CallLogViewHolder callLogViewHolder = (CallLogViewHolder) holder;
            if (callLogViewHolder != null) {
                final CallLogBean callLog = this.list.get(position);
                if (callLog != null) {
                    String name = callLog.getName();
                    String number = callLog.getNumber();
                    String telNumber = callLog.getFormat_tel_number();
                    // Nameless entries put the formatted number, or else the raw number, in the
                    // top line, highlighted when phoneNumberMatchInfo is set; the number line is
                    // then hidden.
                    if (name == null || "".equals(name)) {
                        if (telNumber != null && !"".equals(telNumber)) {
                            if (callLog.phoneNumberMatchInfo != null) {
                                // Every highlight call passes the same fixed color argument along
                                // with the match info and the text to mark.
                                callLogViewHolder.nameView.setText(ContactFilter.highlight(spannableBuilder, callLog.phoneNumberMatchInfo, telNumber, -16663671));
                            } else {
                                callLogViewHolder.nameView.setText(telNumber);
                            }
                            callLogViewHolder.numberView.setVisibility(View.GONE);
                        } else if (number != null) {
                            if (callLog.phoneNumberMatchInfo != null) {
                                callLogViewHolder.nameView.setText(ContactFilter.highlight(spannableBuilder, callLog.phoneNumberMatchInfo, number, -16663671));
                            } else {
                                callLogViewHolder.nameView.setText(number);
                            }
                            callLogViewHolder.numberView.setVisibility(View.GONE);
                        }
                    } else {
                        // Named entries highlight the name by nameMatchInfo and keep the number
                        // line visible.
                        if (callLog.nameMatchInfo != null) {
                            callLogViewHolder.nameView.setText(ContactFilter.highlight(spannableBuilder, callLog.nameMatchInfo, name, -16663671));
                        } else {
                            callLogViewHolder.nameView.setText(name);
                        }
                        callLogViewHolder.numberView.setVisibility(View.VISIBLE);
                    }
                    // The number line is filled even when hidden, preferring the formatted number
                    // and highlighting by the same phone match info.
                    if (telNumber != null && !"".equals(telNumber)) {
                        if (callLog.phoneNumberMatchInfo != null) {
                            callLogViewHolder.numberView.setText(ContactFilter.highlight(spannableBuilder, callLog.phoneNumberMatchInfo, telNumber, -16663671));
                        } else {
                            callLogViewHolder.numberView.setText(telNumber);
                        }
                    } else if (number != null) {
                        if (callLog.phoneNumberMatchInfo != null) {
                            callLogViewHolder.numberView.setText(ContactFilter.highlight(spannableBuilder, callLog.phoneNumberMatchInfo, number, -16663671));
                        } else {
                            callLogViewHolder.numberView.setText(number);
                        }
                    }
                    String area = callLog.getBelong_area();
                    // The area line appears only for a non-empty area; otherwise it is hidden so a
                    // recycled row shows no stale area.
                    if (area != null && !"".equals(area)) {
                        callLogViewHolder.areaView.setVisibility(View.VISIBLE);
                        callLogViewHolder.areaView.setText(callLog.getBelong_area());
                    } else {
                        callLogViewHolder.areaView.setVisibility(View.GONE);
                    }
                    String type_label = callLog.getType_label();
                    String report_count = callLog.getReport_count();
                    String search_name = callLog.getSearch_name();

                    // A number with a type label and a report count is spam, unless it is a contact
                    if (type_label != null && !"".equals(type_label) && report_count != null && !"".equals(report_count)) {
                        // A contact with spam data still gets no tag and the default avatar.
                        if(!callLog.isContact()){
                            callLogViewHolder.tagView.setVisibility(View.VISIBLE);
                            callLogViewHolder.tagView.setBackgroundResource(R.drawable.spam_bg);
                            callLogViewHolder.tagView.setTextColor(spamTextColor);
                            callLogViewHolder.tagView.setText(type_label);
                            callLogViewHolder.avatarView.setImageResource(spamAvatar);
                            currentAvatar=spamAvatar;
                        }else{
                            callLogViewHolder.tagView.setVisibility(View.GONE);
                            callLogViewHolder.avatarView.setImageResource(defaultAvatar);
                            currentAvatar=defaultAvatar;
                        }
                    }else{
                        // Without spam data, a nameless number that has a search_name gets the
                        // outlined phone tag in the normal color; a named entry, or one without
                        // search_name, gets no tag.
                        if (name == null || "".equals(name)) {
                            if (search_name == null || "".equals(search_name)) {
                                callLogViewHolder.tagView.setVisibility(View.GONE);
                            } else {
                                callLogViewHolder.tagView.setBackgroundResource(R.drawable.tag_stroke);
                                callLogViewHolder.tagView.setVisibility(View.VISIBLE);
                                callLogViewHolder.tagView.setTextColor(normalTextColor);
                                callLogViewHolder.tagView.setText(context.getResources().getString(R.string.block_call_phone_tag));
                            }
                        } else {
                            callLogViewHolder.tagView.setVisibility(View.GONE);
                        }
                        // The default avatar is set first, and may be replaced below by a photo or
                        // a remote avatar.
                        callLogViewHolder.avatarView.setImageResource(defaultAvatar);
                        currentAvatar=defaultAvatar;
                    }

                    // The holder remembers its row, so a contact photo that arrives after the
                    // holder was bound to another row is dropped.
                    callLogViewHolder.avatarView.setTag(callLog);
                    if(callLog.isContact()){
                        // Contacts: try the contact photo first, fall back to the remote avatar,
                        // with this row's placeholder.
                        final int rowAvatar = currentAvatar;
                        AvatarLoader.load(callLog.getNumber(), new AvatarLoadCallback() {
                            @Override
                            public void onLoaded(String number, Bitmap photo) {
                                // Compares references, so only this very bean object counts as the
                                // row still shown by the holder.
                                if (callLogViewHolder.avatarView.getTag() != callLog) {
                                    return;
                                }
                                // The photo is used only when one was found and the bean still has
                                // a number; otherwise a non-empty remote avatar URL is loaded with
                                // the row's placeholder.
                                if(photo!=null&&callLog!=null&&callLog.getNumber()!=null){
                                    callLogViewHolder.avatarView.setImageBitmap(photo);
                                }else{
                                    if (callLog.getAvatar() != null && !"".equals(callLog.getAvatar())) {
                                        ImageLoader.loadImage(activity, callLog.getAvatar(), rowAvatar, callLogViewHolder.avatarView);
                                    }
                                }
                            }
                        });
                    }else{
                        // Non-contacts skip the photo lookup; with no avatar URL the resource set
                        // above stays.
                        if (callLog.getAvatar() != null && !"".equals(callLog.getAvatar())) {
                            ImageLoader.loadImage(activity, callLog.getAvatar(), currentAvatar, callLogViewHolder.avatarView);
                        }
                    }

                    // The whole entry row forwards taps to the avatar listener, passing the avatar
                    // view along with the bean.
                    callLogViewHolder.containerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (avatarClickListener != null) {
                                avatarClickListener.onAvatarClick(view, callLogViewHolder.avatarView, callLog);
                            }
                        }
                    });
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each view type gets its own layout; the section layout is the same one BlockCallAdapter
        // uses for its hint row.
        if (viewType == typeTitle) {
            View sectionView = inflater.inflate(R.layout.recyclerview_section_list, parent, false);
            return new SectionViewHolder(sectionView);
        } else if (viewType == typeAction) {
            View actionView = inflater.inflate(R.layout.recyclerview_action_list, parent, false);
            return new ActionViewHolder(actionView);
        } else {
            View callLogView = inflater.inflate(R.layout.recyclerview_calllog_list, parent, false);
            return new CallLogViewHolder(callLogView);
        }
    }


    /**
     * Looks up the entry row's views once; name and number are forced left-to-right, and the text
     * views share the regular font.
     */
    private class CallLogViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout containerView;
        private RoundImageView avatarView;
        private TextView nameView;
        private TextView numberView;
        private TextView areaView;
        private ImageView iconView;
        private TextView tagView;

        public CallLogViewHolder(View itemView) {
            super(itemView);
            Typeface typeface = AppFonts.robotoRegular();
            this.containerView = itemView.findViewById(R.id.calllog_item_content);
            this.avatarView = itemView.findViewById(R.id.calllog_item_avatar);
            this.nameView = itemView.findViewById(R.id.calllog_item_name);
            this.numberView = itemView.findViewById(R.id.calllog_item_number);
            this.areaView = itemView.findViewById(R.id.calllog_item_area);
            this.iconView = itemView.findViewById(R.id.call_action_type);
            this.tagView = itemView.findViewById(R.id.calllog_item_tag);
            this.nameView.setTextDirection(View.TEXT_DIRECTION_LTR);
            this.numberView.setTextDirection(View.TEXT_DIRECTION_LTR);
            this.nameView.setTypeface(typeface);
            this.numberView.setTypeface(typeface);
            this.areaView.setTypeface(typeface);
            this.tagView.setTypeface(typeface);
        }
    }


    /**
     * Holds the bold title of a section row.
     */
    private class SectionViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public SectionViewHolder(View itemView) {
            super(itemView);
            Typeface typeface = AppFonts.robotoRegular();
            this.titleView = itemView.findViewById(R.id.title);
            this.titleView.setTypeface(typeface, Typeface.BOLD);
        }
    }

    /**
     * Holds the bold, clickable title of an action row.
     */
    private class ActionViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public ActionViewHolder(View itemView) {
            super(itemView);
            Typeface typeface = AppFonts.robotoRegular();
            this.titleView = itemView.findViewById(R.id.action_title);
            this.titleView.setTypeface(typeface, Typeface.BOLD);
        }
    }
}
