// Host stand-in: removes the stored bills that match the filters.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DeleteServiceHelper {

    public static int delete(String entity, QFilter[] filters) {
        DynamicObject[] bills = BusinessDataServiceHelper.load(entity, "id", filters);
        for (DynamicObject bill : bills) {
            DB.remove(entity, bill.getPkValue());
        }
        return bills.length;
    }
}
