// Stand-in for the remote config database service: the data at a path, written from this app's calls.
package allaren.ui.support;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A JSON value read from the remote config: an object, an array, a string, a number, a boolean or
 * null.
 */
public class DataNode {

    private final Object value;

    DataNode(Object value) {
        this.value = value;
    }

    /** An object's members in file order, an array's elements; nothing for other values. */
    public Iterable<DataNode> getChildren() {
        List<DataNode> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                children.add(new DataNode(object.opt(keys.next())));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                children.add(new DataNode(array.opt(i)));
            }
        }
        return children;
    }

    /**
     * The value as a String, boolean, int, long or double (primitive or boxed), or as an instance of
     * a class made with its no-argument constructor whose public fields are set from the object's
     * members of the same name (other members are ignored). Null for a JSON null.
     *
     * @throws IllegalArgumentException when the value does not fit the class
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) convert(value, type);
    }

    private static Object convert(Object raw, Class<?> type) {
        if (raw == null || raw == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            if (raw instanceof String) return raw;
        } else if (type == boolean.class || type == Boolean.class) {
            if (raw instanceof Boolean) return raw;
        } else if (type == double.class || type == Double.class) {
            if (raw instanceof Number) return ((Number) raw).doubleValue();
        } else if (type == long.class || type == Long.class) {
            if (isWholeNumber(raw)) return ((Number) raw).longValue();
        } else if (type == int.class || type == Integer.class) {
            if (isWholeNumber(raw) && ((Number) raw).longValue() == ((Number) raw).intValue()) {
                return ((Number) raw).intValue();
            }
        } else if (raw instanceof JSONObject && !type.isPrimitive() && !type.isInterface()) {
            return toObject((JSONObject) raw, type);
        }
        throw new IllegalArgumentException("Cannot convert " + raw.getClass().getSimpleName()
                + " value " + raw + " to " + type.getName());
    }

    private static boolean isWholeNumber(Object raw) {
        if (raw instanceof Integer || raw instanceof Long) {
            return true;
        }
        if (raw instanceof Number) {
            double d = ((Number) raw).doubleValue();
            return d == Math.rint(d) && Math.abs(d) <= Long.MAX_VALUE;
        }
        return false;
    }

    private static Object toObject(JSONObject object, Class<?> type) {
        Object instance;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            instance = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName()
                    + " cannot be made with a no-argument constructor", e);
        }
        for (Field field : type.getFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
                    || !object.has(field.getName())) {
                continue;
            }
            Object fieldValue = convert(object.opt(field.getName()), field.getType());
            if (fieldValue == null && field.getType().isPrimitive()) {
                continue;
            }
            try {
                field.set(instance, fieldValue);
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("Cannot set " + type.getName() + "."
                        + field.getName(), e);
            }
        }
        return instance;
    }
}
