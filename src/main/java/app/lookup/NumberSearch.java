/*
 * Looks up a phone number against a remote service off the main thread and turns the JSON reply
 * into a CallLogBean. searchNumber starts a SearchTask on the shared thread pool unless AppPrefs
 * reports the min-version condition, in which case nothing runs and the callback is never called.
 * The task posts the number with device, uid, version, country codes and a stamp. It fills the
 * bean only when the reply's status is 1, and returns null for any other status, an empty reply or
 * an exception. On the UI thread the callback then gets that result, and a non-null one also goes
 * to ContactInfoUpdater with a flag chosen by mode.
 */
package app.lookup;

import android.os.AsyncTask;

import com.qualetor.callblocker.BlockerApplication;
import com.qualetor.callblocker.bean.CallLogBean;
import com.qualetor.callblocker.utils.AppPrefs;
import com.qualetor.callblocker.utils.AppUtils;
import com.qualetor.callblocker.utils.DeviceUtils;
import com.qualetor.callblocker.utils.LogUtils;

import calllog.CallLogHelper;

import net.HttpClient;

import java.util.HashMap;

import org.json.JSONObject;

public class NumberSearch {
    /**
     * mode matters only after the lookup: 0 passes true to ContactInfoUpdater.update, and any
     * other value passes false. is_contacts and cid may be null; the task sends an empty string in
     * their place.
     */
    public static void searchNumber(String default_cc, String cc, int mode, String tel_number, String is_contacts, String cid, CallLogCallback callback) {
        if (!AppPrefs.isUnderMinVersion()) {
            new SearchTask(default_cc, cc, mode, tel_number, is_contacts, cid, callback)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The String varargs are never read; every input arrives through the constructor.
     */
    private static class SearchTask extends AsyncTask<String, Void, CallLogBean> {
        private CallLogCallback callback;
        private String tel_number;
        private int mode;
        private String default_cc;
        private String cc;
        private String is_contacts = "";
        private String cid = "";
        private CallLogBean result;
        /**
         * Holds the parsed reply only when its status is 1; otherwise it stays null.
         */
        private JSONObject json;

        SearchTask(String default_cc, String cc, int mode, String tel_number, String is_contacts, String cid, CallLogCallback callback) {
            this.callback = callback;
            this.tel_number = tel_number;
            this.mode = mode;
            this.default_cc = default_cc;
            this.cc = cc;
            // The null guards keep these two request params from ever holding null, since both
            // fields start as empty strings.
            if (is_contacts != null) {
                this.is_contacts = is_contacts;
            }
            if (cid != null) {
                this.cid = cid;
            }
        }

        @Override
        protected CallLogBean doInBackground(String... strings) {
            try {
                // A missing cc falls back to default_cc, so both params then carry the same value;
                // for example, cc null with default_cc "US" sends cc=US.
                if (cc == null) {
                    cc = default_cc;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("tel_number", tel_number);
                params.put("device", "android");
                params.put("uid", AppUtils.getUid(BlockerApplication.getInstance()));
                params.put("version", AppUtils.getVersionName(BlockerApplication.getInstance()));
                params.put("default_cc", default_cc);
                params.put("cc", cc);
                params.put("stamp", AppUtils.getStamp(BlockerApplication.getInstance(), tel_number));
                params.put("cid", cid);
                params.put("is_contacts", is_contacts);
                if (LogUtils.debuggable) {
                    LogUtils.logError("searchNumber", "params:" + params.toString());
                }
                // This is a blocking network call, which is allowed here because doInBackground
                // runs on a worker thread. A null or empty reply skips parsing, and the method
                // returns null.
                String response = HttpClient.post("https://app.example/api/v1/sea.php", params);
                if (response != null && !"".equals(response)) {
                    if (LogUtils.debuggable) {
                        LogUtils.logError("searchNumber", "response:" + response);
                    }

                    // The bean is created before the status check but is returned only when status
                    // is 1.
                    result = new CallLogBean();
                    result.setNumber(tel_number);
                    JSONObject obj = new JSONObject(response);
                    // org.json getInt and getString throw when a key is missing or has the wrong
                    // type. Any absent field below therefore jumps to the catch block, and the
                    // task yields null rather than a partly filled bean.
                    int status = obj.getInt("status");
                    if (status == 1) {
                        json = obj;
                        String type_label = obj.getString("type_label");
                        result.setType_label_id(type_label);
                        String tag_name = CallLogHelper.getCategoryLabel(BlockerApplication.getInstance(), type_label);
                        result.setType_label(tag_name);

                        String t_type = obj.getString("type");
                        if (t_type != null) {
                            // Only these two type strings get a localized search type; every other
                            // value still reaches setTypeString unchanged.
                            if ("Mobile".equals(t_type) || "Fixed line".equals(t_type)) {
                                String type_name_str = CallLogHelper.getPhoneTypeLabel(BlockerApplication.getInstance(), t_type);
                                result.setSearch_type(type_name_str);
                            }
                        }
                        result.setTypeString(t_type);
                        int state = obj.getInt("faild_error_log");
                        result.setFaild_error_log(state);
                        result.setNumber(tel_number);
                        // The value is not stored; this call only requires the key to exist as an
                        // integer, and otherwise the exception path returns null.
                        obj.getInt("area_error_log");
                        String name = obj.getString("name");
                        if (name != null && !"".equals(name)) {
                            result.setName(name);
                            result.setSearch_name(name);
                        } else {
                            result.setName("");
                        }

                        // A non-empty old_tel_number replaces the bean's number. The formatting
                        // fallback below reads getNumber, so it formats that old number and not
                        // the queried one.
                        String old_tel_number = obj.getString("old_tel_number");
                        if (old_tel_number != null && !"".equals(old_tel_number)) {
                            result.setOld_tel_number(old_tel_number);
                            result.setNumber(old_tel_number);
                        } else {
                            result.setOld_tel_number(tel_number);
                        }
                        String operator = obj.getString("operator");
                        if (operator != null && !"".equals(operator)) {
                            result.setOperator(operator);
                        }
                        String format_tel = obj.getString("format_tel_number");
                        if (format_tel != null && !"".equals(format_tel)) {
                            result.setFormat_tel_number(format_tel);
                        } else {
                            // This fallback runs when the server sends no formatted number. A null
                            // from the formatter is stored as an empty string, so the field is
                            // never left null.
                            String formatStr = DeviceUtils.formatPhoneNumber(result.getNumber());
                            if (formatStr != null) {
                                result.setFormat_tel_number(formatStr);
                            } else {
                                result.setFormat_tel_number("");
                            }
                        }
                        // This is the server's copy of the number, stored apart from the number
                        // field set above.
                        result.setTel_number(obj.getString("tel_number"));
                        result.setT_p(obj.getString("t_p"));

                        String avatar_path = obj.getString("avatar");
                        if (avatar_path != null && !"".equals(avatar_path)) {
                            result.setAvatar(avatar_path);
                        }
                        String report_count = obj.getString("report_count");
                        if ("".equals(report_count)) {
                            result.setReport_count("");
                        } else {
                            result.setReport_count(report_count);
                        }
                        // 区域
                        String belong_area = obj.getString("belong_area");
                        if (belong_area != null && !"".equals(belong_area)) {
                            result.setBelong_area(belong_area);
                        } else {
                            result.setBelong_area("");
                        }
                        String comment_tags = obj.getString("soft_comments_tags");
                        if (comment_tags != null && !"".equals(comment_tags)) {
                            result.setComment_tags(comment_tags);
                        }

                        String country = obj.getString("country");
                        if (country != null && !"".equals(country)) {
                            result.setCountry(country);
                        }
                        String address = obj.getString("address");
                        if (address != null && !"".equals(address)) {
                            result.setAddress(address);
                        }

                        // A device contact name wins over the server name: with server name A and
                        // contact B, name becomes B while search_name stays A and contact is set
                        // to true.
                        String contact_name = CallLogHelper.lookupContactName(BlockerApplication.getInstance(), tel_number);
                        if (contact_name != null && !"".equals(contact_name)) {
                            result.setContact(true);
                            result.setName(contact_name);
                        }
                        return result;
                    }
                }
            } catch (Exception e) {
                // Every failure, whether network or JSON, ends here and falls through to return
                // null.
                e.printStackTrace();
                if (LogUtils.debuggable) {
                    LogUtils.logError("dev", "Exception: " + e.getMessage());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(CallLogBean result) {
            super.onPostExecute(result);
            // The callback runs even for a null result, so callers must handle null;
            // ContactInfoUpdater is called only with a bean.
            if (callback != null) {
                callback.onResult(result);
            }
            if (result != null) {
                if (mode == 0) {
                    ContactInfoUpdater.update(result, tel_number, true);
                } else {
                    ContactInfoUpdater.update(result, tel_number, false);
                }
            }
        }
    }
}
