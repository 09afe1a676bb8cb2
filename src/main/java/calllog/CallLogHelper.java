/*
 * Groups call-log entries for a list display and resolves display labels for phone numbers.
 * filterCallLogs keeps entries of one call type, and for filters 1 to 4 it calls addDateHeader
 * before each kept entry. That inserts header rows (layout type 10001) titled Today, Yesterday, a
 * weekday, Older or Future ahead of the first entry in each date bucket, using isYesterday for one
 * of the checks. The other static methods stand alone: a contacts-provider name query, fixed
 * mappings from category and phone-type strings to string resources, and a check for reserved
 * number strings.
 */
package calllog;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.qualetor.callblocker.BlockerApplication;
import com.qualetor.callblocker.R;
import com.qualetor.callblocker.bean.CallLogBean;
import com.qualetor.callblocker.utils.TimeFormatter;
import com.qualetor.callblocker.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CallLogHelper {

    /**
     * Returns null, never an empty list, when the input is null or empty, when nothing matches,
     * when show_type is outside 0 to 4, or when any exception is thrown, so callers must check for
     * null. Kept entries stay in input order.
     */
    public static ArrayList<CallLogBean> filterCallLogs(ArrayList<CallLogBean> callLogBeans, int show_type) {
//        show_type=0  return all
//        show_type=1  return incoming
//        show_type=2  return outgoing
//        show_type=3  return missed, rejected and type 9
//        show_type=4  return app-defined types 1000 and 1001
        try{
            if (null != callLogBeans && callLogBeans.size()>0){
                ArrayList<CallLogBean> arr = new ArrayList<>();

                // Both calendars use Monday as the first day of the week so their WEEK_OF_YEAR
                // values agree in addDateHeader; helper is overwritten for every entry.
                Calendar today_calendar = Calendar.getInstance();
                today_calendar.setTime(new Date());
                today_calendar.setFirstDayOfWeek(Calendar.MONDAY);
                Calendar helper = Calendar.getInstance();
                helper.setFirstDayOfWeek(Calendar.MONDAY);
                // Records the header titles already emitted in this call, so each header appears
                // once, before the first matching entry of its bucket, even when later entries of
                // that bucket are not adjacent.
                HashMap<String,String> tags = new HashMap<>();
                // Type 0 copies the whole list with no header rows.
                if (0==show_type){
                    arr.addAll(callLogBeans);
                }else{
                    for (int i=0;i<callLogBeans.size();i++){
                        CallLogBean callLogBean = callLogBeans.get(i);
                        if (1==show_type){
                            if (callLogBean.getType()==CallLog.Calls.INCOMING_TYPE){
                                addDateHeader(callLogBean,helper,today_calendar,tags,arr);
                                arr.add(callLogBean);
                            }
                        }else if (2==show_type){
                            if (callLogBean.getType()==CallLog.Calls.OUTGOING_TYPE){
                                addDateHeader(callLogBean,helper,today_calendar,tags,arr);
                                arr.add(callLogBean);
                            }
                        }else if (3==show_type){
                            // The raw value 9 is accepted here along with the missed and rejected
                            // constants.
                            if (callLogBean.getType()==CallLog.Calls.MISSED_TYPE || callLogBean.getType()==CallLog.Calls.REJECTED_TYPE || callLogBean.getType()==9){
                                addDateHeader(callLogBean,helper,today_calendar,tags,arr);
                                arr.add(callLogBean);
                            }
                        }else if (4==show_type){
                            if (callLogBean.getType()==1000 || callLogBean.getType()==1001){
                                addDateHeader(callLogBean,helper,today_calendar,tags,arr);
                                arr.add(callLogBean);
                            }
                        }
                    }
                }
                // For types 1 to 4 a header is only added together with a matching entry, so an
                // empty arr means nothing matched.
                if (arr.size()>0){
                    return arr;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /** True when the day is the calendar day before now's, also across the start of a year. */
    public static boolean isYesterday(Calendar now, Calendar day) {
        // Cloning keeps the caller's calendar unchanged. Adding -1 to DAY_OF_YEAR rolls across
        // years, so on the first day of a year yesterday becomes the last day of the previous year
        // and both YEAR and DAY_OF_YEAR still compare correctly.
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return yesterday.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Appends to arr at most one header row per bucket, reading the entry's date into the shared
     * helper calendar and using tags to skip buckets already headed.
     */
    private static void addDateHeader(CallLogBean callLogBean, Calendar helper, Calendar today_calendar, HashMap<String, String> tags, ArrayList<CallLogBean> arr) {
        Date before_date = callLogBean.getBefor_date();
        helper.setTime(before_date);
        // Entries at or after the current instant all fall into the single Future bucket; only
        // strictly earlier ones are sorted into past buckets.
        if (today_calendar.getTimeInMillis() > before_date.getTime()){
            if (today_calendar.get(Calendar.YEAR) == helper.get(Calendar.YEAR) &&
                    today_calendar.get(Calendar.MONTH) == helper.get(Calendar.MONTH)
                    && today_calendar.get(Calendar.DAY_OF_YEAR) == helper.get(Calendar.DAY_OF_YEAR)) {
                if (tags.get("today") == null){
                    CallLogBean today = new CallLogBean();
                    today.setLayoutType(10001);
                    today.setLayoutTypeTitle(BlockerApplication.getInstance().getString(R.string.today));
                    arr.add(today);
                    tags.put("today","today");
                }
            } else if (isYesterday(today_calendar, helper)) {
                if (tags.get("YESTERDAY") == null){
                    CallLogBean yesterday = new CallLogBean();
                    yesterday.setLayoutType(10001);
                    yesterday.setLayoutTypeTitle(BlockerApplication.getInstance().getString(R.string.yesterday));
                    arr.add(yesterday);
                    tags.put("YESTERDAY","YESTERDAY");
                }
            } else if (today_calendar.get(Calendar.WEEK_OF_YEAR) ==  helper.get(Calendar.WEEK_OF_YEAR)
                    && today_calendar.get(Calendar.YEAR) == helper.get(Calendar.YEAR)){
                // The weekday display name is both the header title and its tag key, so each
                // weekday gets its own header.
                String weekday = TimeFormatter.getWeekday(before_date).getDisplayName();
                if (tags.get(weekday) == null){
                    CallLogBean otherday = new CallLogBean();
                    otherday.setLayoutType(10001);
                    otherday.setLayoutTypeTitle(weekday);
                    arr.add(otherday);
                    tags.put(weekday,weekday);
                }
            } else{
                if (tags.get("older") == null){
                    CallLogBean older = new CallLogBean();
                    older.setLayoutType(10001);
                    older.setLayoutTypeTitle(BlockerApplication.getInstance().getString(R.string.older));
                    arr.add(older);
                    tags.put("older","older");
                }
            }
        }else{
            // This title is a fixed literal, unlike the other headers, which come from string
            // resources or weekday names.
            if (tags.get("future") == null){
                CallLogBean future = new CallLogBean();
                future.setLayoutType(10001);
                future.setLayoutTypeTitle("Future");
                arr.add(future);
                tags.put("future","future");
            }
        }
    }

    /**
     * Looks up the contact display name for a phone number. Returns "" without contacts
     * permission and null for an empty number or when no contact matches.
     */
    public static String lookupContactName(Context context, String incomingNumber) {
        String name = null;
        // Without contacts permission the result is "" even for an empty number. That separates
        // "cannot look up" ("") from "no match" (null).
        if (!PermissionUtils.hasContactsPermission(context)) {
            name = "";
        } else {
            if (TextUtils.isEmpty(incomingNumber)) {
                return null;
            }
            ContentResolver cr = context.getContentResolver();
            // Order matters: the name is read below by column index 1, which is DISPLAY_NAME.
            String[] projection = new String[]{
                    ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.DISPLAY_NAME,
            };
            Cursor cur = null;
            // Queries the PhoneLookup filter URI with the encoded number. Only if that query
            // throws does it retry the legacy Contacts.Phones filter URL with the same projection.
            try {
                // use ContactsContract
                cur = cr.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                Uri.encode(incomingNumber)),
                        projection,
                        null,
                        null,
                        null);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // if ContactsContract can't work, use CONTACT PROVIDER
                    cur = cr.query(Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL,
                                    Uri.encode(incomingNumber)),
                            projection,
                            null,
                            null,
                            null);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // If both queries threw, cur stays null and the method returns null. A cursor with
            // zero rows also leaves name null.
            if (null != cur && cur.getCount() > 0) {
                if (cur.moveToFirst()) {
                    name = cur.getString(1);
                }
            }
            // Closed after reading, so an opened cursor is not left open on the normal path.
            if (null != cur) {
                cur.close();
            }
        }

        return name;
    }

    /**
     * Maps a category string to a string resource. Null or empty gives "", Telemarketing and Scam
     * get their own labels, and every other non-empty value, listed or not, gets the unknown
     * label.
     */
    public static String getCategoryLabel(Context context, String category) {
        String label = "";
        if (category == null || "".equals(category)) {
            return label;
        }
        label = context.getResources().getString(R.string.category_unknown);
        switch (category) {
            case "Telemarketing":
                label = context.getResources().getString(R.string.category_telemarketing);
                break;
            case "Scam":
                label = context.getResources().getString(R.string.category_scam);
                break;
            case "Spam":
            case "Other Commercial":
            case "Collection agency":
            case "Robocall":
            case "Prank":
                label = context.getResources().getString(R.string.category_unknown);
                break;
        }
        return label;
    }

    /**
     * Maps a phone-type string to a string resource. Null, empty and unrecognized values all
     * return "", because there is no default branch.
     */
    public static String getPhoneTypeLabel(Context context, String phoneType) {
        String label = "";
        if (phoneType == null || "".equals(phoneType)) {
            return label;
        }
        switch (phoneType) {
            case "Mobile":
                label = context.getResources().getString(R.string.phone_type_mobile);
                break;
            case "Fixed line \uff0fMobile":
                label = context.getResources().getString(R.string.phone_type_fixed_mobile);
                break;
            case "Fixed line":
                label = context.getResources().getString(R.string.phone_type_more);
                break;
        }
        return label;
    }

    /**
     * Compares against exact literals with no trimming or parsing, so " 1" or "01" are not
     * matched. A null number returns false, because equals is called on the literals.
     */
    public static boolean isSpecialNumber(String number){
        return "".equals(number) || "-1".equals(number)
                || "-2".equals(number) || "-3".equals(number)
                || "0".equals(number) || "1".equals(number) || "2".equals(number);
    }
}
