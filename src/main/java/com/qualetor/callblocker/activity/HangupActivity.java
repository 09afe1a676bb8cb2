/*
 * Shows a screen after a call ends, with the layout picked by the "hanguptype" intent string: an
 * outgoing call, a missed call, a call this device hung up, or a batch of missed calls. initViews
 * finds the views and wires the listeners, and initData then reads the extras and calls
 * bindCallInfo for single calls. bindCallInfo fills the name, area, title and avatar from a
 * CallLogBean, then starts avatar and name lookups whose callbacks can overwrite what it set. The
 * two buttons branch on hangupType again at click time, and every listener finishes the activity.
 * onStop also finishes it, so the screen never survives going to the background.
 */
package com.qualetor.callblocker.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.CallLog;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.qualetor.callblocker.R;
import com.qualetor.callblocker.activity.base.BaseActivity;
import com.qualetor.callblocker.bean.CallLogBean;
import com.qualetor.callblocker.utils.AppFonts;
import com.qualetor.callblocker.utils.AppPrefs;
import com.qualetor.callblocker.utils.AppUtils;
import com.qualetor.callblocker.utils.CallHelper;
import com.qualetor.callblocker.utils.DensityUtils;
import com.qualetor.callblocker.utils.ImageLoader;
import com.qualetor.callblocker.utils.LogUtils;
import com.qualetor.callblocker.utils.SimUtils;
import com.qualetor.callblocker.utils.TimeFormatter;
import com.qualetor.callblocker.view.RoundImageView;

import consent.ConsentHelper;
import contacts.AvatarLoadCallback;
import contacts.AvatarLoader;
import contacts.NameQueryCallback;
import contacts.NumberQuery;
import calllog.CallLogHelper;
import theme.ThemeUtils;

import java.util.ArrayList;

/**
 * initData writes the views without looking them up, so it depends on the base class running
 * initViews before it. hangupType and callLog are kept as fields because the click listeners read
 * them long after initData returns.
 */
public class HangupActivity extends BaseActivity {

    private ImageView closeButton;
    private RoundImageView avatarImage;
    private TextView titleText;
    private TextView nameText;
    private TextView areaText;
    private TextView leftButton;
    private TextView rightButton;
    private TextView badgeText;
    private View dismissView;

    /**
     * Only "unAnswerHangup", "outHangup", "initiativeHangup" and "unAnswerHangupList" are handled.
     * initData finishes the activity for null or any other value.
     */
    private String hangupType;
    /**
     * Read from the "Hangup" extra for every type, including the list type. It may be null, so
     * each listener checks it before use.
     */
    private CallLogBean callLog;
    /**
     * Theme-dependent fallback portrait, looked up in initViews once the theme is there. The
     * call-type branches in bindCallInfo replace it before any avatar load starts, so a failed load
     * falls back to the portrait matching the current call type.
     */
    private int defaultAvatarRes;

    /**
     * 查询最近通话时间
     */
    private String queryLastCallTime(CallLogBean callLog) {
        // Any failure while querying, such as a provider error, is caught, and the method returns
        // null just as it does when nothing is found.
        try {
            // Without READ_CALL_LOG the method returns null instead of querying.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                Uri callLogUri = SimUtils.getCallLogUri();
                // The number with spaces removed (for example "555 0100" becomes "5550100") is
                // matched by exact equality, newest first, so the first row is the latest call. A
                // stored number that differs in any way other than spaces finds no row.
                Cursor cursor = getContentResolver().query(
                        callLogUri,
                        new String[]{CallLog.Calls.DATE},
                        CallLog.Calls.NUMBER + "=?",
                        new String[]{callLog.getNumber().replace(" ", "")},
                        CallLog.Calls.DATE + " DESC"
                );
                // An empty cursor skips this block, and the method closes the cursor and returns
                // null.
                if (cursor != null && cursor.moveToFirst()) {
                    // CallLog.Calls.DATE holds epoch milliseconds, which is the unit
                    // java.util.Date expects.
                    long date = cursor.getLong(0);
                    String lastCallTime = callLog.getIncomingtime() == 1 ?
                            TimeFormatter.formatRelativeTime(new java.util.Date(date)) :
                            TimeFormatter.formatRelativeTime(new java.util.Date(date));
                    // The cursor is closed here because this return skips the close below.
                    cursor.close();
                    return lastCallTime;
                }
                if (cursor != null) cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs in stages that overwrite one another: outgoing-call setup, name choice, missed-call
     * setup, portrait choice, then asynchronous lookups. The portrait stage must come before the
     * lookups, because the image fallback reads defaultAvatarRes when the callback runs.
     */
    private void bindCallInfo(CallLogBean callLog) {
        // For an outgoing call the left button redials. The right button is labeled as adding a
        // contact, but its listener opens NumberDetailsActivity.
        if ("outHangup".equals(hangupType)) {
            titleText.setText(R.string.common_call_stop);
            // A value of 1 marks the call as failed, and areaText shows that in its own color. Any
            // other value hides areaText.
            if (callLog.getFaild_error_log() == 1) {
                areaText.setVisibility(View.VISIBLE);
                areaText.setText(getString(R.string.header_faild_log));
                areaText.setTextColor(ContextCompat.getColor(this, R.color.bac_2));
            } else {
                areaText.setVisibility(View.GONE);
            }
            leftButton.setText(R.string.call);
            leftButton.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(this, R.drawable.icn_call),
                    null, null, null
            );
            leftButton.setCompoundDrawablePadding(DensityUtils.dpToPx(this, 24));
            rightButton.setText(R.string.business_card_add_contact);
            rightButton.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(this, R.drawable.icn_user_add),
                    null, null, null
            );
            rightButton.setCompoundDrawablePadding(DensityUtils.dpToPx(this, 24));
            rightButton.setVisibility(View.VISIBLE);
        }

        String name = callLog.getName();
        String searchName = callLog.getSearch_name();
        String number = callLog.getNumber();
        String formatTelNumber = callLog.getFormat_tel_number();

        // The name comes from the first non-empty of search name, contact name, formatted number
        // and raw number. Only a search name also shows the badge. If all four are empty, nameText
        // keeps the text it already had.
        if (searchName != null && !"".equals(searchName)) {
            nameText.setText(searchName);
            badgeText.setVisibility(View.VISIBLE);
        } else if (name != null && !"".equals(name)) {
            nameText.setText(name);
        } else if (formatTelNumber != null && !"".equals(formatTelNumber)) {
            nameText.setText(formatTelNumber);
        } else if (number != null && !"".equals(number)) {
            nameText.setText(number);
        }

        String operator = callLog.getOperator();
        if (operator != null) {
            "".equals(operator);
        }

        // The title becomes the missed-call text, followed by a space and the relative time when
        // queryLastCallTime finds one. With no permission or no matching row, the title stays
        // bare.
        if ("unAnswerHangup".equals(hangupType)) {
            titleText.setText(R.string.common_missed_call);
            String lastCallTime = queryLastCallTime(callLog);
            if (lastCallTime != null && !"".equals(lastCallTime)) {
                titleText.append(" ");
                titleText.append(lastCallTime);
            }
            leftButton.setText(R.string.business_call_back);
            leftButton.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(this, R.drawable.icn_call_back),
                    null, null, null
            );
            leftButton.setCompoundDrawablePadding(DensityUtils.dpToPx(this, 24));
            rightButton.setText(R.string.business_card_send_message);
            rightButton.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(this, R.drawable.icn_chat),
                    null, null, null
            );
            rightButton.setCompoundDrawablePadding(DensityUtils.dpToPx(this, 24));
            rightButton.setVisibility(View.VISIBLE);

            // Area falls back from belong_area to country. When both are empty, areaText is
            // hidden.
            String belongArea = callLog.getBelong_area();
            if (belongArea != null && !"".equals(belongArea)) {
                areaText.setVisibility(View.VISIBLE);
                areaText.setText(belongArea);
            } else {
                String country = callLog.getCountry();
                if (country != null && !"".equals(country)) {
                    areaText.setVisibility(View.VISIBLE);
                    areaText.setText(country);
                } else {
                    areaText.setVisibility(View.GONE);
                    areaText.setVisibility(View.GONE);
                }
            }
        }

        // For a call this device hung up, the last-call time goes into areaText rather than the
        // title. This stage does not change areaText's visibility, so it stays as the layout set
        // it.
        if ("initiativeHangup".equals(hangupType)) {
            defaultAvatarRes = ThemeUtils.getThemeResource(this, R.attr.bg_call_me_out, R.drawable.bg_default_avatar);
            avatarImage.setImageResource(defaultAvatarRes);

            titleText.setText(R.string.d_out_num);
            String lastCallTime = queryLastCallTime(callLog);
            if (lastCallTime != null && !"".equals(lastCallTime)) {
                areaText.setText(lastCallTime);
            }
            leftButton.setText(R.string.business_call_back);
            leftButton.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(this, R.drawable.icn_call_back),
                    null, null, null
            );
            leftButton.setCompoundDrawablePadding(DensityUtils.dpToPx(this, 24));
            rightButton.setText(R.string.business_card_send_message);
            rightButton.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(this, R.drawable.icn_chat),
                    null, null, null
            );
            rightButton.setCompoundDrawablePadding(DensityUtils.dpToPx(this, 24));
            rightButton.setVisibility(View.VISIBLE);
        } else {
            // Every type except initiativeHangup reaches this branch, outHangup included, and it
            // replaces any portrait set earlier.
            String typeLabel = callLog.getType_label();
            String reportCount = callLog.getReport_count();

            if (LogUtils.debuggable) {
                LogUtils.logError("wbb", "typeLabel: " + typeLabel);
                LogUtils.logError("wbb", "reportCount: " + reportCount);
            }

            // Both fields must be non-empty to get the labeled portrait and badge. For example, a
            // type label with an empty report count still gets the plain portrait.
            if ((typeLabel == null || "".equals(typeLabel)) || (reportCount == null || "".equals(reportCount))) {
                defaultAvatarRes = ThemeUtils.getThemeResource(this, R.attr.bg_digital_portrait, R.drawable.bg_default_avatar_black);
                avatarImage.setImageResource(defaultAvatarRes);
            } else {
                defaultAvatarRes = ThemeUtils.getThemeResource(this, R.attr.bg_damage_to_life_online, R.drawable.bg_hristle_to_life_online);
                avatarImage.setImageResource(defaultAvatarRes);
                badgeText.setVisibility(View.VISIBLE);
            }
        }

        // The avatar and name lookups both answer through callbacks. The callbacks change the
        // views only when they bring a result, so the values set above stay as the fallback.
        if (callLog.getNumber() != null) {
            AvatarLoader.load(callLog.getNumber(), new AvatarLoadCallback() {
                @Override
                public void onLoaded(String phoneNumber, Bitmap bitmap) {
                    // When no bitmap comes back, the bean's avatar URL is loaded with
                    // defaultAvatarRes as the placeholder. With no URL, the portrait already on
                    // screen stays.
                    if (bitmap != null) {
                        avatarImage.setImageBitmap(bitmap);
                    } else {
                        if (callLog.getAvatar() != null && !"".equals(callLog.getAvatar())) {
                            ImageLoader.loadImage(HangupActivity.this, callLog.getAvatar(),
                                    defaultAvatarRes, avatarImage);
                        }
                    }
                }
            });

            NumberQuery.query(callLog.getNumber(), new NameQueryCallback() {
                @Override
                public void onResult(String result) {
                    // A non-empty result replaces the name picked from the bean. An empty one
                    // keeps it and is only logged.
                    if (result != null && !"".equals(result)) {
                        nameText.setText(result);
                    } else {
                        if (LogUtils.debuggable) {
                            LogUtils.logError("wbb", "陌生人");
                        }
                    }
                }
            });
        } else {
            // Without a number, the bean's avatar URL is the only avatar source.
            if (callLog.getAvatar() != null && !"".equals(callLog.getAvatar())) {
                ImageLoader.loadImage(HangupActivity.this, callLog.getAvatar(),
                        defaultAvatarRes, avatarImage);
            }
        }
    }

    /**
     * For the three single-call types, a missing "Hangup" extra leaves the layout unbound but does
     * not finish the activity. The list type instead reads "HangupList".
     */
    @Override
    protected void initData() {
        super.initData();
        hangupType = getIntent().getStringExtra("hanguptype");
        callLog = getIntent().getParcelableExtra("Hangup");
        if (LogUtils.debuggable) {
            LogUtils.logError("wbb", "hangupType: " + hangupType);
        }

        if (hangupType != null) {
            if ("unAnswerHangup".equals(hangupType)) {
                if (callLog != null) {
                    bindCallInfo(callLog);
                }
            } else if ("outHangup".equals(hangupType)) {
                if (callLog != null) {
                    bindCallInfo(callLog);
                }
            } else if ("initiativeHangup".equals(hangupType)) {
                if (callLog != null) {
                    bindCallInfo(callLog);
                }
            } else if ("unAnswerHangupList".equals(hangupType)) {
                // A null or empty list leaves the layout as inflated. Three entries give a name
                // line of "3" and a space, then the dialog_before_msg text.
                ArrayList<CallLogBean> callLogBeans = getIntent().getParcelableArrayListExtra("HangupList");
                if (callLogBeans != null && callLogBeans.size() > 0) {
                    // bindCallInfo never runs in this mode, so the portrait stays the one looked
                    // up in initViews.
                    avatarImage.setImageResource(defaultAvatarRes);
                    titleText.setText(R.string.common_missed_call);
                    nameText.setText(String.valueOf(callLogBeans.size()));
                    nameText.append(" ");
                    nameText.append(getString(R.string.dialog_before_msg));
                    leftButton.setText(R.string.cloud_open);
                    leftButton.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(this, R.drawable.icn_user_add),
                            null, null, null
                    );
                    leftButton.setCompoundDrawablePadding(DensityUtils.dpToPx(this, 24));
                    // Hiding the right button makes its listener unreachable in list mode, and the
                    // left button opens MainActivity.
                    rightButton.setVisibility(View.GONE);
                    areaText.setVisibility(View.GONE);
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * When the stored identification count is at least 1, a consent prompt may appear. The
     * application context is passed because this activity is being torn down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (AppPrefs.getIdentificationCount() >= 1) {
            ConsentHelper.showIfNeeded(getApplicationContext());
        }
    }

    /**
     * Finishing here means that once a button has opened the dialer, messaging or details,
     * returning does not bring this screen back. Pressing Home or turning off the screen closes it
     * as well.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (LogUtils.debuggable) {
            LogUtils.logError("wbb", "onStop");
        }
        finish();
    }

    @Override
    protected void initViews() {
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.call_colors));
        // Android needs window features requested before setContentView, so this call must stay
        // above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_hangup);
        // This is the starting fallback portrait, and the list mode keeps it. bindCallInfo
        // replaces it for single calls.
        defaultAvatarRes = ThemeUtils.getThemeResource(this, R.attr.bg_digital_portrait, R.drawable.bg_default_avatar_black);

        avatarImage = findViewById(R.id.photo);
        titleText = findViewById(R.id.hangup_alert_txt_tittle);
        nameText = findViewById(R.id.hangup_alert_txt_name);
        areaText = findViewById(R.id.hangup_alert_txt_area);
        leftButton = findViewById(R.id.hangup_alert_txt_btn);
        rightButton = findViewById(R.id.hangup_alert_txt_btn_right);
        badgeText = findViewById(R.id.hangup_alert_txt_vip);
        closeButton = findViewById(R.id.hangup_alert_img_close);
        dismissView = findViewById(R.id.hangup_alert_click);

        // All text views share one typeface, and the name is bold.
        Typeface appTypeface = AppFonts.robotoRegular();
        titleText.setTypeface(appTypeface);
        nameText.setTypeface(appTypeface, Typeface.BOLD);
        areaText.setTypeface(appTypeface);
        leftButton.setTypeface(appTypeface);
        rightButton.setTypeface(appTypeface);
        badgeText.setTypeface(appTypeface);

        // The backdrop and the close button behave the same way. overridePendingTransition after
        // finish sets the slide animation used for this exit.
        dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                HangupActivity.this.overridePendingTransition(
                        R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left
                );
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                HangupActivity.this.overridePendingTransition(
                        R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left
                );
            }
        });

        // The action is chosen by hangupType at click time. Whatever branch runs, or none, the
        // activity finishes afterwards.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("unAnswerHangupList".equals(hangupType)) {
                    Intent mainIntent = new Intent(HangupActivity.this, MainActivity.class);
                    // NEW_TASK lets MainActivity start in its own task even though this screen is
                    // about to finish.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mainIntent);
                } else if ("outHangup".equals(hangupType)) {
                    if (callLog != null) {
                        // CallHelper.callNumber takes the number alone, while
                        // CallHelper.callWithDefaultSim below takes name then number.
                        CallHelper.callNumber(
                                HangupActivity.this,
                                callLog.getNumber()
                        );
                    }
                } else if ("initiativeHangup".equals(hangupType) ||
                        "unAnswerHangup".equals(hangupType)) {
                    // These two types need a non-null number, while outHangup only checks the
                    // bean.
                    if (callLog != null && callLog.getNumber() != null) {
                        CallHelper.callWithDefaultSim(
                                HangupActivity.this,
                                callLog.getName(),
                                callLog.getNumber()
                        );
                    }
                }
                finish();
                HangupActivity.this.overridePendingTransition(
                        R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left
                );
            }
        });

        // outHangup opens the detail screen with the bean under "NumberDetails". The missed and
        // hung-up types open an SMS composer instead, and every path then finishes.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("outHangup".equals(hangupType)) {
                    if (callLog != null) {
                        Intent detailIntent = new Intent(
                                HangupActivity.this,
                                NumberDetailsActivity.class
                        );
                        detailIntent.putExtra("NumberDetails", callLog);
                        startActivity(detailIntent);
                        HangupActivity.this.overridePendingTransition(
                                R.anim.slide_in_from_right,
                                R.anim.slide_out_to_left
                        );
                    }
                } else if ("initiativeHangup".equals(hangupType) ||
                        "unAnswerHangup".equals(hangupType)) {
                    // Any exception from the check or the launch is caught, such as having no app
                    // to handle the SMS intent. The activity still finishes below.
                    try {
                        if (callLog != null && callLog.getNumber() != null) {
                            // For numbers the helper marks as special, a toast is shown instead of
                            // opening messaging.
                            if (!CallLogHelper.isSpecialNumber(callLog.getNumber())) {
                                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                                smsIntent.setType("vnd.android-dir/mms-sms");
                                smsIntent.setData(Uri.parse("smsto:" + callLog.getNumber()));
                                // CLEAR_TASK together with NEW_TASK starts messaging in a fresh
                                // task, clearing any existing task it would join.
                                smsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(smsIntent);
                            } else {
                                // 特殊号码处理
                                Toast.makeText(
                                        HangupActivity.this,
                                        getResources().getString(R.string.string_not_support_feature_for_special_number),
                                        Toast.LENGTH_SHORT
                                ).show();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                finish();
                HangupActivity.this.overridePendingTransition(
                        R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left
                );
            }
        });
    }
}
