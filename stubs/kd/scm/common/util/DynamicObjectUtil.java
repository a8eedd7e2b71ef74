// SCM common library replacement: bill values as maps, and field lists found on stored bills.
package kd.scm.common.util;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;

public class DynamicObjectUtil {

    /** The object's values that are not entry collections. */
    public static Map<String, Object> plainObject2Map(DynamicObject obj) {
        Map<String, Object> map = new LinkedHashMap<>();
        obj.getValues().forEach((key, value) -> {
            if (!(value instanceof DynamicObjectCollection)) {
                map.put(key, value);
            }
        });
        return map;
    }

    /** The header property names found on the entity's stored bills, comma-separated. */
    public static String getSelectfields(String entity, boolean withEntry) {
        Set<String> names = new LinkedHashSet<>();
        DB.all(entity).forEach(bill -> names.addAll(plainObject2Map(bill).keySet()));
        return String.join(",", names);
    }

    /** The fields plus entryKey.x for each row property found on the entity's stored bills. */
    public static String getEntrySelectfields(String fields, String entity, String entryKey, boolean withSub) {
        Set<String> names = new LinkedHashSet<>();
        DB.all(entity).forEach(bill -> bill.getDynamicObjectCollection(entryKey)
                .forEach(row -> plainObject2Map(row).keySet().forEach(name -> names.add(entryKey + "." + name))));
        return names.isEmpty() ? fields : fields + "," + String.join(",", names);
    }
}
