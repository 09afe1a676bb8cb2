/*
 * Builds the form on the calling thread, posts it from the pool thread, and hands the server's
 * "code" back on the main thread. The result is null when nothing usable came back.
 */
package api;

import android.os.Handler;
import android.os.Looper;

import com.qualetor.callblocker.BlockerApplication;
import com.qualetor.callblocker.utils.AppUtils;
import com.qualetor.callblocker.utils.ThreadPoolManager;

import net.HttpClient;

import org.json.JSONObject;

import java.util.HashMap;

/** Sends a number owner's correction of their listing ("0") or the deletion of their data ("1"). */
public class RectifyApi {
    static final String URL = "https://app.example/api/v1/rectify.php";

    public static void submit(String number, String name, String email, String delete, RectifyCallback callback) {
        // Filled on the caller's thread, so uid and stamp are read before the background task
        // starts.
        final HashMap<String, String> params = new HashMap<>();
        params.put("tel_number", number);
        params.put("name", name);
        params.put("email", email);
        params.put("is_delete", delete);
        params.put("uid", AppUtils.getUid(BlockerApplication.getInstance()));
        params.put("stamp", AppUtils.getStamp(BlockerApplication.getInstance(), number));
        ThreadPoolManager.getInstance().executorService.execute(() -> {
            String code = null;
            try {
                String answer = HttpClient.post(URL, params);
                // code stays null when there is no answer, when the post throws, or when the JSON
                // has no "code".
                if (answer != null) code = new JSONObject(answer).getString("code");
            } catch (Exception e) {
                e.printStackTrace();
            }
            final String result = code;
            // The handler is created on the worker thread but bound to the main looper, so
            // onResult runs on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
        });
    }
}
