/*
 * Stand-in for the Bmob SDK's BmobQuery: filters, sorts, skips, limits and trims the rows of the
 * table that the Bmob stand-in holds for the listener's type, and reports on the main thread.
 */
package cn.bmob.v3;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;

public class BmobQuery<T> {

    private final Map<String, JsonElement> mWhereEqual = new LinkedHashMap<>();
    private String mOrder;
    private int mLimit = 10;
    private int mSkip;
    private String[] mKeys;

    public void order(String order) {
        mOrder = order;
    }

    public void addWhereEqualTo(String key, Object value) {
        mWhereEqual.put(key, Bmob.GSON.toJsonTree(value));
    }

    public void setLimit(int limit) {
        mLimit = limit;
    }

    public void setSkip(int skip) {
        mSkip = skip;
    }

    public void addQueryKeys(String keys) {
        mKeys = keys.split(",");
    }

    public void findObjects(final FindListener<T> listener) {
        final Type type = typeOf(listener);
        List<JsonObject> rows = Bmob.table(tableName(type));
        if (rows == null) {
            final BmobException e = missingTable(tableName(type));
            Bmob.post(new Runnable() {
                @Override
                public void run() {
                    listener.done(null, e);
                }
            });
            return;
        }
        rows = select(rows);
        if (mOrder != null) {
            final boolean descending = mOrder.startsWith("-");
            final String field = descending ? mOrder.substring(1) : mOrder;
            Collections.sort(rows, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    int result = compareValues(a.get(field), b.get(field));
                    return descending ? -result : result;
                }
            });
        }
        final List<T> list = new ArrayList<>();
        for (int i = mSkip; i < rows.size() && i < mSkip + mLimit; i++) {
            list.add(Bmob.GSON.<T>fromJson(trim(rows.get(i)), type));
        }
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                listener.done(list, null);
            }
        });
    }

    public void count(Class<T> tableClass, final CountListener listener) {
        List<JsonObject> rows = Bmob.table(tableClass.getSimpleName());
        final BmobException e = rows == null ? missingTable(tableClass.getSimpleName()) : null;
        final Integer count = rows == null ? null : select(rows).size();
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                listener.done(count, e);
            }
        });
    }

    public void getObject(String objectId, final QueryListener<T> listener) {
        final Type type = typeOf(listener);
        List<JsonObject> rows = Bmob.table(tableName(type));
        if (rows != null) {
            for (JsonObject row : rows) {
                if (row.has("objectId") && row.get("objectId").getAsString().equals(objectId)) {
                    final T object = Bmob.GSON.fromJson(trim(row), type);
                    Bmob.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.done(object, null);
                        }
                    });
                    return;
                }
            }
        }
        final BmobException e = rows == null ? missingTable(tableName(type))
                : new BmobException(101, "object not found for " + objectId);
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                listener.done(null, e);
            }
        });
    }

    private List<JsonObject> select(List<JsonObject> rows) {
        List<JsonObject> selected = new ArrayList<>();
        for (JsonObject row : rows) {
            boolean match = true;
            for (Map.Entry<String, JsonElement> where : mWhereEqual.entrySet()) {
                if (!where.getValue().equals(row.get(where.getKey()))) {
                    match = false;
                    break;
                }
            }
            if (match) {
                selected.add(row);
            }
        }
        return selected;
    }

    private JsonObject trim(JsonObject row) {
        if (mKeys == null) {
            return row;
        }
        JsonObject trimmed = new JsonObject();
        for (String key : mKeys) {
            if (row.has(key.trim())) {
                trimmed.add(key.trim(), row.get(key.trim()));
            }
        }
        return trimmed;
    }

    private static int compareValues(JsonElement a, JsonElement b) {
        if (a == null || b == null || a.isJsonNull() || b.isJsonNull()) {
            return (a == null || a.isJsonNull() ? 0 : 1) - (b == null || b.isJsonNull() ? 0 : 1);
        }
        JsonPrimitive pa = a.getAsJsonPrimitive();
        JsonPrimitive pb = b.getAsJsonPrimitive();
        if (pa.isNumber() && pb.isNumber()) {
            return Double.compare(pa.getAsDouble(), pb.getAsDouble());
        }
        return pa.getAsString().compareTo(pb.getAsString());
    }

    private static BmobException missingTable(String table) {
        return new BmobException(101, "object not found for table " + table);
    }

    private static Type typeOf(Object listener) {
        return ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    private static String tableName(Type type) {
        return ((Class<?>) type).getSimpleName();
    }
}
