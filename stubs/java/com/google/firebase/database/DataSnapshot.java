package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Small working replacement of Firebase's DataSnapshot (Firebase's database is not served): the
 * value read at one path. Values are null, Boolean, Long (whole numbers), Double, String, a
 * HashMap of children, or a List when the children are keyed 0..n; children are listed in
 * Firebase's key order (integer keys by number first, then the rest by text).
 */
public class DataSnapshot {

    /** Firebase's key order. */
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer left = integerKey(a);
            Integer right = integerKey(b);
            if (left != null && right != null) {
                return left.compareTo(right);
            }
            if (left != null || right != null) {
                return left != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** The JSON read from the server as plain values. */
    static Object plain(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isString()) {
                return primitive.getAsString();
            }
            BigDecimal number = primitive.getAsBigDecimal();
            try {
                return number.longValueExact();
            } catch (ArithmeticException e) {
                return number.doubleValue();
            }
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<Object>();
            boolean any = false;
            for (JsonElement element : json.getAsJsonArray()) {
                Object child = plain(element);
                any |= child != null;
                list.add(child);
            }
            return any ? list : null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            Object child = plain(entry.getValue());
            if (child != null) {
                map.put(entry.getKey(), child);
            }
        }
        if (map.isEmpty()) {
            return null;
        }
        return arrayLike(map) ? asList(map) : map;
    }

    private static Integer integerKey(String key) {
        if (key.isEmpty() || (key.length() > 1 && key.charAt(0) == '0') || key.startsWith("-0")) {
            return null;
        }
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Firebase reads children keyed by integers 0..n (most of them present) as a list. */
    private static boolean arrayLike(Map<String, Object> map) {
        int max = -1;
        for (String key : map.keySet()) {
            Integer index = integerKey(key);
            if (index == null || index < 0) {
                return false;
            }
            max = Math.max(max, index);
        }
        return max >= 0 && max < 2 * map.size();
    }

    private static List<Object> asList(Map<String, Object> map) {
        List<Object> list = new ArrayList<Object>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            int index = Integer.parseInt(entry.getKey());
            while (list.size() <= index) {
                list.add(null);
            }
            list.set(index, entry.getValue());
        }
        return list;
    }

    /** The last key of the path read, or null at the root. */
    public String getKey() {
        return key;
    }

    /** The value: null, Boolean, Long, Double, String, Map or List. */
    public Object getValue() {
        return value;
    }

    /** The value converted to the class: a String, number or Boolean type, or a bean. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Mapper.fromPlain(value, valueType);
    }

    public boolean exists() {
        return value != null;
    }

    /** The snapshot of a child path (slash-separated); its value is null when absent. */
    public DataSnapshot child(String path) {
        Object node = value;
        String last = key;
        for (String childKey : path.split("/")) {
            if (childKey.isEmpty()) {
                continue;
            }
            last = childKey;
            node = childValue(node, childKey);
        }
        return new DataSnapshot(last, node);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public long getChildrenCount() {
        return childKeys().size();
    }

    /** The children in Firebase's key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        for (String childKey : childKeys()) {
            children.add(new DataSnapshot(childKey, childValue(value, childKey)));
        }
        return children;
    }

    private List<String> childKeys() {
        List<String> keys = new ArrayList<String>();
        if (value instanceof Map) {
            for (Object childKey : ((Map<?, ?>) value).keySet()) {
                keys.add((String) childKey);
            }
            Collections.sort(keys, KEY_ORDER);
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    keys.add(String.valueOf(i));
                }
            }
        }
        return keys;
    }

    private static Object childValue(Object node, String childKey) {
        if (node instanceof Map) {
            return ((Map<?, ?>) node).get(childKey);
        }
        if (node instanceof List) {
            Integer index = integerKey(childKey);
            List<?> list = (List<?>) node;
            return index != null && index >= 0 && index < list.size() ? list.get(index) : null;
        }
        return null;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
