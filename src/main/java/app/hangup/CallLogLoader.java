/*
 * Loads call log entries for one phone number on a background thread and hands them to a
 * CallLogCallback on the main thread. load starts a LoadTask, whose doInBackground checks the
 * call-log permission and queries the call log for the number. When the number's most recent call
 * was missed, it collects every unread missed call; when none are collected but rows exist, it
 * builds one entry for the number. Each entry is then filled from ContactSearchStore,
 * CallLogHelper and DeviceUtils when the store has a match, and onPostExecute passes the result to
 * the callback.
 */
package app.hangup;

import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CallLog;

import androidx.core.content.ContextCompat;

import com.qualetor.callblocker.BlockerApplication;
import com.qualetor.callblocker.bean.CallLogBean;
import com.qualetor.callblocker.bean.SearchContacts;
import com.qualetor.callblocker.utils.SimUtils;
import com.qualetor.callblocker.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Date;

import calllog.CallLogHelper;
import db.ContactSearchStore;

public class CallLogLoader {

    /**
     * Returns at once. The task runs on the shared thread pool, so several loads can run in
     * parallel instead of one after another, and the result arrives later through the callback.
     */
    public static void load(String phoneNumber, CallLogCallback callback) {
        new LoadTask(phoneNumber, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The String varargs of the AsyncTask are never read; the number to load comes only from the
     * constructor.
     */
    private static class LoadTask extends AsyncTask<String, Void, ArrayList<CallLogBean>> {
        /**
         * Matched exactly against the call log NUMBER column, and used as the number of the
         * fallback entry when no missed calls are collected.
         */
        private String phoneNumber;
        /**
         * May be null, in which case the result is dropped after loading.
         */
        private CallLogCallback callback;

        LoadTask(String phoneNumber, CallLogCallback callback) {
            this.phoneNumber = phoneNumber;
            this.callback = callback;
        }

        /**
         * Runs off the main thread. Returns null when loading cannot start, an empty list when the
         * number has no call log rows, and otherwise a non-empty list.
         */
        @Override
        protected ArrayList<CallLogBean> doInBackground(String... strings) {
            // Without READ_CALL_LOG granted, nothing is queried and the callback receives null
            // rather than an empty list.
            if (ContextCompat.checkSelfPermission(BlockerApplication.getInstance(), android.Manifest.permission.READ_CALL_LOG)
                    != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            // A null number likewise yields null before any query runs.
            if (phoneNumber == null) {
                return null;
            }

            ArrayList<CallLogBean> list = new ArrayList<>();
            ContentResolver contentResolver = BlockerApplication.getInstance().getContentResolver();
            String[] columns = {CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.TYPE};
            // The "=?" selection is an exact string match, so a number stored as "+15551234" is
            // not found by "5551234". Rows come newest first, so position 0 holds the latest call.
            Cursor cursor = contentResolver.query(
                    SimUtils.getCallLogUri(),
                    columns,
                    CallLog.Calls.NUMBER + "=?",
                    new String[]{phoneNumber},
                    CallLog.Calls.DATE + " DESC"
            );

            // With no rows the empty list is returned directly, so the single fallback entry built
            // further down is not made in this case.
            if (cursor == null || cursor.getCount() <= 0) {
                if (cursor != null) {
                    cursor.close();
                }
                return list;
            }

            cursor.moveToFirst();
            cursor.moveToPosition(0);
            // Only the latest call's type is read, and it alone decides whether missed calls are
            // gathered. Example: if the newest call was outgoing, the list stays empty and one
            // fallback entry for the number is built.
            int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
            if (type == CallLog.Calls.MISSED_TYPE) {
                // 查询未读的未接电话
                String selection = CallLog.Calls.TYPE + "=? and " + CallLog.Calls.NEW + "=?";
                String[] selectionArgs = {String.valueOf(CallLog.Calls.MISSED_TYPE), "1"};
                String[] resultColumns = {CallLog.Calls.DATE, CallLog.Calls.NUMBER};
                // The selection has no NUMBER condition, so this gathers unread missed calls (NEW
                // = 1) from every number, not just phoneNumber, in the provider's default order.
                Cursor missedCursor = contentResolver.query(SimUtils.getCallLogUri(), resultColumns, selection, selectionArgs,
                        CallLog.Calls.DEFAULT_SORT_ORDER);
                if (missedCursor == null || missedCursor.getCount() <= 0) {
                    // do nothing
                } else {
                    missedCursor.moveToFirst();
                    // Each row becomes an entry carrying only its number and call time in
                    // milliseconds; the Date round-trip leaves the value unchanged.
                    for (int i = 0; i < missedCursor.getCount(); i++) {
                        missedCursor.moveToPosition(i);
                        Date date = new Date(missedCursor.getLong(missedCursor.getColumnIndex(CallLog.Calls.DATE)));
                        String number = missedCursor.getString(missedCursor.getColumnIndex(CallLog.Calls.NUMBER));
                        CallLogBean missedCall = new CallLogBean();
                        missedCall.setNumber(number);
                        missedCall.setIncomingtime(date.getTime());
                        list.add(missedCall);
                    }
                }
                // missedCursor is closed on both the empty and the filled path.
                if (missedCursor != null) {
                    missedCursor.close();
                }
            }
            // The outer cursor is closed only here, after its TYPE value has been used; it is
            // reached on both the missed and non-missed paths.
            cursor.close();

            // The list is filled only when the latest call was missed and unread missed calls
            // exist; otherwise the else branch builds one entry for phoneNumber.
            if (list.size() > 0) {
                for (CallLogBean callLog : list) {
                    // Each entry is looked up by its own number. A null result leaves the entry
                    // with only its number and time.
                    String entryNumber = callLog.getNumber();
                    SearchContacts searchContacts = ContactSearchStore.getInstance().findByNumber(entryNumber);
                    if (searchContacts == null) {
                        continue;
                    }
                    // Number starts as the store's number and may be replaced by the old number
                    // further down.
                    callLog.setNumber(searchContacts.getTel_number());

                    String type_label = searchContacts.getType_label();
                    // The raw label id is kept next to the category text that CallLogHelper
                    // derives from it.
                    callLog.setType_label_id(type_label);
                    String category = CallLogHelper.getCategoryLabel(BlockerApplication.getInstance(), type_label);
                    callLog.setType_label(category);
                    String typeString = searchContacts.getType();
                    // The phone type label is set only for "Mobile" and "Fixed line"; the raw type
                    // string is stored either way, even when null.
                    if (typeString != null) {
                        if ("Mobile".equals(typeString) || "Fixed line".equals(typeString)) {
                            String phoneType = CallLogHelper.getPhoneTypeLabel(BlockerApplication.getInstance(), typeString);
                            callLog.setSearch_type(phoneType);
                        }
                    }
                    callLog.setTypeString(typeString);

                    int faild_error_log = searchContacts.getFaild_error_log();
                    callLog.setFaild_error_log(faild_error_log);

                    String name = searchContacts.getName();
                    String sname = searchContacts.getSearchNmae();

                    // Null or empty names become "", so name and search name are never left null;
                    // a device contact name found at the end still overrides name.
                    if (name != null && !"".equals(name)) {
                        callLog.setName(name);
                    } else {
                        callLog.setName("");
                    }
                    if (sname != null && !"".equals(sname)) {
                        callLog.setSearch_name(sname);
                    } else {
                        callLog.setSearch_name("");
                    }

                    // An old number replaces the entry's number. Without one, the entry's own
                    // number is kept as the old number.
                    String o_number = searchContacts.getOld_tel_number();
                    if (o_number != null && !"".equals(o_number)) {
                        callLog.setOld_tel_number(o_number);
                        callLog.setNumber(o_number);
                    } else {
                        callLog.setOld_tel_number(entryNumber);
                    }
                    String operator = searchContacts.getOperator();
                    // Operator, avatar, comment tags, country and address are written only when
                    // non-empty; otherwise the entry keeps whatever value it already held.
                    if (operator != null && !"".equals(operator)) {
                        callLog.setOperator(operator);
                    }
                    String format_tel_number = searchContacts.getFormat_tel_number();
                    // Formatted number falls back in order: the stored formatted text, then
                    // DeviceUtils' formatting of the stored number, then "" when that returns
                    // null.
                    if (format_tel_number != null && !"".equals(format_tel_number)) {
                        callLog.setFormat_tel_number(format_tel_number);
                    } else {
                        String number = DeviceUtils.formatPhoneNumber(searchContacts.getTel_number());
                        if (number != null) {
                            callLog.setFormat_tel_number(number);
                        } else {
                            callLog.setFormat_tel_number("");
                        }
                    }
                    // tel_number always holds the store's number while number may hold the old
                    // one. Example: stored "555" with old number "444" gives number "444",
                    // tel_number "555", old_tel_number "444".
                    callLog.setTel_number(searchContacts.getTel_number());
                    callLog.setT_p(searchContacts.getT_p());
                    String avatar = searchContacts.getAvatar();
                    if (avatar != null && !"".equals(avatar)) {
                        callLog.setAvatar(avatar);
                    }

                    String report_count = searchContacts.getReport_count();
                    // Both branches store the value as given, so an empty count stays "" and a
                    // null count stays null.
                    if ("".equals(report_count)) {
                        callLog.setReport_count("");
                    } else {
                        callLog.setReport_count(report_count);
                    }

                    String belong_area = searchContacts.getBelong_area();
                    // Belong area is normalized so a null or empty value is stored as "".
                    if (belong_area != null && !"".equals(belong_area)) {
                        callLog.setBelong_area(belong_area);
                    } else {
                        callLog.setBelong_area("");
                    }
                    String soft_comments = searchContacts.getSoft_comments();
                    if (soft_comments != null && !"".equals(soft_comments)) {
                        callLog.setComment_tags(soft_comments);
                    }
                    String country = searchContacts.getCountry();
                    if (country != null && !"".equals(country)) {
                        callLog.setCountry(country);
                    }
                    String address = searchContacts.getAddress();
                    if (address != null && !"".equals(address)) {
                        callLog.setAddress(address);
                    }

                    // The device contact lookup uses the call-log number, not the possibly
                    // replaced one, and runs last so a contact name wins over the store name and
                    // marks the entry as a contact.
                    String contactname = CallLogHelper.lookupContactName(BlockerApplication.getInstance(), entryNumber);
                    if (contactname != null && !"".equals(contactname)) {
                        callLog.setContact(true);
                        callLog.setName(contactname);
                    }
                }
            } else {
                // Fallback: a single entry for the requested number, filled by the same steps as
                // the loop above when the store has a match.
                SearchContacts searchContacts = ContactSearchStore.getInstance().findByNumber(phoneNumber);
                CallLogBean callLog = new CallLogBean();
                // Set before the lookup so an entry with no store match still carries the number;
                // no call time is set on this path.
                callLog.setNumber(phoneNumber);
                if (searchContacts != null) {
                    callLog.setNumber(searchContacts.getTel_number());

                    String type_label = searchContacts.getType_label();
                    callLog.setType_label_id(type_label);
                    String category = CallLogHelper.getCategoryLabel(BlockerApplication.getInstance(), type_label);
                    callLog.setType_label(category);
                    String typeString = searchContacts.getType();
                    if (typeString != null) {
                        if ("Mobile".equals(typeString) || "Fixed line".equals(typeString)) {
                            String phoneType = CallLogHelper.getPhoneTypeLabel(BlockerApplication.getInstance(), typeString);
                            callLog.setSearch_type(phoneType);
                        }
                    }
                    callLog.setTypeString(typeString);

                    int faild_error_log = searchContacts.getFaild_error_log();
                    callLog.setFaild_error_log(faild_error_log);

                    String name = searchContacts.getName();

                    if (name != null && !"".equals(name)) {
                        callLog.setName(name);
                    } else {
                        callLog.setName("");
                    }
                    String sname = searchContacts.getSearchNmae();
                    if (sname != null && !"".equals(sname)) {
                        callLog.setSearch_name(sname);
                    } else {
                        callLog.setSearch_name("");
                    }

                    String o_number = searchContacts.getOld_tel_number();
                    if (o_number != null && !"".equals(o_number)) {
                        callLog.setOld_tel_number(o_number);
                        callLog.setNumber(o_number);
                    } else {
                        // Here the old-number fallback is the requested number.
                        callLog.setOld_tel_number(phoneNumber);
                    }
                    String operator = searchContacts.getOperator();
                    if (operator != null && !"".equals(operator)) {
                        callLog.setOperator(operator);
                    }
                    String format_tel_number = searchContacts.getFormat_tel_number();
                    if (format_tel_number != null && !"".equals(format_tel_number)) {
                        callLog.setFormat_tel_number(format_tel_number);
                    } else {
                        String number = DeviceUtils.formatPhoneNumber(searchContacts.getTel_number());
                        if (number != null) {
                            callLog.setFormat_tel_number(number);
                        } else {
                            callLog.setFormat_tel_number("");
                        }
                    }
                    callLog.setTel_number(searchContacts.getTel_number());
                    callLog.setT_p(searchContacts.getT_p());
                    String avatar = searchContacts.getAvatar();
                    if (avatar != null && !"".equals(avatar)) {
                        callLog.setAvatar(avatar);
                    }

                    String report_count = searchContacts.getReport_count();
                    if ("".equals(report_count)) {
                        callLog.setReport_count("");
                    } else {
                        callLog.setReport_count(report_count);
                    }

                    String belong_area = searchContacts.getBelong_area();
                    if (belong_area != null && !"".equals(belong_area)) {
                        callLog.setBelong_area(belong_area);
                    } else {
                        callLog.setBelong_area("");
                    }
                    String soft_comments = searchContacts.getSoft_comments();
                    if (soft_comments != null && !"".equals(soft_comments)) {
                        callLog.setComment_tags(soft_comments);
                    }
                    String country = searchContacts.getCountry();
                    if (country != null && !"".equals(country)) {
                        callLog.setCountry(country);
                    }
                    String address = searchContacts.getAddress();
                    if (address != null && !"".equals(address)) {
                        callLog.setAddress(address);
                    }

                    // The contact lookup sits inside the store check, so without a store match no
                    // device contact name is looked up.
                    String contactname = CallLogHelper.lookupContactName(BlockerApplication.getInstance(), phoneNumber);
                    if (contactname != null && !"".equals(contactname)) {
                        callLog.setContact(true);
                        callLog.setName(contactname);
                    }
                }
                // Added whether or not the store matched, so this path always returns exactly one
                // entry.
                list.add(callLog);
            }

            return list;
        }

        /**
         * Runs on the main thread with doInBackground's result, which may be null; the callback
         * receives it unchanged.
         */
        @Override
        protected void onPostExecute(ArrayList<CallLogBean> callLogBeans) {
            super.onPostExecute(callLogBeans);
            if (callback != null) {
                callback.onCallLogsLoaded(callLogBeans);
            }
        }
    }
}
