package net;

import com.google.common.io.ByteStreams;
import com.qualetor.callblocker.BlockerApplication;
import com.qualetor.callblocker.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking form POSTs to the lookup server, run off the main thread by the callers. The origin of
 * the URLs the code names is replaced by the lookup_server setting (or the callblocker.server
 * system property), which points at the server this app talks to.
 */
public class HttpClient {
    private static final String CODE_ORIGIN = "https://app.example";

    /** The server's answer, or null when it could not be reached or answered with an error. */
    public static String post(String url, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream in = connection.getInputStream()) {
                return new String(ByteStreams.toByteArray(in), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    static String resolve(String url) {
        String origin = System.getProperty("callblocker.server",
                BlockerApplication.getInstance().getString(R.string.lookup_server));
        return url.startsWith(CODE_ORIGIN) ? origin + url.substring(CODE_ORIGIN.length()) : url;
    }
}
