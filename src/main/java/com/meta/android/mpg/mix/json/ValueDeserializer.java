/*
 * Rebuilds typed Java values from org.json values by recursing on the target Type. deserialize
 * picks a branch from rawClass(type): strings, primitives and boxes go through toPrimitive, and
 * enums are matched by name. Arrays, collections and maps are built element by element, with
 * typeArgument giving the element type. After that, values already of the type are returned as
 * they are, and JSONObjects go to the reflective deserializer. Values that fit no branch come back
 * unchanged, so the caller may receive a different type than it asked for.
 */
package com.meta.android.mpg.mix.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

/**
 * Turns an org.json value back into a value of the given type: strings, primitives and their
 * boxes, enums (by name), arrays, collections and maps (element types from the generic type), and
 * plain objects through ReflectiveSerializer.
 */
public final class ValueDeserializer {

    /**
     * Shared by all calls; plain objects are handed to it only when its accepts method says so.
     */
    private static final ObjectDeserializer OBJECT_DESERIALIZER = new ReflectiveSerializer();

    private ValueDeserializer() {
    }

    /**
     * @return the value as the type, or null for null and JSONObject.NULL
     */
    @SneakyThrows
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object deserialize(Object value, Type type) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        // Type variables and wildcards resolve to Object, and the isInstance check below then
        // returns the raw JSON value.
        Class<?> raw = rawClass(type);
        if (raw == String.class) {
            return value.toString();
        }
        // && binds before ||, so the java.lang. test limits only the Number case: BigDecimal and
        // BigInteger skip toPrimitive.
        if (raw.isPrimitive() || raw == Boolean.class || raw == Character.class
                || Number.class.isAssignableFrom(raw) && raw.getName().startsWith("java.lang.")) {
            return toPrimitive(value, raw);
        }
        if (raw.isEnum()) {
            // Matched by constant name; a name with no matching constant throws
            // IllegalArgumentException.
            return Enum.valueOf((Class<? extends Enum>) raw, value.toString());
        }
        // A non-array JSON value for an array type falls through to the later branches.
        if (raw.isArray() && value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            Type componentType = type instanceof GenericArrayType
                    ? ((GenericArrayType) type).getGenericComponentType() : raw.getComponentType();
            Object result = Array.newInstance(rawClass(componentType), array.length());
            for (int i = 0; i < array.length(); i++) {
                Array.set(result, i, deserialize(array.opt(i), componentType));
            }
            return result;
        }
        if (Collection.class.isAssignableFrom(raw) && value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            Collection<Object> result;
            // A concrete type such as LinkedList is built through its no-arg constructor.
            // Otherwise a Set type gets a LinkedHashSet and any other collection an ArrayList,
            // both keeping the JSON order.
            if (isConcrete(raw)) {
                result = (Collection<Object>) raw.newInstance();
            } else if (Set.class.isAssignableFrom(raw)) {
                result = new LinkedHashSet<>();
            } else {
                result = new ArrayList<>();
            }
            // List<Integer> gives Integer here; a raw List gives Object, so its items stay
            // org.json values.
            Type itemType = typeArgument(type, 0);
            for (int i = 0; i < array.length(); i++) {
                result.add(deserialize(array.opt(i), itemType));
            }
            return result;
        }
        if (Map.class.isAssignableFrom(raw) && value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> result = isConcrete(raw)
                    ? (Map<String, Object>) raw.newInstance() : new LinkedHashMap<String, Object>();
            // Keys are always strings, as in JSON. Index 1 is the value type, for example Long for
            // Map<String, Long>.
            Type valueType = typeArgument(type, 1);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.put(key, deserialize(object.opt(key), valueType));
            }
            return result;
        }
        if (raw.isInstance(value)) {
            return value;
        }
        // Reached only when no branch above matched and the value is not already of the type.
        if (value instanceof JSONObject && OBJECT_DESERIALIZER.accepts(raw)) {
            return OBJECT_DESERIALIZER.deserialize(value, raw);
        }
        return value;
    }

    private static Object toPrimitive(Object value, Class<?> raw) {
        if (raw == boolean.class || raw == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
        }
        if (raw == char.class || raw == Character.class) {
            // Takes the first character of the text, so "abc" gives 'a'; an empty string throws.
            return value.toString().charAt(0);
        }
        // Text such as "12.7" is parsed as a BigDecimal, and for int that gives intValue() 12,
        // truncated rather than rounded.
        Number number = value instanceof Number ? (Number) value : new BigDecimal(value.toString());
        if (raw == int.class || raw == Integer.class) {
            return number.intValue();
        }
        if (raw == long.class || raw == Long.class) {
            return number.longValue();
        }
        if (raw == double.class || raw == Double.class) {
            return number.doubleValue();
        }
        if (raw == float.class || raw == Float.class) {
            return number.floatValue();
        }
        if (raw == short.class || raw == Short.class) {
            return number.shortValue();
        }
        if (raw == byte.class || raw == Byte.class) {
            return number.byteValue();
        }
        return number;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            Class<?> component = rawClass(((GenericArrayType) type).getGenericComponentType());
            // A zero-length array gives the array class; for example, List<String>[] becomes
            // List[].
            return Array.newInstance(component, 0).getClass();
        }
        // Type variables and wildcards carry no class to build.
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            // A missing or raw type argument falls back to Object.
            if (index < args.length) {
                return args[index];
            }
        }
        return Object.class;
    }

    private static boolean isConcrete(Class<?> raw) {
        return !raw.isInterface() && !Modifier.isAbstract(raw.getModifiers());
    }
}
