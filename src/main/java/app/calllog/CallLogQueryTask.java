package app.calllog;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;

/** Queries the call log off the main thread and hands the cursor to CallLogLoader. */
public class CallLogQueryTask extends AsyncQueryHandler {
    private final CallLogLoadCallback callback;

    public CallLogQueryTask(ContentResolver resolver, CallLogLoadCallback callback) {
        super(resolver);
        this.callback = callback;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        new CallLogLoader(cursor, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
