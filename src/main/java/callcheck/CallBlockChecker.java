/*
 * Decides, on pool threads, whether a number should be blocked or should get a prompt dialog, and
 * carries out the configured rejection. checkNumber runs ContactCheckTask, which tests rules in a
 * fixed order and returns the first verdict found. checkNumberWithType runs NumberCheckTask for
 * the dialog decision. Both hand (result, isContact) to the listener on the main thread through
 * onPostExecute. applyMode acts on a positive verdict, and clears the shared static enabled flag
 * just before any hang-up it makes.
 */
package callcheck;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.CallLog;

import com.qualetor.callblocker.BlockerApplication;
import com.qualetor.callblocker.bean.BlockCall;
import com.qualetor.callblocker.bean.SearchContacts;
import com.qualetor.callblocker.utils.AppPrefs;
import com.qualetor.callblocker.utils.CallEndHelper;
import com.qualetor.callblocker.utils.ContactUtils;
import com.qualetor.callblocker.utils.CountryUtils;
import com.qualetor.callblocker.utils.DeviceUtils;
import com.qualetor.callblocker.utils.LogUtils;
import com.qualetor.callblocker.utils.PermissionUtils;
import store.BlockCallStore;
import db.ContactSearchStore;
import store.WhiteListStore;

import java.util.ArrayList;

public class CallBlockChecker {


    /**
     * Static flag, true when the class loads; modes 0 and 2 set it to false immediately before
     * ending the call, and this class never sets it back to true.
     */
    public static boolean enabled = true;
    /**
     * 根据拦截方式进行拒接
     */
    public static void applyMode(final Context context) {
        // Mode 1 only silences the ringer, 0 ends the call at once, 2 calls answerCall and ends the
        // call a second later; any other value does nothing.
        int mode = AppPrefs.getBlockMethod();
        if (mode == 1) {
            DeviceUtils.silenceRinger(context);
        } else if (mode == 0) {
            enabled = false;
            CallEndHelper.endCallNow(context);
        } else if (mode == 2) {
            CallEndHelper.answerCall(context);
            // A Handler built with no arguments binds to the calling thread's Looper, so applyMode
            // must run on a thread that has one, such as the main thread, or the constructor
            // throws.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    enabled = false;
                    CallEndHelper.endCallNow(context);
                }
            }, 1000);
        }
    }


    /**
     * Same modes and steps as applyMode, reading the same block method.
     */
    public static void applyModeFromSettings(final Context context) {
        int mode = AppPrefs.getBlockMethod();
        if (mode == 1) {
            DeviceUtils.silenceRinger(context);
        } else if (mode == 0) {
            enabled = false;
            CallEndHelper.endCallNow(context);
        } else if (mode == 2) {
            CallEndHelper.answerCall(context);
            // Same Looper requirement as in applyMode; the hang-up runs 1000 ms after answering.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    enabled = false;
                    CallEndHelper.endCallNow(context);
                }
            }, 1000);
        }
    }

    /**
     * Returns at once; the verdict arrives later on the main thread, and the thread pool executor
     * lets several checks run in parallel.
     */
    public static void checkNumber(final String number, final BlockCheckListener listener) {
        ContactCheckTask task = new ContactCheckTask(number, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A number counts as foreign only if it starts with "+" or "00" and the digits after that
     * prefix do not start with the device's country code. With code "86": "+8613800001234" gives
     * false, "+14155550100" gives true, "0044207..." becomes "44207..." and gives true. Numbers
     * with neither prefix give false. Any exception, such as a null number or missing country
     * info, is caught and also gives false.
     */
    public static boolean isForeignNumber(Context context, String phoneNumber) {
        try {
            /*根据客户端的区域判断如果本地区域00开头，并不是本地电话，则认为是国际电话*/
            String country_code = CountryUtils.getCountryInfo(BlockerApplication.getInstance()).getCountry_code();

            if (LogUtils.debuggable) {
                LogUtils.logError("customblock", "本地cc=" + country_code);
            }
            if (phoneNumber.startsWith("+")) {
                if (!phoneNumber.substring(1).startsWith(country_code)) {
                    return true;
                }
            } else if (phoneNumber.startsWith("00")) {

                String number = phoneNumber.substring(2);
                if (LogUtils.debuggable) {
                    LogUtils.logError("customblock", "以00开头" + phoneNumber + "-->" + number);
                }

                if (!number.startsWith(country_code)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Decides whether to show the prompt dialog, not whether to block; the type is the call's
     * CallLog.Calls type.
     */
    public static void checkNumberWithType(final String number, int type, final BlockCheckListener listener) {

        NumberCheckTask task = new NumberCheckTask(number, type, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * A true result means show the dialog. Unknown (null or empty) numbers, outgoing calls and
     * contacts can each veto it through their own preference, and the first veto returns false.
     */
    private static class NumberCheckTask extends AsyncTask<String, Void, Boolean> {
        private String phoneNumber;
        private BlockCheckListener listener;
        private boolean isContact;
        private int type;

        NumberCheckTask(String phoneNumber, int type, BlockCheckListener listener) {
            this.phoneNumber = phoneNumber;
            this.listener = listener;
            this.type = type;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Without contacts permission isContact stays false, so the contacts preference can
            // never veto in that case.
            if (PermissionUtils.hasContactsPermission(BlockerApplication.getInstance())) {
                isContact = ContactUtils.isContact(BlockerApplication.getInstance(), phoneNumber);
            }
            //匹配未知来电
            if ((phoneNumber == null || "".equals(phoneNumber) || phoneNumber.isEmpty())) {
                if (!AppPrefs.getShowDialogForUnknown()) {
                    return false;
                }
            }
            //判断在外拨时外拨开关
            if (type == CallLog.Calls.OUTGOING_TYPE) {
                if (!AppPrefs.getShowDialogForOutgoing()) {
                    return false;
                }
            }

            //在有联系人名称情况下，根据设置是否弹出提示
            if (isContact && !AppPrefs.getShowDialogForContacts()) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (listener != null) {
                // isContact is passed on even when the result is false, so the listener can use it
                // either way.
                listener.onResult(result, isContact);
            }
        }
    }


    /**
     * A true result means block. The master switch and the whitelist come first, so they override
     * every later rule, including spam hits.
     */
    private static class ContactCheckTask extends AsyncTask<String, Void, Boolean> {
        private String phoneNumber;
        private BlockCheckListener listener;
        private boolean isContact;

        ContactCheckTask(String phoneNumber, BlockCheckListener listener) {
            this.phoneNumber = phoneNumber;
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(String... params) {

            if (!AppPrefs.getOpenAllBlockSwitch()) {
                return false;//如果全部拦截开关为关闭状态，则直接通过
            }
            boolean whiteListed = WhiteListStore.getInstance().contains(phoneNumber);
            if (whiteListed) {
                return false;
            }
            // The contact lookup runs for any non-null number whatever the permission; the
            // permission is only checked later, at the stranger rule.
            if (phoneNumber != null) {
                isContact = ContactUtils.isContact(BlockerApplication.getInstance(), phoneNumber);
            }

            //判断是否开启网络拦截
            if (phoneNumber != null) {
                if (AppPrefs.getOpenSpammersBlockSwitch()) {
                    // A spam record blocks only when both its type label and its report count are
                    // non-empty; a record with a label but no count falls through to the later
                    // rules.
                    SearchContacts searchContacts = ContactSearchStore.getInstance().findByNumber(phoneNumber);
                    if (searchContacts != null) {
                        String typeLabel = searchContacts.getType_label();
                        String reportCount = searchContacts.getReport_count();
                        if (LogUtils.debuggable) {
                            LogUtils.logError("wbb", "typeLabel: " + typeLabel);
                            LogUtils.logError("wbb", "reportCount: " + reportCount);
                        }
                        if (typeLabel != null && !"".equals(typeLabel)) {
                            if (reportCount != null && !"".equals(reportCount)) {
                                return true;//拦截
                            }
                        }
                    }
                }
            }
            //匹配未知来电
            if ((phoneNumber == null || "".equals(phoneNumber) || phoneNumber.isEmpty())) {
                if (AppPrefs.getOpenHideBlockSwitch()) {
                    return true;//开启了未知来电拦截为true
                }
            }
            //国际电话拦截
            if (phoneNumber != null) {
                // isForeignNumber is evaluated before the switch, so the prefix check runs even
                // when international blocking is off.
                if (CallBlockChecker.isForeignNumber(BlockerApplication.getInstance(), phoneNumber) && AppPrefs.getOpenInternationalBlockSwitch()) {
                    return true;
                }
            }

            if (LogUtils.debuggable) LogUtils.logError("wbb", "判断联系人: " + isContact);
            //拦截陌生号码逻辑
            if (PermissionUtils.hasContactsPermission(BlockerApplication.getInstance())) {
                if (!isContact) {
                    if (AppPrefs.getOpenUnContactsBlockSwitch()) {
                        return true;
                    }
                }
            }

            //单个号码拦截
            if (phoneNumber != null) {
                // Candidates are fetched by the key DeviceUtils.getLastFourDigits returns, then
                // confirmed with PhoneNumberUtils.compare, which treats differently formatted
                // forms of a number as equal rather than requiring identical strings.
                String lastFourDigits = DeviceUtils.getLastFourDigits(phoneNumber);
                ArrayList<BlockCall> candidates = BlockCallStore.getInstance().getByNumber(lastFourDigits);
                if (candidates != null) {
                    if (candidates.size() > 0) {
                        for (BlockCall blockCall : candidates) {
                            String entryNumber = blockCall.getNumber();
                            if (LogUtils.debuggable) {
                                LogUtils.logError("wbb", "phoneNumer: " + entryNumber);
                            }
                            if (entryNumber != null) {
                                if (android.telephony.PhoneNumberUtils.compare(entryNumber, phoneNumber)) {
                                    if (LogUtils.debuggable) {
                                        LogUtils.logError("wbb", "phoneNumerCompare: " + entryNumber);
                                        LogUtils.logError("wbb", "phoneCompare: " + phoneNumber);
                                    }
                                    return true;//拦截
                                }
                            }
                        }
                    }
                }
            }
            // Prefix rule: the whole store is scanned, and a stored entry such as "400" blocks any
            // incoming number that begins with it, for example "4001234567".
            if (phoneNumber != null) {
                ArrayList<BlockCall> entries = BlockCallStore.getInstance().getAll();
                if (entries != null) {
                    if (entries.size() > 0) {
                        for (BlockCall blockCall : entries) {
                            String entryNumber = blockCall.getNumber();
                            if (entryNumber != null) {
                                if (phoneNumber.startsWith(entryNumber)) {
                                    return true;//拦截
                                }
                            }
                        }
                    }
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onResult(result, isContact);
            }
        }
    }
}
