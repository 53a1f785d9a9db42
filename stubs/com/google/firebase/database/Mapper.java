// Stand-in for Firebase Realtime Database: bean mapping between app objects and stored values, as Firebase
// does it. Out: public getters (getFoo/isFoo -> "foo", a leading run of capitals lower-cased, so getRTEndTime
// -> "rtendTime") and public fields. In: a no-argument constructor, then per key a public setter, else the
// field of a getter's property or a public field (so Kotlin vals and private setters fill); other keys are ignored.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps beans to and from stored values by reflection, as Firebase's class mapper does, but reads
 * no annotations, so Exclude and PropertyName have no effect here.
 */
final class Mapper {
    private Mapper() {}

    static Map<String, Object> properties(Object bean) {
        Map<String, Object> out = new HashMap<>();
        try {
            for (Method m : bean.getClass().getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0 || m.getReturnType() == void.class
                        || m.getDeclaringClass() == Object.class || m.isBridge()) continue;
                String n = name(m.getName(), "get", "is");
                if (n != null) out.put(n, m.invoke(bean));
            }
            for (Field f : bean.getClass().getFields())
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) out.put(f.getName(), f.get(bean));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize " + bean.getClass().getName(), e);
        }
        return out;
    }

    private static String name(String method, String... prefixes) {
        for (String p : prefixes) {
            if (!method.startsWith(p) || method.length() == p.length()) continue;
            char[] c = method.substring(p.length()).toCharArray();
            for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
            return new String(c);
        }
        return null;
    }

    /** A stored value as getValue() gives it: HashMap, ArrayList (for maps keyed 0..n), String, Boolean, Long, Double. */
    static Object plain(Object v) {
        if (!(v instanceof Map)) return v;
        Map<?, ?> m = (Map<?, ?>) v;
        boolean list = true;
        int max = -1;
        for (Object k : m.keySet()) {
            Integer i = LocalTree.asInt((String) k);
            list &= i != null && i >= 0;
            if (list) max = Math.max(max, i);
        }
        if (list && max >= 0 && max < 2 * m.size()) {
            List<Object> out = new ArrayList<>();
            for (int i = 0; i <= max; i++) out.add(plain(m.get(String.valueOf(i))));
            return out;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) out.put((String) e.getKey(), plain(e.getValue()));
        return out;
    }

    /** A stored value converted to the given class or generic type, as getValue(Class) gives it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object v, Type type) {
        if (v == null) return null;
        Class<?> c = classOf(type);
        if (c.isPrimitive()) c = c == boolean.class ? Boolean.class : c == long.class ? Long.class : c == int.class ? Integer.class
                : c == double.class ? Double.class : c == float.class ? Float.class : c == short.class ? Short.class : Byte.class;
        if (c == Object.class) return plain(v);
        if (c == String.class || c == Boolean.class) {
            if (c.isInstance(v)) return v;
        } else if (Number.class.isAssignableFrom(c)) {
            if (v instanceof Number) {
                Number n = (Number) v;
                if (c == Long.class) return n.longValue();
                // A Long outside int range wraps silently and a Double is truncated, where
                // Firebase throws for values outside the 32-bit range.
                if (c == Integer.class) return n.intValue();
                if (c == Double.class || c == Number.class) return n.doubleValue();
                if (c == Float.class) return n.floatValue();
                // Firebase refuses to read into short or byte; here the value is narrowed.
                if (c == Short.class) return n.shortValue();
                if (c == Byte.class) return n.byteValue();
            }
        } else if (c.isEnum()) {
            if (v instanceof String) return Enum.valueOf((Class) c, (String) v);
        } else if (Map.class.isAssignableFrom(c)) {
            if (v instanceof Map) {
                Map<String, Object> out = new HashMap<>();
                for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) out.put(e.getKey(), convert(e.getValue(), arg(type, 1)));
                return out;
            }
        } else if (Collection.class.isAssignableFrom(c)) {
            Object p = plain(v);
            if (p instanceof List) {
                List<Object> out = new ArrayList<>();
                for (Object o : (List<Object>) p) out.add(convert(o, arg(type, 0)));
                return out;
            }
        } else if (v instanceof Map) {
            return bean((Map<String, Object>) v, c);
        }
        // Firebase reports conversion failures as DatabaseException; this stub throws plain
        // RuntimeException, so a catch of DatabaseException misses them.
        throw new RuntimeException("Can't convert object of type " + v.getClass().getName() + " to type " + c.getName());
    }

    private static Object bean(Map<String, Object> values, Class<?> c) {
        try {
            Constructor<?> constructor;
            try {
                constructor = c.getDeclaredConstructor();
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("Class " + c.getName() + " does not define a no-argument constructor.");
            }
            constructor.setAccessible(true);
            Object o = constructor.newInstance();
            Map<String, Method> setters = new HashMap<>();
            Set<String> getters = new HashSet<>();
            for (Method m : c.getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) || m.isBridge()) continue;
                if (m.getParameterCount() == 1 && m.getName().startsWith("set")) setters.put(name(m.getName(), "set"), m);
                if (m.getParameterCount() == 0 && m.getDeclaringClass() != Object.class) getters.add(name(m.getName(), "get", "is"));
            }
            for (Map.Entry<String, Object> e : values.entrySet()) {
                Method s = setters.get(e.getKey());
                if (s != null) {
                    s.invoke(o, convert(e.getValue(), s.getGenericParameterTypes()[0]));
                    continue;
                }
                for (Class<?> owner = c; owner != null && owner != Object.class; owner = owner.getSuperclass()) {
                    try {
                        Field f = owner.getDeclaredField(e.getKey());
                        if (Modifier.isStatic(f.getModifiers()) || !(getters.contains(e.getKey()) || Modifier.isPublic(f.getModifiers()))) break;
                        f.setAccessible(true);
                        f.set(o, convert(e.getValue(), f.getGenericType()));
                        break;
                    } catch (NoSuchFieldException ignored) {
                        // look in the superclass
                    }
                }
            }
            return o;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize " + c.getName(), e);
        }
    }

    private static Class<?> classOf(Type t) {
        if (t instanceof Class) return (Class<?>) t;
        if (t instanceof ParameterizedType) return classOf(((ParameterizedType) t).getRawType());
        if (t instanceof WildcardType) return classOf(((WildcardType) t).getUpperBounds()[0]);
        return Object.class;
    }

    private static Type arg(Type t, int i) {
        return t instanceof ParameterizedType ? ((ParameterizedType) t).getActualTypeArguments()[i] : Object.class;
    }
}
