// Host stand-in: a filter on bills; conditions joined with and, each on a property path.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        and(property, cp, value);
    }

    public QFilter and(String property, String cp, Object value) {
        conditions.add(new Object[]{property, cp.trim().toLowerCase(), value});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public List<String> getProperties() {
        List<String> properties = new ArrayList<>();
        for (Object[] condition : conditions) {
            properties.add((String) condition[0]);
        }
        return properties;
    }

    /** True when every condition holds for the bill or for any of its rows. */
    public boolean test(DynamicObject obj) {
        for (Object[] condition : conditions) {
            if (!holds(values(obj, (String) condition[0]), (String) condition[1], condition[2])) {
                return false;
            }
        }
        return true;
    }

    public static boolean testAll(DynamicObject obj, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(obj)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The values under a path; a path fans out over the rows of an entry collection. */
    public static List<Object> values(DynamicObject obj, String path) {
        List<Object> found = new ArrayList<>();
        collect(obj, path.trim().split("\\."), 0, found);
        return found;
    }

    private static void collect(Object current, String[] parts, int index, List<Object> found) {
        if (index == parts.length) {
            found.add(current);
        } else if (current instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) current) {
                collect(row, parts, index, found);
            }
        } else if (current instanceof DynamicObject) {
            collect(((DynamicObject) current).get(parts[index]), parts, index + 1, found);
        }
    }

    private static boolean holds(List<Object> found, String cp, Object value) {
        Set<String> wanted = new HashSet<>();
        if (value instanceof Collection) {
            for (Object v : (Collection<?>) value) {
                wanted.add(text(v));
            }
        } else if (value instanceof Object[]) {
            for (Object v : (Object[]) value) {
                wanted.add(text(v));
            }
        } else {
            wanted.add(text(value));
        }
        for (Object v : found) {
            String s = text(v);
            // Only "is not null", "=" and "in" can ever match here, so a condition with any other
            // comparison always fails. This is unlike the host's QFilter, which also supports
            // comparisons such as ">", "<" and "like".
            if ("is not null".equals(cp) ? !s.isEmpty() : ("=".equals(cp) || "in".equals(cp)) && wanted.contains(s)) {
                return true;
            }
        }
        return false;
    }

    private static String text(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        return v == null ? "" : String.valueOf(v);
    }
}
