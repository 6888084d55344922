package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** One request: its path, its params, the session of its token, and the reply's message. */
public class Call {

    public final StandInServer server;
    public final Store store;
    public final String path;
    public final JsonObject params;
    public Session session;
    /** The "msg" of a successful reply. */
    public String message = "ok";

    Call(StandInServer server, String path, JsonObject params) {
        this.server = server;
        this.store = server.store();
        this.path = path;
        this.params = params;
    }

    public boolean has(String key) {
        JsonElement value = params.get(key);
        return value != null && !value.isJsonNull() && !(value.isJsonPrimitive() && value.getAsString().isEmpty());
    }

    /** A param as text; "" when absent. */
    public String str(String key) {
        JsonElement value = params.get(key);
        if (value == null || value.isJsonNull()) {
            return "";
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** A param as a number; the fallback when absent or not a number. */
    public int integer(String key, int fallback) {
        try {
            return has(key) ? (int) Double.parseDouble(str(key)) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A param that must be given, else the reply is the message. */
    public String required(String key, String message) throws ApiException {
        if (!has(key)) {
            throw new ApiException(1, message);
        }
        return str(key);
    }

    /** A param that holds JSON, sent either as JSON or as a JSON string. */
    public JsonElement json(String key) {
        JsonElement value = params.get(key);
        if (value != null && value.isJsonPrimitive()) {
            String text = value.getAsString().trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                return JsonParser.parseString(text);
            }
        }
        return value;
    }

    public JsonArray array(String key) {
        JsonElement value = json(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    /** The caller's employee record in the session's company. */
    public JsonObject me() {
        return session.employee;
    }

    public int myId() {
        return session.employee.get("id").getAsInt();
    }

    public int tenantId() {
        return session.tenantId;
    }

    /** The list's page of {@code size} rows that the "page" param asks for (1 when absent). */
    public JsonObject page(JsonArray rows, int size) {
        return Store.page(rows, integer("page", 1), size);
    }
}
