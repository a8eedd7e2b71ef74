// SCM common library replacement: order quantity write-backs and project purchase orders.
package kd.scm.common.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ScmcUtil {

    /**
     * Each row's qty is added to ("audit") or taken off ("delete") the pur_order row named by its
     * poentryid: sumreceiptqty for pur_receipt bills, suminstockqty for pur_instock bills.
     */
    public static void writeBackData(DynamicObject[] bills, String op) {
        if (bills.length == 0) {
            return;
        }
        String entity = bills[0].getDataEntityType().getName();
        String field = "pur_receipt".equals(entity) ? "sumreceiptqty" : "pur_instock".equals(entity) ? "suminstockqty" : null;
        if (field != null) {
            WriteBackUtil.addToRows("pur_order", "id", WriteBackUtil.sumByRow(bills, "poentryid", "qty"), field,
                    "audit".equals(op));
        }
    }

    /** One pm_purorderbill per order, replacing an earlier one made from the same order. */
    public static void toPmPurOrder(List<DynamicObject> orders) {
        for (DynamicObject order : orders) {
            DeleteServiceHelper.delete("pm_purorderbill", new QFilter("srcbillid", "=", order.getPkValue()).toArray());
            DynamicObject pmOrder = new DynamicObject("pm_purorderbill");
            pmOrder.set("billno", order.getString("billno"));
            pmOrder.set("srcbillid", order.getPkValue());
            DynamicObjectCollection rows = pmOrder.getDynamicObjectCollection("materialentry");
            for (DynamicObject orderRow : order.getDynamicObjectCollection("materialentry")) {
                DynamicObject row = new DynamicObject("materialentry");
                row.set("material", orderRow.get("material"));
                row.set("qty", orderRow.get("qty"));
                row.set("srcentryid", orderRow.getPkValue());
                rows.add(row);
            }
            SaveServiceHelper.save(new DynamicObject[]{pmOrder});
        }
    }
}
