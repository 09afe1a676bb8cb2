/*
 * Shows a draggable caller-information panel over other apps for a call and fills it in as lookups
 * complete. showCallInfo attaches the shared root view through the WindowManager, then showNumber
 * starts a contact-name query. An unknown name falls through to queryRemote, which tries the
 * call-log lookup and then a network search, and bindCallLog renders the resulting CallLogBean.
 * The touch listener decides once per gesture whether a drag is vertical, which moves the panel
 * and saves its height in AppPrefs, or horizontal, which dismisses past 150 px and otherwise snaps
 * back. removeView detaches the panel and clears the views so the next call starts blank.
 */
package app.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.CallLog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualetor.callblocker.BlockerApplication;
import com.qualetor.callblocker.R;
import com.qualetor.callblocker.bean.CallLogBean;
import com.qualetor.callblocker.utils.AppFonts;
import com.qualetor.callblocker.utils.AppPrefs;
import com.qualetor.callblocker.utils.AppUtils;
import com.qualetor.callblocker.utils.AnalyticsLogger;
import com.qualetor.callblocker.utils.CountryUtils;
import com.qualetor.callblocker.utils.DensityUtils;
import com.qualetor.callblocker.utils.ImageLoader;
import com.qualetor.callblocker.utils.LogUtils;
import com.qualetor.callblocker.utils.PermissionUtils;
import com.qualetor.callblocker.view.RoundImageView;

import callcheck.CallBlockChecker;

import contacts.AvatarLoadCallback;
import contacts.AvatarLoader;
import contacts.NameQueryCallback;
import contacts.NumberQuery;

import app.lookup.CallLogLookup;
import app.lookup.NumberSearch;

import theme.ThemeUtils;

public class CallBlockerOverlay {

    private static CallBlockerOverlay instance;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View rootView;
    private TextView nameView;
    private TextView locationView;
    private TextView operatorView;
    private TextView numberView;
    private TextView reportView;
    private ImageView closeView;
    private TextView titleView;
    private TextView labelView;
    private LinearLayout spamContainer;

    /**
     * True between a successful addView and removeView; it keeps the same view from being added
     * twice or removed while unattached.
     */
    private boolean attached;

    /**
     * Last screen coordinates seen in ACTION_MOVE; ACTION_UP reuses them rather than the up
     * event's own position.
     */
    private float rawX;
    private float rawY;
    /**
     * Window x at touch down, restored when a horizontal drag is released short of the dismiss
     * distance.
     */
    private int originX;
    /**
     * Touch position inside the view at touch down; subtracting it from the raw screen position
     * gives the window's new top-left offset.
     */
    private float touchStartX;
    private float touchStartY;
    private boolean moveHorizontal;
    private boolean moveVertical;
    /**
     * True from touch down until the first move with non-zero dx and dy fixes the drag direction.
     */
    private boolean touchDown;

    private int deltaX;
    private int deltaY;

    /**
     * Placeholder passed to ImageLoader in bindCallLog; it is set to the spam or normal icon just
     * before the load, so the placeholder matches the current state.
     */
    private int iconResId = R.drawable.icon_questionmark_v3;
    private int spamColor;
    private int normalColor;
    private RoundImageView avatarView;
    private int normalIconRes;
    private int spamIconRes;
    /**
     * Static so setRebuildRequired can mark the view stale without touching the instance;
     * addOverlayView rebuilds when it is set, and buildView clears it.
     */
    private static boolean rebuildRequired = false;

    private CallBlockerOverlay() {

        initLayoutParams();
        buildView();
    }

    /**
     * Synchronized so concurrent first calls create only one overlay and one set of layout params.
     */
    public static synchronized CallBlockerOverlay getInstance() {
        if (instance == null) {
            instance = new CallBlockerOverlay();
        }
        return instance;
    }

    private void buildView() {

        // Cleared here so both the constructor path and a rebuild from addOverlayView leave the
        // flag false.
        rebuildRequired = false;
        // Inflated with a null parent because the view is attached directly to the WindowManager,
        // which applies layoutParams instead.
        rootView = LayoutInflater.from(BlockerApplication.getInstance()).inflate(R.layout.view_call_incoming, null);
        avatarView = rootView.findViewById(R.id.image_avatar);
        nameView = rootView.findViewById(R.id.text_name);
        locationView = rootView.findViewById(R.id.text_location);
        operatorView = rootView.findViewById(R.id.text_operator);
        reportView = rootView.findViewById(R.id.text_count);
        titleView = rootView.findViewById(R.id.tv_title);
        labelView = rootView.findViewById(R.id.tv_label);
        closeView = rootView.findViewById(R.id.image_close);
        spamContainer = rootView.findViewById(R.id.ll_spam_container);
        numberView = rootView.findViewById(R.id.number);
        ImageView actionIcon = rootView.findViewById(R.id.iv_icon);
        TextView actionText = rootView.findViewById(R.id.tv_action);
        // Icons and colors are looked up from theme attributes once per build and kept in fields;
        // bindCallLog, clearViews and showNumber reuse these values, which change only when
        // buildView runs again.
        normalIconRes = ThemeUtils.getThemeResource(BlockerApplication.getInstance(), R.attr.unknown_dynamic, R.drawable.icon_questionmark_v3);
        spamIconRes = ThemeUtils.getThemeResource(BlockerApplication.getInstance(), R.attr.spam_dynamic, R.drawable.icon_warning_v3);
        spamColor = ThemeUtils.getThemeColor(BlockerApplication.getInstance(), R.attr.tv_spam_color, R.color.color_ff4c5e);
        normalColor = ThemeUtils.getThemeColor(BlockerApplication.getInstance(), R.attr.tv_name_color, R.color.white);

        Typeface regular = AppFonts.robotoRegular();
        nameView.setTypeface(regular, Typeface.BOLD);
        locationView.setTypeface(regular);
        operatorView.setTypeface(regular);
        reportView.setTypeface(regular);
        numberView.setTypeface(regular);
        actionText.setTypeface(regular);
        labelView.setTypeface(regular, Typeface.BOLD);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeView();
            }
        });
        //触摸事件,用来移动悬浮按钮
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    // Down uses getX/getY, relative to the view, while moves use getRawX/getRawY
                    // on screen, so rawX - touchStartX is where the window's left edge should sit.
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = event.getX();
                        touchStartY = event.getY();
                        touchDown = true;
                        // A plain tap must not repeat the last gesture's move on release.
                        moveHorizontal = moveVertical = false;
                        originX = layoutParams.x;
                        break;

                    case MotionEvent.ACTION_MOVE:

                        rawX = event.getRawX();
                        rawY = event.getRawY();

                        if (touchDown) {

                            deltaX = (int) (event.getX() - touchStartX);
                            deltaY = (int) (event.getY() - touchStartY);

                            // A move with zero dx or zero dy decides nothing yet; touchDown stays
                            // true so the next move tries again, and that event doesn't reposition
                            // the panel.
                            if (deltaX == 0 || deltaY == 0) {
                                return true;
                            }
                            // The four branches compare |dy| with |dx| per quadrant. Vertical wins
                            // when |dy| > |dx|; horizontal wins only when |dx| exceeds |dy| by
                            // more than 2 px; anything closer counts as vertical. For example,
                            // dx=10, dy=5 gives horizontal; dx=6, dy=5 differ by 1 and give
                            // vertical; dx=-4, dy=-9 give vertical.
                            if (deltaY > 0) {
                                if (deltaX > 0) {
                                    if (deltaY > deltaX) {
                                        moveVertical = true;
                                        moveHorizontal = false;
                                    } else {
                                        if ((deltaX - deltaY) > 2) {
                                            moveHorizontal = true;
                                            moveVertical = false;
                                        } else {
                                            moveHorizontal = false;
                                            moveVertical = true;
                                        }
                                    }
                                } else {
                                    if (deltaY > -deltaX) {
                                        moveVertical = true;
                                        moveHorizontal = false;
                                    } else {
                                        if ((-deltaX - deltaY) > 2) {
                                            moveHorizontal = true;
                                            moveVertical = false;
                                        } else {
                                            moveHorizontal = false;
                                            moveVertical = true;
                                        }
                                    }
                                }
                            } else {
                                if (deltaX > 0) {
                                    if (-deltaY > deltaX) {
                                        moveVertical = true;
                                        moveHorizontal = false;
                                    } else {
                                        if ((deltaX - -deltaY) > 2) {
                                            moveHorizontal = true;
                                            moveVertical = false;
                                        } else {
                                            moveHorizontal = false;
                                            moveVertical = true;
                                        }
                                    }
                                } else {
                                    if (-deltaY > -deltaX) {
                                        moveVertical = true;
                                        moveHorizontal = false;
                                    } else {
                                        if ((-deltaX - -deltaY) > 2) {
                                            moveHorizontal = true;
                                            moveVertical = false;
                                        } else {
                                            moveHorizontal = false;
                                            moveVertical = true;
                                        }
                                    }
                                }
                            }
                            // The direction is now fixed for the rest of the gesture until the
                            // next ACTION_DOWN resets it.
                            touchDown = false;
                        }

                        // Window updates are wrapped because updateViewLayout throws when the view
                        // is not attached to the window manager; a failure is only printed and the
                        // event is still consumed.
                        try {
                            if (moveVertical) {
                                // The new y reaches the window only inside the allowed band, above
                                // the dpToPx(0) bound and below the display height minus the view
                                // height; values outside it stay in layoutParams but are not
                                // applied.
                                layoutParams.y = (int) (rawY - touchStartY);
                                if (layoutParams.y > DensityUtils.dpToPx(BlockerApplication.getInstance(), 0.0F) && layoutParams.y < windowManager.getDefaultDisplay().getHeight() - v.getHeight()) {
                                    windowManager.updateViewLayout(v, layoutParams);
                                }
                            }

                            if (moveHorizontal) {
                                // Horizontal moves are not bounded; the panel follows the finger
                                // sideways until release decides between dismissal and snapping
                                // back.
                                layoutParams.x = (int) (rawX - touchStartX);
                                windowManager.updateViewLayout(v, layoutParams);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        try {
                            if (moveVertical) {
                                // Release repeats the bounded y update and saves it, so the next
                                // addOverlayView, which reads the value back from AppPrefs,
                                // reopens the panel at the same height; only positive values are
                                // saved.
                                layoutParams.y = (int) (rawY - touchStartY);
                                if (layoutParams.y > DensityUtils.dpToPx(BlockerApplication.getInstance(), 0.0F) && layoutParams.y < windowManager.getDefaultDisplay().getHeight() - v.getHeight()) {
                                    windowManager.updateViewLayout(v, layoutParams);
                                    if (layoutParams.y > 0) {
                                        AppPrefs.setXuanfuPosition(layoutParams.y);
                                    }
                                }

                            }
                            if (moveHorizontal) {
                                // With the panel starting at x=0, a release 200 px to either side
                                // dismisses it, while 100 px snaps it back to originX.
                                if ((int) (rawX - touchStartX) > 150
                                        || (int) (rawX - touchStartX) < -150) {
                                    dismiss();
                                } else {
                                    layoutParams.x = originX;//重置位置
                                    windowManager.updateViewLayout(v, layoutParams);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Zeroed after each gesture; the next ACTION_DOWN sets them again before
                        // any move reads them.
                        touchStartX = touchStartY = 0;
                        break;
                }
                return true;
            }
        });
    }

    private void initLayoutParams() {
        windowManager = (WindowManager) BlockerApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // From API 26 overlays use TYPE_APPLICATION_OVERLAY, and older releases use
        // TYPE_SYSTEM_ALERT; both need the overlay permission that showCallInfo checks.
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O){
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // With TOP|START gravity, x and y are offsets from the screen's top-left corner, which is
        // what the touch handler computes.
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal: the panel takes touches only inside its bounds and
        // leaves the rest of the screen and key focus to the app underneath; it also shows over
        // the lock screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        layoutParams.windowAnimations = android.R.style.Animation_Translucent;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The starting height is the last saved drag position; addOverlayView reloads it before
        // each attach.
        layoutParams.y = AppPrefs.getXuanfuPosition(BlockerApplication.getInstance());
    }

    /**
     * The displayed name is chosen in the order search name, call-log name, formatted number; when
     * all three are empty, the text already on screen stays.
     */
    private void bindCallLog(CallLogBean bean) {
        String callLog = bean.getName();
        String searchName = bean.getSearch_name();
        String phone = bean.getFormat_tel_number();
        if (LogUtils.debuggable) {
            LogUtils.logError("wbb", "searchName: " + searchName);
        }
        if (searchName != null && !"".equals(searchName)) {
            nameView.setText(searchName);
            AnalyticsLogger.getInstance().logEvent("incomingBlockWindowQueryNameSuccessCount");
        } else {
            if (callLog != null && !"".equals(callLog)) {
                nameView.setText(callLog);
            } else {
                if (phone != null && !"".equals(phone)) {
                    nameView.setText(phone);
                }
            }
        }
        // The number line is hidden only when AppUtils.isEmptyName rejects neither the call-log
        // name nor the search name; otherwise it shows the formatted number, or the raw number
        // when that is empty.
        if (!AppUtils.isEmptyName(callLog) && !AppUtils.isEmptyName(searchName)) {
            numberView.setVisibility(View.GONE);
        } else {
            if (phone != null && !"".equals(phone)) {
                numberView.setText(phone);
            } else {
                numberView.setText(bean.getNumber());
            }
            numberView.setVisibility(View.VISIBLE);
        }
        String operator = bean.getOperator();
        if (operator != null && !"".equals(operator)) {
            operatorView.setVisibility(View.VISIBLE);
            operatorView.setText(operator);
        } else {
            operatorView.setVisibility(View.GONE);
        }
        // Location prefers belong_area and falls back to country, and the location success event
        // is logged only for belong_area.
        String belong_area = bean.getBelong_area();
        if (belong_area != null && !"".equals(belong_area)) {
            locationView.setVisibility(View.VISIBLE);
            locationView.setText(belong_area);
            AnalyticsLogger.getInstance().logEvent("incomingBlockWindowQueryLocationSuccessCount");
        } else {
            String country = bean.getCountry();

            if (country != null && !"".equals(country)) {
                locationView.setVisibility(View.VISIBLE);
                locationView.setText(country);
            } else {
                locationView.setVisibility(View.GONE);
            }
        }
        if (bean.getFaild_error_log() == 1) {
            AppPrefs.setIdentificationCount(AppPrefs.getIdentificationCount() + 1);
        }

        String label = bean.getType_label();
        String report_count = bean.getReport_count();
        // A result counts as spam only when both the type label and the report count are
        // non-empty; the icon, name color and report line then switch to the spam styling. For
        // example, report_count "12" shows as "12 " followed by the reports string.
        if ((label != null && !"".equals(label) && report_count != null && !"".equals(report_count))) {
            iconResId = spamIconRes;
            avatarView.setImageResource(spamIconRes);
            nameView.setTextColor(spamColor);
            reportView.setVisibility(View.VISIBLE);
            reportView.setText(report_count + " " + BlockerApplication.getInstance().getResources().getString(R.string.reports));
            AnalyticsLogger.getInstance().logEvent("incomingBlockWindowQuerySpamSuccessCount");
            // When the spammer-block switch is on, CallBlockChecker.applyMode runs and the panel
            // is removed right after being styled.
            if (AppPrefs.getOpenSpammersBlockSwitch()) {
                CallBlockChecker.applyMode(BlockerApplication.getInstance());
                dismiss();
            }
        } else {
            iconResId = normalIconRes;
            avatarView.setImageResource(normalIconRes);
            nameView.setTextColor(normalColor);
            reportView.setVisibility(View.GONE);
        }
        // A non-empty avatar URL loads over the icon just set, with iconResId as the placeholder.
        if (bean.getAvatar() != null && !"".equals(bean.getAvatar())) {
            ImageLoader.loadImageWithContext(BlockerApplication.getInstance(), bean.getAvatar(), iconResId, avatarView);
        }
    }


    /**
     * Acts only while attached. x is reset to 0 so the next attach starts at the left edge, and
     * clearViews blanks the text so a later call doesn't show stale data; if removal throws,
     * attached stays true and the error is printed.
     */
    private void removeView() {
        try {
            if (attached && windowManager != null) {
                layoutParams.x = 0;
                windowManager.removeViewImmediate(rootView);
                attached = false;
                clearViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns text, icon and name color to the normal state from buildView; only the report line
     * has its visibility reset here, and the other lines get theirs from the next bind.
     */
    private void clearViews() {
        if (reportView != null) {
            reportView.setVisibility(View.GONE);
            reportView.setText("");
        }
        if (avatarView != null) {
            avatarView.setImageResource(normalIconRes);
        }
        if (nameView != null) {
            nameView.setText("");
            nameView.setTextColor(normalColor);
        }
        if (locationView != null) {
            locationView.setText("");
        }
        if (operatorView != null) {
            operatorView.setText("");
        }
        if (numberView != null) {
            numberView.setText("");
        }
    }

    /**
     * Removes an existing attachment first, because WindowManager.addView throws for a view that
     * is already added. It then rebuilds the view when it is missing or flagged and reloads the
     * saved height before adding.
     */
    private void addOverlayView() {

        try {
            if (windowManager == null) {
                return;
            }

            if (attached) {
                removeView();
            }

            if (rootView == null || rebuildRequired) {

                if (LogUtils.debuggable)
                    LogUtils.logError("wbb", "布局重新创建");

                buildView();
            }
            layoutParams.y = AppPrefs.getXuanfuPosition(BlockerApplication.getInstance());
            // attached becomes true only after addView returns; if it throws, the flag stays false
            // and the exception is printed.
            windowManager.addView(rootView, layoutParams);
            attached = true;

        } catch (Exception e) {
            e.printStackTrace();
            if (LogUtils.debuggable)
                LogUtils.logError("wbb", "Exception: " + e.getMessage());
        }
    }



    /**
     * Tries CallLogLookup first; only when that yields null and the network is available does it
     * run NumberSearch with the device's country code. Either non-null result goes to bindCallLog,
     * and a null network result leaves the panel as showNumber left it.
     */
    private void queryRemote(String number, int type) {
        CallLogLookup.lookup(number, new app.lookup.CallLogCallback() {
            @Override
            public void onResult(CallLogBean bean) {
                if (bean != null) {
                    if (LogUtils.debuggable) {
                        LogUtils.logError("wbb", "本地数据");
                    }
                    bindCallLog(bean);
                } else {
                    if (AppUtils.isNetworkAvailable(BlockerApplication.getInstance())) {
                        if (LogUtils.debuggable) {
                            LogUtils.logError("wbb", "查找网络");
                        }
                        String countryCode = CountryUtils.getCountryInfo(BlockerApplication.getInstance()).getCountry_code();
                        NumberSearch.searchNumber(countryCode, countryCode, 2, number, null, String.valueOf(type), new app.lookup.CallLogCallback() {
                            @Override
                            public void onResult(CallLogBean bean) {
                                if (bean != null) {
                                    bindCallLog(bean);
                                }
                            }
                        });
                    }
                }
            }
        });
        // Logged after the lookup is started, whatever its outcome.
        AnalyticsLogger.getInstance().logEvent("incomingBlockWindowQueryCount");
    }

    /**
     * Contact photos are loaded only with contacts permission, and a null bitmap leaves the
     * current icon in place.
     */
    private void loadAvatar(String number) {
        if (PermissionUtils.hasContactsPermission(BlockerApplication.getInstance())) {
            AvatarLoader.load(number, new AvatarLoadCallback() {
                @Override
                public void onLoaded(String num, android.graphics.Bitmap bitmap) {
                    if (avatarView != null && bitmap != null) {
                        avatarView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    /**
     * The raw number is shown at once and later replaced by a contact name from NumberQuery, or by
     * bindCallLog output after queryRemote. An empty number shows the unknown-caller string and
     * starts no query.
     */
    private void showNumber(String number, int type) {
        if (number == null || "".equals(number)) {
            nameView.setText(BlockerApplication.getInstance().getResources().getString(R.string.unknown_caller));
        } else {
            nameView.setText(number);
            loadAvatar(number);
            NumberQuery.query(number, new NameQueryCallback() {
                @Override
                public void onResult(String name) {
                    if (name == null || "".equals(name)) {
                        if (LogUtils.debuggable) {
                            LogUtils.logError("wbb", "陌生人去查询");
                        }
                        queryRemote(number, type);
                    } else {
                        // A contact match shows the name with the number on the location line and
                        // forces the normal icon and color, overriding any earlier spam styling.
                        nameView.setText(name);
                        locationView.setVisibility(View.VISIBLE);
                        locationView.setText(number);
                        if (avatarView != null) {
                            avatarView.setImageResource(normalIconRes);
                        }
                        if (nameView != null) {
                            nameView.setTextColor(normalColor);
                        }
                    }
                }
            });
        }
        // The spam explanation container appears only on the first panel ever shown; the
        // preference is cleared at once, so every later panel hides it.
        if (AppPrefs.getFirstShowBlockWindow()) {
            spamContainer.setVisibility(View.VISIBLE);
            AppPrefs.setFirstShowBlockWindow(false);
        } else {
            spamContainer.setVisibility(View.GONE);
        }

        //上报数据
        if (type == CallLog.Calls.INCOMING_TYPE) {
            // Show events are logged per direction, and call types other than incoming and
            // outgoing log none.
            AnalyticsLogger.getInstance().logEvent("incomingBlockWindowShow");
        } else if (type == CallLog.Calls.OUTGOING_TYPE) {
            AnalyticsLogger.getInstance().logEvent("outgoingBlockWindowShow");
        }

    }

    /**
     * Does nothing without overlay permission. The view is attached before showNumber fills it, so
     * any rebuild inside addOverlayView happens before text is set.
     */
    public void showCallInfo(String sourceNumber, int type) {

        if (PermissionUtils.hasOverlayPermission()) {
            addOverlayView();
            showNumber(sourceNumber, type);
        }
    }

    /**
     * Only marks the view stale; the rebuild happens at the next showCallInfo.
     */
    public static void setRebuildRequired(boolean required) {
        rebuildRequired = required;
    }

    /**
     * Public entry to removeView, also used by the swipe-away gesture and the spam auto-block
     * path.
     */
    public void dismiss() {
        removeView();
    }
}
