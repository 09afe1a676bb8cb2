/*
 * Loads the device call log on a background thread into display rows grouped under date headers,
 * then fills those rows with stored caller lookup data and with a batched server lookup.
 * doInBackground runs buildCallLogList, applySearchResults and querySearchInfo in that order, and
 * publishes progress after the first two so the callback's onDataLoaded gets the list before the
 * network step finishes. Calls with the same number, effective type and day collapse into one row,
 * and seenCounts records how many calls each row stands for. The later steps change the same row
 * objects in place, so the list handed out early is the one that gets filled in later.
 * onPostExecute hands the final list to onLoadFinished.
 */
package app.calllog;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.android.boom.PermissionGuide;
import com.google.common.primitives.Ints;
import com.qualetor.callblocker.BlockerApplication;
import com.qualetor.callblocker.R;
import com.qualetor.callblocker.bean.BlockedCallLog;
import com.qualetor.callblocker.bean.CallLogBean;
import com.qualetor.callblocker.bean.SearchContacts;
import com.qualetor.callblocker.utils.AppPrefs;
import com.qualetor.callblocker.utils.AppUtils;
import com.qualetor.callblocker.utils.CountryUtils;
import com.qualetor.callblocker.utils.DeviceUtils;
import com.qualetor.callblocker.utils.LogUtils;
import com.qualetor.callblocker.utils.SimUtils;
import com.qualetor.callblocker.utils.TimeFormatter;

import calllog.CallLogHelper;
import db.BlockedLogStore;
import db.ContactSearchStore;
import net.HttpClient;
import search.ContactFilter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The String params passed to execute are never read, and the only progress value published is
 * loadSuccessTag.
 */
public class CallLogLoader extends AsyncTask<String, String, ArrayList<CallLogBean>> {
    /**
     * Supplied by the caller and read and closed by buildCallLogList, so one cursor serves a
     * single run.
     */
    private Cursor cursor;
    private CallLogLoadCallback listener;
    /**
     * Assigned on the worker thread in doInBackground and read on the main thread in
     * onProgressUpdate; it stays null when the cursor is null or building the list fails.
     */
    private ArrayList<CallLogBean> callLogs;
    /**
     * Dedupe keys of the form number + effective type + yyyyMMdd day string; List.contains scans
     * every key, so each row costs a pass over all keys seen so far.
     */
    private List<String> seenKeys = new ArrayList<>();
    /**
     * Per dedupe key, how many call log entries were folded into that row; for example three
     * missed calls from one number on one day give one row and a count of 3.
     */
    private HashMap<String, Integer> seenCounts = new HashMap<>();
    /**
     * Keys used are "today", "YESTERDAY", weekday display names, "older" and "future", so each
     * header row is added at most once per run.
     */
    private HashMap<String, String> addedHeaders = new HashMap<>(); // Track which sections have been added
    /**
     * onProgressUpdate forwards the list only when the published value equals this tag.
     */
    private final String loadSuccessTag = "dataloadsuccess";  // Use a tag to indicate load success

    // Map sub IDs to slot indices
    Map<Integer, Integer> subIdToSlot = new HashMap<>();
    /**
     * Filled from active subscriptions keyed by ICC ID; buildCallLogList looks up the raw
     * subscription_id column value here, so a row gets a slot only when that column holds an ICC
     * ID. Unlike subIdToSlot it is not reset at the start of buildCallLogList.
     */
    Map<String, Integer> iccIdToSlot = new HashMap<>();
    /**
     * Raw simid column value of the row being built; reset to empty for each row and stored on the
     * bean with setTempSlotId.
     */
    String tempSlotId = "";
    /**
     * Raw subscription_id column value of the row being built; reset to empty for each row.
     */
    String currentSubId = "";

    /**
     * A null listener is allowed; both callbacks are then skipped.
     */
    public CallLogLoader(Cursor cursor, CallLogLoadCallback listener) {
        this.cursor = cursor;
        this.listener = listener;

    }


    /**
     * Picks numbers through collectNumbersToSearch, posts them in one request, then upserts each
     * returned entry into ContactSearchStore keyed by the number as sent. A second stage copies
     * the store record back onto every row that has one. The method returns before the second
     * stage when there is nothing to search, the body is null or empty, status is not 1, or the
     * request or parsing throws.
     */
    private void querySearchInfo(ArrayList<CallLogBean> callLogBeans) {
        try {
            ArrayList<String> sealis_tel_list = collectNumbersToSearch(callLogBeans);
            if (sealis_tel_list.size() == 0) {
                return;
            }
            // The number list goes out as a JSON array string passed through
            // PermissionGuide.encode.
            String tel_number_list = new JSONArray(sealis_tel_list).toString();
            if (LogUtils.debuggable) {
                LogUtils.logLong("xyz", "tel_number_list:" + tel_number_list);
            }
            String en_tel_list = PermissionGuide.encode(tel_number_list);
            String uid = AppUtils.getUid(BlockerApplication.getInstance());
            String pvm = AppUtils.getVersionName(BlockerApplication.getInstance());
            String mcc = CountryUtils.getCountryInfo(BlockerApplication.getInstance()).getCountry_code();
            if (LogUtils.debuggable) {
                LogUtils.logError("xyz", "测试批量查询接口");
            }

            try {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("tel_number_list", en_tel_list);
                hashMap.put("device", "android");
                hashMap.put("uid", uid);
                hashMap.put("version", pvm);
                hashMap.put("default_cc", mcc);
                hashMap.put("cc", mcc);
                // The stamp is derived from the last number in the list only.
                hashMap.put("stamp", AppUtils.getStamp(BlockerApplication.getInstance(), sealis_tel_list.get(sealis_tel_list.size() - 1)));
                if (LogUtils.debuggable) {
                    LogUtils.logLong("xyz", "url_params:" + hashMap.toString());
                }
                String sealis = "https://app.example/api/v1/sealis.php";
                String enlode_result = HttpClient.post(sealis, hashMap);
                if (LogUtils.debuggable) {
                    LogUtils.logLong("xyz", "enlode_result:" + enlode_result);
                }
                if (enlode_result == null || "".equals(enlode_result)) {
                    return;
                }
                // getInt and getString throw when a key is missing, which lands in the catch below
                // and skips updating the rows.
                JSONObject response = new JSONObject(enlode_result);
                int status = response.getInt("status");
                if (status != 1) {
                    return;
                }
                // The list field is read as a string and parsed a second time into an array.
                String list = response.getString("list");
                JSONArray entries = new JSONArray(list);
                // Recorded only once status is 1 and the list parsed.
                AppPrefs.recordBatchQueryTime();
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    SearchContacts searchContacts = new SearchContacts();
                    // A value of 1 marks the number as searched and leaves search_time at its
                    // default; otherwise search_time is set to now, which keeps the number out of
                    // collectNumbersToSearch for the next three days.
                    int faild_error_log = entry.getInt("faild_error_log");
                    if (faild_error_log == 1) {
                        searchContacts.setSearched(true);
                    } else {
                        searchContacts.setSearch_time(System.currentTimeMillis());
                    }
                    // These reads sit outside the inner try, so one entry missing a key stops the
                    // loop; entries already stored stay stored, and the row update stage is
                    // skipped.
                    String old_tel_number = entry.getString("old_tel_number");
                    String tel_number = entry.getString("tel_number");
                    String t_p = entry.getString("t_p");
                    String format_tel_number = entry.getString("format_tel_number");
                    String operator = entry.getString("operator");
                    String type = entry.getString("type");
                    String type_label = entry.getString("type_label");
                    String report_count = entry.getString("report_count");
                    searchContacts.setOld_tel_number(old_tel_number);
                    searchContacts.setTel_number(tel_number);
                    searchContacts.setT_p(t_p);
                    searchContacts.setFormat_tel_number(format_tel_number);
                    searchContacts.setOperator(operator);
                    searchContacts.setType(type);
                    searchContacts.setType_label(type_label);
                    searchContacts.setReport_count(report_count);
                    searchContacts.setSearchNmae(entry.getString("name"));
                    searchContacts.setAddress(entry.getString("address"));
                    String belong_area = entry.getString("belong_area");
                    searchContacts.setBelong_area(belong_area);
                    String avatar = entry.getString("avatar");
                    searchContacts.setAvatar(avatar);
                    searchContacts.setFaild_error_log(faild_error_log);
                    searchContacts.setName_tags(entry.getString("name_tags"));
                    searchContacts.setType_tags(entry.getString("type_tags"));
                    searchContacts.setComment_tags(entry.getString("soft_comments_tags"));
                    // soft_comments mirrors the comment tags.
                    searchContacts.setSoft_comments(searchContacts.getComment_tags());
                    searchContacts.setCountry(entry.getString("country"));
                    String e164_tel_number = entry.getString("e164_tel_number");
                    searchContacts.setE164_tel_number(e164_tel_number);
                    String cc = entry.getString("cc");
                    searchContacts.setCc(cc);
                    try {
                        // Matched by old_tel_number, the number as it was sent, which is also the
                        // key used to read records back onto rows.
                        SearchContacts contactCurrentsearchContacts = ContactSearchStore.getInstance().findByNumber(searchContacts.getOld_tel_number());
                        if (contactCurrentsearchContacts != null) {
                            // A record already searched once before is marked not searchable;
                            // applySearchResults copies that flag onto the row as canSearch, which
                            // keeps it out of later batches.
                            if (contactCurrentsearchContacts.getSearch_time() != 0) {
                                contactCurrentsearchContacts.setIs_can_search(false);
                                ContactSearchStore.getInstance().update(contactCurrentsearchContacts, "is_can_search");
                            }
                            // Each tag column is overwritten only when the response has a
                            // non-empty value, so stored tags survive an empty reply.
                            String comment_tags = searchContacts.getComment_tags();
                            if (comment_tags != null && !"".equals(comment_tags)) {
                                contactCurrentsearchContacts.setComment_tags(comment_tags);
                                contactCurrentsearchContacts.setSoft_comments(comment_tags);
                                ContactSearchStore.getInstance().update(contactCurrentsearchContacts, "comment_tags", "soft_comments");
                            }
                            String name_tags = searchContacts.getName_tags();
                            if (name_tags != null && !"".equals(name_tags)) {
                                contactCurrentsearchContacts.setName_tags(name_tags);
                                ContactSearchStore.getInstance().update(contactCurrentsearchContacts, "name_tags");
                            }
                            String type_tags = searchContacts.getType_tags();
                            if (type_tags != null && !"".equals(type_tags)) {
                                contactCurrentsearchContacts.setType_tags(type_tags);
                                ContactSearchStore.getInstance().update(contactCurrentsearchContacts, "type_tags");
                            }
                            // Unlike the tags, these fields take the response value even when it
                            // is empty.
                            contactCurrentsearchContacts.setSearched(searchContacts.isSearched());
                            contactCurrentsearchContacts.setType_label(searchContacts.getType_label());
                            contactCurrentsearchContacts.setReport_count(searchContacts.getReport_count());
                            contactCurrentsearchContacts.setBelong_area(searchContacts.getBelong_area());
                            contactCurrentsearchContacts.setName(searchContacts.getName());
                            contactCurrentsearchContacts.setSearchNmae(searchContacts.getSearchNmae());
                            contactCurrentsearchContacts.setType(searchContacts.getType());
                            contactCurrentsearchContacts.setFormat_tel_number(searchContacts.getFormat_tel_number());
                            contactCurrentsearchContacts.setOperator(searchContacts.getOperator());
                            contactCurrentsearchContacts.setAddress(searchContacts.getAddress());
                            contactCurrentsearchContacts.setAvatar(searchContacts.getAvatar());
                            contactCurrentsearchContacts.setTel_number(searchContacts.getTel_number());
                            contactCurrentsearchContacts.setT_p(searchContacts.getT_p());
                            contactCurrentsearchContacts.setSearch_time(searchContacts.getSearch_time());
                            contactCurrentsearchContacts.setCountry(searchContacts.getCountry());
                            contactCurrentsearchContacts.setE164_tel_number(searchContacts.getE164_tel_number());
                            contactCurrentsearchContacts.setCc(searchContacts.getCc());
                            contactCurrentsearchContacts.setFaild_error_log(searchContacts.getFaild_error_log());
                            // This update writes only the columns listed; is_can_search and the
                            // tag columns are written by the earlier calls.
                            ContactSearchStore.getInstance().update(contactCurrentsearchContacts, "isSearched", "type_label", "report_count", "belong_area", "searchNmae", "faild_error_log", "type", "format_tel_number", "operator", "address", "avatar", "tel_number", "t_p", "search_time", "country", "e164_tel_number", "cc");
                        } else {
                            ContactSearchStore.getInstance().insert(searchContacts);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex3) {
                ex3.printStackTrace();
                if (LogUtils.debuggable) {
                    LogUtils.logError("xyz", "失败： Exception： " + ex3.getMessage());
                }
                return;
            }

            // Every row is looked up again, not only the ones just sent, so rows also pick up
            // records stored by earlier runs.
            try {
                if (callLogBeans != null && callLogBeans.size() != 0) {
                    for (int j = 0; j < callLogBeans.size(); j++) {
                        CallLogBean calllogbean = callLogBeans.get(j);
                        SearchContacts searchcontacts = ContactSearchStore.getInstance().findByNumber(calllogbean.getNumber());
                        if (searchcontacts != null) {
                            calllogbean.setSearched(searchcontacts.isSearched());
                            calllogbean.setSearch_time(searchcontacts.getSearch_time());
                            // Cleared for each row that has a record; a row flagged for progress
                            // whose number came back with nothing keeps the flag.
                            calllogbean.setCan_show_progress(false);
                            // As in applySearchResults, contacts keep no type label or report
                            // count from the store.
                            if (!calllogbean.isContact()) {
                                String type_label = CallLogHelper.getCategoryLabel(BlockerApplication.getInstance(), searchcontacts.getType_label());
                                calllogbean.setType_label(type_label);
                                calllogbean.setType_label_id(searchcontacts.getType_label());
                                calllogbean.setReport_count(searchcontacts.getReport_count());
                            }
                            calllogbean.setBelong_area(searchcontacts.getBelong_area());
                            calllogbean.setSearch_name(searchcontacts.getSearchNmae());
                            // The name is replaced only by a non-empty stored name, so the cached
                            // contact name stays otherwise.
                            if (searchcontacts.getName() != null && !"".equals(searchcontacts.getName())) {
                                calllogbean.setName(searchcontacts.getName());
                            }
                            // A localized search type label is set only for the types "Mobile" and
                            // "Fixed line"; the raw type is still stored below.
                            if (searchcontacts.getType() != null) {
                                if ("Mobile".equals(searchcontacts.getType()) || "Fixed line".equals(searchcontacts.getType())) {
                                    String search_type = CallLogHelper.getPhoneTypeLabel(BlockerApplication.getInstance(), searchcontacts.getType());
                                    calllogbean.setSearch_type(search_type);
                                }
                            }
                            calllogbean.setTypeString(searchcontacts.getType());
                            calllogbean.setTel_number(searchcontacts.getTel_number());
                            calllogbean.setOld_tel_number(searchcontacts.getOld_tel_number());
                            String strFormat = searchcontacts.getFormat_tel_number();
                            // The stored formatted number is used only when the row has none and
                            // the stored one is non-empty.
                            if ((calllogbean.getFormat_tel_number() == null || "".equals(calllogbean.getFormat_tel_number())) && strFormat != null && !"".equals(strFormat)) {
                                calllogbean.setFormat_tel_number(searchcontacts.getFormat_tel_number());
                            }
                            calllogbean.setOperator(searchcontacts.getOperator());
                            calllogbean.setAddress(searchcontacts.getAddress());
                            calllogbean.setAvatar(searchcontacts.getAvatar());
                            calllogbean.setFb_avatar(searchcontacts.getFb_avatar());
                            calllogbean.setT_p(searchcontacts.getT_p());
                            calllogbean.setName_tags(searchcontacts.getName_tags());
                            calllogbean.setType_tags(searchcontacts.getType_tags());
                            calllogbean.setComment_tags(searchcontacts.getComment_tags());
                            calllogbean.setCountry(searchcontacts.getCountry());
                            calllogbean.setSubtype(searchcontacts.getSubtype());
                            calllogbean.setSubtype_cc(searchcontacts.getSubtype_cc());
                            calllogbean.setKeyword(searchcontacts.getKeyword());
                            // The unknown-number flag is recomputed from the row's own number, not
                            // taken from the store.
                            calllogbean.setUnkonwnNumber(CallLogHelper.isSpecialNumber(calllogbean.getNumber()));
                            calllogbean.setFaild_error_log(searchcontacts.getFaild_error_log());
                            calllogbean.setSubtype_pdt(searchcontacts.getSubtype_pdt());
                            calllogbean.setCan_search_commentcount(searchcontacts.isCan_search_commentcount());
                        }
                    }
                    if (LogUtils.debuggable) {
                        LogUtils.logError("xyz", "查询成功");
                    }
                }
            } catch (Exception ex2) {
                ex2.printStackTrace();
                if (LogUtils.debuggable) {
                    LogUtils.logError("xyz", "失败2： Exception2： " + ex2.getMessage());
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Chooses which row numbers to send: a row qualifies when it is not a contact, not already
     * searched, still searchable and last searched more than three days ago. Numbers from calls
     * within seven days of the newest call are preferred, with a fallback to the whole list when
     * fewer than 20 qualify; the result is capped at 100 and duplicates removed. Rows whose
     * numbers are picked may get can_show_progress set.
     */
    private ArrayList<String> collectNumbersToSearch(ArrayList<CallLogBean> callLogBeans) {
        ArrayList<String> sealis_tel_list = new ArrayList<>();
        try {
            ContentResolver mcr = BlockerApplication.getInstance().getContentResolver();
            long beforTime = 0;
            // Without READ_CALL_LOG beforTime stays 0 and an empty list is returned.
            if (ContextCompat.checkSelfPermission(BlockerApplication.getInstance(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                // The newest call time comes from a fresh query of the system call log, not from
                // the loader's cursor, which is already closed by now.
                Cursor beforCursor = mcr.query(SimUtils.getCallLogUri(), null, null, null, "date DESC");
                if (beforCursor != null && beforCursor.getCount() > 0) {
                    beforCursor.moveToNext();
                    // With date DESC the first row is the newest call.
                    beforTime = beforCursor.getLong(beforCursor.getColumnIndex("date"));
                }
                if (beforCursor != null) {
                    beforCursor.close();
                }
            }
            // beforTime is also 0 when the call log is empty, which likewise yields an empty list.
            if (beforTime != 0 && callLogBeans != null && callLogBeans.size() != 0) {
                List<String> sevenSearchList = new ArrayList<>();
                for (int i = 0; i < callLogBeans.size(); i++) {
                    CallLogBean candidate = callLogBeans.get(i);
                    // 3 * 24 * 60 * 60 * 1000 is 259,200,000 ms and fits in an int; a search_time
                    // of 0 always passes this check.
                    if (candidate != null && !candidate.isContact() && !candidate.isSearched() && candidate.isCanSearch() && (System.currentTimeMillis() - candidate.getSearch_time() > 3 * 24 * 60 * 60 * 1000)) {
                        int befor_date = 7;
                        // Days are counted back from the newest call, not from now, by integer
                        // division by 86,400,000; a call 6.9 days older gives 6 and is kept, one
                        // 7.5 days older gives 7 and is not.
                        if (candidate.getBefor_date() != null && (beforTime - candidate.getBefor_date().getTime()) / (24 * 3600 * 1000) < befor_date && candidate.getNumber() != null && !"".equals(candidate.getNumber())) {
                            sevenSearchList.add(candidate.getNumber());
                            // The size is checked after adding, so only the first 19 candidates
                            // get the progress flag here.
                            if (sevenSearchList.size() < 20) {
                                candidate.setCan_show_progress(true);
                            }
                        }
                    }
                }
                if (LogUtils.debuggable) {
                    LogUtils.logLong("searchList", "通话记录数量:" + callLogBeans.size());
                    LogUtils.logLong("searchList", "7天内可查询数量:" + sevenSearchList.size());
                }
                int sevenSearchListSize = sevenSearchList.size();
                // Fewer than 20 recent candidates: the seven-day limit is dropped and the whole
                // list is scanned again.
                if (sevenSearchListSize < 20) {
                    if (LogUtils.debuggable) {
                        LogUtils.logLong("searchList", "7天内可查询量小于20:");
                    }
                    // This size counts header and ad rows too; those have no number and never
                    // qualify. The first 20 qualifying rows in list order are taken.
                    if (callLogBeans.size() >= 20) {
                        for (CallLogBean bean : callLogBeans) {
                            if (bean != null && !bean.isContact() && !bean.isSearched() && bean.isCanSearch() && (System.currentTimeMillis() - bean.getSearch_time() > 3 * 24 * 60 * 60 * 1000) && bean.getNumber() != null && !"".equals(bean.getNumber())) {
                                if (sealis_tel_list.size() >= 20) {
                                    break;
                                } else {
                                    sealis_tel_list.add(bean.getNumber());
                                    bean.setCan_show_progress(true);
                                }
                            }
                        }
                        if (LogUtils.debuggable) {
                            LogUtils.logLong("searchList", "总数大于20:" + sealis_tel_list.size());
                        }
                    } else {
                        // With under 20 rows every qualifying row is taken.
                        for (CallLogBean bean : callLogBeans) {
                            if (bean != null && !bean.isContact() && !bean.isSearched() && bean.isCanSearch() && (System.currentTimeMillis() - bean.getSearch_time() > 3 * 24 * 60 * 60 * 1000) && bean.getNumber() != null && !"".equals(bean.getNumber())) {
                                sealis_tel_list.add(bean.getNumber());
                                bean.setCan_show_progress(true);
                            }
                        }
                        if (LogUtils.debuggable) {
                            LogUtils.logLong("searchList", "总数小于20:" + sealis_tel_list.size());
                        }
                    }
                } else if (sevenSearchListSize < 100) {
                    sealis_tel_list.addAll(sevenSearchList);
                    if (LogUtils.debuggable) {
                        LogUtils.logLong("searchList", "7天内可查询量大于20小于100:" + sealis_tel_list.size());
                    }
                } else {
                    // 100 or more recent candidates: the first 100 are sent.
                    for (int k = 0; k < 100; k++) {
                        sealis_tel_list.add(sevenSearchList.get(k));
                    }
                    if (LogUtils.debuggable) {
                        LogUtils.logLong("searchList", "7天内可查询量大于100:" + sealis_tel_list.size());
                    }
                }
                // The same number can appear in several rows (different type or day). The inner
                // loop runs backwards and keeps the first occurrence; for example [a, b, a, c, b]
                // becomes [a, b, c, b] after i = 0 and [a, b, c] after i = 1.
                if (sealis_tel_list.size() != 0) {
                    for (int i = 0; i < sealis_tel_list.size(); i++) {
                        for (int j = sealis_tel_list.size() - 1; j > i; j--) {
                            if (sealis_tel_list.get(i).equals(sealis_tel_list.get(j))) {
                                sealis_tel_list.remove(j);
                            }
                        }
                    }
                }
                if (LogUtils.debuggable) {
                    LogUtils.logLong("searchList", "去重后的可查询量：" + sealis_tel_list.size());
                }

            }
        } catch (Exception ex1) {
            if (LogUtils.debuggable) {
                LogUtils.logError("xyz", "Exception:" + ex1.getLocalizedMessage());
            }
            ex1.printStackTrace();
        }
        return sealis_tel_list;
    }

    /**
     * Reads the cursor to its end and builds the row list, resolving each call's SIM slot,
     * deduplicating, marking blocked calls and inserting header rows and an ad row; returns null
     * on any exception.
     */
    private ArrayList<CallLogBean> buildCallLogList(Cursor cursor) {

        // Turn the call log cursor into list rows grouped under date headers
        try {

            Log.e("cursor", Arrays.toString(cursor.getColumnNames()));

            // Rebuilt on every call so slots reflect the subscriptions active now.
            subIdToSlot = new HashMap<>();

            SubscriptionManager subscriptionManager = (SubscriptionManager) BlockerApplication.getInstance().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            // Without READ_PHONE_STATE both slot maps stay empty, so every vendor slot lookup below
            // gives -1.
            if (ContextCompat.checkSelfPermission(BlockerApplication.getInstance(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                List<SubscriptionInfo> allSubscription = subscriptionManager.getActiveSubscriptionInfoList();

                if (allSubscription != null) {
                    for (SubscriptionInfo subscriptionInfo : allSubscription) {
                        Log.e("info", "" + subscriptionInfo.toString());
                        // The local tempSlotId here shadows the field of the same name.
                        int tempSubId = subscriptionInfo.getSubscriptionId();
                        String tempIccId = subscriptionInfo.getIccId();
                        int tempSlotId = subscriptionInfo.getSimSlotIndex();
                        subIdToSlot.put(tempSubId, tempSlotId);
                        iccIdToSlot.put(tempIccId, tempSlotId);
                        Log.e("map", "" + subIdToSlot);
                        Log.e("map", "" + iccIdToSlot);
                    }

                }
            }

            // Local list, separate from the field; doInBackground assigns the return value to the
            // field.
            ArrayList<CallLogBean> callLogs = new ArrayList<CallLogBean>();
            // Day key for dedupe, formatted with the default locale and time zone.
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
            boolean isXiaomi = SimUtils.isXiaomi();

            boolean isVivo = SimUtils.isVivo();
            boolean isOppo = SimUtils.isOppo();

            boolean isInfinix = SimUtils.isInfinix();
            Calendar nowCalendar = Calendar.getInstance();

            nowCalendar.setTime(new Date());

            // Monday as the first day of the week makes the week-of-year match below treat Monday
            // to Sunday as one week.
            nowCalendar.setFirstDayOfWeek(Calendar.MONDAY);
            Calendar dataCalendar = Calendar.getInstance();
            dataCalendar.setFirstDayOfWeek(Calendar.MONDAY);

            // With no blocked records (0) the per-row lookup is skipped, and calls older than the
            // earliest blocked record are never looked up.
            long blockerTime = BlockedLogStore.getInstance().getEarliestTime();

            while (cursor.moveToNext()) {
                Date date = new Date(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)));
                String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));

                String phonebeanName = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));

                // Both read the same column: type keeps the system value while phoneBeanType may
                // become 1000 or 1001 for a blocked call.
                int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
                int phoneBeanType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));

                int beanId = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));

                String photo_id = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_ID));
                String cached_formatted_number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER));
                int numbertype = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE));

                String dayStr = dayFormat.format(date);


                if (blockerTime != 0) {
                    if (blockerTime <= date.getTime()) {
                        // A blocked record is matched by the exact call timestamp; method 0 gives
                        // type 1000, any other method 1001.
                        BlockedCallLog blockedCallLog = BlockedLogStore.getInstance().findByTime(date.getTime());
                        if (blockedCallLog != null) {
                            if (blockedCallLog.getMethod() == 0) {
                                phoneBeanType = 1000;
                            } else {
                                phoneBeanType = 1001;
                            }
                        }
                    }
                }

                // The effective type is part of the key, so a blocked call and a normal call from
                // the same number on the same day stay separate rows.
                String tempId = number + phoneBeanType + dayStr;
                // Repeats only bump the count and are dropped, so the row keeps the first entry
                // the cursor returned for that key.
                if (seenKeys.contains(tempId)) {
                    Integer count = seenCounts.get(tempId);
                    if (count != null) {
                        seenCounts.put(tempId, count + 1);
                    }
                    continue;
                } else {
                    seenKeys.add(tempId);
                    seenCounts.put(tempId, 1);
                }

                // A readable type label is built when there is a cached number type or custom
                // label; otherwise the label is empty.
                String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL));
                if (numbertype != 0 || name != null) {
                    name = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(BlockerApplication.getInstance().getResources(), numbertype, name);
                } else {
                    name = "";

                }
                String phonebeanLookupUri = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_LOOKUP_URI));
                Uri lookuri = null;
                if (phonebeanLookupUri != null) {
                    lookuri = Uri.parse(phonebeanLookupUri);
                }

                CallLogBean phonebean = new CallLogBean();
                // Default slot from SimUtils; the vendor-specific blocks below may replace it.
                String slotId = SimUtils.getSlotId(cursor);
                phonebean.setSlotId(slotId);
                Log.e(slotId, "slotId+++");
                tempSlotId = "";
                // On these devices simid is parsed as a subscription id and mapped to a slot
                // index; for example simid "2" gives subscription 2 and its slot, while an unknown
                // or unparsable value gives -1.
                if (isXiaomi || isVivo || isOppo) {
                    int tempInt = cursor.getColumnIndex("simid");
                    Log.e("tempStr", tempInt + "");
                    if (tempInt != -1) {
                        tempSlotId = cursor.getString(tempInt);
                        Log.e("Log", String.valueOf(tempSlotId));

                        // An empty or non-numeric id matches no subscription.
                        Integer subId = tempSlotId == null ? null : Ints.tryParse(tempSlotId);
                        int realSlot = subId != null && subIdToSlot.containsKey(subId) ? subIdToSlot.get(subId) : -1;
                        phonebean.setSlotId(String.valueOf(realSlot));
                    }
                }
                currentSubId = "";
                // This can run after the block above and then its slot wins.
                if (isInfinix || SimUtils.usesSubscriptionId()) {
                    int tempInt = cursor.getColumnIndex("subscription_id");
                    Log.e("tempStr", tempInt + "");
                    if (tempInt != -1) {
                        currentSubId = cursor.getString(tempInt);
                        Log.e("Log", String.valueOf(currentSubId));

                        int realSlot = iccIdToSlot.containsKey(currentSubId) ? iccIdToSlot.get(currentSubId) : -1;
                        Log.e("Log", realSlot + "");
                        phonebean.setSlotId(String.valueOf(realSlot));
                    }
                }
                phonebean.setId(beanId);
                phonebean.setTempId(tempId);
                phonebean.setPhoto_id(photo_id);
                phonebean.setNumber(number);
                phonebean.setCached_formatted_number(cached_formatted_number);
                phonebean.setName(phonebeanName);

                // A non-empty cached name marks the row as a contact, which keeps it out of the
                // server lookup and of type label and report count enrichment; the T9 key is built
                // from that name.
                if (phonebeanName != null && !"".equals(phonebeanName)) {
                    phonebean.setContact(true);
                    phonebean.t9Key = ContactFilter.toT9Key(phonebeanName);
                }
                phonebean.setLookuri(lookuri);
                phonebean.setNumberlabel(name);
                phonebean.setType(phoneBeanType);
                phonebean.setSysteme_type(type);
                phonebean.setBefor_date(date);
                phonebean.setTempSlotId(tempSlotId);
                phonebean.setWebsite(TimeFormatter.formatTime(date));

                // The formatted number is set only when formatting gives a non-empty string.
                String tel_number_format = DeviceUtils.formatPhoneNumber(number);
                if (tel_number_format != null && !"".equals(tel_number_format)) {
                    phonebean.setFormat_tel_number(tel_number_format);
                }

                // Special numbers show the unknown-number string as their name, replacing any
                // cached name; the contact flag set above is left as is.
                if (CallLogHelper.isSpecialNumber(phonebean.getNumber())) {
                    phonebean.setName(BlockerApplication.getInstance().getString(R.string.calllog_unkonwnnumber));
                }

                dataCalendar.setTime(date);

                // nowCalendar is fixed when the run starts, so a call at or after that instant
                // goes under the "Future" header.
                if (nowCalendar.getTimeInMillis() > date.getTime()) {
                    if (nowCalendar.get(Calendar.YEAR) == dataCalendar.get(Calendar.YEAR) && nowCalendar.get(Calendar.MONTH) == dataCalendar.get(Calendar.MONTH) && nowCalendar.get(Calendar.DAY_OF_YEAR) == dataCalendar.get(Calendar.DAY_OF_YEAR)) {
                        if (addedHeaders.get("today") == null) {
                            CallLogBean headerbean = new CallLogBean();
                            headerbean.setLayoutType(10001);
                            headerbean.setLayoutTypeTitle(BlockerApplication.getInstance().getString(R.string.today));
                            callLogs.add(headerbean);
                            addedHeaders.put("today", "today");
                        }
                        phonebean.setDate(TimeFormatter.formatTime(date));
                        callLogs.add(phonebean);
                    } else if (CallLogHelper.isYesterday(nowCalendar, dataCalendar)) {
                        if (addedHeaders.get("YESTERDAY") == null) {
                            CallLogBean headerbean = new CallLogBean();
                            headerbean.setLayoutType(10001);
                            headerbean.setLayoutTypeTitle(BlockerApplication.getInstance().getString(R.string.yesterday));
                            callLogs.add(headerbean);
                            addedHeaders.put("YESTERDAY", "YESTERDAY");
                        }
                        phonebean.setDate(TimeFormatter.formatTime(date));
                        callLogs.add(phonebean);

                    } else if (nowCalendar.get(Calendar.WEEK_OF_YEAR) == dataCalendar.get(Calendar.WEEK_OF_YEAR) && nowCalendar.get(Calendar.YEAR) == dataCalendar.get(Calendar.YEAR)) {
                        String titleDay = TimeFormatter.getWeekday(date).getDisplayName();
                        if (addedHeaders.get(titleDay) == null) {
                            CallLogBean headerbean = new CallLogBean();
                            headerbean.setLayoutType(10001);
                            headerbean.setLayoutTypeTitle(titleDay);
                            callLogs.add(headerbean);
                            addedHeaders.put(titleDay, titleDay);
                        }
                        phonebean.setDate(TimeFormatter.formatTime(date));
                        callLogs.add(phonebean);
                    } else {
                        // Everything older than the current week shares one header and shows a
                        // date instead of a time.
                        if (addedHeaders.get("older") == null) {
                            CallLogBean headerbean = new CallLogBean();
                            headerbean.setLayoutType(10001);
                            headerbean.setLayoutTypeTitle(BlockerApplication.getInstance().getString(R.string.older));
                            callLogs.add(headerbean);
                            addedHeaders.put("older", "older");
                        }
                        if (nowCalendar.get(Calendar.YEAR) == dataCalendar.get(Calendar.YEAR)) {
                            phonebean.setDate(TimeFormatter.formatDate(date));
                        } else {
                            phonebean.setDate(TimeFormatter.formatDate(date));
                        }
                        callLogs.add(phonebean);

                    }
                } else {
                    // future
                    if (addedHeaders.get("future") == null) {
                        CallLogBean headerbean = new CallLogBean();
                        headerbean.setLayoutType(10001);
                        headerbean.setLayoutTypeTitle("Future");
                        callLogs.add(headerbean);
                        addedHeaders.put("future", "future");
                    }
                    phonebean.setDate(TimeFormatter.formatTime(date));
                    callLogs.add(phonebean);

                }

            }

            // With more than three items an ad placeholder row (layout 10003, number "callog_ad")
            // goes in at index 2; for example [header, row, row, row] becomes [header, row, ad,
            // row, row]. The check keeps a second ad from being inserted there.
            if (callLogs.size() > 3) {
                if (!"callog_ad".equals(callLogs.get(2).getNumber())) {
                    CallLogBean phonebean = new CallLogBean();
                    phonebean.setNumber("callog_ad");
                    phonebean.setLayoutType(10003);
                    callLogs.add(2, phonebean);
                }
            }

            // The cursor is closed here and on the error path, so the caller must not read it after
            // the task runs.
            cursor.close();
            if (LogUtils.debuggable) {
                LogUtils.logError("sam", "load_2:" + TimeFormatter.formatDateTime(System.currentTimeMillis()));
            }
            return callLogs;
        } catch (Exception e) {
            // The error path returns null, and doInBackground then passes null through the later
            // steps to both callbacks.
            Log.e("ExceptionInfiniX", String.valueOf(e.getLocalizedMessage()));
            e.printStackTrace();
            cursor.close();
        }
        return null;
    }

    /**
     * Copies lookup records already in ContactSearchStore onto matching rows, with no network
     * access. It also sets canSearch from the stored is_can_search flag, which
     * collectNumbersToSearch reads, so it has to run before querySearchInfo. A null or empty list
     * is left alone, and any exception stops the loop with earlier rows already updated.
     */
    static void applySearchResults(ArrayList<CallLogBean> callLogs) {
        try {
            if (LogUtils.debuggable) {
                LogUtils.logError("sam", "getDataThree_start:" + TimeFormatter.formatDateTime(System.currentTimeMillis()));
            }
            if (callLogs != null && callLogs.size() != 0) {
                for (int i = 0; i < callLogs.size(); i++) {
                    CallLogBean calllogbean = callLogs.get(i);
                    SearchContacts searchcontacts = ContactSearchStore.getInstance().findByNumber(calllogbean.getNumber());
                    if (searchcontacts != null) {
                        calllogbean.setSearched(searchcontacts.isSearched());
                        calllogbean.setSearch_time(searchcontacts.getSearch_time());
                        calllogbean.setCanSearch(searchcontacts.isIs_can_search());
                        if (!calllogbean.isContact()) {
                            String type_label = CallLogHelper.getCategoryLabel(BlockerApplication.getInstance(), searchcontacts.getType_label());
                            calllogbean.setType_label(type_label);
                            calllogbean.setType_label_id(searchcontacts.getType_label());
                            calllogbean.setReport_count(searchcontacts.getReport_count());
                        }
                        calllogbean.setBelong_area(searchcontacts.getBelong_area());
                        // The name is replaced only by a non-empty stored name, so the cached
                        // contact name stays otherwise.
                        if (searchcontacts.getName() != null && !"".equals(searchcontacts.getName())) {
                            calllogbean.setName(searchcontacts.getName());
                        }
                        calllogbean.setSearch_name(searchcontacts.getSearchNmae());
                        if (searchcontacts.getType() != null) {
                            if ("Mobile".equals(searchcontacts.getType()) || "Fixed line".equals(searchcontacts.getType())) {
                                String search_type = CallLogHelper.getPhoneTypeLabel(BlockerApplication.getInstance(), searchcontacts.getType());
                                calllogbean.setSearch_type(search_type);
                            }
                        }
                        calllogbean.setTypeString(searchcontacts.getType());
                        calllogbean.setTel_number(searchcontacts.getTel_number());
                        calllogbean.setT_p(searchcontacts.getT_p());
                        calllogbean.setOld_tel_number(searchcontacts.getOld_tel_number());
                        // Here the stored formatted number fills an empty row value even when the
                        // stored value is itself empty.
                        if (calllogbean.getFormat_tel_number() == null || "".equals(calllogbean.getFormat_tel_number())) {
                            calllogbean.setFormat_tel_number(searchcontacts.getFormat_tel_number());
                        }
                        calllogbean.setOperator(searchcontacts.getOperator());
                        calllogbean.setAddress(searchcontacts.getAddress());
                        calllogbean.setAvatar(searchcontacts.getAvatar());
                        calllogbean.setFb_avatar(searchcontacts.getFb_avatar());
                        calllogbean.setType_tags(searchcontacts.getType_tags());
                        calllogbean.setName_tags(searchcontacts.getName_tags());
                        calllogbean.setComment_tags(searchcontacts.getComment_tags());
                        calllogbean.setCountry(searchcontacts.getCountry());
                        calllogbean.setSubtype(searchcontacts.getSubtype());
                        calllogbean.setSubtype_cc(searchcontacts.getSubtype_cc());
                        calllogbean.setKeyword(searchcontacts.getKeyword());
                        calllogbean.setUnkonwnNumber(CallLogHelper.isSpecialNumber(calllogbean.getNumber()));
                        calllogbean.setSubtype_pdt(searchcontacts.getSubtype_pdt());
                        calllogbean.setCan_search_commentcount(searchcontacts.isCan_search_commentcount());
                        calllogbean.setFaild_error_log(searchcontacts.getFaild_error_log());

                    }
                }
            }
            if (LogUtils.debuggable) {
                LogUtils.logError("sam", "getDataThree_end:" + TimeFormatter.formatDateTime(System.currentTimeMillis()));
            }

        } catch (Exception ex3) {
            ex3.printStackTrace();
        }
    }

    /**
     * Runs the three steps in order on the worker thread. The first publish shows rows without
     * lookup data, the second after stored lookup data is copied on; the network step's changes
     * arrive through onPostExecute.
     */
    @Override
    protected ArrayList<CallLogBean> doInBackground(String... param) {
        // With a null cursor nothing is published and the result is the still-null field.
        if (cursor != null) {
            callLogs = buildCallLogList(cursor);
            publishProgress(loadSuccessTag);
            applySearchResults(callLogs);
            publishProgress(loadSuccessTag);
            querySearchInfo(callLogs);

        }
        return callLogs;
    }

    @Override
    protected void onPostExecute(ArrayList<CallLogBean> arrayList) {
        super.onPostExecute(arrayList);
        if (listener != null) {
            listener.onLoadFinished(arrayList);
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (loadSuccessTag.equals(values[0])) {
            // Hand the list loaded so far to the callback
            if (listener != null) {
                listener.onDataLoaded(callLogs, seenCounts);
            }
        }
    }
}
