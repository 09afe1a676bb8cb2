package query;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import com.qualetor.callblocker.bean.CallLogBean;

import java.util.ArrayList;

/** A query run off the main thread whose rows each become one CallLogBean for the callback. */
abstract class RowQueryTask extends AsyncQueryHandler {
    private final QueryCallback callback;

    RowQueryTask(ContentResolver resolver, QueryCallback callback) {
        super(resolver);
        this.callback = callback;
    }

    /** The bean of the cursor's current row. */
    abstract CallLogBean row(Cursor cursor);

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (cursor == null) {
            callback.onQueryComplete(null);
            return;
        }
        ArrayList<CallLogBean> rows = new ArrayList<>();
        try {
            while (cursor.moveToNext()) rows.add(row(cursor));
        } finally {
            cursor.close();
        }
        callback.onQueryComplete(rows);
    }
}
