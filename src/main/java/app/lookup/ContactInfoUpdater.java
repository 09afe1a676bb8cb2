/*
 * Writes what a CallLogBean says about a number into the contact-search store, off the main
 * thread. update starts an UpdateContactTask, which looks up the record for the given number. With
 * no record, it builds and saves a new SearchContacts from the bean; otherwise it merges the bean
 * into the existing record and saves it back. Nothing is reported to the caller, and failures are
 * only printed.
 */
package app.lookup;

import android.os.AsyncTask;

import com.qualetor.callblocker.bean.CallLogBean;
import com.qualetor.callblocker.bean.SearchContacts;
import com.qualetor.callblocker.utils.LogUtils;
import db.ContactSearchStore;

public class ContactInfoUpdater {


    public static void update(CallLogBean callLog, String originNumber, boolean canAsync) {
        new UpdateContactTask(callLog, originNumber, canAsync).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class UpdateContactTask extends AsyncTask<String, String, String> {


        private CallLogBean callLog;
        private String number;
        /**
         * Set in the background step to the record found for the number, or null when none exists.
         */
        private SearchContacts savedContact;
        boolean forceUpdate;


        public UpdateContactTask(CallLogBean callLog, String number, boolean forceUpdate) {
            this.callLog = callLog;
            this.number = number;
            this.forceUpdate = forceUpdate;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                //保存的号码数据
                savedContact = ContactSearchStore.getInstance().findByNumber(number);
                if (LogUtils.debuggable) {
                    LogUtils.logError("wbb", "保存数据");
                }
                // Insert path: the number passed to update is not copied into the new record; its
                // numbers all come from the bean.
                if (savedContact == null) {
                    if (LogUtils.debuggable) {
                        LogUtils.logError("wbb", "没有该数据数据");
                    }
                    SearchContacts saveData = new SearchContacts();
                    // tel_number is written twice, and the later setTel_number with the bean's
                    // tel_number is the value that gets saved.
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
                    // belong_area is stored as an empty string rather than null when the bean has
                    // none.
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
                    ContactSearchStore.getInstance().save(saveData);
                } else {

                    //更新数据
                    String type = savedContact.getType();
                    // Merge path, fill-only fields: type, type label, operator and search name are
                    // taken from the bean only when the record's own value is null or empty and
                    // the bean's is not. Existing values therefore survive: a record type Mobile
                    // with a bean type Fixed line keeps Mobile.
                    if (type==null||"".equals(savedContact.getType())) {
                        String type_string = callLog.getTypeString();
                        if (type_string!=null&&!"".equals(type_string)){
                            savedContact.setType(type_string);
                        }
                    }
                    String type_label = savedContact.getType_label();
                    if (type_label==null||"".equals(savedContact.getType_label())) {
                        String label = callLog.getType_label_id();
                        if (label!=null &&!"".equals(label)){
                            savedContact.setType_label(label);
                        }

                    }
                    String operator = savedContact.getOperator();
                    if (operator==null||"".equals(operator)) {
                        String operator1 = callLog.getOperator();
                        if (operator1!=null&&!"".equals(operator1))
                            savedContact.setOperator(operator1);
                    }

                    // Name is replaced unconditionally, so a null or empty bean name replaces a
                    // stored one.
                    String name = callLog.getName();
                    savedContact.setName(name);
                    // If the record has no search name, a non-empty call log search name becomes
                    // its search name.
                    String searchNmae = savedContact.getSearchNmae();
                    if (searchNmae==null||"".equals(searchNmae)) {
                        String search_name = callLog.getSearch_name();
                        if (search_name!=null&&!"".equals(search_name)) {
                            savedContact.setSearchNmae(search_name);
                        }
                    }
                    // Report count and the result code always overwrite the stored values.
                    savedContact.setReport_count(callLog.getReport_count());
                    int result_code = callLog.getFaild_error_log();
                    savedContact.setFaild_error_log(result_code);
                    // A result code of 1 marks the record as searched and leaves its search time
                    // alone. Any other code, such as 0, instead stamps the search time with the
                    // current milliseconds.
                    if (result_code == 1) {
                        savedContact.setSearched(true);
                    } else {
                        savedContact.setSearch_time(System.currentTimeMillis());
                    }
                    // Tag fields, the format number and tel_number are replaced only by non-empty
                    // bean values.
                    String comment_tags = callLog.getComment_tags();
                    if (comment_tags!=null&&!"".equals(comment_tags)) {
                        savedContact.setComment_tags(comment_tags);
                    }
                    String name_tags = callLog.getName_tags();
                    if (name_tags!=null&&!"".equals(name_tags)) {

                        savedContact.setName_tags(name_tags);
                    }
                    String type_tags = callLog.getType_tags();
                    if (type_tags!=null&&!"".equals(type_tags)){

                        savedContact.setType_tags(type_tags);
                    }
                    String format_tel_number = callLog.getFormat_tel_number();
                    if (format_tel_number!=null&&!"".equals(format_tel_number))
                        savedContact.setFormat_tel_number(format_tel_number);
                    String tel_number = callLog.getTel_number();
                    if (tel_number!=null&&!"".equals(tel_number))
                        savedContact.setTel_number(tel_number);
                    // From here every field is overwritten as is, nulls included. soft_comments
                    // takes the same bean value as comment_tags above, even when that value is
                    // empty.
                    savedContact.setBelong_area(callLog.getBelong_area());
                    savedContact.setAddress(callLog.getAddress());
                    savedContact.setAvatar(callLog.getAvatar());
                    savedContact.setT_p(callLog.getT_p());
                    savedContact.setCc(callLog.getSubtype_cc());
                    savedContact.setSoft_comments(callLog.getComment_tags());
                    // save receives the record read at the start of this step, now carrying the
                    // merged fields.
                    ContactSearchStore.getInstance().save(savedContact);
                }
            } catch (Exception e) {
                // Exceptions from the store or the bean are printed and swallowed; the task always
                // returns null.
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
}
