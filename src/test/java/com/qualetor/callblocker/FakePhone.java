/*
 * Serves the phone's call log and contacts to Robolectric tests. install registers a fresh
 * CallLogProvider and ContactsProvider under the call-log and contacts authorities and clears the
 * static contact and photo lists. addCall writes through the ContentResolver so the app's
 * observers see it, while addContact and the photo map only feed ContactsProvider's queries.
 * Because the lists are static, install must run first in each test to keep one test's contacts
 * out of the next.
 */
package com.qualetor.callblocker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;

import com.qualetor.callblocker.bean.CallLogBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The phone's call log and contacts, as the tests fill them: providers for the two authorities. */
public final class FakePhone {
    /**
     * Each entry is {id, name, number}; ids are strings counting from "1" in the order contacts
     * are added.
     */
    private static final List<String[]> contacts = new ArrayList<>();
    /**
     * Photo bytes keyed by contact id, served for paths ending in <id>/photo.
     */
    private static final java.util.Map<String, byte[]> photos = new java.util.HashMap<>();

    private FakePhone() {
    }

    /** Installs both providers, empty. */
    public static void install() {
        contacts.clear();
        photos.clear();
        // Building the provider again replaces the one from the last install, so each test starts
        // with a new in-memory table.
        Robolectric.buildContentProvider(CallLogProvider.class).create(CallLog.AUTHORITY);
        Robolectric.buildContentProvider(ContactsProvider.class).create("com.android.contacts");
    }

    public static void addCall(String number, String name, int type, long date, int duration) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.CACHED_NAME, name);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, duration);
        // Only missed calls are marked new.
        values.put(CallLog.Calls.NEW, type == CallLog.Calls.MISSED_TYPE ? 1 : 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    public static void addContact(String name, String number) {
        // The id is the list size plus one, so ids run 1, 2, 3 as contacts are added.
        contacts.add(new String[]{String.valueOf(contacts.size() + 1), name, number});
    }

    /** Rows for a list: Alice, a contact with a photo, then a number nobody saved. */
    public static List<CallLogBean> contactWithPhotoAndStranger() throws java.io.IOException {
        addContact("Alice", "+15550100031");
        // After Alice is added, the list size equals her id, so the photo lands under her id. The
        // bytes come from a drawable in the source tree, so the path is relative to the working
        // directory.
        photos.put(String.valueOf(contacts.size()), java.nio.file.Files.readAllBytes(java.nio.file.Path.of("src/main/res/drawable/ic_add.png")));
        CallLogBean contact = new CallLogBean();
        contact.setNumber("+15550100031");
        contact.setName("Alice");
        contact.setContact(true);
        CallLogBean stranger = new CallLogBean();
        stranger.setNumber("+15550100099");
        // The stranger has no name, no contact flag and no entry in the contacts list.
        return List.of(contact, stranger);
    }

    public static int callCount() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(CallLog.Calls.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /** The call log in an in-memory SQLite table with the columns the app reads. */
    public static class CallLogProvider extends ContentProvider {
        /**
         * Created in onCreate with a null path, so the table lives only in memory and goes away
         * with the provider.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Column names equal the CallLog.Calls constants that addCall writes, plus the simid
            // column that one test blanks.
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT, type INTEGER, date INTEGER,"
                    + " duration INTEGER, new INTEGER, photo_id TEXT, formatted_number TEXT, numbertype INTEGER, numberlabel TEXT,"
                    + " lookup_uri TEXT, subscription_id TEXT, simid TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // As on Android 11 and later, the sort order takes no LIMIT.
            if (sortOrder != null && sortOrder.toLowerCase(java.util.Locale.ROOT).contains("limit")) {
                throw new IllegalArgumentException("Invalid token LIMIT");
            }
            // Selection, arguments and sort order pass straight to SQLite; group-by and having
            // stay null.
            return db.query("calls", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert("calls", null, values);
            // Notifying the URI is what makes the app's observers reload after each insert.
            getContext().getContentResolver().notifyChange(uri, null);
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int rows = db.delete("calls", selection, args);
            getContext().getContentResolver().notifyChange(uri, null);
            return rows;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Unlike insert and delete, update sends no change notice.
            return db.update("calls", values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** Contacts: the number lookup (phone_lookup/NUMBER) and the list of phone numbers. */
    public static class ContactsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Three URI shapes are served: a three-segment path ending in photo,
            // phone_lookup/<number>, and anything else as the full phone list.
            List<String> segments = uri.getPathSegments();
            if (segments.size() == 3 && "photo".equals(segments.get(2))) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"data15"});
                // An id without a stored photo gives an empty cursor with only the data15 column.
                if (photos.containsKey(segments.get(1))) cursor.addRow(new Object[]{photos.get(segments.get(1))});
                return cursor;
            }
            if (!segments.isEmpty() && "phone_lookup".equals(segments.get(0))) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "display_name"});
                String number = uri.getLastPathSegment();
                for (String[] contact : contacts) {
                    // PhoneNumberUtils.compare matches numbers despite formatting differences, so
                    // one lookup can return several contacts.
                    if (PhoneNumberUtils.compare(contact[2], number)) cursor.addRow(new Object[]{contact[0], contact[1]});
                }
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{"display_name", "sort_key", "contact_id", "data1", "photo_id"});
            // sort_key repeats the name, and photo_id is always null.
            for (String[] contact : contacts) cursor.addRow(new Object[]{contact[1], contact[1], contact[0], contact[2], null});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The write methods do nothing; contacts come only from addContact.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
