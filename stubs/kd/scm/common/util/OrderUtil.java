// SCM common library replacement: order write-backs; synCreateEasOrder is a stand-in of the
// external ERP that only logs what it was asked.
package kd.scm.common.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.CallLog;
import kd.bos.dataentity.entity.DynamicObject;

public class OrderUtil {

    /** One object per row with a poentryid: {poentryid, qty, replenishtype of its bill's head data}. */
    public static List<DynamicObject> getWriteBackObjesByOrder(List<DynamicObject> bills,
                                                               Map<String, Map<String, Object>> headDataMap, String entryKey) {
        List<DynamicObject> objs = new ArrayList<>();
        for (DynamicObject bill : bills) {
            Map<String, Object> head = headDataMap.getOrDefault(bill.getString("billno").toLowerCase(), Collections.emptyMap());
            for (DynamicObject row : bill.getDynamicObjectCollection(entryKey)) {
                if (row.getString("poentryid").trim().isEmpty()) {
                    continue;
                }
                DynamicObject obj = new DynamicObject("writeback");
                obj.set("poentryid", row.getString("poentryid"));
                obj.set("qty", row.getBigDecimal("qty"));
                obj.set("replenishtype", head.get("replenishtype"));
                objs.add(obj);
            }
        }
        return objs;
    }

    /** Each named field of the pur_order row poentryid gets + qty ("audit") or - qty (other ops). */
    public static void writeBackOrderReturnInfo(List<DynamicObject> objs, List<String> fields, String entryKey, String op) {
        Map<String, BigDecimal> qtys = new HashMap<>();
        for (DynamicObject obj : objs) {
            qtys.merge(obj.getString("poentryid"), obj.getBigDecimal("qty"), BigDecimal::add);
        }
        for (String field : fields) {
            WriteBackUtil.addToRows("pur_order", "id", qtys, field, "audit".equals(op));
        }
    }

    public static Object synCreateEasOrder(List<Object> pks, String entity, Map<String, String> extEntryPro) {
        CallLog.add("external ERP createOrder " + entity + " " + pks + " " + CallLog.json(extEntryPro));
        return pks;
    }
}
