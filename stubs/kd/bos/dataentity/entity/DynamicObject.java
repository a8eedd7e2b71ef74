// Host stand-in: a bill, an entry row or a referenced record, holding named values.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds any named value with no declared properties; a missing name_id reads the id of the record
 * stored under name, getString gives an empty string for null, the number getters give zero for
 * null or empty, and dates parse from yyyy-MM-dd or yyyy-MM-dd HH:mm:ss text.
 */
public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.type = new DynamicObjectType(entityName);
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** The values in their order, as the database and the runner see them. */
    public Map<String, Object> getValues() {
        return values;
    }

    public Object getPkValue() {
        return get("id");
    }

    public Object get(String name) {
        Object value = values.get(name);
        if (value == null && name.endsWith("_id")) {
            Object ref = values.get(name.substring(0, name.length() - 3));
            if (ref instanceof DynamicObject) {
                return ((DynamicObject) ref).getPkValue();
            }
        }
        return value;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? "" : String.valueOf(value);
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null || "".equals(value)) {
            return BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(String.valueOf(value));
    }

    public int getInt(String name) {
        return getBigDecimal(name).intValue();
    }

    public long getLong(String name) {
        return getBigDecimal(name).longValue();
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public Date getDate(String name) {
        Object value = get(name);
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        String text = String.valueOf(value);
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name, k -> new DynamicObjectCollection());
    }

    /** A deep copy; with clearPk the ids of the copy and of its entry rows are left out. */
    DynamicObject copy(boolean clearPk) {
        DynamicObject copy = new DynamicObject(type.getName());
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(row.copy(clearPk));
                }
                value = rows;
            } else if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).copy(false);
            } else if (value instanceof Date) {
                value = new Date(((Date) value).getTime());
            }
            if (!(clearPk && "id".equals(entry.getKey()))) {
                copy.values.put(entry.getKey(), value);
            }
        }
        return copy;
    }
}
