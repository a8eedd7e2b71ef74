// Host stand-in: loads stored bills from the in-memory database.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /** Whole bills where every filter holds; the field list is not used here. */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> bills = new ArrayList<>();
        for (DynamicObject bill : DB.all(entity)) {
            if (QFilter.testAll(bill, filters)) {
                bills.add(bill);
            }
        }
        return bills.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return DB.get(entity, pk);
    }
}
