/*
 * Checks the purchase in-stock plugins against JSON fixtures. Save writes in-stock and return
 * quantities back to order rows and totals tax, delete takes only normal bills off the order, and
 * unaudit of a return reopens its refund application. Each test runs one plugin class through run
 * with a fixture, then reads stored bills and rows back and checks logged service calls by their
 * exact text.
 */
package kd.scm.pur.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class PurInstockOpTest extends OpTestSupport {

    /**
     * Bill 401 has two normal rows on order row 1011 (qty 3 and 1, so 4 in all) and bill 402
     * returns 2 on row 1012. Both use channel 2, the non-default 'eas' channel, so this is the
     * write-back path of that channel. Only the second row of 401 names its own warehouse.
     */
    private static final String SAVE = "{'scm_jointchannel': [{'id': 1, 'number': 'self', 'isdefault': true}, {'id': 2, 'number': 'eas'}],"
            + "'pur_order': [{'id': 101, 'materialentry': [{'id': 1011, 'suminstockqty': 4}, {'id': 1012, 'suminstockretqty': 2}]}],"
            + "'pur_instock': [{'id': 401, 'billno': 'IN-1', 'jointdatachannelid': 2, 'businessdirect': 'normal', 'warehouse': {'id': 61},"
            + "'materialentry': [{'poentryid': '1011', 'qty': 3, 'tax': 1.3, 'taxamount': 11.3}, {'poentryid': '1011', 'qty': 1, 'tax': 0.7, 'taxamount': 5.7, 'warehouse': {'id': 62}}]},"
            + "{'id': 402, 'billno': 'IN-R', 'jointdatachannelid': 2, 'businessdirect': 'return', 'materialentry': [{'poentryid': '1012', 'qty': 2}]}]}";

    @Test
    void saveWritesBackOnceSumsTaxAndSplitsReturns() throws Exception {
        // bills 401 and 402 are stored, their 4 and 2 already written back: saving them again counts each once
        assertTrue(run(PurInstockDefaultOp.class, "pur_instock", "save", SAVE, "401", "402").isSuccess());
        // 3 + 1 from bill 401 on row 1011; counting them again on top of the stored 4 would give
        // 8.
        assertEquals(4, row("pur_order", 101, "materialentry", 0).getInt("suminstockqty"));
        assertEquals(2, row("pur_order", 101, "materialentry", 1).getInt("suminstockretqty"));
        assertEquals(0, row("pur_order", 101, "materialentry", 1).getInt("suminstockqty"), "a return is no in-stock");
        DynamicObject bill = stored("pur_instock", 401);
        // Sums of the row values: 1.3 + 0.7 = 2.0 tax and 11.3 + 5.7 = 17.0 tax amount. They are
        // read back as strings, so the one decimal place is part of the check.
        assertEquals("2.0", bill.getString("sumtax"));
        assertEquals("17.0", bill.getString("sumtaxamount"));
        // The first row has no warehouse of its own and takes the header's 61; the second keeps
        // its own 62.
        assertEquals(61L, row("pur_instock", 401, "materialentry", 0).getLong("warehouse_id"));
        assertEquals(62L, row("pur_instock", 401, "materialentry", 1).getLong("warehouse_id"));
    }

    /**
     * Both bills are audited ('C'). Row 1011 already holds 5 in stock and 3 returned, and part
     * rejections 51 and 52 belong to IN-1 and IN-R by billno. Bill 402 is a return whose first row
     * comes from refund application 601 and whose second comes from order 101.
     */
    private static final String STORED = "{'scm_jointchannel': [{'id': 1, 'number': 'self', 'isdefault': true}],"
            + "'pur_order': [{'id': 101, 'cfmstatus': 'B', 'materialentry': [{'id': 1011, 'suminstockqty': 5, 'sumreturnqty': 3}]}],"
            + "'pur_partrej': [{'id': 51, 'poentryid': '1011', 'billno': 'IN-1'}, {'id': 52, 'poentryid': '1011', 'billno': 'IN-R'}],"
            + "'pur_refundapply': [{'id': 601, 'cfmstatus': 'B'}],"
            + "'pur_instock': [{'id': 401, 'billno': 'IN-1', 'billstatus': 'C', 'businessdirect': 'normal', 'materialentry': [{'poentryid': '1011', 'qty': 3}]},"
            + "{'id': 402, 'billno': 'IN-R', 'billstatus': 'C', 'businessdirect': 'return', 'materialentry': [{'poentryid': '1011', 'qty': 2, 'srcbilltype': 'pur_refundapply', 'srcbillid': '601'},"
            + "{'poentryid': '1011', 'qty': 1, 'srcbilltype': 'pur_order', 'srcbillid': '101'}]}]}";

    @Test
    void deleteTakesOnlyNormalBillsOff() throws Exception {
        run(PurInstockDeleteOp.class, "pur_instock", "delete", STORED);
        // 5 minus the 3 of normal bill 401 = 2; the return bill 402 leaves suminstockqty as it
        // was.
        assertEquals(2, row("pur_order", 101, "materialentry", 0).getInt("suminstockqty"));
        // The part rejection of IN-1 is removed by billno, while the one of the return IN-R stays.
        assertNull(stored("pur_partrej", 51));
        assertEquals("IN-R", stored("pur_partrej", 52).getString("billno"));
        // The logistic-status scene gets only the normal bill's id.
        assertTrue(logged("executeManualSceneHandle manualorderlogisticstatus [401]"));
    }

    @Test
    void unauditOfAReturnReopensTheRefundApplication() throws Exception {
        run(PurInstockUnAuditOp.class, "pur_instock", "unaudit", STORED);
        // Refund application 601, the source of the return's first row, goes from B to G.
        assertEquals("G", stored("pur_refundapply", 601).getString("cfmstatus"));
        assertEquals("B", stored("pur_order", 101).getString("cfmstatus"), "an order is no refund application");
        // 3 returned minus 2 + 1 from the two rows of bill 402 = 0, whichever source each row
        // names. suminstockqty stays at 5.
        assertEquals(0, row("pur_order", 101, "materialentry", 0).getInt("sumreturnqty"));
        assertEquals(5, row("pur_order", 101, "materialentry", 0).getInt("suminstockqty"));
        // Here the scene gets only the return bill's id.
        assertTrue(logged("executeManualSceneHandle manualorderlogisticstatus [402]"));
    }
}
