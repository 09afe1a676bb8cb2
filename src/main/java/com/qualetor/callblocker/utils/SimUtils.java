/*
 * Reads Build.MANUFACTURER to choose a maker-specific autostart screen, and lists the active SIM
 * subscriptions. It maps a call-log row's phone account to a SIM slot and places a call on a
 * chosen SIM. DeviceUtils.openAutoStartSettings uses autoStartIntent, and falls back to the app's
 * settings page when it gets null. showSimPickerDialog ends in placeCallWithSim with the picked
 * SIM's slot index. The permission-gated SIM reads all go through activeSims, so a missing
 * READ_PHONE_STATE gives no SIMs rather than an exception.
 */
package com.qualetor.callblocker.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualetor.callblocker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.adapter.SimCardAdapter;

/** The phone's SIM cards and its maker, and the call log they write to. */
public class SimUtils {

    public static Uri getCallLogUri() {
        return CallLog.Calls.CONTENT_URI;
    }

    /**
     * The maker name is lower-cased and matched as a substring, so casing and extra words don't
     * matter; a null manufacturer matches nothing.
     */
    private static boolean maker(String name) {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains(name);
    }

    public static boolean isXiaomi() {
        return maker("xiaomi");
    }

    public static boolean isVivo() {
        return maker("vivo");
    }

    public static boolean isOppo() {
        return maker("oppo");
    }

    public static boolean isInfinix() {
        return maker("infinix");
    }

    /** Makers whose call log names the SIM by the "subscription_id" column. */
    public static boolean usesSubscriptionId() {
        return maker("tecno") || maker("itel");
    }

    /** Xiaomi's autostart manager. */
    public static boolean hasAutoStartManager() {
        return isXiaomi();
    }

    /** Oppo's startup manager. */
    public static boolean hasStartupManager() {
        return isOppo();
    }

    /** Vivo's background launch manager. */
    public static boolean hasLaunchManager() {
        return isVivo();
    }

    /** The screen of this maker's autostart manager, or null. */
    static Intent autoStartIntent() {
        // The checks run in order and stop at the first maker that matches; with no match, null
        // tells the caller to use its fallback.
        ComponentName component = null;
        if (hasAutoStartManager()) {
            component = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        } else if (hasStartupManager()) {
            component = new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
        } else if (hasLaunchManager()) {
            component = new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
        }
        return component == null ? null : new Intent().setComponent(component);
    }

    /**
     * Never returns null: no permission, no service or no list all give an empty list, so callers
     * can size and loop over it directly.
     */
    private static List<SubscriptionInfo> activeSims(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return new ArrayList<>();
        }
        SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        List<SubscriptionInfo> sims = sm == null ? null : sm.getActiveSubscriptionInfoList();
        return sims == null ? new ArrayList<>() : sims;
    }

    /**
     * Two or more active subscriptions count as dual SIM; none or one, including the no-permission
     * case, does not.
     */
    public static boolean isDualSim(Context context) {
        return activeSims(context).size() > 1;
    }

    /** The SIM slot ("0", "1") that a call-log row was made on, or "-1" when it isn't known. */
    public static String getSlotId(Cursor cursor) {
        // getColumnIndex gives -1 when the column is missing, so the account stays null and the
        // slot comes back as "-1".
        int index = cursor.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_ID);
        String account = index == -1 ? null : cursor.getString(index);
        if (account != null) {
            for (SubscriptionInfo sim : activeSims(com.qualetor.callblocker.BlockerApplication.getInstance())) {
                // The account string is accepted as either a subscription id or an ICC id; for
                // example, account "2" matches the SIM with subscription id 2 and returns its slot
                // index, such as "1".
                if (account.equals(String.valueOf(sim.getSubscriptionId())) || account.equals(sim.getIccId())) {
                    return String.valueOf(sim.getSimSlotIndex());
                }
            }
        }
        return "-1";
    }

    /** Calls the number on the SIM in this slot. */
    public static void placeCallWithSim(Context context, int slotId, String number) {
        // Uri.encode escapes characters such as '#' so they survive in the tel: URI; NEW_TASK lets
        // a non-activity context start the call.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(number)))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        // Without READ_PHONE_STATE, the accounts aren't read and the intent goes out with no
        // account extra.
        if (telecom != null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            List<PhoneAccountHandle> accounts = telecom.getCallCapablePhoneAccounts();
            // The slot number is used as an index into the call-capable accounts; an out-of-range
            // slot such as -1 adds no account, so the system picks one.
            if (slotId >= 0 && slotId < accounts.size()) {
                intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, accounts.get(slotId));
            }
        }
        // Any exception from starting the call is printed and swallowed, so callers never see a
        // failure.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Lists the SIM cards; the one picked calls the number. */
    public static void showSimPickerDialog(final Context context, String name, final String number) {
        // Kept final so the click listener can map a row position back to the same SIM's slot
        // index.
        final List<SubscriptionInfo> sims = activeSims(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_sim, null);
        RecyclerView list = view.findViewById(R.id.sim_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        SimCardAdapter adapter = new SimCardAdapter(context);
        // A copy goes to the adapter, so its list and the one used on click start out with the
        // same order.
        adapter.setData(new ArrayList<>(sims), true);
        list.setAdapter(adapter);
        // The title shows the contact name, or the number when the name is empty.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.dialog_select_sim_card_title,
                        TextUtils.isEmpty(name) ? number : name))
                .setView(view)
                .create();
        // The dialog is dismissed first, then the call is placed on the tapped SIM's slot.
        adapter.setOnSimClickListener((v, position) -> {
            dialog.dismiss();
            placeCallWithSim(context, sims.get(position).getSimSlotIndex(), number);
        });
        dialog.show();
    }
}
