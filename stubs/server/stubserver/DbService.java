package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * The Firebase database over HTTP, under /__db/<path> (each key percent-encoded):
 * GET reads the node (JSON, "null" when absent; header X-Db-Version tells the version read),
 * PUT writes the body there (null deletes), PATCH writes each child of the body object,
 * POST adds the body under a new chronological key and answers {"name": key}, DELETE deletes.
 * GET /__db/.changes?since=V&wait=MS is the change feed: it waits until the version passes V
 * (at most MS, default 25000) and answers {"version": now, "paths": [paths written since V]}.
 */
class DbService {

    void handle(Call call, String rest) throws IOException, InterruptedException {
        Tree tree = call.tree();
        if (rest.equals(".changes")) {
            long since = Long.parseLong(call.query("since") != null ? call.query("since") : "0");
            long wait = call.query("wait") != null ? Math.min(60000, Long.parseLong(call.query("wait"))) : 25000;
            call.sendJson(200, tree.changesSince(since, wait));
            return;
        }
        StringBuilder path = new StringBuilder();
        for (String key : Tree.keys(rest)) {
            path.append(path.length() > 0 ? "/" : "").append(Call.decode(key));
        }
        String method = call.method();
        if (method.equals("GET")) {
            JsonElement value;
            long version;
            synchronized (tree) {
                value = tree.get(path.toString());
                version = tree.version();
            }
            call.setHeader("X-Db-Version", String.valueOf(version));
            call.sendJson(200, value != null ? value : JsonNull.INSTANCE);
        } else if (method.equals("PUT")) {
            tree.set(path.toString(), call.bodyJson());
            call.sendJson(200, null);
        } else if (method.equals("PATCH")) {
            tree.update(path.toString(), call.body());
            call.sendJson(200, null);
        } else if (method.equals("POST")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("name", tree.push(path.toString(), call.bodyJson()));
            call.sendJson(200, answer);
        } else if (method.equals("DELETE")) {
            tree.delete(path.toString());
            call.sendJson(200, null);
        } else {
            call.sendError(405, "method not allowed");
        }
    }
}
