package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Firebase storage over HTTP, under /__storage/<object path>: PUT (or POST) stores the body's
 * bytes, GET and HEAD answer them (404 when absent), DELETE removes them. The download URL of an
 * object is <server>/__storage/<object path>. Objects live in memory.
 */
class StorageService {

    private final Map<String, byte[]> objects = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, String> types = new ConcurrentHashMap<String, String>();

    void handle(Call call, String rest) throws IOException {
        String path = Tree.join(Call.decode(rest));
        String method = call.method();
        if (method.equals("PUT") || method.equals("POST")) {
            byte[] data = call.bodyBytes();
            objects.put(path, data);
            String type = call.header("Content-Type");
            types.put(path, type != null ? type : "application/octet-stream");
            JsonObject answer = new JsonObject();
            answer.addProperty("name", path);
            answer.addProperty("size", data.length);
            call.sendJson(200, answer);
        } else if (method.equals("GET") || method.equals("HEAD")) {
            byte[] data = objects.get(path);
            if (data == null) {
                call.sendError(404, "no object " + path);
            } else {
                call.sendBytes(200, data, types.get(path));
            }
        } else if (method.equals("DELETE")) {
            if (objects.remove(path) == null) {
                call.sendError(404, "no object " + path);
            } else {
                types.remove(path);
                call.sendJson(200, null);
            }
        } else {
            call.sendError(405, "method not allowed");
        }
    }
}
