/*
 * Shows the details of one phone number, taken from a CallLogBean parcelable in the launching
 * intent: name, number, area, operator, block state, avatar, up to three recent calls and a native
 * ad, with actions to call, text, copy, add to contacts, share, block and unblock. initViews binds
 * the views, registers this activity as the click listener and builds the overflow popup; loadData
 * then fills everything from the bean. The header, the popup and the scroll listener share
 * isBlocked, headerColor and popupBlockText, which change only in loadData and the toggleBlock
 * callbacks. popupBlockText exists only after showMorePopup runs, so the popup must be built
 * before loadData and toggleBlock write to it.
 */
package com.qualetor.callblocker.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import broadcast.BroadcastActions;
import app.adapter.CallRecordAdapter;
import store.SaveCallback;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import calllog.CallLogHelper;
import query.QueryCallback;
import query.CallLogQueryTask;
import com.android.boom.PermissionGuide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationNativeAdapter;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.ump.UserMessagingPlatform;
import com.google.android.material.appbar.AppBarLayout;
import com.qualetor.callblocker.R;
import com.qualetor.callblocker.activity.base.BaseActivity;
import com.qualetor.callblocker.bean.BlockCall;
import com.qualetor.callblocker.bean.CallLogBean;
import com.qualetor.callblocker.utils.AppFonts;
import com.qualetor.callblocker.utils.AppUtils;
import com.qualetor.callblocker.utils.CallHelper;
import com.qualetor.callblocker.utils.DensityUtils;
import com.qualetor.callblocker.utils.AnalyticsLogger;
import com.qualetor.callblocker.utils.ImageLoader;
import com.qualetor.callblocker.utils.LogUtils;
import com.qualetor.callblocker.utils.NativeAdPopulator;
import com.qualetor.callblocker.utils.PermissionUtils;
import com.qualetor.callblocker.utils.SimUtils;
import com.qualetor.callblocker.view.RoundImageView;
import contacts.AvatarLoadCallback;
import contacts.AvatarLoader;
import contacts.NumberQuery;
import contacts.NameQueryCallback;
import store.BlockCallStore;
import theme.ThemeUtils;

import java.util.ArrayList;

/**
 * A single onClick handles every clickable view and each popup item, telling them apart by view
 * id; the number row's long press is the only click-type listener registered separately.
 */
public class NumberDetailsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView arrowButton;
    private TextView numberText;
    private ImageView moreButton;
    private LinearLayout headerLayout;
    private RoundImageView avatarImage;
    private TextView nameText;
    private TextView contactLabel;
    private TextView titleText;
    private TextView blockStatusText;
    private ConstraintLayout numberContainer;
    private ImageView callButtonIcon;
    private TextView formattedNumberText;
    private TextView operatorText;
    private ImageView smsButton;
    private TextView areaText;
    private TextView recentCallsTitle;
    private RecyclerView callLogList;
    private TextView viewAllButton;
    private LinearLayout contactButton;
    private LinearLayout blockButton;
    private AppBarLayout appBarLayout;
    private ConstraintLayout headerContainer;
    private ImageView blockIcon;
    private TextView typeLabel;
    private LinearLayout areaLayout;


    /**
     * Set once in loadData from the intent extra and null when the extra is missing, which is why
     * each onClick case checks it before use.
     */
    private CallLogBean callLogBean;
    private CallRecordAdapter callLogAdapter;
    /**
     * Current block state of the number. It chooses between add and remove in toggleBlock and sets
     * the popup's block label. It is set from BlockCallStore in loadData and flipped only after a
     * successful save.
     */
    private boolean isBlocked = false;
    /**
     * Header colour for the current block state. The app bar offset listener reads it on every
     * scroll step, so after a toggle the collapsing toolbar picks up the new colour on the next
     * offset change.
     */
    private int headerColor;
    private PopupWindow morePopup;
    /**
     * Assigned only in showMorePopup. loadData's blocked branch and both save callbacks write to
     * it, so the popup has to be built before they run.
     */
    private TextView popupBlockText;
    private FrameLayout adContainer;
    private View adDivider;

    /**
     * Placeholder drawable most recently chosen by bindTypeAndAvatar. ImageLoader receives
     * whatever value the field holds when the load starts, so a contact's avatar callback uses the
     * default placeholder even if the spam one was chosen first.
     */
    private int avatarPlaceholderRes = R.drawable.details_avatar_default_img;

    /**
     * Builds the overflow popup once; the nd_more click shows it later. Its block item is labelled
     * from isBlocked, which is still false when initViews calls this, so loadData relabels the
     * item for a blocked number.
     */
    @SuppressLint("InflateParams")
    private void showMorePopup(Typeface typeface) {
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_number_more, null);
        TextView addToContacts = popupView.findViewById(R.id.popup_add_contact);
        TextView shareInfo = popupView.findViewById(R.id.popup_share);
        popupBlockText = popupView.findViewById(R.id.popup_block);

        addToContacts.setTypeface(typeface);
        shareInfo.setTypeface(typeface);
        popupBlockText.setTypeface(typeface);

        addToContacts.setOnClickListener(this);
        shareInfo.setOnClickListener(this);
        popupBlockText.setOnClickListener(this);

        if (isBlocked) {
            popupBlockText.setText(getString(R.string.action_unblock));
        } else {
            popupBlockText.setText(getString(R.string.action_block));
        }

        morePopup = new PopupWindow(popupView);

        // The popup is half the display width, e.g. 540 px on a 1080 px wide display, and its
        // height wraps its content.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        morePopup.setWidth(width / 2);
        morePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes focus while open and the back key closes it.
        morePopup.setFocusable(true);
        morePopup.setAnimationStyle(R.style.PopupAnimation);

        // A non-null background is set but made transparent, so only the inflated layout's own
        // drawing is visible.
        ColorDrawable transparent = new ColorDrawable(Color.TRANSPARENT);
        morePopup.setBackgroundDrawable(transparent);
    }

    /**
     * Requests a native ad only when the consent SDK reports that ads may be requested; otherwise
     * nothing is loaded and the ad container keeps its layout state. A loaded ad goes to
     * showNativeAd, and failures are only logged.
     */
    private void loadNativeAd(final Context context) {
        if (!UserMessagingPlatform.getConsentInformation(getApplicationContext()).canRequestAds()) return;

        AdLoader.Builder builder =
                new AdLoader.Builder(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        AdLoader adLoader = builder
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        showNativeAd(nativeAd, context);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build())
                        .build())
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        Log.e("admob", "onAdFailedToLoad: " + adError.toString());
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.e("admob", "onAdLoaded: ");
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // Load a fresh ad once the current one has been opened
                        loadNativeAd(context);
                    }
                })
                .build();

        // The mediation extras bundle is empty, so no network-specific options go with the
        // request.
        adLoader.loadAd(new AdRequest.Builder()
                .addNetworkExtrasBundle(MediationNativeAdapter.class, new Bundle())
                .build());
    }

    /**
     * Queries the call log for rows whose number column exactly equals the given string, newest
     * first under the platform's default sort order, and shows at most three of them. The result
     * arrives in the callback after loadData has already returned.
     */
    private void loadCallLogs(String number) {
        CallLogQueryTask callLogQueryHandler = new CallLogQueryTask(getContentResolver(), new QueryCallback() {
            @Override
            public void onQueryComplete(ArrayList<CallLogBean> logs) {
                if (logs != null) {
                    if (LogUtils.debuggable) LogUtils.logError("dbg", "logBeans: " + logs.size());
                    // With more than three rows, only the first three are shown, and the view-all
                    // button and section title appear. With five rows, rows 0 to 2 are kept; with
                    // exactly three, the else branch shows all three and hides view-all.
                    if (logs.size() > 3) {
                        ArrayList<CallLogBean> newLogs = new ArrayList<>();
                        for (int i = 0, size = logs.size(); i < size && i < 3; i++) {
                            newLogs.add(logs.get(i));
                        }
                        callLogAdapter.setData(newLogs, true);
                        callLogAdapter.notifyDataSetChanged();

                        viewAllButton.setVisibility(View.VISIBLE);
                        recentCallsTitle.setVisibility(View.VISIBLE);
                    } else {
                        // Three or fewer rows, including none, go to the adapter unchanged. This
                        // branch does not touch the section title, so it keeps the visibility the
                        // layout gave it.
                        callLogAdapter.setData(logs, true);
                        callLogAdapter.notifyDataSetChanged();
                        viewAllButton.setVisibility(View.GONE);
                    }
                } else {
                    // A null result leaves the adapter's previous data in place.
                    viewAllButton.setVisibility(View.GONE);
                }
            }
        });
        // Uses token 0 and a null cookie. The URI comes from SimUtils, and the number is bound as
        // a selection argument instead of being joined into the selection string.
        callLogQueryHandler.startQuery(0, null,
                SimUtils.getCallLogUri(),
                null,
                "number=?",
                new String[]{number},
                CallLog.Calls.DEFAULT_SORT_ORDER);
    }

    /**
     * Opens the system contact editor prefilled with the number, plus the search name when it is
     * non-empty. Special numbers get a toast instead, and a missing bean or number returns without
     * doing anything.
     */
    private void addToContacts() {
        if (callLogBean == null || callLogBean.getNumber() == null) return;
        if (!CallLogHelper.isSpecialNumber(callLogBean.getNumber())) {
            try {
                Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, callLogBean.getNumber());
                if (callLogBean.getSearch_name() != null && !"".equals(callLogBean.getSearch_name())) {
                    intent.putExtra(ContactsContract.Intents.Insert.NAME, callLogBean.getSearch_name());
                }
                // If this launch throws, e.g. an ActivityNotFoundException when no app handles
                // insert-or-edit, the catch retries with a plain ACTION_INSERT. A second failure
                // is only printed.
                startActivityForResult(intent, 200);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType("vnd.android.cursor.dir/person");
                    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                    // The fallback intent also tags the number as a mobile number.
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, callLogBean.getNumber());
                    if (callLogBean.getSearch_name() != null && !"".equals(callLogBean.getSearch_name())) {
                        intent.putExtra(ContactsContract.Intents.Insert.NAME, callLogBean.getSearch_name());
                    }
                    startActivityForResult(intent, 200);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.special_number_toast), Toast.LENGTH_SHORT).show();
        }
    }

    private void toggleBlock(CallLogBean logBean) {
        // The branch is chosen from isBlocked, which flips only inside the save callbacks. A
        // second tap before a callback runs repeats the same add or remove. A failed save leaves
        // the screen as it was.
        if (isBlocked) {
            // Remove path. After a successful delete, the header returns to the theme's normal
            // colour and the block controls read Block again.
            BlockCallStore.removeBlock(logBean.getNumber(), new SaveCallback() {
                @Override
                public void onSaved(boolean success) {
                    if (!success) {
                        return;
                    }

                    headerColor = ThemeUtils.getThemeColor(NumberDetailsActivity.this, R.attr.header_color, R.color.header_normal);
                    headerLayout.setBackgroundColor(headerColor);

                    blockIcon.setImageResource(R.drawable.ic_block_off);
                    blockStatusText.setText(getString(R.string.action_block));

                    popupBlockText.setText(getString(R.string.action_block));

                    // While the number was blocked, the operator line showed the blocked label, so
                    // here it is restored from the bean, or hidden when the bean has no operator.
                    String operator = logBean.getOperator();
                    if (operator != null && !"".equals(operator)) {
                        operatorText.setText(operator);
                        operatorText.setTextColor(
                                androidx.core.content.ContextCompat.getColor(NumberDetailsActivity.this, R.color.operator_text)
                        );
                    } else {
                        operatorText.setVisibility(View.GONE);
                    }

                    // isBlocked flips only after the views are updated and before the broadcast
                    // goes out.
                    isBlocked = false;
                    AppUtils.setStatusBarColor(NumberDetailsActivity.this, headerColor);
                    Toast.makeText(NumberDetailsActivity.this, R.string.unblocked_toast, Toast.LENGTH_SHORT).show();

                    // Tells listeners registered with LocalBroadcastManager in this process that
                    // the block list changed; the add path sends the same action.
                    LocalBroadcastManager
                            .getInstance(NumberDetailsActivity.this)
                            .sendBroadcast(new Intent(BroadcastActions.ACTION_BLOCK_LIST_CHANGED));
                }
            });

        } else {
            // The new record copies the number, name and formatted number from the bean and is
            // stamped with the current time in milliseconds.
            BlockCall blockCall = new BlockCall();
            blockCall.setNumber(logBean.getNumber());
            blockCall.setName(logBean.getName());
            blockCall.setFormatnumber(logBean.getFormat_tel_number());
            blockCall.setTime(System.currentTimeMillis());
            blockCall.setType(10001);

            BlockCallStore.addBlockCall(blockCall, new SaveCallback() {
                @Override
                public void onSaved(boolean success) {
                    if (!success) {
                        return;
                    }

                    headerColor = ThemeUtils.getThemeColor(NumberDetailsActivity.this, R.attr.spam_color, R.color.header_blocked);
                    headerLayout.setBackgroundColor(headerColor);

                    blockIcon.setImageResource(R.drawable.ic_block_on);
                    blockStatusText.setText(getString(R.string.action_unblock));

                    popupBlockText.setText(getString(R.string.action_unblock));

                    // While blocked, the operator line shows the blocked label in the blocked
                    // colour and is made visible, even if loadData hid it because the operator was
                    // missing.
                    operatorText.setText(R.string.blocked_label);
                    operatorText.setTextColor(
                            androidx.core.content.ContextCompat.getColor(NumberDetailsActivity.this, R.color.header_blocked)
                    );
                    operatorText.setVisibility(View.VISIBLE);

                    isBlocked = true;
                    AppUtils.setStatusBarColor(NumberDetailsActivity.this, headerColor);
                    Toast.makeText(NumberDetailsActivity.this, R.string.blocked_toast, Toast.LENGTH_SHORT).show();

                    LocalBroadcastManager
                            .getInstance(NumberDetailsActivity.this)
                            .sendBroadcast(new Intent(BroadcastActions.ACTION_BLOCK_LIST_CHANGED));
                }
            });
        }
    }


    /**
     * Picks the avatar placeholder and badges for the bean. The type badge and spam avatar need
     * both the type label and the report count to be non-empty. For example, a set type label with
     * an empty report count gives the default avatar and no badge. A contact then overrides this
     * with the default avatar, hides the badge and loads the contact's name and photo
     * asynchronously.
     */
    private void bindTypeAndAvatar(CallLogBean logBean) {
        String typeLabelText = logBean.getType_label();
        String reportCount = logBean.getReport_count();

        if (typeLabelText != null && !"".equals(typeLabelText) && reportCount != null && !"".equals(reportCount)) {
            typeLabel.setText(typeLabelText);
            typeLabel.setBackgroundResource(ThemeUtils.getThemeResource(this, R.attr.type_badge_background, R.drawable.type_badge_bg));
            typeLabel.setVisibility(View.VISIBLE);

            avatarPlaceholderRes = ThemeUtils.getThemeResource(this, R.attr.details_avatar_spam, R.drawable.details_avatar_spam_img);
            avatarImage.setImageResource(avatarPlaceholderRes);
            // The contact label is made visible here without setting its text, so it keeps
            // whatever text it already has.
            contactLabel.setVisibility(View.VISIBLE);
        } else {
            avatarPlaceholderRes = ThemeUtils.getThemeResource(this, R.attr.details_avatar_default, R.drawable.details_avatar_default_img);
            avatarImage.setImageResource(avatarPlaceholderRes);
        }

        if (LogUtils.debuggable)
            LogUtils.logError("dbg", "callLogBean.isContact(): " + logBean.isContact());

        // This check runs after the type check, so for a contact flagged as spam the badge is
        // hidden again and the placeholder goes back to the default.
        if (logBean.isContact()) {
            avatarPlaceholderRes = ThemeUtils.getThemeResource(this, R.attr.details_avatar_default, R.drawable.details_avatar_default_img);
            avatarImage.setImageResource(avatarPlaceholderRes);

            typeLabel.setVisibility(View.GONE);

            contactLabel.setVisibility(View.VISIBLE);
            contactLabel.setText(R.string.contact_label);

            // A non-empty contact name replaces whatever loadData wrote into the name view; an
            // empty result keeps that text and is only logged in debug builds.
            NumberQuery.query(logBean.getNumber(), new NameQueryCallback() {
                @Override
                public void onResult(String name) {
                    if (name != null && !"".equals(name)) {
                        nameText.setText(name);
                    } else {

                        if (LogUtils.debuggable)
                            LogUtils.logError("dbg", "陌生人");

                    }
                }
            });

            // Photo order: the bitmap from AvatarLoader first, then the bean's avatar URL through
            // ImageLoader with the current placeholder. When neither exists, the placeholder set
            // above stays.
            AvatarLoader.load(logBean.getNumber(), new AvatarLoadCallback() {
                @Override
                public void onLoaded(String phoneNumber, Bitmap bitmap) {
                    if (bitmap != null) {
                        avatarImage.setImageBitmap(bitmap);
                    } else if (logBean.getAvatar() != null && !"".equals(logBean.getAvatar())) {
                        ImageLoader.loadImage(
                                NumberDetailsActivity.this,
                                logBean.getAvatar(),
                                avatarPlaceholderRes,
                                avatarImage
                        );

                    }
                }
            });

        } else {
            // Non-contacts only get the bean's avatar URL, if there is one.
            if (logBean.getAvatar() != null && !"".equals(logBean.getAvatar())) {
                ImageLoader.loadImage(
                        NumberDetailsActivity.this,
                        logBean.getAvatar(),
                        avatarPlaceholderRes,
                        avatarImage
                );
            }

        }
    }

    /**
     * Inflates the ad layout, fills it through NativeAdPopulator and replaces the container's
     * content, so at most one ad view is present. The container and divider become visible only
     * after the view is added. Any exception is printed and skips the remaining steps.
     */
    private void showNativeAd(NativeAd nativeAd, Context context) {
        try {
            NativeAdView adView = (NativeAdView) LayoutInflater.from(context).inflate(R.layout.native_ad_details, null);
            NativeAdPopulator.populate(nativeAd, adView, true);

            adContainer.removeAllViews();
            adContainer.addView(adView);
            adContainer.setVisibility(View.VISIBLE);
            adDivider.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the screen from the intent's bean. When the extra is missing, the views keep their
     * layout defaults and only the ad request runs.
     */
    @Override
    protected void loadData() {
        super.loadData();

        // In right-to-left layouts the back arrow is turned 180 degrees to point the other way.
        if (isRtl) {
            arrowButton.setRotation(180f);
        }

        callLogBean = getIntent().getParcelableExtra("NumberDetails");

        if (callLogBean != null) {
            String name = callLogBean.getName();
            String number = callLogBean.getNumber();
            String format = callLogBean.getFormat_tel_number();

            // The headline falls back from name to formatted number to raw number, so an unnamed
            // number with no formatted form shows its raw digits. A non-empty search name further
            // down overrides this choice.
            if (name != null && !"".equals(name)) {
                nameText.setText(name);
            } else if (format != null && !"".equals(format)) {
                nameText.setText(format);
            } else if (number != null && !"".equals(number)) {
                nameText.setText(number);
            }

            // The toolbar number prefers the formatted form over the raw one.
            if (format != null && !"".equals(format)) {
                numberText.setText(format);
            } else if (number != null && !"".equals(number)) {
                numberText.setText(number);
            }

            // The area row shows the belong area, otherwise the country, and is hidden when both
            // are empty.
            String belongArea = callLogBean.getBelong_area();
            if (belongArea != null && !"".equals(belongArea)) {
                areaText.setText(belongArea);
                areaLayout.setVisibility(View.VISIBLE);
            } else {
                String country = callLogBean.getCountry();
                if (country != null && !"".equals(country)) {
                    areaText.setText(country);
                    areaLayout.setVisibility(View.VISIBLE);
                } else {
                    areaLayout.setVisibility(View.GONE);
                }
            }

            // The failed error value is read only for debug logging.
            int failedErrorLog = callLogBean.getFaild_error_log();
            if (LogUtils.debuggable)
                LogUtils.logError("dbg", "faildErrorLog: " + failedErrorLog);

            String formatted = callLogBean.getFormat_tel_number();
            if (formatted != null && !"".equals(formatted)) {
                formattedNumberText.setText(formatted);
            } else if (!"".equals(number)) {
                formattedNumberText.setText(number);
            }

            // A missing operator hides the line; toggleBlock may show it again later with the
            // blocked label.
            String operator = callLogBean.getOperator();
            if (operator != null && !"".equals(operator)) {
                operatorText.setText(operator);
            } else {
                operatorText.setVisibility(View.GONE);
            }

            // A non-empty search name wins over the name chosen above and also shows the contact
            // label.
            String searchName = callLogBean.getSearch_name();
            if (searchName != null && !"".equals(searchName)) {
                nameText.setText(searchName);
                contactLabel.setVisibility(View.VISIBLE);
            }

            // Block state comes from the store's current list. Only the blocked branch relabels
            // the popup and recolours the status bar; the unblocked branch leaves the popup with
            // the Block label that showMorePopup already set.
            if (BlockCallStore.getInstance().isBlocked(number)) {
                headerColor = ThemeUtils.getThemeColor(this, R.attr.spam_color, R.color.header_blocked);
                headerLayout.setBackgroundColor(headerColor);
                blockIcon.setImageResource(R.drawable.ic_block_on);
                blockStatusText.setText(getString(R.string.action_unblock));
                popupBlockText.setText(getString(R.string.action_unblock));
                AppUtils.setStatusBarColor(this, headerColor);
                isBlocked = true;
            } else {
                headerColor = ThemeUtils.getThemeColor(this, R.attr.header_color, R.color.header_normal);
                headerLayout.setBackgroundColor(headerColor);
                blockIcon.setImageResource(R.drawable.ic_block_off);
                blockStatusText.setText(getString(R.string.action_block));
                isBlocked = false;
            }

            // Avatar, badges and recent calls load after the block state is known. The permission
            // guide appears when PermissionUtils reports that not every required permission is
            // granted.
            bindTypeAndAvatar(callLogBean);
            loadCallLogs(number);

            if (!PermissionUtils.hasAllPermissions(this)) {
                PermissionGuide.show(this);
            }

        }

        // The ad is requested even when the bean is missing.
        loadNativeAd(getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header block button and the popup block item (R.id.popup_block) both go through the
            // special-number check before toggling.
            case R.id.nd_block_button:
                if (callLogBean != null && callLogBean.getNumber() != null) {
                    if (!CallLogHelper.isSpecialNumber(callLogBean.getNumber())) {
                        toggleBlock(callLogBean);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.special_number_toast), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            // View-all opens the full call log screen for this number, passed under the extra key
            // telphone.
            case R.id.nd_view_all:
                if (callLogBean != null && callLogBean.getNumber() != null) {
                    Intent intent = new Intent(this, DetailsCallLogActivity.class);
                    intent.putExtra("telphone", callLogBean.getNumber());
                    startActivity(intent);
                }
                break;

            // Tapping the call icon or the number row places a call through CallHelper with the
            // default SIM.
            case R.id.nd_call_icon:
            case R.id.nd_number_row:
                if (callLogBean != null && callLogBean.getNumber() != null) {
                    CallHelper.callWithDefaultSim(this, callLogBean.getName(), callLogBean.getNumber());
                }
                break;

            // The area row acts only when a belong area is present, so a row that shows the
            // country fallback does nothing on tap.
            case R.id.nd_area_row:
                if (callLogBean != null &&
                        callLogBean.getBelong_area() != null && !"".equals(callLogBean.getBelong_area())) {
                    AppUtils.openAreaSearch(this, callLogBean.getBelong_area());
                }
                break;

            // Opens the messaging app on an smsto: URI for the number in a new, cleared task.
            // Special numbers get a toast instead, and any launch error is printed.
            case R.id.nd_sms:
                try {
                    if (callLogBean != null && callLogBean.getNumber() != null) {
                        if (!CallLogHelper.isSpecialNumber(callLogBean.getNumber())) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setType("vnd.android-dir/mms-sms");
                            intent.setData(Uri.parse("smsto:" + callLogBean.getNumber()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.special_number_toast), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.nd_contact_button:
                addToContacts();
                break;

            case R.id.nd_back:
                goBack();
                break;

            // The popup anchors to the top corner on the start side in RTL and on the end side
            // otherwise. It is offset 5 px horizontally and dpToPx(14) plus 25 px vertically.
            case R.id.nd_more:
                if (morePopup != null) {
                    if (AppUtils.isRtl(getApplicationContext())) {
                        morePopup.showAtLocation(v, Gravity.START | Gravity.TOP,
                                5, DensityUtils.dpToPx(getApplicationContext(), 14f) + 25);
                    } else {
                        morePopup.showAtLocation(v, Gravity.END | Gravity.TOP,
                                5, DensityUtils.dpToPx(getApplicationContext(), 14f) + 25);
                    }
                }
                break;

            // After the popup's block action, the popup is dismissed whether or not a toggle was
            // started.
            case R.id.popup_block:
                if (callLogBean != null && callLogBean.getNumber() != null) {
                    if (!CallLogHelper.isSpecialNumber(callLogBean.getNumber())) {
                        toggleBlock(callLogBean);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.special_number_toast), Toast.LENGTH_SHORT).show();
                    }
                }
                if (morePopup != null) {
                    morePopup.dismiss();
                }
                break;

            case R.id.popup_add_contact:
                addToContacts();
                if (morePopup != null) {
                    morePopup.dismiss();
                }
                break;

            // Shares plain text built from the name, number and belong area through a chooser. The
            // popup closes even if building the text or launching the chooser failed.
            case R.id.popup_share:
                try {
                    if (callLogBean != null) {
                        String content = AppUtils.buildShareText(
                                callLogBean.getName(),
                                callLogBean.getNumber(),
                                callLogBean.getBelong_area());
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(
                                Intent.EXTRA_SUBJECT,
                                getResources().getString(R.string.share_subject));
                        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Intent chooser = Intent.createChooser(
                                shareIntent,
                                getResources().getString(R.string.share_title));
                        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(chooser);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (morePopup != null) {
                    morePopup.dismiss();
                }
                break;

            default:

                break;
        }
    }

    /**
     * Binds views and listeners, logs an analytics event each time it runs, and builds the popup
     * last, which loadData relies on.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_number_details);

        AnalyticsLogger.getInstance().logEvent("numberDetailsCount");

        arrowButton = findViewById(R.id.nd_back);
        numberText = findViewById(R.id.nd_toolbar_number);
        moreButton = findViewById(R.id.nd_more);

        headerLayout = findViewById(R.id.nd_header);
        avatarImage = findViewById(R.id.nd_avatar);
        nameText = findViewById(R.id.nd_name);
        contactLabel = findViewById(R.id.nd_contact_label);
        titleText = findViewById(R.id.nd_title);
        blockStatusText = findViewById(R.id.nd_block_status);

        numberContainer = findViewById(R.id.nd_number_row);
        callButtonIcon = findViewById(R.id.nd_call_icon);
        formattedNumberText = findViewById(R.id.nd_formatted_number);
        operatorText = findViewById(R.id.nd_operator);

        smsButton = findViewById(R.id.nd_sms);
        areaText = findViewById(R.id.nd_area);
        recentCallsTitle = findViewById(R.id.nd_recent_title);
        callLogList = findViewById(R.id.nd_call_list);
        viewAllButton = findViewById(R.id.nd_view_all);

        contactButton = findViewById(R.id.nd_contact_button);
        blockButton = findViewById(R.id.nd_block_button);
        appBarLayout = findViewById(R.id.nd_app_bar);
        headerContainer = findViewById(R.id.nd_toolbar);

        blockIcon = findViewById(R.id.nd_block_icon);
        typeLabel = findViewById(R.id.nd_type_label);

        areaLayout = findViewById(R.id.nd_area_row);

        adContainer = findViewById(R.id.nd_ad_container);
        adDivider = findViewById(R.id.nd_ad_divider);

        // One regular Roboto typeface is shared by all labels, and the toolbar number uses it in
        // bold.
        Typeface robotoRegular = AppFonts.robotoRegular();

        numberText.setTypeface(robotoRegular, Typeface.BOLD);
        nameText.setTypeface(robotoRegular);
        contactLabel.setTypeface(robotoRegular);
        titleText.setTypeface(robotoRegular);
        blockStatusText.setTypeface(robotoRegular);
        formattedNumberText.setTypeface(robotoRegular);
        operatorText.setTypeface(robotoRegular);
        areaText.setTypeface(robotoRegular);
        recentCallsTitle.setTypeface(robotoRegular);
        viewAllButton.setTypeface(robotoRegular);
        typeLabel.setTypeface(robotoRegular);

        arrowButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        contactButton.setOnClickListener(this);
        blockButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        viewAllButton.setOnClickListener(this);
        numberContainer.setOnClickListener(this);
        callButtonIcon.setOnClickListener(this);

        // Long press copies the raw number, not the formatted one, to the clipboard unless it is a
        // special number. Returning true consumes the press, so no click follows it. Any
        // exception, including one caused by a missing bean, is caught and printed.
        numberContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    if (callLogBean.getNumber() != null) {
                        if (!CallLogHelper.isSpecialNumber(callLogBean.getNumber())) {
                            ClipboardManager cmb = (ClipboardManager)
                                    getSystemService(Context.CLIPBOARD_SERVICE);
                            if (cmb != null) {
                                cmb.setText(callLogBean.getNumber());
                                Toast.makeText(
                                        NumberDetailsActivity.this,
                                        getResources().getString(R.string.number_copied),
                                        Toast.LENGTH_LONG
                                ).show();
                            }
                        } else {
                            Toast.makeText(
                                    NumberDetailsActivity.this,
                                    getResources().getString(R.string.special_number_toast),
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        callLogList.setLayoutManager(layoutManager);
        // Fixed size tells RecyclerView that changes in the adapter's contents do not resize the
        // list view itself.
        callLogList.setHasFixedSize(true);

        // The adapter starts empty and is filled by the call log query callback.
        callLogAdapter = new CallRecordAdapter(this);
        callLogList.setAdapter(callLogAdapter);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            // The toolbar title's start colour is read once, when the listener is created, and not
            // again after theme or block changes.
            private int startTextColor = ThemeUtils.getThemeColor(NumberDetailsActivity.this, R.attr.toolbar_title_start_color, R.color.toolbar_title_start);

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // progress runs from 0 when the app bar is fully expanded to 1 when it is fully
                // collapsed. With a scroll range of 300 and an offset of -150 it is 0.5, and that
                // value goes to adjustAlpha for both the toolbar background and the number text.
                float progress = Math.abs(verticalOffset * 1.0f
                        / appBarLayout.getTotalScrollRange());
                headerContainer.setBackgroundColor(
                        AppUtils.adjustAlpha(headerColor, progress));
                numberText.setTextColor(
                        AppUtils.adjustAlpha(startTextColor, progress));
            }
        });

        // Built last so that popupBlockText exists before loadData writes to it.
        showMorePopup(robotoRegular);
    }
}
