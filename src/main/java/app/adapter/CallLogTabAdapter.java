/*
 * Shows a mixed RecyclerView list of call-log rows, section titles, a permission prompt row and
 * one native ad slot. The layout for each row comes from that bean's layout type.
 * onCreateViewHolder inflates one of four holders and onBindViewHolder fills it. For call rows it
 * picks the display text, colour, avatar, type icon and SIM icon from the bean. Binding the ad row
 * only records its FrameLayout in adContainer; loadAd later fetches a native ad asynchronously and
 * showNativeAd places it in that container, so the ad appears only if the ad row was bound first.
 * Callers may supply a long-click listener, duplicate counts per temp id and the showSimSlot flag.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.mediation.MediationNativeAdapter;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.ump.UserMessagingPlatform;
import com.qualetor.callblocker.R;
import com.qualetor.callblocker.activity.NumberDetailsActivity;
import com.qualetor.callblocker.activity.PermissionManageActivity;
import com.qualetor.callblocker.bean.CallLogBean;
import com.qualetor.callblocker.utils.AppFonts;
import com.qualetor.callblocker.utils.AppPrefs;
import com.qualetor.callblocker.utils.AppUtils;
import com.qualetor.callblocker.utils.CallHelper;
import com.qualetor.callblocker.utils.CallIconProvider;
import com.qualetor.callblocker.utils.ImageLoader;
import com.qualetor.callblocker.utils.NativeAdPopulator;
import com.qualetor.callblocker.view.RoundImageView;

import java.util.HashMap;

import base.CallLogListAdapter;
import theme.ThemeUtils;

public class CallLogTabAdapter extends CallLogListAdapter<CallLogBean> {
    /**
     * Compared against CallLogBean.getLayoutType(). getItemViewType returns the first three
     * unchanged and maps every other value to 0, which both onCreateViewHolder and
     * onBindViewHolder treat as a call row.
     */
    private final int TYPE_TITLE = 10001;
    private final int TYPE_PERMISSION = 10002;
    private final int TYPE_AD = 10003;
    private final int TYPE_CALL_ITEM = 10005;
    private final int TYPE_UNUSED = 10004;

    private Context context;
    private Activity activity;
    /**
     * The colours and drawable resource ids below are resolved once from the current theme in the
     * constructor, each with a fallback resource if the theme lacks the attribute.
     */
    private int colorDefault;
    private int colorSpam;
    private final int colorTag;

    private int avatarDefault;
    private int avatarSpam;
    private int tagBackground;

    private boolean isRtl; //是否从右往左
    private OnItemLongClickListener itemLongClickListener;//列表长按事件
    /**
     * Replaced each time an ad row is bound, so showNativeAd always writes into the container
     * bound most recently; null until the first ad row is bound.
     */
    private FrameLayout adContainer;
    /**
     * Set to true once an ad view has been added to the container; nothing in this adapter sets it
     * back to false.
     */
    public boolean adShown;
    /**
     * Maps a temp id to its number of grouped calls; for counts above 1 the count is appended to
     * the row's name, for example " (3)".
     */
    private HashMap<String, Integer> tempIdCounts;

    public boolean showSimSlot; // controls SIM slot icon visibility

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, CallLogBean numberDetail);
    }

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException
     * here. The activity reference is later used to start screens with a transition and as the
     * image-loading context.
     */
    public CallLogTabAdapter(Context context) {
        super(context);
        this.context = context;
        this.activity = (Activity) context;
        this.colorDefault = ThemeUtils.getThemeColor(context, R.attr.calllog_name_color, R.color.calllog_name_default);
        this.colorSpam = ThemeUtils.getThemeColor(context, R.attr.spam_color, R.color.calllog_name_spam);
        this.colorTag = ThemeUtils.getThemeColor(context, R.attr.calllog_tag_color, R.color.header_normal);
        this.avatarDefault = ThemeUtils.getThemeResource(context, R.attr.list_avatar_default, R.drawable.avatar_default);
        this.avatarSpam = ThemeUtils.getThemeResource(context, R.attr.list_avatar_spam, R.drawable.avatar_spam_round);
        this.tagBackground = ThemeUtils.getThemeResource(context, R.attr.calllog_tag_background, R.drawable.tag_bg);
        this.isRtl = AppUtils.isRtl(context);
        // Obtains the shared icon provider up front; the returned instance is not kept, and
        // binding fetches it again.
        CallIconProvider.getInstance();
    }

    /**
     * Inflates the native ad layout without a parent, fills it through NativeAdPopulator and
     * replaces whatever ad the container held before. Any exception, including a null adContainer
     * when no ad row has been bound yet, is printed and leaves adShown unchanged.
     */
    private void showNativeAd(NativeAd adData, Context context) {
        try {
            NativeAdView adView = (NativeAdView) LayoutInflater.from(context).inflate(R.layout.native_ad_list,
                    null);
            NativeAdPopulator.populate(adData, adView, false);
            this.adContainer.removeAllViews();
            this.adContainer.addView(adView);
            this.adContainer.setVisibility(View.VISIBLE);
            adShown = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the consent information says ads may be requested. Otherwise it builds a
     * loader whose native-ad callback hands the result to showNativeAd. Delivery is asynchronous,
     * so the method returns before any ad arrives.
     */
    public void loadAd() {
        if (UserMessagingPlatform.getConsentInformation(context).canRequestAds()) {
            AdLoader.Builder builder = new AdLoader.Builder(context,
                    "ca-app-pub-0000000000000000/0000000000");
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd adData) {
                    showNativeAd(adData, context);
                }
            });

            // Video ads start muted.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            builder.withNativeAdOptions(adOptions);

            // Load failures and successes are only logged; a failure leaves the container as it
            // was.
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    Log.e("admob", "onAdFailedToLoad: " + loadAdError.toString());
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("admob", "onAdLoaded: ");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            }).build();

            // The request carries an empty extras bundle keyed by the mediation native adapter
            // class.
            adLoader.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(MediationNativeAdapter.class,
                    new Bundle()).build());
        }
    }

    @Override
    public int getItemViewType(int position) {
        CallLogBean layoutBean = list.get(position);
        if (layoutBean.getLayoutType() == TYPE_TITLE) {
            return TYPE_TITLE;
        } else if (layoutBean.getLayoutType() == TYPE_PERMISSION) {
            return TYPE_PERMISSION;
        } else if (layoutBean.getLayoutType() == TYPE_AD) {
            return TYPE_AD;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatch follows getItemViewType, so the holder cast matches the holder
        // onCreateViewHolder built for the same type.
        int type = getItemViewType(position);
        if (type == TYPE_TITLE) {
            TitleHolder titleHolder = (TitleHolder) holder;
            if (titleHolder != null) {
                CallLogBean callLogBean = list.get(position);
                titleHolder.titleView.setText(callLogBean.getLayoutTypeTitle());
            }
        } else if (type == TYPE_PERMISSION) {
            PermissionHolder permissionHolder = (PermissionHolder) holder;
            if (permissionHolder != null) {
                permissionHolder.permissionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the permission row opens the permission management screen.
                        context.startActivity(new Intent(context, PermissionManageActivity.class));
                    }
                });
                // In right-to-left layouts the arrow is turned 180 degrees so that it points in
                // the reading direction.
                if (isRtl) {
                    permissionHolder.arrowView.setRotation(180);
                }
            }
        } else if (type == TYPE_AD) {
            AdHolder adHolder = (AdHolder) holder;
            if (adHolder != null) {
                // Binding only remembers the frame; the ad view itself is inserted later by
                // showNativeAd after loadAd succeeds.
                adContainer = adHolder.adFrame;
            }
        } else {
            CallItemHolder callItemHolder = (CallItemHolder) holder;
            if (callItemHolder != null) {
                final CallLogBean item = list.get(position);
                if (item != null) {
                    String name = item.getName();
                    String number = item.getNumber();
                    String formatNumber = item.getFormat_tel_number();
                    String searchName = item.getSearch_name();

                    // Display name fallback: name, then search name, then formatted number, then
                    // raw number. A null raw number clears the text.
                    if (name == null || "".equals(name)) {
                        if (searchName == null || "".equals(searchName)) {
                            if (formatNumber == null || "".equals(formatNumber)) {
                                if (number != null) {
                                    callItemHolder.nameView.setText(number);
                                } else {
                                    callItemHolder.nameView.setText("");
                                }
                            } else {
                                callItemHolder.nameView.setText(formatNumber);
                            }
                        } else {
                            callItemHolder.nameView.setText(searchName);
                        }
                    } else {
                        callItemHolder.nameView.setText(name);
                    }

                    // Runs after the display text is set, so the count follows whichever text was
                    // chosen. A count of 1 or a missing entry adds nothing; a count of 2 turns
                    // "name" into "name (2)".
                    if (tempIdCounts != null && tempIdCounts.size() != 0 && item.getTempId() != null) {
                        Integer count = tempIdCounts.get(item.getTempId());
                        if (count != null) {
                            if (count > 1) {
                                callItemHolder.nameView.append(" (" + count + ")");
                            }
                        }
                    }

                    // A null date clears the text so a recycled row does not keep the previous
                    // row's date.
                    String date = item.getDate();
                    if (date != null) {
                        callItemHolder.dateView.setText(date);
                    } else {
                        callItemHolder.dateView.setText("");
                    }
                    String belong_area = item.getBelong_area();
                    // The area line is hidden when the area is null or empty, and shown with its
                    // text otherwise.
                    if (belong_area == null || "".equals(belong_area)) {
                        callItemHolder.areaView.setVisibility(View.GONE);
                    } else {
                        callItemHolder.areaView.setVisibility(View.VISIBLE);
                        callItemHolder.areaView.setText(item.getBelong_area());
                    }

                    // Load type icon from CallIconProvider
                    CallIconProvider provider = CallIconProvider.getInstance();
                    // A null icon clears the image instead of leaving the previous row's type icon
                    // on a recycled view.
                    Drawable icon = provider.getDrawableForType(context, item.getType());
                    if (icon != null) {
                        callItemHolder.typeIcon.setImageDrawable(icon);
                    } else {
                        callItemHolder.typeIcon.setImageDrawable(null);
                    }

                    // SIM slot icon
                    if (showSimSlot) {
                        // Slot "0" shows the primary floating icon and slot "1" the alternate one.
                        // Any other value, including null, hides the icon, as does showSimSlot
                        // being false.
                        String slotId = item.getSlotId();
                        Log.e(slotId, "slotId---");
                        if ("0".equals(slotId)) {
                            callItemHolder.simIcon.setVisibility(View.VISIBLE);
                            callItemHolder.simIcon.setImageResource(provider.getFloatingIcon());
                        } else if ("1".equals(slotId)) {
                            callItemHolder.simIcon.setVisibility(View.VISIBLE);
                            callItemHolder.simIcon.setImageResource(provider.getFloatingIconAlt());
                        } else {
                            callItemHolder.simIcon.setVisibility(View.GONE);
                        }
                    } else {
                        callItemHolder.simIcon.setVisibility(View.GONE);
                    }

                    // Spam colour and avatar are used only when the type label and the report
                    // count are both non-empty and the number is not a contact. Every other case
                    // gets the default colour and avatar. avatarResource keeps the chosen drawable
                    // as the placeholder for the image load below.
                    String type_label = item.getType_label();
                    int avatarResource;
                    String report_count = item.getReport_count();
                    searchName = item.getSearch_name();
                    if (type_label == null || "".equals(type_label)) {
                        callItemHolder.nameView.setTextColor(colorDefault);
                        callItemHolder.avatarView.setImageResource(avatarDefault);
                        avatarResource = avatarDefault;
                    } else {
                        if (report_count == null || "".equals(report_count)) {
                            callItemHolder.nameView.setTextColor(colorDefault);
                            callItemHolder.avatarView.setImageResource(avatarDefault);
                            avatarResource = avatarDefault;
                        } else {
                            if (!item.isContact()) {
                                callItemHolder.nameView.setTextColor(colorSpam);
                                callItemHolder.avatarView.setImageResource(avatarSpam);
                                avatarResource = avatarSpam;
                            } else {
                                callItemHolder.nameView.setTextColor(colorDefault);
                                callItemHolder.avatarView.setImageResource(avatarDefault);
                                avatarResource = avatarDefault;
                            }
                        }
                    }
                    // The caller-id tag is shown only when there is no name but a search name
                    // exists, which is the case where the displayed text came from the search
                    // name.
                    if (name == null || "".equals(name)) {
                        if (searchName == null || "".equals(searchName)) {
                            callItemHolder.tagView.setVisibility(View.GONE);
                        } else {
                            callItemHolder.tagView.setBackgroundResource(tagBackground);
                            callItemHolder.tagView.setVisibility(View.VISIBLE);
                            callItemHolder.tagView.setTextColor(colorTag);
                            callItemHolder.tagView.setText(context.getResources().getString(R.string.caller_id_tag));
                        }
                    } else {
                        callItemHolder.tagView.setVisibility(View.GONE);
                    }

                    // Contacts load through a "contacts:" plus number key together with the
                    // avatar. Non-contacts without an avatar get the placeholder directly;
                    // otherwise their avatar is loaded over that placeholder.
                    if (item.isContact()) {
                        ImageLoader.loadImageWithPlaceholder(activity, "contacts:" + item.getNumber(), item.getAvatar(), avatarResource, callItemHolder.avatarView);
                    } else {
                        if (item.getAvatar() == null || "".equals(item.getAvatar())) {
                            callItemHolder.avatarView.setImageResource(avatarResource);
                        } else {
                            ImageLoader.loadImage(activity, item.getAvatar(), avatarResource, callItemHolder.avatarView);
                        }
                    }

                    // The whole bean goes to the details screen as the "NumberDetails" extra,
                    // which requires CallLogBean to be Serializable or Parcelable.
                    callItemHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, NumberDetailsActivity.class);
                            intent.putExtra("NumberDetails", item);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.act_in, R.anim.act_out);
                        }
                    });

                    // Calls through CallHelper with the default SIM, and only when the row has a
                    // number.
                    callItemHolder.callButton.setOnClickListener(new View.OnClickListener() {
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

                    // Always returns true, so a long press is consumed and no ordinary click
                    // follows, even when no listener is set.
                    callItemHolder.rowLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (itemLongClickListener != null) {
                                itemLongClickListener.onItemLongClick(v, item);
                            }
                            return true;
                        }
                    });
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The saved language is applied before each inflation so that text in the new holder uses
        // the chosen locale.
        AppUtils.applyLanguage(activity, AppPrefs.getLanguageSwitch());
        if (viewType == TYPE_TITLE) {
            return new TitleHolder(inflater.inflate(R.layout.item_calllog_title, parent, false));
        } else if (viewType == TYPE_PERMISSION) {
            return new PermissionHolder(inflater.inflate(R.layout.item_calllog_permission, parent, false));
        } else if (viewType == TYPE_AD) {
            return new AdHolder(inflater.inflate(R.layout.item_calllog_ad, parent, false));
        } else {
            return new CallItemHolder(inflater.inflate(R.layout.item_calllog_call, parent, false));
        }
    }

    /**
     * 长按事件监听
     */
    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * Section header holding one text view, shown in bold Roboto Regular.
     */
    private class TitleHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public TitleHolder(View itemView) {
            super(itemView);
            Typeface regular = AppFonts.robotoRegular();
            this.titleView = itemView.findViewById(R.id.text_view);
            this.titleView.setTypeface(regular, Typeface.BOLD);
        }
    }

    /**
     * Holds the permission prompt views; the click handler and arrow rotation are set at bind
     * time.
     */
    private class PermissionHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout permissionLayout;
        private TextView titleView, messageView;
        private ImageView arrowView;

        public PermissionHolder(View itemView) {
            super(itemView);
            Typeface regular = AppFonts.robotoRegular();
            this.permissionLayout = itemView.findViewById(R.id.constraint_layout_0f);
            this.titleView = itemView.findViewById(R.id.text_view_0y);
            this.messageView = itemView.findViewById(R.id.text_view_0x);
            this.arrowView = itemView.findViewById(R.id.image_view_0e);
            this.messageView.setTypeface(regular);
            this.titleView.setTypeface(regular);
        }
    }

    /**
     * Caches the views of one call row so that binding does no lookups.
     */
    private class CallItemHolder extends RecyclerView.ViewHolder {
        private FrameLayout rowLayout;
        private RoundImageView avatarView;
        private TextView nameView, dateView, areaView, tagView;
        private ImageView callButton;
        private ImageView typeIcon; // type icon
        private ImageView simIcon; // SIM slot icon
        private LinearLayout infoLayout;

        public CallItemHolder(View itemView) {
            super(itemView);
            Typeface regular = AppFonts.robotoRegular();
            this.rowLayout = itemView.findViewById(R.id.frame_layout_0d);
            this.avatarView = itemView.findViewById(R.id.round_image_view_0z);
            this.nameView = itemView.findViewById(R.id.text_view_11);
            this.dateView = itemView.findViewById(R.id.text_view_0t);
            this.typeIcon = itemView.findViewById(R.id.image_view_10);
            this.simIcon = itemView.findViewById(R.id.slot_id);
            this.areaView = itemView.findViewById(R.id.text_view_10);
            this.tagView = itemView.findViewById(R.id.text_view_0u);
            this.infoLayout = itemView.findViewById(R.id.linear_layout_0m);
            // In right-to-left layouts the name is still drawn left to right, so numbers shown as
            // names keep their digit order.
            if (isRtl) {
                this.nameView.setTextDirection(View.TEXT_DIRECTION_LTR);
            }
            this.nameView.setTypeface(regular);
            this.dateView.setTypeface(regular);
            this.areaView.setTypeface(regular);
            this.tagView.setTypeface(regular);
            this.callButton = itemView.findViewById(R.id.image_view_p);
        }
    }

    /**
     * Holds only the frame that receives the native ad view.
     */
    private class AdHolder extends RecyclerView.ViewHolder {
        private FrameLayout adFrame;

        public AdHolder(View itemView) {
            super(itemView);
            this.adFrame = itemView.findViewById(R.id.frame_layout_09);
        }
    }

    /**
     * Stores the map by reference and does not refresh any rows; callers need to notify the
     * adapter for visible rows to show new counts.
     */
    public void setTempIdCounts(HashMap<String, Integer> tempIdCounts) {
        this.tempIdCounts = tempIdCounts;
    }
}
