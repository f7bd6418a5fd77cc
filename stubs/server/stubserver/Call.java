package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One request to the stub server as a handler sees it: method, path, route parameters, query,
 * body, the caller's organizer account (from the Bearer token) and the tree; and the ways to
 * answer it.
 */
public class Call {

    /** Thrown by a handler to answer with an error status and message. */
    public static class Failure extends RuntimeException {
        final int status;

        public Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpExchange exchange;
    private final StubServer server;
    private final String path;
    private final Map<String, String> params = new HashMap<String, String>();
    private Map<String, String> query;
    private byte[] body;
    private JsonObject account;

    Call(HttpExchange exchange, StubServer server) {
        this.exchange = exchange;
        this.server = server;
        this.path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    /** The raw request path, repeated slashes collapsed; the host the app named is not part of it. */
    public String path() {
        return path;
    }

    /** A decoded route parameter, e.g. "id" for the pattern "/x/{id}". */
    public String param(String name) {
        return params.get(name);
    }

    void putParam(String name, String rawValue) {
        params.put(name, decode(rawValue));
    }

    /** A decoded query parameter, or null. */
    public String query(String name) {
        if (query == null) {
            query = new HashMap<String, String>();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    try {
                        query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                                eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        throw new Failure(400, "bad query");
                    }
                }
            }
        }
        return query.get(name);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The request body's bytes (empty when there is none). */
    public byte[] bodyBytes() throws IOException {
        if (body == null) {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            body = out.toByteArray();
        }
        return body;
    }

    public String bodyText() throws IOException {
        return new String(bodyBytes(), StandardCharsets.UTF_8);
    }

    /** The body parsed as JSON; JSON null when the body is empty; 400 when it is not JSON. */
    public JsonElement bodyJson() throws IOException {
        String text = bodyText().trim();
        if (text.isEmpty()) {
            return com.google.gson.JsonNull.INSTANCE;
        }
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            throw new Failure(400, "body is not JSON");
        }
    }

    /** The body as a JSON object; an empty object when there is no body; 400 for anything else. */
    public JsonObject body() throws IOException {
        JsonElement json = bodyJson();
        if (json.isJsonNull()) {
            return new JsonObject();
        }
        if (!json.isJsonObject()) {
            throw new Failure(400, "body is not a JSON object");
        }
        return json.getAsJsonObject();
    }

    public Tree tree() {
        return server.tree();
    }

    public StubServer server() {
        return server;
    }

    /**
     * The caller's organizer record (a copy of organizers/<accountId>), found by the e-mail in the
     * Bearer id token and made when new, with the token's name; 401 when the token is missing or malformed.
     */
    public JsonObject account() {
        if (account == null) {
            String email = Accounts.emailOf(header("Authorization"));
            if (email == null) {
                throw new Failure(401, "missing or malformed token");
            }
            account = server.accounts().organizerFor(email, Accounts.nameOf(header("Authorization")));
        }
        return account;
    }

    /** The caller's account id; 401 as for account(). */
    public String accountId() {
        return account().get("accountId").getAsString();
    }

    /** Answers with the JSON, or 204 No Content for null. */
    public void sendJson(int status, JsonElement json) throws IOException {
        if (json == null) {
            exchange.sendResponseHeaders(status == 200 ? 204 : status, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(status, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Answers with the bytes; a HEAD request gets the status alone. */
    public void sendBytes(int status, byte[] data, String contentType) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        send(status, data);
    }

    /** Sets a response header; call before sending. */
    public void setHeader(String name, String value) {
        exchange.getResponseHeaders().set(name, value);
    }

    /** Answers with an error status and {"error": {"code": status, "message": message}}, as the app reads it. */
    public void sendError(int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        sendJson(status, body);
    }

    private void send(int status, byte[] data) throws IOException {
        if ("HEAD".equals(method())) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            OutputStream out = exchange.getResponseBody();
            out.write(data);
        }
        exchange.close();
    }

    /** Percent-decodes one path segment, keeping '+' as it is. */
    static String decode(String segment) {
        try {
            return URLDecoder.decode(segment.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new Failure(400, "bad path");
        }
    }
}
