/*
 * Turns each call-log cursor row into a CallLogBean. RowQueryTask runs the query and collects the
 * beans for the callback.
 */
package query;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CallLog;

import com.qualetor.callblocker.bean.CallLogBean;
import com.qualetor.callblocker.utils.TimeFormatter;

import java.util.Date;

/** Queries the call log off the main thread; each row becomes one CallLogBean. */
public class CallLogQueryTask extends RowQueryTask {

    public CallLogQueryTask(ContentResolver resolver, QueryCallback callback) {
        super(resolver, callback);
    }

    @Override
    CallLogBean row(Cursor cursor) {
        CallLogBean bean = new CallLogBean();
        // getColumnIndexOrThrow throws IllegalArgumentException when the query's projection lacks
        // the column.
        bean.setNumber(cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER)));
        bean.setName(cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME)));
        // A row counts as a contact only when the log cached a non-empty name. A null or empty
        // CACHED_NAME marks an unknown caller.
        bean.setContact(bean.getName() != null && !bean.getName().isEmpty());
        bean.setType(cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.TYPE)));
        // The raw system call type is also kept in a second field.
        bean.setSysteme_type(bean.getType());
        // DATE is milliseconds since the epoch. It is stored both as a Date and as formatted text.
        long date = cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE));
        bean.setBefor_date(new Date(date));
        bean.setDate(TimeFormatter.formatDateAndTime(new Date(date)));
        bean.setDuration(cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION)));
        return bean;
    }
}
