package db;

import com.qualetor.callblocker.bean.SearchContacts;

import java.util.ArrayList;

/** The caller-ID cache: one SearchContacts record per number looked up, keyed by old_tel_number. */
public class ContactSearchStore {
    private static final ContactSearchStore instance = new ContactSearchStore();

    public static ContactSearchStore getInstance() {
        return instance;
    }

    /** The record of a number as it was looked up, or null. */
    public SearchContacts findByNumber(String number) {
        if (number == null) return null;
        ArrayList<SearchContacts> found = AppDatabase.query(SearchContacts.class, AppDatabase.CONTACT_SEARCH,
                "old_tel_number = ?", new String[]{number}, "_id DESC");
        return found.isEmpty() ? null : found.get(0);
    }

    public void insert(SearchContacts contacts) {
        AppDatabase.get().insert(AppDatabase.CONTACT_SEARCH, null, AppDatabase.values(contacts));
    }

    /** Writes the named columns of the record with the same old_tel_number. */
    public void update(SearchContacts contacts, String... columns) {
        AppDatabase.get().update(AppDatabase.CONTACT_SEARCH, AppDatabase.values(contacts, columns),
                "old_tel_number = ?", new String[]{contacts.getOld_tel_number()});
    }

    /** Updates the number's record, or inserts it when there is none. */
    public void save(SearchContacts contacts) {
        if (findByNumber(contacts.getOld_tel_number()) == null) {
            insert(contacts);
        } else {
            update(contacts);
        }
    }
}
