// SCM common library replacement: writes the invoiced quantity and amount back to source rows.
package kd.scm.common.util.invoice;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.util.WriteBackUtil;

public class ScpWriteBackUtil {

    public static final String SAVE_OP = "save";
    public static final String DEL_OP = "delete";
    public static final boolean UN_NEED_CLEAN_DATA = false;

    /** Each entryentity1 row adds qty1 and taxamount1 to invoicedqty and invoicedamount of its source row. */
    public static void writeBackSrcBillInvoiceAmtAndQty(List<DynamicObject> invoices, String op, boolean clean) {
        Map<String, Map<String, BigDecimal>> qtys = new HashMap<>();
        Map<String, Map<String, BigDecimal>> amounts = new HashMap<>();
        for (DynamicObject invoice : invoices) {
            for (DynamicObject row : invoice.getDynamicObjectCollection("entryentity1")) {
                String entity = row.getString("srcbilltype1");
                String srcEntryId = row.getString("srcentryid1");
                qtys.computeIfAbsent(entity, k -> new HashMap<>()).merge(srcEntryId, row.getBigDecimal("qty1"), BigDecimal::add);
                amounts.computeIfAbsent(entity, k -> new HashMap<>()).merge(srcEntryId, row.getBigDecimal("taxamount1"), BigDecimal::add);
            }
        }
        boolean add = !DEL_OP.equals(op);
        qtys.forEach((entity, byRow) -> WriteBackUtil.addToRows(entity, "id", byRow, "invoicedqty", add));
        amounts.forEach((entity, byRow) -> WriteBackUtil.addToRows(entity, "id", byRow, "invoicedamount", add));
    }
}
