// SCM common library replacement: the fill-ins of purchase requests saved from an integration channel.
package kd.scm.common.isc.util;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.TimeServiceHelper;

public class PurRequestSaveUtil {

    /** An empty bizdate becomes today. */
    public void setHeadSpecialProperties(DynamicObject bill) {
        if (bill.get("bizdate") == null || "".equals(bill.get("bizdate"))) {
            bill.set("bizdate", TimeServiceHelper.now());
        }
    }

    /** A row without amount gets qty x price. */
    public void beforeAddEntity(List<DynamicObject> bills, Map<String, Map<String, Object>> heads,
                                Map<String, Map<String, Object>> entries) {
        for (DynamicObject bill : bills) {
            for (DynamicObject row : bill.getDynamicObjectCollection("materialentry")) {
                if (row.getBigDecimal("amount").signum() == 0) {
                    row.set("amount", row.getBigDecimal("qty").multiply(row.getBigDecimal("price")));
                }
            }
        }
    }

    /** The bill's sumamount is the sum of its rows' amount. */
    public void afterAddEntity(List<DynamicObject> bills, Map<String, Map<String, Object>> heads,
                               Map<String, Map<String, Object>> entries) {
        for (DynamicObject bill : bills) {
            BigDecimal sum = BigDecimal.ZERO;
            for (DynamicObject row : bill.getDynamicObjectCollection("materialentry")) {
                sum = sum.add(row.getBigDecimal("amount"));
            }
            bill.set("sumamount", sum);
        }
    }
}
