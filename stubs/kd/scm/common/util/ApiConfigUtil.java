// SCM common library replacement: whether the interface configurations exist (params repcconfig, easconfig).
package kd.scm.common.util;

public class ApiConfigUtil {

    public static boolean hasRepcConfig() {
        return ParamConfigUtil.getBooleanParamConfig("repcconfig");
    }

    public static boolean hasEASConfig() {
        return ParamConfigUtil.getBooleanParamConfig("easconfig");
    }
}
