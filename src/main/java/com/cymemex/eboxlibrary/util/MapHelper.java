package com.cymemex.eboxlibrary.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the data and request classes that travel as form fields, keyed by field name.
 */
public class MapHelper {

    /**
     * The fields of this class and its superclasses, private ones included, as text. Null values
     * are left out; a subclass's field wins over a superclass's field of the same name.
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        for (Field f : getFields(getClass())) {
            Object value = get(f, this);
            if (value != null && !map.containsKey(f.getName())) {
                map.put(f.getName(), String.valueOf(value));
            }
        }
        return map;
    }

    public static void loadData(Object src, Object dst) {
        loadData(src, dst, src.getClass());
    }

    /**
     * Copies from src to dst the fields that both have under the names of limitTo's fields, e.g.
     * AddressItemBase.class copies only name, telphone and the address parts.
     */
    public static void loadData(Object src, Object dst, Class<?> limitTo) {
        for (Field f : getFields(limitTo)) {
            Field from = findField(src.getClass(), f.getName());
            Field to = findField(dst.getClass(), f.getName());
            if (from != null && to != null) {
                try {
                    to.set(dst, get(from, src));
                } catch (IllegalArgumentException | IllegalAccessException e) {
                    // same name, other type (e.g. Integer and String id): not copied
                }
            }
        }
    }

    private static List<Field> getFields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != MapHelper.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                // synthetic: e.g. an inner class's reference to its outer instance
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static Field findField(Class<?> cls, String name) {
        for (Field f : getFields(cls)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        return null;
    }

    private static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
