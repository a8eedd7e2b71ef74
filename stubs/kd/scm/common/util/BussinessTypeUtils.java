// SCM common library replacement: business type checks.
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class BussinessTypeUtils {

    public static boolean checkIsCpOmBussinessType(DynamicObject businessType) {
        return businessType.getBoolean("iscpom");
    }
}
