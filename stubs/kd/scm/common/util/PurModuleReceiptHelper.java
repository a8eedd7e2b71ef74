// SCM common library replacement: modular delivery write-backs to purchase order rows.
package kd.scm.common.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PurModuleReceiptHelper {

    /** Each row's qty and basicqty are added to ("audit") or taken off deliveryqty and deliverybasicqty of its order row. */
    public static void writeBackModuleDeliverySubQty(String op, DynamicObject[] bills) {
        boolean add = "audit".equals(op);
        WriteBackUtil.addToRows("pur_order", "id", WriteBackUtil.sumByRow(bills, "mainbillentryid", "qty"), "deliveryqty", add);
        WriteBackUtil.addToRows("pur_order", "id", WriteBackUtil.sumByRow(bills, "mainbillentryid", "basicqty"),
                "deliverybasicqty", add);
    }

    /** A bill whose stored supplier has a warehouse gets it. */
    public static void setwarehousebysupplierid(List<DynamicObject> bills) {
        for (DynamicObject bill : bills) {
            DynamicObject supplier = BusinessDataServiceHelper.loadSingle(bill.get("supplier_id"), "bd_supplier");
            if (supplier != null && supplier.get("warehouse") != null) {
                bill.set("warehouse", supplier.get("warehouse"));
            }
        }
    }
}
