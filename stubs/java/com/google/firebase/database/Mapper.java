package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the small working replacement of Firebase's database (Firebase's database is not
 * served): turns Java values and beans into plain values (for writing) and plain values into the
 * requested class (for DataSnapshot.getValue(Class)). A bean is written as its public fields and
 * its public getters (getX / isX give the key x); it is read through its no-argument constructor,
 * a public setter setX or a public field named as the key. Keys with neither are skipped.
 */
class Mapper {

    /** The plain value (null, Boolean, Long, Double, String, Map, List) of a Java value. */
    static Object toPlain(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        // A Character is written here as a one-letter string, whereas Firebase's own mapper
        // refuses Characters and asks for Strings instead.
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        // Every other Number, Short and Byte included, is written here as a long, whereas
        // Firebase's mapper rejects number types other than int, long, float and double.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    // Failures in this stub are IllegalArgumentException, where Firebase's mapper
                    // throws DatabaseException.
                    throw new IllegalArgumentException("Maps with non-string keys are not supported");
                }
                Object child = toPlain(entry.getValue());
                if (child != null) {
                    map.put((String) entry.getKey(), child);
                }
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<Object>();
            for (Object element : (Collection<?>) value) {
                list.add(toPlain(element));
            }
            return list;
        }
        if (value.getClass().isArray()) {
            throw new IllegalArgumentException("Serializing Arrays is not supported, please use Lists instead");
        }
        Map<String, Object> bean = new LinkedHashMap<String, Object>();
        try {
            // Annotations such as @Exclude and @PropertyName are not read here, unlike Firebase,
            // so every public instance field and getter is written under its plain name.
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    putIfPresent(bean, field.getName(), field.get(value));
                }
            }
            for (Method method : value.getClass().getMethods()) {
                String property = getterProperty(method);
                if (property != null) {
                    putIfPresent(bean, property, method.invoke(value));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not serialize " + value.getClass().getName(), e);
        }
        return bean;
    }

    private static void putIfPresent(Map<String, Object> bean, String key, Object value) {
        Object plain = toPlain(value);
        if (plain != null) {
            bean.put(key, plain);
        }
    }

    /** The key a public getter gives (getX or isX to x), or null when the method is no getter. */
    private static String getterProperty(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = method.getName();
        String rest = null;
        if (name.startsWith("get") && name.length() > 3 && method.getReturnType() != void.class) {
            rest = name.substring(3);
        } else if (name.startsWith("is") && name.length() > 2
                && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
            rest = name.substring(2);
        }
        return rest == null ? null : Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    /** The plain value converted to the type (a class or a parameterized List/Map). */
    static Object fromPlain(Object value, Type type) {
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            Class<?> raw = (Class<?>) parameterized.getRawType();
            Type[] arguments = parameterized.getActualTypeArguments();
            if (value != null && Map.class.isAssignableFrom(raw)) {
                Map<String, Object> map = new HashMap<String, Object>();
                for (Map.Entry<?, ?> entry : asMap(value).entrySet()) {
                    map.put((String) entry.getKey(), fromPlain(entry.getValue(), arguments[1]));
                }
                return map;
            }
            if (value != null && Collection.class.isAssignableFrom(raw)) {
                List<Object> list = new ArrayList<Object>();
                for (Object element : asList(value)) {
                    list.add(fromPlain(element, arguments[0]));
                }
                return list;
            }
            return fromPlain(value, raw);
        }
        if (!(type instanceof Class)) {
            return value;
        }
        Class<?> target = (Class<?>) type;
        if (value == null) {
            return target.isPrimitive() ? Array.get(Array.newInstance(target, 1), 0) : null;
        }
        if (target == Object.class) {
            return value;
        }
        if (target == String.class || target == Boolean.class || target == boolean.class) {
            Class<?> boxed = target == boolean.class ? Boolean.class : target;
            if (!boxed.isInstance(value)) {
                throw mismatch(value, target);
            }
            return value;
        }
        if (target.isPrimitive() || Number.class.isAssignableFrom(target)) {
            if (!(value instanceof Number)) {
                throw mismatch(value, target);
            }
            Number number = (Number) value;
            if (target == int.class || target == Integer.class) {
                // A long outside the int range wraps silently through intValue here (for example,
                // 2147483648 becomes -2147483648), whereas Firebase throws for a value out of the
                // 32-bit range.
                return number.intValue();
            } else if (target == long.class || target == Long.class) {
                return number.longValue();
            } else if (target == double.class || target == Double.class) {
                return number.doubleValue();
            } else if (target == float.class || target == Float.class) {
                return number.floatValue();
            } else if (target == short.class || target == Short.class) {
                // This stub also fills short and byte targets, which Firebase's mapper does not
                // deserialize to.
                return number.shortValue();
            } else if (target == byte.class || target == Byte.class) {
                return number.byteValue();
            }
            throw mismatch(value, target);
        }
        if (target.isEnum()) {
            return enumValue(target, value);
        }
        if (Map.class.isAssignableFrom(target)) {
            return new HashMap<Object, Object>(asMap(value));
        }
        if (Collection.class.isAssignableFrom(target)) {
            return new ArrayList<Object>(asList(value));
        }
        return bean(value, target);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> target, Object value) {
        if (!(value instanceof String)) {
            throw mismatch(value, target);
        }
        return Enum.valueOf((Class) target, (String) value);
    }

    private static Object bean(Object value, Class<?> target) {
        Map<?, ?> map = asMap(value);
        try {
            Constructor<?> constructor = target.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                String key = (String) entry.getKey();
                Method setter = setter(target, key);
                if (setter != null) {
                    setter.invoke(bean, fromPlain(entry.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                try {
                    Field field = target.getField(key);
                    if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        field.set(bean, fromPlain(entry.getValue(), field.getGenericType()));
                    }
                } catch (NoSuchFieldException ignored) {
                    // No setter or field for this key: skipped, as Firebase does.
                }
            }
            return bean;
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Class " + target.getName() + " does not define a no-argument constructor");
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not deserialize " + target.getName(), e);
        }
    }

    private static Method setter(Class<?> target, String key) {
        String name = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        for (Method method : target.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                return method;
            }
        }
        return null;
    }

    private static Map<?, ?> asMap(Object value) {
        if (value instanceof Map) {
            return (Map<?, ?>) value;
        }
        if (value instanceof List) {
            Map<String, Object> map = new HashMap<String, Object>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    map.put(String.valueOf(i), list.get(i));
                }
            }
            return map;
        }
        throw new IllegalArgumentException("Expected a map while deserializing, but got a " + value.getClass());
    }

    private static List<?> asList(Object value) {
        if (value instanceof List) {
            return (List<?>) value;
        }
        if (value instanceof Map) {
            List<Object> list = new ArrayList<Object>();
            for (DataSnapshot child : new DataSnapshot(null, value).getChildren()) {
                list.add(child.getValue());
            }
            return list;
        }
        throw new IllegalArgumentException("Expected a List while deserializing, but got a " + value.getClass());
    }

    private static IllegalArgumentException mismatch(Object value, Class<?> target) {
        return new IllegalArgumentException("Failed to convert value of type " + value.getClass().getName()
                + " to " + target.getName());
    }
}
