// SCM common library replacement: the SCM parameters, read from the stored scm_param rows
// {number, value}. A missing row is false or "".
package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ParamConfigUtil {

    public static Boolean getBooleanParamConfig(String number) {
        return Boolean.valueOf("true".equalsIgnoreCase(getParamValue(number)));
    }

    public static Boolean getCacheBooleanParamConfig(String number) {
        return getBooleanParamConfig(number);
    }

    public static String getParamValue(String number) {
        DynamicObject[] params = BusinessDataServiceHelper.load("scm_param", "number,value",
                new QFilter("number", "=", number).toArray());
        return params.length == 0 ? "" : params[0].getString("value");
    }
}
