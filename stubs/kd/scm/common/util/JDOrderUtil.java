// JD mall stand-in: the mall's orders are the stored jd_order records {jdorderid, confirmed,
// remittancecode, children: rows {goodsnumber, jdorderid}}. Confirming an order is logged.
package kd.scm.common.util;

import java.util.HashMap;
import java.util.Map;

import host.CallLog;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class JDOrderUtil {

    public static DynamicObject getJdOrder(String jdOrderId) {
        DynamicObject[] orders = BusinessDataServiceHelper.load("jd_order", "*",
                new QFilter("jdorderid", "=", jdOrderId).toArray());
        return orders.length == 0 ? null : orders[0];
    }

    public static boolean confirmJDOrder(String token, String jdOrderId) {
        CallLog.add("JD confirmOrder " + jdOrderId);
        DynamicObject order = getJdOrder(jdOrderId);
        if (token == null || order == null) {
            return false;
        }
        order.set("confirmed", true);
        SaveServiceHelper.save(new DynamicObject[]{order});
        return true;
    }

    public static Map<String, Object> getJdChildOrderIdMap(String token, String jdOrderId) {
        DynamicObject order = getJdOrder(jdOrderId);
        if (order == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("isHasChildOrder", String.valueOf(!order.getDynamicObjectCollection("children").isEmpty()));
        return map;
    }

    /** goodsnumber -> child JD order id for each child, or {"jdorder": the order's id}; the mall keeps the code. */
    public static Map<String, Long> getNumberJdOrderIdMap(Map<String, Object> childMap, String remittanceCode,
                                                          DynamicObject jdOrder) {
        Map<String, Long> ids = new HashMap<>();
        for (DynamicObject child : jdOrder.getDynamicObjectCollection("children")) {
            ids.put(child.getString("goodsnumber"), child.getLong("jdorderid"));
        }
        if (ids.isEmpty()) {
            ids.put("jdorder", jdOrder.getLong("jdorderid"));
        }
        DynamicObject stored = getJdOrder(jdOrder.getString("jdorderid"));
        stored.set("remittancecode", remittanceCode);
        SaveServiceHelper.save(new DynamicObject[]{stored});
        return ids;
    }
}
