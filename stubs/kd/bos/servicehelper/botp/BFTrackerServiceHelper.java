// Host stand-in: finds the bills made from source bills, by their srcbilltype and srcbillid.
package kd.bos.servicehelper.botp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;

public class BFTrackerServiceHelper {

    /** Stored bills whose header or a row has srcbilltype = srcEntity and srcbillid in ids, as entity -> ids. */
    public static Map<String, HashSet<Long>> findTargetBills(String srcEntity, Long[] ids) {
        Map<String, HashSet<Long>> targets = new HashMap<>();
        for (String entity : DB.entities()) {
            for (DynamicObject bill : DB.all(entity)) {
                if (made(bill, srcEntity, ids)) {
                    targets.computeIfAbsent(entity, k -> new HashSet<>()).add(bill.getLong("id"));
                }
            }
        }
        return targets;
    }

    private static boolean made(DynamicObject obj, String srcEntity, Long[] ids) {
        if (srcEntity.equals(obj.getString("srcbilltype"))
                && Arrays.stream(ids).anyMatch(id -> String.valueOf(id).equals(obj.getString("srcbillid")))) {
            return true;
        }
        for (Object value : obj.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    if (made(row, srcEntity, ids)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
