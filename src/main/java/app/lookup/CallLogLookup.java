/*
 * Looks up a phone number in the stored contact-search records off the main thread and hands the
 * result to a callback on the main thread. lookup starts a LookupTask, whose background step reads
 * the record from ContactSearchStore. It copies the record into a new CallLogBean, adding labels
 * from CallLogHelper and a device contact name. onPostExecute then delivers the bean, or null, to
 * the callback.
 */
package app.lookup;

import android.os.AsyncTask;

import calllog.CallLogHelper;
import com.qualetor.callblocker.BlockerApplication;
import com.qualetor.callblocker.bean.CallLogBean;
import com.qualetor.callblocker.bean.SearchContacts;
import db.ContactSearchStore;

public class CallLogLookup {

    public static void lookup(String number, CallLogCallback callback) {
        // The thread-pool executor lets several lookups run at once instead of queuing on
        // AsyncTask's serial default.
        new LookupTask(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, number);
    }

    private static class LookupTask extends AsyncTask<String, Void, CallLogBean> {

        private CallLogCallback callback;

        public LookupTask(CallLogCallback callback) {
            this.callback = callback;
        }

        @Override
        protected CallLogBean doInBackground(String... strings) {
            // Only the first parameter is read; lookup always passes exactly one.
            String number = strings[0];
            try {

                // With no record, no bean is built and the method falls through to return null.
                SearchContacts record = ContactSearchStore.getInstance().findByNumber(number);
                if (record != null) {
                    CallLogBean callLogBean = new CallLogBean();

                    // The displayed number is chosen in three steps, each replacing the last when
                    // non-empty: the queried number, then the record's tel_number, then its
                    // old_tel_number below. Example: query 123, tel 456 and old 789 give 789; with
                    // an empty old number they give 456.
                    callLogBean.setNumber(number);
                    if (record.getTel_number()!=null&&!"".equals(record.getTel_number())) {
                        callLogBean.setNumber(record.getTel_number());
                    }
                    callLogBean.setType_label_id(record.getType_label());
                    callLogBean.setType_label(CallLogHelper.getCategoryLabel(BlockerApplication.getInstance(), record.getType_label()));
                    String type = record.getType();
                    if (type != null) {
                        // A localized phone-type label is set only for the type strings Mobile and
                        // Fixed line; the raw type is kept for every record.
                        if ("Mobile".equals(type) || "Fixed line".equals(type)) {
                            callLogBean.setSearch_type(CallLogHelper.getPhoneTypeLabel(BlockerApplication.getInstance(), type));

                        }
                    }
                    callLogBean.setTypeString(type);
                    callLogBean.setFaild_error_log(record.getFaild_error_log());

                    String name = record.getName();
                    String s_name = record.getSearchNmae();
                    // A missing name becomes an empty string here and may still be replaced by a
                    // device contact name at the end.
                    if (name!=null&&!"".equals(name)) {
                        callLogBean.setName(name);
                    } else {
                        callLogBean.setName("");
                    }
                    callLogBean.setSearch_name(s_name);
                    String old_tel_number = record.getOld_tel_number();
                    if (old_tel_number!=null&&!"".equals(old_tel_number)) {
                        callLogBean.setOld_tel_number(old_tel_number);
                        callLogBean.setNumber(old_tel_number);
                    } else {
                        // When the record has no old number, the queried number is stored as the
                        // old number.
                        callLogBean.setOld_tel_number(number);
                    }
                    String operator = record.getOperator();
                    if (operator != null && !"".equals(operator)) {
                        callLogBean.setOperator(operator);
                    }
                    String format_tel_number = record.getFormat_tel_number();
                    if (format_tel_number != null && !"".equals(format_tel_number)) {
                        callLogBean.setFormat_tel_number(format_tel_number);
                    }
                    callLogBean.setTel_number(record.getTel_number());
                    callLogBean.setT_p(record.getT_p());
                    String avatar = record.getAvatar();
                    if (avatar != null && !"".equals(avatar)) {
                        callLogBean.setAvatar(avatar);
                    }
                    String reportCount = record.getReport_count();
                    if ("".equals(reportCount)) {
                        callLogBean.setReport_count("");
                    } else {
                        callLogBean.setReport_count(reportCount);
                    }
                    String belong_area = record.getBelong_area();
                    // belong_area is never left null: an absent value becomes an empty string.
                    if (belong_area != null && !"".equals(belong_area)) {
                        callLogBean.setBelong_area(belong_area);
                    } else {
                        callLogBean.setBelong_area("");
                    }
                    String soft_comments = record.getSoft_comments();
                    if (soft_comments != null && !"".equals(soft_comments)) {
                        callLogBean.setComment_tags(soft_comments);
                    }
                    String country = record.getCountry();
                    if (country != null && !"".equals(country)) {
                        callLogBean.setCountry(country);
                    }
                    String address = record.getAddress();
                    if (address != null && !"".equals(address)) {
                        callLogBean.setAddress(address);
                    }
                    // The device contact name is looked up with the queried number, not the chosen
                    // display number. When one is found, it replaces the record name and marks the
                    // bean as a contact.
                    String contactName = CallLogHelper.lookupContactName(BlockerApplication.getInstance(), number);
                    if (contactName != null && !"".equals(contactName)) {
                        callLogBean.setContact(true);
                        callLogBean.setName(contactName);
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
            // Runs on the main thread; with a null callback the result is simply dropped.
            if (callback != null) {
                callback.onResult(callLogBean);
            }
        }
    }
}
