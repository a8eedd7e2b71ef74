// SCM common library replacement: mall business type checks.
package kd.scm.common.util.mal;

import kd.bos.dataentity.entity.DynamicObject;

public class MalNewOrderUtils {

    public static boolean checkIsGoodsBizType(DynamicObject businessType) {
        return businessType != null && businessType.getBoolean("isgoods");
    }
}
