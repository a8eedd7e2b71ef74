// Host stand-in: stores bills in the in-memory database; bills and rows without an id get one.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objs) {
        Object[] pks = new Object[objs.length];
        for (int i = 0; i < objs.length; i++) {
            DB.store(objs[i]);
            pks[i] = objs[i].getPkValue();
        }
        return pks;
    }

    public static Object[] update(DynamicObject[] objs) {
        return save(objs);
    }
}
