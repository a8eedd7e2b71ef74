// Host stand-in: the database, one in-memory table per entity name. Stored objects are copies.
package kd.bos.db;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class DB {

    private static final AtomicLong IDS = new AtomicLong(100000L);
    private static final CloneUtils COPIER = new CloneUtils(false, false);
    private static Map<String, Map<String, DynamicObject>> tables = new LinkedHashMap<>();

    private DB() {
    }

    public static long genGlobalLongId() {
        return IDS.incrementAndGet();
    }

    /** Empties every table. */
    public static synchronized void reset() {
        tables = new LinkedHashMap<>();
    }

    public static synchronized List<String> entities() {
        return new ArrayList<>(tables.keySet());
    }

    /** Copies of the stored bills of an entity, in the order they were first saved. */
    public static synchronized List<DynamicObject> all(String entity) {
        List<DynamicObject> copies = new ArrayList<>();
        for (DynamicObject obj : tables.getOrDefault(entity, new LinkedHashMap<>()).values()) {
            copies.add(copy(obj));
        }
        return copies;
    }

    public static synchronized DynamicObject get(String entity, Object pk) {
        DynamicObject obj = pk == null ? null : tables.getOrDefault(entity, new LinkedHashMap<>()).get(String.valueOf(pk));
        return obj == null ? null : copy(obj);
    }

    /** Stores a copy of the bill; the bill and its rows without an id get one first. */
    public static synchronized void store(DynamicObject obj) {
        assignIds(obj);
        table(obj.getDataEntityType().getName()).put(obj.getString("id"), copy(obj));
    }

    public static synchronized boolean remove(String entity, Object pk) {
        return table(entity).remove(String.valueOf(pk)) != null;
    }

    /** A copy of the whole database, to be put back with {@link #restore}. */
    public static synchronized Map<String, Map<String, DynamicObject>> snapshot() {
        Map<String, Map<String, DynamicObject>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, DynamicObject>> table : tables.entrySet()) {
            Map<String, DynamicObject> rows = new LinkedHashMap<>();
            table.getValue().forEach((pk, obj) -> rows.put(pk, copy(obj)));
            copy.put(table.getKey(), rows);
        }
        return copy;
    }

    public static synchronized void restore(Map<String, Map<String, DynamicObject>> snapshot) {
        tables = snapshot;
    }

    private static Map<String, DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    private static DynamicObject copy(DynamicObject obj) {
        return (DynamicObject) COPIER.clone(obj);
    }

    /** Gives the bill and its rows without an id a new one. */
    public static void assignIds(DynamicObject obj) {
        Object id = obj.get("id");
        if (id == null || "".equals(id)) {
            obj.set("id", genGlobalLongId());
        } else if (id instanceof Number) {
            IDS.accumulateAndGet(((Number) id).longValue(), Math::max);
        }
        for (Object value : obj.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    assignIds(row);
                }
            }
        }
    }
}
