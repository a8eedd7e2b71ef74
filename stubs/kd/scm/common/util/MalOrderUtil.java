// SCM common library replacement: the mall order parameters (params confirmorder, generateerpbill).
package kd.scm.common.util;

public class MalOrderUtil {

    public static String confirmOrder() {
        return ParamConfigUtil.getParamValue("confirmorder");
    }

    public static String getGenerateErpBill() {
        return ParamConfigUtil.getParamValue("generateerpbill");
    }
}
