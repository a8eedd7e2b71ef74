// Host stand-in: flat query rows over the in-memory database.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /**
     * One row per bill, or one per entry row when a selected or filtered path goes through an
     * entry collection. Each row holds the selected values under their alias or path.
     */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        List<String> paths = new ArrayList<>();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            paths.addAll(filter.getProperties());
        }
        String[] selects = selectFields.split(",");
        for (String select : selects) {
            paths.add(select.trim().split("\\s+")[0]);
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject bill : DB.all(entity)) {
            String entryKey = entryKey(bill, paths);
            List<DynamicObject> views = new ArrayList<>();
            if (entryKey == null) {
                views.add(bill);
            } else {
                for (DynamicObject entry : bill.getDynamicObjectCollection(entryKey)) {
                    DynamicObject view = new DynamicObject(entity);
                    view.getValues().putAll(bill.getValues());
                    DynamicObjectCollection single = new DynamicObjectCollection();
                    single.add(entry);
                    view.set(entryKey, single);
                    views.add(view);
                }
            }
            for (DynamicObject view : views) {
                if (!QFilter.testAll(view, filters)) {
                    continue;
                }
                DynamicObject row = new DynamicObject(entity);
                for (String select : selects) {
                    String[] parts = select.trim().split("\\s+");
                    List<Object> found = QFilter.values(view, parts[0]);
                    row.set(parts[parts.length - 1], found.isEmpty() ? null : found.get(0));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private static String entryKey(DynamicObject bill, List<String> paths) {
        for (String path : paths) {
            String head = path.split("\\.")[0];
            if (path.contains(".") && bill.get(head) instanceof DynamicObjectCollection) {
                return head;
            }
        }
        return null;
    }
}
