package contacts;

import android.graphics.Bitmap;

/** A number's contact photo, on the main thread; null when the contact has none. */
public interface AvatarLoadCallback {
    void onLoaded(String number, Bitmap photo);
}
