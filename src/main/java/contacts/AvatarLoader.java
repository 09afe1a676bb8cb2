/*
 * load runs loadPhoto on the shared thread pool and posts the result to the main looper. loadPhoto
 * is also called directly by code that already runs off the main thread.
 */
package contacts;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.qualetor.callblocker.BlockerApplication;
import com.qualetor.callblocker.utils.PermissionUtils;
import com.qualetor.callblocker.utils.ThreadPoolManager;

import java.io.InputStream;

/** Loads the photo of the contact a number belongs to, off the main thread. */
public class AvatarLoader {

    public static void load(final String number, final AvatarLoadCallback callback) {
        ThreadPoolManager.getInstance().executorService.execute(() -> {
            Bitmap photo = loadPhoto(number);
            // The main-looper handler lets the callback update views; it runs even when the photo
            // is null.
            new Handler(Looper.getMainLooper()).post(() -> callback.onLoaded(number, photo));
        });
    }

    /** The contact's photo, or null without the contacts permission, a contact or a photo. */
    public static Bitmap loadPhoto(String number) {
        BlockerApplication app = BlockerApplication.getInstance();
        // No number or no contacts permission ends the lookup before any query, with null.
        if (number == null || number.isEmpty() || !PermissionUtils.hasContactsPermission(app)) return null;
        ContentResolver resolver = app.getContentResolver();
        // PhoneLookup's filter URI matches the number against contacts' phone numbers; the number
        // is encoded as one path segment.
        Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (android.database.Cursor cursor = resolver.query(lookup, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) return null;
            // Only the first matching contact's id is used to build that contact's URI.
            Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, cursor.getString(0));
            // The stream is null when the contact has no photo; try-with-resources closes both the
            // stream and the cursor.
            try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contact)) {
                return in == null ? null : BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            // Any failure in the query or decoding is treated the same as having no photo.
            return null;
        }
    }
}
