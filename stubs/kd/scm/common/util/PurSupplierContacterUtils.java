// SCM common library replacement: supplier contacts (stored bd_supplier {contacter}).
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PurSupplierContacterUtils {

    /** A bill whose idField is empty gets its stored supplier's contacter in field. */
    public static void setSupplierContacter(ExtendedDataEntity[] entities, String field, String idField) {
        if (entities == null) {
            return;
        }
        for (ExtendedDataEntity entity : entities) {
            DynamicObject bill = entity.getDataEntity();
            String contacterId = bill.getString(idField);
            if (contacterId.isEmpty() || "0".equals(contacterId)) {
                DynamicObject supplier = BusinessDataServiceHelper.loadSingle(bill.get("supplier_id"), "bd_supplier");
                if (supplier != null) {
                    bill.set(field, supplier.get("contacter"));
                }
            }
        }
    }
}
