// SCM common library replacement: the mall parameters (params defaultmalversion, bizflow).
package kd.scm.common.util;

public class MalOrderParamUtil {

    public static boolean getDefaultMalVersion() {
        return ParamConfigUtil.getBooleanParamConfig("defaultmalversion");
    }

    public static String getBizFlowParam() {
        return ParamConfigUtil.getParamValue("bizflow");
    }
}
