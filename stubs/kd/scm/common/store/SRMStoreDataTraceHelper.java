// SCM common library replacement: saves supplier collaboration data (plain saves here).
package kd.scm.common.store;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class SRMStoreDataTraceHelper {

    public static void saveStoreData(DynamicObject[] objs) {
        SaveServiceHelper.save(objs);
    }

    public static void updateStoreData(DynamicObject[] objs) {
        SaveServiceHelper.update(objs);
    }
}
