package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The stub server's one JSON tree: the Firebase database that the app reads and writes, and the
 * server's own records (organizers, reviews, coupons, ...). Paths are slash-separated keys. Every
 * write bumps the version and logs the written path, so the change feed can tell listeners what
 * changed, whoever wrote it. A null or empty value deletes the node, and emptied parents go too,
 * as in Firebase. All methods lock the tree; a handler that needs several steps to be atomic can
 * hold {@code synchronized (tree)} around them.
 */
public class Tree {

    private static final int LOG_SIZE = 1000;
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private final JsonObject root;
    private long version;
    private final List<Long> logVersions = new ArrayList<Long>();
    private final List<String> logPaths = new ArrayList<String>();
    private final SecureRandom random = new SecureRandom();
    private long lastPushTime;
    private int pushCounter;

    public Tree(JsonObject seed) {
        root = seed.deepCopy();
        prune(root);
    }

    /** Splits a path into its keys, dropping empty ones. */
    public static String[] keys(String path) {
        List<String> keys = new ArrayList<String>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys.toArray(new String[0]);
    }

    /** Joins keys back into a path. */
    public static String join(String... parts) {
        StringBuilder path = new StringBuilder();
        for (String part : parts) {
            for (String key : keys(part)) {
                if (path.length() > 0) {
                    path.append('/');
                }
                path.append(key);
            }
        }
        return path.toString();
    }

    /** A copy of the node at the path, or null when there is none. */
    public synchronized JsonElement get(String path) {
        JsonElement node = root;
        for (String key : keys(path)) {
            node = child(node, key);
            if (node == null) {
                return null;
            }
        }
        return node.deepCopy();
    }

    /** The node at the path as an object, or an empty object. */
    public JsonObject getObject(String path) {
        JsonElement node = get(path);
        return node != null && node.isJsonObject() ? node.getAsJsonObject() : new JsonObject();
    }

    /** Writes the value at the path; null deletes. */
    public synchronized void set(String path, JsonElement value) {
        String[] keys = keys(path);
        JsonElement copy = value == null || value.isJsonNull() ? null : value.deepCopy();
        if (copy != null && !prune(copy)) {
            copy = null;
        }
        if (keys.length == 0) {
            for (String key : new ArrayList<String>(root.keySet())) {
                root.remove(key);
            }
            if (copy != null && copy.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : copy.getAsJsonObject().entrySet()) {
                    root.add(entry.getKey(), entry.getValue());
                }
            }
        } else if (copy == null) {
            remove(root, keys, 0);
        } else {
            JsonObject parent = root;
            for (int i = 0; i < keys.length - 1; i++) {
                JsonElement next = child(parent, keys[i]);
                if (next == null || !next.isJsonObject()) {
                    JsonObject made = asObject(next);
                    put(parent, keys[i], made);
                    next = made;
                }
                parent = next.getAsJsonObject();
            }
            put(parent, keys[keys.length - 1], copy);
        }
        changed(join(path));
    }

    /** Writes each child of the object under the path; keys may themselves be paths. */
    public synchronized void update(String path, JsonObject children) {
        for (Map.Entry<String, JsonElement> entry : children.entrySet()) {
            set(join(path, entry.getKey()), entry.getValue());
        }
    }

    /** Writes the value under a new chronological key below the path and returns that key. */
    public synchronized String push(String path, JsonElement value) {
        String key = newKey();
        set(join(path, key), value);
        return key;
    }

    /** Deletes the node at the path. */
    public void delete(String path) {
        set(path, null);
    }

    /** The current version; every write adds one. */
    public synchronized long version() {
        return version;
    }

    /**
     * Waits up to waitMs for a version above since and returns {"version", "paths"}: the paths
     * written after since. A since that the log no longer covers, or one above the current version
     * (a client of an earlier server), gives the root path "" so that everything is read again.
     */
    public synchronized JsonObject changesSince(long since, long waitMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + waitMs;
        while (version == since) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            wait(left);
        }
        JsonArray paths = new JsonArray();
        if (since > version || (since < version && (logVersions.isEmpty() || logVersions.get(0) > since + 1))) {
            paths.add("");
        } else {
            for (int i = 0; i < logVersions.size(); i++) {
                if (logVersions.get(i) > since) {
                    paths.add(logPaths.get(i));
                }
            }
        }
        JsonObject changes = new JsonObject();
        changes.addProperty("version", version);
        changes.add("paths", paths);
        return changes;
    }

    private void changed(String path) {
        version++;
        logVersions.add(version);
        logPaths.add(path);
        if (logVersions.size() > LOG_SIZE) {
            logVersions.remove(0);
            logPaths.remove(0);
        }
        notifyAll();
    }

    /** A push key: time-ordered, then random, so keys sort in the order they were made. */
    private String newKey() {
        long now = System.currentTimeMillis();
        char[] key = new char[20];
        long time = now;
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        pushCounter = now == lastPushTime ? pushCounter + 1 : 0;
        lastPushTime = now;
        int counter = pushCounter;
        for (int i = 11; i >= 8; i--) {
            key[i] = PUSH_CHARS.charAt(counter % 64);
            counter /= 64;
        }
        for (int i = 12; i < 20; i++) {
            key[i] = PUSH_CHARS.charAt(random.nextInt(64));
        }
        return new String(key);
    }

    private static JsonElement child(JsonElement node, String key) {
        if (node.isJsonObject()) {
            return node.getAsJsonObject().get(key);
        }
        if (node.isJsonArray()) {
            try {
                int index = Integer.parseInt(key);
                JsonArray array = node.getAsJsonArray();
                return index >= 0 && index < array.size() && !array.get(index).isJsonNull() ? array.get(index) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** An array node becomes an object keyed by index when written into; anything else is replaced. */
    private static JsonObject asObject(JsonElement node) {
        JsonObject object = new JsonObject();
        if (node != null && node.isJsonArray()) {
            JsonArray array = node.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                if (!array.get(i).isJsonNull()) {
                    object.add(String.valueOf(i), array.get(i));
                }
            }
        }
        return object;
    }

    private static void put(JsonObject parent, String key, JsonElement value) {
        parent.add(key, value);
    }

    /** Removes the node at keys[index..] below the object; true when the object became empty. */
    private static boolean remove(JsonObject parent, String[] keys, int index) {
        JsonElement next = parent.get(keys[index]);
        if (next == null) {
            return parent.size() == 0;
        }
        if (index == keys.length - 1) {
            parent.remove(keys[index]);
        } else if (next.isJsonArray()) {
            JsonObject object = asObject(next);
            parent.add(keys[index], object);
            if (remove(object, keys, index + 1)) {
                parent.remove(keys[index]);
            }
        } else if (next.isJsonObject() && remove(next.getAsJsonObject(), keys, index + 1)) {
            parent.remove(keys[index]);
        }
        return parent.size() == 0;
    }

    /** Drops nulls and empty objects/arrays inside the value; false when the value itself is empty. */
    private static boolean prune(JsonElement value) {
        if (value.isJsonObject()) {
            Iterator<Map.Entry<String, JsonElement>> entries = value.getAsJsonObject().entrySet().iterator();
            while (entries.hasNext()) {
                JsonElement child = entries.next().getValue();
                if (child.isJsonNull() || !prune(child)) {
                    entries.remove();
                }
            }
            return value.getAsJsonObject().size() > 0;
        }
        if (value.isJsonArray()) {
            boolean any = false;
            for (JsonElement child : value.getAsJsonArray()) {
                any |= !child.isJsonNull() && prune(child);
            }
            return any;
        }
        return !value.isJsonNull();
    }
}
