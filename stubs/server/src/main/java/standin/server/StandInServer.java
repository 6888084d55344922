package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend, which is another program that can't be had here. A small HTTP
 * server on 127.0.0.1 (JDK com.sun.net.httpserver): every path the app posts to answers
 * {"code", "msg", "data"} computed from the seed data (data.json) and the request, and what the
 * app writes is kept in memory for the run. A path that needs a session answers code -2 for a
 * token that it did not issue or has revoked. GET /files/... serves stored files.
 *
 * Run alone: java -cp <classes>:<gson.jar> standin.server.StandInServer [port] [data.json]
 */
public class StandInServer {

    /** One path of the API. */
    public interface Route {
        Object handle(Call call) throws ApiException;
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final Store store;
    private final Map<String, Route> open = new HashMap<>();
    private final Map<String, Route> withSession = new HashMap<>();

    private StandInServer(int port, String dataFile) throws IOException {
        store = new Store(dataFile);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        SessionApi.register(this);
        ProfileApi.register(this);
        RecruitApi.register(this);
        ContactApi.register(this);
        MailApi.register(this);
        MeetingApi.register(this);
        AttendanceApi.register(this);
        ApprovalApi.register(this);
        NotificationApi.register(this);
    }

    /** Starts a server on the port (0 for a free one) seeded from the data file. */
    public static StandInServer start(int port, String dataFile) throws IOException {
        StandInServer server = new StandInServer(port, dataFile);
        server.http.start();
        server.log("listening on " + server.baseUrl());
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8800;
        String data = args.length > 1 ? args[1] : "stubs/server/data.json";
        start(port, data);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    /** A path that anyone may call. */
    public void open(String path, Route route) {
        open.put(path, route);
    }

    /** A path that needs the token of a live session. */
    public void route(String path, Route route) {
        withSession.put(path, route);
    }

    void log(String line) {
        System.out.println("[stand-in server] " + line);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                byte[] file = store.file(path.substring("/files/".length()));
                if (file == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "application/octet-stream", file);
                }
                return;
            }
            Call call = new Call(this, path, readParams(exchange));
            JsonObject reply = new JsonObject();
            try {
                Route route = open.get(path);
                if (route == null) {
                    route = withSession.get(path);
                    if (route == null) {
                        throw new ApiException(404, "没有这个接口: " + path);
                    }
                    call.session = store.session(tokenOf(exchange, call));
                    if (call.session == null) {
                        throw new ApiException(-2, "登录已失效，请重新登录");
                    }
                }
                Object data = route.handle(call);
                reply.addProperty("code", 0);
                reply.addProperty("msg", call.message);
                reply.add("data", data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data));
            } catch (ApiException e) {
                reply.addProperty("code", e.code);
                reply.addProperty("msg", e.getMessage());
                reply.add("data", JsonNull.INSTANCE);
            }
            log(path + " -> " + reply.get("code"));
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The token travels in the body; a header or a cookie named token is taken too. */
    private static String tokenOf(HttpExchange exchange, Call call) {
        String token = call.str("token");
        if (token.isEmpty()) {
            token = exchange.getRequestHeaders().getFirst("token");
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if ((token == null || token.isEmpty()) && cookie != null) {
            for (String part : cookie.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("token")) {
                    token = pair[1];
                }
            }
        }
        return token;
    }

    /** A JSON body, a form body, a query string or a multipart form, as one JSON object. */
    private static JsonObject readParams(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        JsonObject params = new JsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            readForm(query, params);
        }
        if (type != null && type.startsWith("multipart/")) {
            Multipart.read(body, type, params);
            return params;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            JsonElement json = JsonParser.parseString(text);
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                params.add(entry.getKey(), entry.getValue());
            }
        } else if (!text.isEmpty()) {
            readForm(text, params);
        }
        return params;
    }

    private static void readForm(String form, JsonObject params) {
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].isEmpty()) {
                continue;
            }
            params.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
