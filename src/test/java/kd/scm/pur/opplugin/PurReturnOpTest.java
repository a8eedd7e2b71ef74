/*
 * Runs two purchase return plugins through the inherited run helper on small JSON data sets, then
 * reads whole bills back with stored and entry rows with row. Both unaudit tests build their data
 * from UNAUDIT, whose one placeholder sets the status of the sales return tied to bill 501 and so
 * decides whether the unaudit succeeds or is undone.
 */
package kd.scm.pur.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.result.OperationResult;

class PurReturnOpTest extends OpTestSupport {

    @Test
    void saveAddsReturnedQtyReopensOrdersAndFillsWarehouses() throws Exception {
        // Order row 1011 starts at 3, which already holds the 2 + 1 of bill 501's two rows, and
        // bill 502 adds 4. Order 102's only entry, 1021, is named by no return row.
        run(PurReturnDefaultOp.class, "pur_return", "save", "{'scm_jointchannel': [{'id': 2, 'number': 'eas', 'isdefault': true}, {'id': 3, 'number': 'ierp'}],"
                + "'pur_order': [{'id': 101, 'closestatus': 'B', 'materialentry': [{'id': 1011, 'sumreturnqty': 3}]}, {'id': 102, 'closestatus': 'B', 'materialentry': [{'id': 1021}]}],"
                + "'pur_return': [{'id': 501, 'warehouse': {'id': 61}, 'materialentry': [{'poentryid': '1011', 'qty': 2}, {'poentryid': '1011', 'qty': 1, 'warehouse': {'id': 62}}]},"
                + "{'id': 502, 'jointdatachannelid': 3, 'materialentry': [{'poentryid': '1011', 'qty': 4}]}]}", "501", "502");
        // 501 wrote its 3 when it was first saved: the re-save counts it once
        assertEquals(7, row("pur_order", 101, "materialentry", 0).getInt("sumreturnqty"));
        assertEquals("A", stored("pur_order", 101).getString("closestatus"));
        assertEquals("B", stored("pur_order", 102).getString("closestatus"), "no return row names it");
        // Row 0 has no warehouse of its own and is expected to take 61 from the header of bill
        // 501, while row 1 keeps its own 62.
        assertEquals(61L, row("pur_return", 501, "materialentry", 0).getLong("warehouse_id"));
        assertEquals(62L, row("pur_return", 501, "materialentry", 1).getLong("warehouse_id"));
    }

    /**
     * The placeholder is the billstatus of sales return 81, whose source is bill 501. Sales return
     * 82 and check relation 72 point elsewhere and must survive, while relation 71 names 501's row
     * 5011.
     */
    private static final String UNAUDIT = "{'scm_jointchannel': [{'id': 1, 'number': 'self', 'isdefault': true}],"
            + "'pur_order': [{'id': 101, 'materialentry': [{'id': 1011, 'sumreturnqty': 5}]}],"
            + "'pur_refundapply': [{'id': 601, 'cfmstatus': 'B'}],"
            + "'pur_checkrelation': [{'id': 71, 'srcentryid': '5011'}, {'id': 72, 'srcentryid': '9999'}],"
            + "'scp_salreturn': [{'id': 81, 'billstatus': '%s', 'srcbilltype': 'scp_return', 'srcbillid': 501}, {'id': 82, 'billstatus': 'C', 'srcbilltype': 'scp_return', 'srcbillid': 777}],"
            + "'pur_return': [{'id': 501, 'billstatus': 'C', 'materialentry': [{'id': 5011, 'poentryid': '1011', 'qty': 2, 'srcbilltype': 'pur_refundapply', 'srcbillid': '601'}]}]}";

    @Test
    void unauditRemovesTheSalesReturnAndTheCheckRelations() throws Exception {
        run(PurReturnUnAuditOp.class, "pur_return", "unaudit", String.format(UNAUDIT, "C"));
        assertEquals("A", stored("pur_return", 501).getString("billstatus"));
        // Refund apply 601 is the source bill of row 5011 and is expected to move from B to G.
        assertEquals("G", stored("pur_refundapply", 601).getString("cfmstatus"));
        assertNull(stored("scp_salreturn", 81));
        assertEquals("C", stored("scp_salreturn", 82).getString("billstatus"));
        assertNull(stored("pur_checkrelation", 71));
        assertEquals("9999", stored("pur_checkrelation", 72).getString("srcentryid"));
        // The order row's 5, less the 2 of row 5011, gives 3.
        assertEquals(3, row("pur_order", 101, "materialentry", 0).getInt("sumreturnqty"));
    }

    @Test
    void aFailedSalesReturnUnauditUndoesTheUnaudit() throws Exception {
        OperationResult result = run(PurReturnUnAuditOp.class, "pur_return", "unaudit", String.format(UNAUDIT, "B"));
        // With 81 in status B the run is expected to fail, and every record checked below keeps
        // the value it had in the data.
        assertFalse(result.isSuccess());
        assertEquals("C", stored("pur_return", 501).getString("billstatus"));
        assertEquals("B", stored("pur_refundapply", 601).getString("cfmstatus"));
        assertEquals("B", stored("scp_salreturn", 81).getString("billstatus"));
        assertEquals(5, row("pur_order", 101, "materialentry", 0).getInt("sumreturnqty"));
    }
}
