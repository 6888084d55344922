package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The server's data: the seed file read at start, then changed in memory by what the app writes.
 * Every top-level array of the file is a table of JSON objects with an "id".
 */
public class Store {

    private final JsonObject data;
    private final File folder;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();

    Store(String dataFile) throws IOException {
        File file = new File(dataFile);
        data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        folder = file.getAbsoluteFile().getParentFile();
    }

    /** A table; an empty one is made when the seed has none. */
    public JsonArray table(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** A setting or other single object of the seed. */
    public JsonObject object(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonObject());
        }
        return data.getAsJsonObject(name);
    }

    public List<JsonObject> where(String table, Predicate<JsonObject> test) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : table(table)) {
            if (test.test(row.getAsJsonObject())) {
                rows.add(row.getAsJsonObject());
            }
        }
        return rows;
    }

    public JsonObject first(String table, Predicate<JsonObject> test) {
        List<JsonObject> rows = where(table, test);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public JsonObject byId(String table, int id) {
        return first(table, row -> row.has("id") && row.get("id").getAsInt() == id);
    }

    /** Adds the row with the next free id and returns it. */
    public JsonObject insert(String table, JsonObject row) {
        int max = 0;
        for (JsonElement each : table(table)) {
            if (each.getAsJsonObject().has("id")) {
                max = Math.max(max, each.getAsJsonObject().get("id").getAsInt());
            }
        }
        row.addProperty("id", max + 1);
        table(table).add(row);
        return row;
    }

    public void delete(String table, JsonObject row) {
        table(table).remove(row);
    }

    public static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row);
        }
        return array;
    }

    /** {"current_page", "last_page", "total", "per_page", "data": the page's rows}. */
    public static JsonObject page(JsonArray rows, int page, int size) {
        page = Math.max(page, 1);
        int total = rows.size();
        int last = Math.max(1, (total + size - 1) / size);
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(total, page * size); i++) {
            slice.add(rows.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("current_page", page);
        reply.addProperty("last_page", last);
        reply.addProperty("total", total);
        reply.addProperty("per_page", size);
        reply.add("data", slice);
        return reply;
    }

    /** The employee record of a user in a company, or null. */
    public JsonObject employee(int tenantId, int userId) {
        return first("employees", e -> e.get("tenant_id").getAsInt() == tenantId && e.get("user_id").getAsInt() == userId);
    }

    /** A new session of the user in the company, under a new token. */
    public synchronized Session open(JsonObject user, int tenantId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        Session session = new Session(token, user, tenantId, employee(tenantId, user.get("id").getAsInt()));
        sessions.put(token, session);
        return session;
    }

    public synchronized Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** Ends a session: its token answers -2 from now on. */
    public synchronized void revoke(String token) {
        sessions.remove(token);
    }

    /** Ends every session of a user (e.g. after the password changed). */
    public synchronized void revokeUser(int userId) {
        sessions.values().removeIf(s -> s.user.get("id").getAsInt() == userId);
    }

    /** A 6-digit code "sent" to the phone: kept, and printed to the log as a phone would show it. */
    public synchronized String sendSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[stand-in server] SMS to " + phone + ": " + code);
        return code;
    }

    /** The code last "sent" to the phone, as the phone shows it; null before any. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized boolean checkSmsCode(String phone, String code) {
        return code != null && code.equals(smsCodes.get(phone));
    }

    /** Keeps an uploaded file; its address is "/files/" + the returned key. */
    public synchronized String putFile(String name, byte[] content) {
        String key = UUID.randomUUID().toString().substring(0, 8) + "/" + name;
        files.put(key, content);
        return key;
    }

    /** A kept file, else one of the seed's files folder beside the data file. */
    public synchronized byte[] file(String key) throws IOException {
        if (files.containsKey(key)) {
            return files.get(key);
        }
        File file = new File(new File(folder, "files"), key);
        if (!file.getCanonicalPath().startsWith(new File(folder, "files").getCanonicalPath()) || !file.isFile()) {
            return null;
        }
        return Files.readAllBytes(file.toPath());
    }
}
