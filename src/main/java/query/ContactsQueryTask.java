/*
 * Turns each phone row of the contacts query into a CallLogBean marked as a contact. Each bean
 * carries the keypad key that ContactFilter matches typed digits against.
 */
package query;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.qualetor.callblocker.bean.CallLogBean;

import search.ContactFilter;

/** Queries the phone's contacts off the main thread; each phone number becomes one CallLogBean. */
public class ContactsQueryTask extends RowQueryTask {

    public ContactsQueryTask(ContentResolver resolver, QueryCallback callback) {
        super(resolver, callback);
    }

    @Override
    CallLogBean row(Cursor cursor) {
        CallLogBean bean = new CallLogBean();
        bean.setName(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
        bean.setNumber(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)));
        bean.setPhoto_id(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.PHOTO_ID)));
        bean.setContact(true);
        // Letters map to keypad digits, digits stay and the rest is dropped, so "Jo 2" gives
        // "562". A null name leaves t9Key null, and filterContacts skips keypad matching for it.
        bean.t9Key = ContactFilter.toT9Key(bean.getName());
        return bean;
    }
}
