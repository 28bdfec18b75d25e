/*
 * serialize climbs from the runtime class up to Object and collects each non-null field, converted
 * by ValueSerializer, into a TreeMap keyed by field name. deserialize builds the target through
 * its no-arg constructor and fills each field whose name is a key in the JSONObject, converted by
 * ValueDeserializer against the field's generic type. SneakyThrows lets checked reflection
 * exceptions pass out unchecked.
 */
package com.meta.android.mpg.mix.json;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

import lombok.SneakyThrows;
import org.json.JSONObject;

/**
 * Maps every declared field of the class and its superclasses by name, and rebuilds an instance
 * from a JSONObject the same way. It accepts any type.
 */
public final class ReflectiveSerializer implements ObjectSerializer, ObjectDeserializer {

    @Override
    @SneakyThrows
    public Object serialize(Object object) {
        // A TreeMap, so the output keys are sorted by name. The subclass is walked first, so a
        // superclass field with the same name overwrites the subclass value.
        Map<String, Object> map = new TreeMap<>();
        Class<?> clazz = object.getClass();
        while (true) {
            Field[] fields = clazz.getDeclaredFields();
            if (clazz.equals(Object.class)) {
                return map;
            } else {
                if (fields != null && fields.length > 0) {
                    for (Field field : fields) {
                        Object value = null;

                        // "this$0" is the synthetic reference to an enclosing instance
                        if (field != null && object != null && !"this$0".equals(field.getName())) {
                            boolean access = field.isAccessible();
                            field.setAccessible(true);
                            // getDeclaredFields also returns static fields, so their values are
                            // written too.
                            Object obj = field.get(object);
                            if (obj != null) {
                                field.setAccessible(access);
                                value = ValueSerializer.serialize(obj);
                            }
                        }

                        // Null fields are left out, not written as null, so they are absent from
                        // the map.
                        if (value != null) {
                            map.put(field.getName(), value);
                        }
                    }
                }
                clazz = clazz.getSuperclass();
            }
        }
    }

    @Override
    @SneakyThrows
    public Object deserialize(Object payload, Type type) {
        // Only an exact JSONObject instance is handled, and subclasses return null. A null payload throws
        // here.
        if (!payload.getClass().equals(JSONObject.class)) {
            return null;
        }

        JSONObject json = (JSONObject) payload;
        Class<?> clazz = (Class<?>) type;
        // Needs an accessible no-arg constructor; without one, the reflection exception comes out
        // unchecked.
        Object instance = clazz.newInstance();

        while (!clazz.equals(Object.class)) {
            Field[] fields = clazz.getDeclaredFields();
            if (fields != null && fields.length > 0) {
                for (Field field : fields) {
                    String name = field.getName();
                    Type fieldType = field.getGenericType();
                    // Fields with no key in the JSON keep the value set by the constructor.
                    if (json.has(name)) {
                        Object fieldValue = json.opt(name);
                        field.setAccessible(true);
                        field.set(instance, ValueDeserializer.deserialize(fieldValue, fieldType));
                    }
                }
            }

            clazz = clazz.getSuperclass();
        }

        return instance;
    }

    @Override
    public boolean accepts(Class<?> type) {
        // Accepts every class, so it can serve as a catch-all.
        return true;
    }
}
