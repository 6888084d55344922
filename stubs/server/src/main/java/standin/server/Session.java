package standin.server;

import com.google.gson.JsonObject;

/** What a token stands for: a user, and the employee record of the company chosen. */
public class Session {

    public final String token;
    public final JsonObject user;
    public int tenantId;
    public JsonObject employee;

    Session(String token, JsonObject user, int tenantId, JsonObject employee) {
        this.token = token;
        this.user = user;
        this.tenantId = tenantId;
        this.employee = employee;
    }
}
