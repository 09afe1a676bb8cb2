/*
 * Keeps the search history in HistoryStore and converts it to CallLogBeans, with every store
 * access on AsyncTask's thread pool. saveHistory copies a CallLogBean into a timestamped
 * SearchHistory and reports back with the same bean. loadHistory reads all entries, maps each
 * through toCallLog and hands the list to a CallLogsListener. clearHistory empties the store
 * without reporting. Each call starts its own task on the parallel executor, so the order of calls
 * does not fix the order in which saves, loads and clears reach the store.
 */
package app.lookup;

import android.os.AsyncTask;

import calllog.CallLogHelper;
import com.qualetor.callblocker.BlockerApplication;
import com.qualetor.callblocker.bean.CallLogBean;
import com.qualetor.callblocker.bean.SearchHistory;
import com.qualetor.callblocker.utils.LogUtils;
import historystore.HistoryStore;

import java.util.ArrayList;

public class SearchHistoryManager {

    /**
     * Builds a CallLogBean from one history entry with the same field rules as the contact lookup.
     * The shown number is the entry's tel_number unless a non-empty old_tel_number replaces it,
     * and a missing old number falls back to tel_number. Returns null only for a null entry.
     */
    private static CallLogBean toCallLog(SearchHistory cursor) {
        if (cursor != null) {
            CallLogBean callLogBean = new CallLogBean();

            String number = cursor.getTel_number();
            callLogBean.setNumber(number);
            if (cursor.getTel_number()!=null&&!"".equals(cursor.getTel_number())) {
                callLogBean.setNumber(cursor.getTel_number());
            }
            callLogBean.setType_label_id(cursor.getType_label());
            callLogBean.setType_label(CallLogHelper.getCategoryLabel(BlockerApplication.getInstance(), cursor.getType_label()));
            String type = cursor.getType();
            if (type != null) {
                // Only Mobile and Fixed line get a localized phone-type label; the raw type string
                // is kept regardless.
                if ("Mobile".equals(type) || "Fixed line".equals(type)) {
                    callLogBean.setSearch_type(CallLogHelper.getPhoneTypeLabel(BlockerApplication.getInstance(), type));

                }
            }
            callLogBean.setTypeString(type);
           callLogBean.setFaild_error_log(cursor.getFaild_error_log());

            String name = cursor.getName();
            String s_name = cursor.getSearchNmae();
            // An absent name becomes empty. A device contact name found below for the same number
            // replaces it and sets the contact flag.
            if (name!=null&&!"".equals(name)) {
                callLogBean.setName(name);
            } else {
                callLogBean.setName("");
            }
            callLogBean.setSearch_name(s_name);
            String old_tel_number = cursor.getOld_tel_number();
            if (old_tel_number!=null&&!"".equals(old_tel_number)) {
                callLogBean.setOld_tel_number(old_tel_number);
                callLogBean.setNumber(old_tel_number);
            } else {
                callLogBean.setOld_tel_number(number);
            }
            String operator = cursor.getOperator();
            if (operator != null && !"".equals(operator)) {
                callLogBean.setOperator(operator);
            }
            String format_tel_number = cursor.getFormat_tel_number();
            if (format_tel_number != null && !"".equals(format_tel_number)) {
                callLogBean.setFormat_tel_number(format_tel_number);
            }
            callLogBean.setTel_number(cursor.getTel_number());
            callLogBean.setT_p(cursor.getT_p());
            String avatar = cursor.getAvatar();
            if (avatar != null && !"".equals(avatar)) {
                callLogBean.setAvatar(avatar);
            }
            String reportCount = cursor.getReport_count();
            if ("".equals(reportCount)) {
                callLogBean.setReport_count("");
            } else {
                callLogBean.setReport_count(reportCount);
            }
            String belong_area = cursor.getBelong_area();
            // belong_area is always non-null in the result, and empty when the entry has none.
            if (belong_area != null && !"".equals(belong_area)) {
                callLogBean.setBelong_area(belong_area);
            } else {
                callLogBean.setBelong_area("");
            }
            String soft_comments = cursor.getSoft_comments();
            if (soft_comments != null && !"".equals(soft_comments)) {
                callLogBean.setComment_tags(soft_comments);
            }
            String country = cursor.getCountry();
            if (country != null && !"".equals(country)) {
                callLogBean.setCountry(country);
            }
            String address = cursor.getAddress();
            if (address != null && !"".equals(address)) {
                callLogBean.setAddress(address);
            }
            // The contact lookup runs for every entry, so loading a history makes one lookup per
            // entry.
            String name1 = CallLogHelper.lookupContactName(BlockerApplication.getInstance(), number);
            if (name1 != null && !"".equals(name1)) {
                callLogBean.setContact(true);
                callLogBean.setName(name1);
            }
            return callLogBean;
        }
        return null;
    }

    public static void clearHistory() {
        new ClearHistoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Public and has no callback, so nothing tells the caller when the store has been cleared.
     */
    public static class ClearHistoryTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            HistoryStore.getInstance().clear();
            return null;
        }
    }

    public static void saveHistory(CallLogBean callLog, CallLogCallback listener) {
        new SaveHistoryTask(callLog, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class SaveHistoryTask extends AsyncTask<String, String, String> {

        private CallLogBean callLog;
        private CallLogCallback listener;

        public SaveHistoryTask(CallLogBean callLog, CallLogCallback listener) {
            this.callLog = callLog;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                if (LogUtils.debuggable) {
                    LogUtils.logError("wbb", "保存历史数据");
                }
                // A null bean saves nothing and returns null, so the listener is not called.
                if (callLog == null) return null;
                SearchHistory saveData = new SearchHistory();
                // The entry time is the moment of saving, not of the original call or search.
                saveData.setTime(System.currentTimeMillis());
                // tel_number is set first from the bean's number and later replaced by its
                // tel_number, which is the value stored.
                saveData.setTel_number(callLog.getNumber());
                saveData.setType_label(callLog.getType_label_id());
                saveData.setType(callLog.getTypeString());
                saveData.setFaild_error_log(callLog.getFaild_error_log());
                saveData.setName(callLog.getName());
                saveData.setSearchNmae(callLog.getSearch_name());
                saveData.setOld_tel_number(callLog.getOld_tel_number());
                String operator = callLog.getOperator();
                if (operator != null && !"".equals(operator)) {

                    saveData.setOperator(operator);
                }
                String format_tel_number = callLog.getFormat_tel_number();
                if (format_tel_number != null && !"".equals(format_tel_number)) {
                    saveData.setFormat_tel_number(format_tel_number);
                }
                saveData.setTel_number(callLog.getTel_number());
                saveData.setT_p(callLog.getT_p());
                String avatar = callLog.getAvatar();
                if (avatar != null && !"".equals(avatar)) {
                    saveData.setAvatar(avatar);
                }
                String reportCount = callLog.getReport_count();
                if ("".equals(reportCount)) {
                    saveData.setReport_count("");
                } else {
                    saveData.setReport_count(reportCount);
                }
                String belong_area = callLog.getBelong_area();
                // An absent belong_area is stored as an empty string.
                if (belong_area != null && !"".equals(belong_area)) {
                    saveData.setBelong_area(belong_area);
                } else {
                    saveData.setBelong_area("");
                }
                String soft_comments = callLog.getComment_tags();
                if (soft_comments != null && !"".equals(soft_comments)) {
                    saveData.setSoft_comments(soft_comments);
                }
                String country = callLog.getCountry();
                if (country != null && !"".equals(country)) {
                    saveData.setCountry(country);
                }
                String address = callLog.getAddress();
                if (address != null && !"".equals(address)) {
                    saveData.setAddress(address);
                }
                if (LogUtils.debuggable) {
                    LogUtils.logError("wbb", saveData.toString());
                }
                HistoryStore.getInstance().save(saveData);
                // This non-null result is the only success signal that onPostExecute checks.
                return "success";
            } catch (Exception e) {
                // A failed save returns null, and the listener is skipped without notice.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The listener receives the bean that was passed in, not the stored SearchHistory.
            if (s != null) {
                if (listener != null) {
                    listener.onResult(callLog);
                }
            }


        }
    }

    public static void loadHistory(CallLogsListener listener) {
        new LoadHistoryTask(listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class LoadHistoryTask extends AsyncTask<String, Void, ArrayList<CallLogBean>> {


        private CallLogsListener listener;

        public LoadHistoryTask(CallLogsListener listener) {
            this.listener = listener;
        }

        @Override
        protected ArrayList<CallLogBean> doInBackground(String... strings) {
            try {
                // Beans keep the order that loadAll returns; null conversions are dropped, though
                // toCallLog yields null only for a null entry.
                ArrayList<SearchHistory> historys = HistoryStore.getInstance().loadAll();
                ArrayList<CallLogBean> beans = new ArrayList<>();
                for (SearchHistory history : historys) {
                    CallLogBean callLog = toCallLog(history);
                    if (callLog != null)
                        beans.add(callLog);
                }
                return beans;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<CallLogBean> callLogBeans) {
            super.onPostExecute(callLogBeans);
            if (listener != null) {
                listener.onCallLogsLoaded(callLogBeans);
            }
        }
    }
}
