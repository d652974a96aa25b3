package cn.bmob.v3;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import cn.bmob.v3.listener.FindListener;

/**
 * Stand-in for the Bmob backend SDK: a query on one table of the in-process store. The table is
 * that of the FindListener's type argument; rows match when every equal-to term holds.
 */
public class BmobQuery<T> {

    private final Map<String, Object> equalTo = new LinkedHashMap<>();
    private String order;

    public void addWhereEqualTo(String key, Object value) {
        equalTo.put(key, value);
    }

    /**
     * A field name, "-" in front for descending, e.g. "-createdAt" gives newest first.
     */
    public BmobQuery<T> order(String order) {
        this.order = order;
        return this;
    }

    @SuppressWarnings("unchecked")
    public void findObjects(FindListener<T> listener) {
        Class<?> type = (Class<?>) ((ParameterizedType) listener.getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        String tableName;
        try {
            tableName = ((BmobObject) type.getDeclaredConstructor().newInstance()).getTableName();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }

        List<BmobObject> rows = new ArrayList<>();
        for (BmobObject row : BmobTables.rows(tableName)) {
            boolean match = true;
            for (Map.Entry<String, Object> term : equalTo.entrySet()) {
                if (!Objects.equals(BmobTables.fieldValue(row, term.getKey()), term.getValue())) {
                    match = false;
                    break;
                }
            }
            if (match) {
                rows.add(row);
            }
        }

        if (order != null) {
            boolean descending = order.startsWith("-");
            String key = descending ? order.substring(1) : order;
            // Reversed first so that, the sort being stable, ties come newest saved first.
            if (descending) {
                Collections.reverse(rows);
            }
            Collections.sort(rows, (a, b) -> {
                Comparable<Object> va = (Comparable<Object>) BmobTables.fieldValue(a, key);
                Object vb = BmobTables.fieldValue(b, key);
                int c = va == null ? (vb == null ? 0 : -1) : (vb == null ? 1 : va.compareTo(vb));
                return descending ? -c : c;
            });
        }

        List<T> result = new ArrayList<>();
        for (BmobObject row : rows) {
            result.add((T) row);
        }
        listener.done(result, null);
    }
}
