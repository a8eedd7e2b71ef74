// SCM common library replacement: the charge-off write-backs of purchase check bills.
package kd.scm.common.util;

import java.math.BigDecimal;
import java.util.Map;

public class BatchCheckUtil {

    /** Each materialentry row of srcEntity named by a key gets chargeoffamount plus (audit) or minus the diff. */
    public static void writeBackSrcBill(Map<String, BigDecimal> srcEntryIdDiff, String srcEntity, String op) {
        WriteBackUtil.addToRows(srcEntity, "id", srcEntryIdDiff, "chargeoffamount", "audit".equals(op));
    }

    public static void writeBackSrcOrderBill(Map<String, BigDecimal> poEntryIdDiff, String op) {
        writeBackSrcBill(poEntryIdDiff, "pur_order", op);
    }
}
