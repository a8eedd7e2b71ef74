/*
 * Checks that auditing a pur_check writes each row's difference between settled and original tax
 * amount to its receipt or return row and to its order row. It also checks that unaudit takes
 * those amounts off again.
 */
package kd.scm.pur.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class PurCheckOpTest extends OpTestSupport {

    /**
     * Per check row the differences are 110-100=10 and 95-100=-5 for the receipt rows, and
     * -30-(-20)=-10 for the return row; order row 11 feeds the first two, row 12 the third.
     */
    private static final String DATA = "{'pur_order': [{'id': 1, 'materialentry': [{'id': 11}, {'id': 12}]}],"
            + "'pur_receipt': [{'id': 2, 'materialentry': [{'id': 21}, {'id': 22}]}],"
            + "'pur_return': [{'id': 3, 'materialentry': [{'id': 31}]}],"
            + "'pur_check': [{'id': 5, 'billno': 'CK(A)-1(已打回)', 'billstatus': 'C', 'materialentry': ["
            + "{'poentryid': '11', 'srcEntryId': '21', 'srcbilltype': 'pur_receipt', 'actchecktaxamount': 110, 'taxamount': 100},"
            + "{'poentryid': '11', 'srcEntryId': '22', 'srcbilltype': 'pur_receipt', 'actchecktaxamount': 95, 'taxamount': 100},"
            + "{'poentryid': '12', 'srcEntryId': '31', 'srcbilltype': 'pur_return', 'actchecktaxamount': -30, 'taxamount': -20}]}]}";

    private static void assertChargeOff(String entity, long pk, int index, String amount) {
        assertEquals(new BigDecimal(amount), row(entity, pk, "materialentry", index).getBigDecimal("chargeoffamount"),
                entity + " row " + index);
    }

    @Test
    void auditWritesTheDifferencesBackToSourceAndOrderRows() throws Exception {
        assertTrue(run(PurCheckAuditOp.class, "pur_check", "audit", DATA, "5").isSuccess());
        assertEquals("A", stored("pur_check", 5).getString("cfmstatus"));
        assertChargeOff("pur_receipt", 2, 0, "10");
        assertChargeOff("pur_receipt", 2, 1, "-5");
        // Order row 11 gets the sum of its two check rows: 10 + (-5) = 5.
        assertChargeOff("pur_order", 1, 0, "5");
        // a negative settled amount: the source bill takes the difference the other way round
        assertChargeOff("pur_return", 3, 0, "10");
        // The order row keeps the sign of the difference: -30 - (-20) = -10.
        assertChargeOff("pur_order", 1, 1, "-10");
        assertTrue(logged("executeHandle purcheckaudit [5]"));
    }

    @Test
    void unauditTakesTheDifferencesOffAndRemovesOnlyTheReturnedMarker() throws Exception {
        run(PurCheckAuditOp.class, "pur_check", "audit", DATA, "5");
        assertTrue(run(PurCheckUnAuditOp.class, "pur_check", "unaudit", "{}", "5").isSuccess());
        // Only the trailing "(已打回)" marker is removed; the parentheses inside the number stay.
        assertEquals("CK(A)-1", stored("pur_check", 5).getString("billno"));
        // After unaudit, cfmstatus holds a single space, not an empty string.
        assertEquals(" ", stored("pur_check", 5).getString("cfmstatus"));
        // Each charge-off amount written by the audit is back at 0.
        assertChargeOff("pur_receipt", 2, 0, "0");
        assertChargeOff("pur_return", 3, 0, "0");
        assertChargeOff("pur_order", 1, 1, "0");
        assertTrue(logged("executeHandle purcheckunaudit [5]"));
    }
}
