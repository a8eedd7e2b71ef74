// JD mall stand-in: the remittance code of a JD order (its stored remittancecode).
package kd.scm.common.ecapi.jd;

import java.math.BigDecimal;

import host.CallLog;
import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.util.JDOrderUtil;

public class JdApiUtil {

    public static String selectRemittanceCode(int type, int pageIndex, String jdOrderId, int a, int b, String c, int d,
                                              BigDecimal amount) {
        CallLog.add("JD selectRemittanceCode " + jdOrderId + " " + amount);
        DynamicObject order = JDOrderUtil.getJdOrder(jdOrderId);
        return order == null ? "" : order.getString("remittancecode");
    }
}
