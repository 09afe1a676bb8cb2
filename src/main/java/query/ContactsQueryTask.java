package query;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.qualetor.callblocker.bean.CallLogBean;

import java.util.ArrayList;

import search.ContactFilter;

/** Queries the phone's contacts off the main thread; each phone number becomes one CallLogBean. */
public class ContactsQueryTask extends AsyncQueryHandler {
    private final QueryCallback callback;

    public ContactsQueryTask(ContentResolver resolver, QueryCallback callback) {
        super(resolver);
        this.callback = callback;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (cursor == null) {
            callback.onQueryComplete(null);
            return;
        }
        ArrayList<CallLogBean> contacts = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                CallLogBean bean = new CallLogBean();
                bean.setName(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                bean.setNumber(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                bean.setPhoto_id(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.PHOTO_ID)));
                bean.setContact(true);
                bean.t9Key = ContactFilter.toT9Key(bean.getName());
                contacts.add(bean);
            }
        } finally {
            cursor.close();
        }
        callback.onQueryComplete(contacts);
    }
}
