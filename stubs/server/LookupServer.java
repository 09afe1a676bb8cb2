/*
 * Stand-in for the caller-ID lookup server, which can't be reached from here. A small working
 * server of its own: it answers the app's single lookup (sea.php) and batch lookup (sealis.php)
 * from a plain data file of numbers and their reports, and takes the owners' corrections
 * (rectify.php) and photos (photo.php), writing them back into that data.
 *
 * Run: java stubs/server/LookupServer.java stubs/server/numbers.txt 8787
 * Data file: one number a line, tab-separated: number, name, line type, spam label, report
 * count, area, operator, country, country code, address, comment tags. Lines starting with # are
 * comments.
 */

package lookupserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each record is keyed by the last ten digits of its number, so "+1 555-123-4567" (digits
 * 15551234567) and "5551234567" find the same entry. Each handler reads a URL-encoded form body
 * and answers with JSON built by hand. The lookup, batch and rectify methods synchronize on the
 * server and share the in-memory map. After each correction, rectify rewrites the whole data file,
 * while photo writes a separate file beside it. A batch's number list passes through decode before
 * it is split.
 */
public class LookupServer {
    private static final String[] FIELDS = {"number", "name", "type", "type_label", "report_count", "belong_area",
            "operator", "country", "cc", "address", "soft_comments_tags"};
    private static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    private final Path dataFile;
    private final Map<String, Map<String, String>> numbers = new LinkedHashMap<>();
    private HttpServer server;

    public LookupServer(Path dataFile) throws IOException {
        this.dataFile = dataFile;
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] cells = line.split("\t", -1);
            Map<String, String> record = new HashMap<>();
            for (int i = 0; i < FIELDS.length; i++) record.put(FIELDS[i], i < cells.length ? cells[i] : "");
            numbers.put(digits(record.get("number")), record);
        }
    }

    public static void main(String[] args) throws IOException {
        LookupServer server = new LookupServer(Path.of(args.length > 0 ? args[0] : "stubs/server/numbers.txt"));
        int port = server.start(args.length > 1 ? Integer.parseInt(args[1]) : 8787);
        System.out.println("Lookup server on http://127.0.0.1:" + port);
    }

    /** Listens on this machine only; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/sea.php", exchange -> answer(exchange, lookup(form(exchange))));
        server.createContext("/api/v1/sealis.php", exchange -> answer(exchange, batch(form(exchange))));
        server.createContext("/api/v1/rectify.php", exchange -> answer(exchange, rectify(form(exchange))));
        server.createContext("/api/v1/photo.php", exchange -> answer(exchange, photo(form(exchange))));
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String digits(String number) {
        String d = number == null ? "" : number.replaceAll("[^0-9]", "");
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    private synchronized String lookup(Map<String, String> form) {
        return "{\"status\":1," + entry(form.get("tel_number")) + "}";
    }

    private synchronized String batch(Map<String, String> form) {
        String list = decode(form.getOrDefault("tel_number_list", ""));
        List<String> entries = new ArrayList<>();
        for (String number : list.replaceAll("^\\[|\\]$", "").split(",")) {
            String n = number.trim().replaceAll("^\"|\"$", "");
            if (!n.isEmpty()) entries.add("{" + entry(n) + "}");
        }
        return "{\"status\":1,\"list\":[" + String.join(",", entries) + "]}";
    }

    /** Fields of the app's lookup answer for one number; an unknown number fails the lookup. */
    private String entry(String number) {
        Map<String, String> record = numbers.get(digits(number));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("faild_error_log", record == null ? 1 : 0);
        out.put("area_error_log", 0);
        out.put("old_tel_number", number);
        out.put("tel_number", record == null ? number : record.get("number"));
        out.put("e164_tel_number", record == null ? number : record.get("number"));
        out.put("format_tel_number", number);
        out.put("t_p", "");
        out.put("avatar", "");
        out.put("name_tags", "");
        out.put("type_tags", "");
        for (int i = 1; i < FIELDS.length; i++) out.put(FIELDS[i], record == null ? "" : record.get(FIELDS[i]));
        StringBuilder json = new StringBuilder();
        for (Map.Entry<String, Object> field : out.entrySet()) {
            if (json.length() > 0) json.append(',');
            json.append('"').append(field.getKey()).append("\":");
            if (field.getValue() instanceof Integer) json.append(field.getValue());
            else json.append('"').append(String.valueOf(field.getValue()).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return json.toString();
    }

    /**
     * A number's owner corrects its name ("is_delete" 0) or deletes its listing ("is_delete" 1).
     */
    private synchronized String rectify(Map<String, String> form) throws IOException {
        String key = digits(form.get("tel_number"));
        if (key.isEmpty()) return "{\"code\":\"0\"}";
        if ("1".equals(form.get("is_delete"))) {
            numbers.remove(key);
        } else {
            Map<String, String> record = numbers.computeIfAbsent(key, k -> {
                Map<String, String> fresh = new HashMap<>();
                for (String field : FIELDS) fresh.put(field, "");
                fresh.put("number", form.get("tel_number"));
                return fresh;
            });
            record.put("name", form.getOrDefault("name", ""));
        }
        save();
        return "{\"code\":\"1\"}";
    }

    /** Keeps an owner's photo beside the data file, named by the number. */
    private String photo(Map<String, String> form) throws IOException {
        String key = digits(form.get("tel_number"));
        if (key.isEmpty() || !form.containsKey("photo")) return "{\"code\":\"0\"}";
        Files.write(dataFile.resolveSibling("photo-" + key + ".jpg"), Base64.getDecoder().decode(form.get("photo")));
        return "{\"code\":\"1\"}";
    }

    private void save() throws IOException {
        List<String> lines = new ArrayList<>();
        lines.add("# number\tname\ttype\ttype_label\treport_count\tbelong_area\toperator\tcountry\tcc\taddress\tsoft_comments_tags");
        for (Map<String, String> record : numbers.values()) {
            List<String> cells = new ArrayList<>();
            for (String field : FIELDS) cells.add(record.getOrDefault(field, ""));
            lines.add(String.join("\t", cells));
        }
        Files.write(dataFile, lines, StandardCharsets.UTF_8);
    }

    /**
     * Undoes the app's encoding of the batch's number list: a per-position rotation of Base64 text.
     */
    static String decode(String encoded) {
        StringBuilder base64 = new StringBuilder();
        for (int i = 0; i < encoded.length(); i++) {
            char c = encoded.charAt(i);
            int index = ALPHABET.indexOf(c);
            base64.append(index < 0 ? c : ALPHABET.charAt((index - i % 5 + ALPHABET.length()) % ALPHABET.length()));
        }
        return new String(Base64.getDecoder().decode(base64.toString()), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
