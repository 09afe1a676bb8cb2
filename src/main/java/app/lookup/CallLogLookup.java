package app.lookup;

import android.os.AsyncTask;

import calllog.CallLogHelper;
import com.qualetor.callblocker.BlockerApplication;
import com.qualetor.callblocker.bean.CallLogBean;
import com.qualetor.callblocker.bean.SearchContacts;
import db.ContactSearchStore;

/**
 * Looks up the saved contact search record for one number and converts it to a call log bean.
 */
public class CallLogLookup {

    public static void lookup(String number, CallLogCallback callback) {
        // The number is the task's single parameter, read back as strings[0].
        new LookupTask(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, number);
    }

    private static class LookupTask extends AsyncTask<String, Void, CallLogBean> {

        private CallLogCallback callback;

        public LookupTask(CallLogCallback callback) {
            this.callback = callback;
        }

        @Override
        protected CallLogBean doInBackground(String... strings) {
            String number = strings[0];
            try {

                SearchContacts cursor = ContactSearchStore.getInstance().findByNumber(number);
                // No record, or any exception, gives null to the callback.
                if (cursor != null) {
                    CallLogBean callLogBean = new CallLogBean();

                    // Number precedence: old_tel_number if non-empty, then the record's tel
                    // number, then the queried number.
                    callLogBean.setNumber(number);
                    if (cursor.getTel_number()!=null&&!"".equals(cursor.getTel_number())) {
                        callLogBean.setNumber(cursor.getTel_number());
                    }
                    callLogBean.setType_label_id(cursor.getType_label());
                    callLogBean.setType_label(CallLogHelper.getCategoryLabel(BlockerApplication.getInstance(), cursor.getType_label()));
                    String type = cursor.getType();
                    if (type != null) {
                        // Only these two type strings get a search type. The raw type is kept
                        // either way.
                        if ("Mobile".equals(type) || "Fixed line".equals(type)) {
                            callLogBean.setSearch_type(CallLogHelper.getPhoneTypeLabel(BlockerApplication.getInstance(), type));

                        }
                    }
                    callLogBean.setTypeString(type);
                    callLogBean.setFaild_error_log(cursor.getFaild_error_log());

                    String name = cursor.getName();
                    String s_name = cursor.getSearchNmae();
                    if (name!=null&&!"".equals(name)) {
                        callLogBean.setName(name);
                    } else {
                        // Name falls back to an empty string, never null.
                        callLogBean.setName("");
                    }
                    callLogBean.setSearch_name(s_name);
                    String old_tel_number = cursor.getOld_tel_number();
                    if (old_tel_number!=null&&!"".equals(old_tel_number)) {
                        callLogBean.setOld_tel_number(old_tel_number);
                        callLogBean.setNumber(old_tel_number);
                    } else {
                        // The old number falls back to the queried number, not to the record's tel
                        // number.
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
                    // Report count is copied as is, null included.
                    if ("".equals(reportCount)) {
                        callLogBean.setReport_count("");
                    } else {
                        callLogBean.setReport_count(reportCount);
                    }
                    String belong_area = cursor.getBelong_area();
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
                    // Device contact lookup uses the queried number. A match overrides the name
                    // and marks the bean as a contact.
                    String name1 = CallLogHelper.lookupContactName(BlockerApplication.getInstance(), number);
                    if (name1 != null && !"".equals(name1)) {
                        callLogBean.setContact(true);
                        callLogBean.setName(name1);
                    }
                    return callLogBean;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(CallLogBean callLogBean) {
            super.onPostExecute(callLogBean);
            // The callback runs on the main thread and also receives null.
            if (callback != null) {
                callback.onResult(callLogBean);
            }
        }
    }
}
