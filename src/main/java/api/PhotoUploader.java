/*
 * Runs the upload on the pool thread: it reads the photo file, rejects it when it is missing or
 * larger than the limit, and posts the number, uid and Base64 photo to the server. Every outcome
 * is reported through the callback on the main thread.
 */
package api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.qualetor.callblocker.BlockerApplication;
import com.qualetor.callblocker.utils.AppUtils;
import com.qualetor.callblocker.utils.FileUtils;
import com.qualetor.callblocker.utils.ThreadPoolManager;

import net.HttpClient;

import org.json.JSONObject;

import java.util.HashMap;

/** Sends the photo a number owner chose for their listing. */
public class PhotoUploader {
    static final String URL = "https://app.example/api/v1/photo.php";
    /** The largest photo the server takes. */
    static final int MAX_BYTES = 2 * 1024 * 1024;

    public interface UploadCallback {
        void onUploaded(boolean isSuccess, boolean isTooBig);
    }

    public static void upload(String number, Uri imageUri, String photoPath, UploadCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        ThreadPoolManager.getInstance().executorService.execute(() -> {
            byte[] photo = FileUtils.readFileBytes(photoPath);
            if (photo == null || photo.length > MAX_BYTES) {
                // isTooBig is true only when the file was read and exceeded the limit. A failed
                // read reports (false, false).
                main.post(() -> callback.onUploaded(false, photo != null));
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("tel_number", number);
            params.put("uid", AppUtils.getUid(BlockerApplication.getInstance()));
            // NO_WRAP keeps line breaks out of the encoded form parameter.
            params.put("photo", Base64.encodeToString(photo, Base64.NO_WRAP));
            boolean ok = false;
            try {
                String answer = HttpClient.post(URL, params);
                // Success needs the JSON "code" to be the string "1". A missing key makes
                // getString throw, which is caught here and leaves ok false.
                ok = answer != null && "1".equals(new JSONObject(answer).getString("code"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            final boolean success = ok;
            main.post(() -> callback.onUploaded(success, false));
        });
    }
}
