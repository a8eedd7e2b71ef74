// SCM common library replacement: the business partner of a supplier (stored bd_supplier {bizpartner}).
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BizPartnerUtil {

    public static DynamicObject getBizPartnerBySupplier(Long supplierId) {
        DynamicObject supplier = BusinessDataServiceHelper.loadSingle(supplierId, "bd_supplier");
        return supplier == null ? null : supplier.getDynamicObject("bizpartner");
    }
}
