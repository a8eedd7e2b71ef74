// SCM common library replacement: material inventory settings (stored bd_materialinventoryinfo
// rows {materialid, org, enablelot, enableshelflifemgr}).
package kd.scm.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class MaterialUtil {

    /** The rows of that org for those materials, by material id. */
    public static Map<Object, DynamicObject> getMaterialInventoryinfo(Set<Long> materialIds, long orgId, String fields) {
        Map<Object, DynamicObject> infos = new HashMap<>();
        QFilter filter = new QFilter("materialid", "in", materialIds).and("org", "=", orgId);
        for (DynamicObject info : BusinessDataServiceHelper.load("bd_materialinventoryinfo", fields, filter.toArray())) {
            Object materialId = info.get("materialid") instanceof DynamicObject ? info.get("materialid_id") : info.get("materialid");
            infos.put(Long.valueOf(String.valueOf(materialId)), info);
        }
        return infos;
    }
}
