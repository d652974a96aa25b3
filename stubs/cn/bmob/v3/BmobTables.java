package cn.bmob.v3;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Bmob backend SDK: the tables, kept in this process. Each table holds its rows in
 * save order.
 */
class BmobTables {

    private static final Map<String, List<BmobObject>> tables = new HashMap<>();

    static synchronized void add(BmobObject object) {
        List<BmobObject> rows = tables.get(object.getTableName());
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(object.getTableName(), rows);
        }
        rows.add(object);
    }

    static synchronized List<BmobObject> rows(String tableName) {
        List<BmobObject> rows = tables.get(tableName);
        return rows == null ? new ArrayList<>() : new ArrayList<>(rows);
    }

    /**
     * The value of the field with this name, looked up through the class hierarchy; null when the
     * object has no such field.
     */
    static Object fieldValue(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }
}
