/*
 * After a block, waits 800 ms and then, on a pool thread, reads the newest call-log row. It copies
 * that row into a BlockedCallLog tagged with the block method and saves it in BlockedLogStore. On
 * the main thread it then hands the record to the LogCallback and broadcasts
 * ACTION_BLOCKED_LOG_UPDATED. The row taken is whichever is newest when the task runs, so a call
 * not yet written to the log is not the one recorded.
 */
package callcheck;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualetor.callblocker.BlockerApplication;
import com.qualetor.callblocker.bean.BlockedCallLog;
import broadcast.BroadcastActions;
import db.BlockedLogStore;
import com.qualetor.callblocker.utils.SimUtils;
import calllog.CallLogHelper;
import com.qualetor.callblocker.utils.DeviceUtils;
import com.qualetor.callblocker.utils.LogUtils;

import java.util.Date;

public class CallLogLoader {

    public static void scheduleLoad(final int blockMethod, final LogCallback callback) {


        // A Handler built with no arguments needs a Looper on the calling thread, so scheduleLoad
        // must be called from one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ReadLastCallTask task = new ReadLastCallTask(blockMethod, callback);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, 800);
    }

    public static class ReadLastCallTask extends AsyncTask<String, String, BlockedCallLog> {
        private LogCallback callback;
        private int blockMethod;

        public ReadLastCallTask(int blockMethod, LogCallback callback) {

            this.callback = callback;
            this.blockMethod = blockMethod;
        }

        @Override
        protected BlockedCallLog doInBackground(String... params) {
            // Stays null when the permission is missing, the cursor is null, the log is empty or
            // an exception is thrown; the callback then gets null.
            BlockedCallLog recorded = null;
            Cursor callLogCursor = null;
            try {
                if (ContextCompat.checkSelfPermission(BlockerApplication.getInstance(),
                        Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {

                    ContentResolver resolver = BlockerApplication.getInstance().getContentResolver();
                    // A null projection returns every column, and DEFAULT_SORT_ORDER sorts by date
                    // descending, so moveToFirst lands on the most recent call.
                    callLogCursor = resolver.query(SimUtils.getCallLogUri(), null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);

                    if (callLogCursor != null) {
                        boolean isXiaoMi = SimUtils.isXiaomi();

                        if (callLogCursor.moveToFirst()) {

                            Date date = new Date(callLogCursor.getLong(callLogCursor.getColumnIndex(CallLog.Calls.DATE)));
                            String phone = callLogCursor.getString(callLogCursor
                                    .getColumnIndex(CallLog.Calls.NUMBER));
                            String name = callLogCursor.getString(callLogCursor
                                    .getColumnIndex(CallLog.Calls.CACHED_NAME));
                            int type = callLogCursor.getInt(callLogCursor
                                    .getColumnIndex(CallLog.Calls.TYPE));
                            int logId = callLogCursor.getInt(callLogCursor
                                    .getColumnIndex(CallLog.Calls._ID));
                            String photoid = callLogCursor.getString(callLogCursor
                                    .getColumnIndex(CallLog.Calls.CACHED_PHOTO_ID));

                            String formatText = callLogCursor.getString(callLogCursor
                                    .getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER));

                            int numberType = callLogCursor.getInt(callLogCursor
                                    .getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE));
                            String numberLabel = callLogCursor.getString(callLogCursor
                                    .getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL));
                            // With no cached type (0) and no custom label the label is "".
                            // Otherwise getTypeLabel turns the type code into a localized label,
                            // for example 2 becomes "Mobile", and uses numberLabel for custom
                            // types.
                            numberLabel = (numberType == 0 && numberLabel == null) ? "" : (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(BlockerApplication.getInstance()
                                    .getResources(), numberType,
                                    numberLabel);

                            String contactUri = callLogCursor
                                    .getString(callLogCursor.getColumnIndex(CallLog.Calls.CACHED_LOOKUP_URI));
                            String tempSlotId = "";
                            if (isXiaoMi) {
                                // "simid" is a vendor column; getColumnIndex returns -1 when it is
                                // absent, and tempSlotId then stays "".
                                int simidIndex = callLogCursor.getColumnIndex("simid");
                                if (simidIndex != -1) {
                                    tempSlotId = callLogCursor.getString(simidIndex);
                                }
                            }
                            String slotid = SimUtils.getSlotId(callLogCursor);

                            if (LogUtils.debuggable) {
                                LogUtils.logError("wbb", "phone: " + phone);
                            }
                            BlockedCallLog log = new BlockedCallLog();
                            log.setMethod(blockMethod);
                            log.setLogId(logId);
                            log.setPhotoid(photoid);
                            log.setNumber(phone);
                            log.setCachedFormattedNumber(formatText);
                            // Falls back to a contact lookup by number when the call log has no
                            // cached name.
                            if (name == null || "".equals(name)) {
                                name = CallLogHelper.lookupContactName(BlockerApplication.getInstance(), phone);
                            }
                            log.setName(name);
                            log.setUrl(contactUri);
                            log.setNumberlabel(numberLabel);
                            log.setType(type);
                            log.setDate(date.getTime());
                            log.setTempSlotId(tempSlotId);
                            log.setSlotId(slotid);

                            // The formatter's output replaces the formatted number only when it is
                            // non-null and non-empty; otherwise the cached value stays.
                            if (formatText == null || "".equals(formatText)) {
                                String format = DeviceUtils.formatPhoneNumber(phone);
                                if (format != null) {
                                    if (!"".equals(format)) {
                                        log.setCachedFormattedNumber(format);
                                    }
                                }
                            }
                            // Saved before onPostExecute runs, so receivers of the broadcast
                            // already find the row in the store.
                            BlockedLogStore.getInstance().insert(log);
                            recorded = log;

                        }
                        callLogCursor.close();
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                // The cursor is closed here as well, in case the exception happened before the
                // close on the normal path.
                if (callLogCursor != null) {
                    callLogCursor.close();
                }
            }
            return recorded;
        }

        @Override
        protected void onPostExecute(BlockedCallLog log) {
            super.onPostExecute(log);
            if (callback != null) {
                callback.deliver(log);
            }
            // 发送通知,当有新的拦截时
            LocalBroadcastManager.getInstance(BlockerApplication.getInstance()).sendBroadcast(new Intent(BroadcastActions.ACTION_BLOCKED_LOG_UPDATED));
        }


    }
}
