/*
 * Checks the purchase order plugins. Audit confirms linked jd_order records, fills child order ids
 * and self-links on rows, and calls messaging, ERP and module-list services. Audit to project
 * order rebuilds one project order per order. Delete removes the module lists of orders whose
 * business type has iscpom, and is refused when a list cannot be unaudited. Service calls are
 * checked through logged text, so the id lists in those strings, their order and their brackets
 * are part of what is expected.
 */
package kd.scm.pur.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.operate.result.OperationResult;

class PurOrderOpTest extends OpTestSupport {

    /**
     * Four parameters are switched on. There are two unconfirmed jd_order records: 8001 with child
     * orders for goods G1 and G2, and 8002 without children. The trailing comma lets this text sit
     * in front of the pur_order table.
     */
    private static final String PARAMS = "'scm_param': [{'id': 1, 'number': 'confirmorder', 'value': '1'}, {'id': 2, 'number': 'bizflow', 'value': '1'},"
            + "{'id': 3, 'number': 'easconfig', 'value': 'true'}, {'id': 4, 'number': 'generateerpbill', 'value': '1'}],"
            + "'jd_order': [{'id': 60, 'jdorderid': '8001', 'confirmed': false, 'children': [{'goodsnumber': 'G1', 'jdorderid': '8101'}, {'goodsnumber': 'G2', 'jdorderid': '8102'}]},"
            + "{'id': 61, 'jdorderid': '8002', 'confirmed': false}],";

    /**
     * %s is order 101's jdorderid: 8001 matches a jd_order and 8999 matches none. Orders 101 and
     * 102 have srctype '3', 103 has '2', 104 has '1' and 105 a blank ' '. Row 1031 has an empty
     * pobillid, and row 1032 already links to order 5.
     */
    private static final String ORDERS = "{" + PARAMS + "'pur_order': ["
            + "{'id': 101, 'billno': 'PO-101', 'srctype': '3', 'jdorderid': '%s', 'businesstype': {'id': 9, 'iscpom': true}, 'materialentry': ["
            + "{'id': 1011, 'goods': {'id': 1, 'number': 'G1'}}, {'id': 1012, 'goods': {'id': 2, 'number': 'G2'}}]},"
            + "{'id': 102, 'billno': 'PO-102', 'srctype': '3', 'jdorderid': '8002', 'materialentry': [{'id': 1021, 'goods': {'id': 1, 'number': 'G1'}}]},"
            + "{'id': 103, 'billno': 'PO-103', 'srctype': '2', 'materialentry': [{'id': 1031, 'pobillid': ''}, {'id': 1032, 'pobillid': '5', 'pobillno': 'X', 'poentryid': '51'}]},"
            + "{'id': 104, 'billno': 'PO-104', 'srctype': '1', 'materialentry': [{'id': 1041}]},"
            + "{'id': 105, 'billno': 'PO-105', 'srctype': ' ', 'materialentry': [{'id': 1051}]}]}";

    @Test
    void auditConfirmsJdOrdersFillsBackLinksAndCallsOut() throws Exception {
        OperationResult result = run(PurOrderAuditOp.class, "pur_order", "audit", String.format(ORDERS, "8001"));
        // Order 105's blank srctype gives the first error, and only that order stays unaudited
        // while the rest go on.
        assertEquals("采购订单的来源类型不能为空。", result.getAllErrorOrValidateInfo().get(0).getMessage());
        assertEquals("", stored("pur_order", 105).getString("billstatus"), "blank srctype is kept out");
        DynamicObject jd = stored("pur_order", 101);
        // Order 101, with a jdorderid and an iscpom business type, is audited and confirmed, and
        // its logistic status is set to C on header and rows.
        assertEquals("C", jd.getString("billstatus"));
        assertEquals("B", jd.getString("cfmstatus"));
        assertEquals("C", jd.getString("logstatus"));
        assertEquals("C", row("pur_order", 101, "materialentry", 0).getString("rowlogstatus"));
        assertTrue(stored("jd_order", 60).getBoolean("confirmed"));
        // Each row takes the child order whose goodsnumber matches the row's goods number.
        assertEquals("8101", row("pur_order", 101, "materialentry", 0).getString("jdorder"), "child order of goods G1");
        assertEquals("8102", row("pur_order", 101, "materialentry", 1).getString("jdorder"));
        assertEquals("8002", row("pur_order", 102, "materialentry", 0).getString("jdorder"), "no children: the order's own id");
        DynamicObject self = stored("pur_order", 103);
        // Order 103 is not confirmed and gets no logistic status.
        assertEquals("A", self.getString("cfmstatus"));
        assertEquals("", self.getString("logstatus"));
        // The empty self-link on 103's first row is filled with its own order id, billno and row
        // id.
        assertEquals("103", row("pur_order", 103, "materialentry", 0).getString("pobillid"));
        assertEquals("PO-103", row("pur_order", 103, "materialentry", 0).getString("pobillno"));
        assertEquals("1031", row("pur_order", 103, "materialentry", 0).getString("poentryid"));
        assertEquals("51", row("pur_order", 103, "materialentry", 1).getString("poentryid"), "an existing link stays");
        // Messages are logged for 103 and 104 but not for 101.
        assertTrue(logged("message pur_order 103"));
        assertTrue(logged("message pur_order 104"));
        assertFalse(logged("message pur_order 101"));
        // ERP createOrder gets 101, 102 and 103 but not 104, and the module-list scene gets only
        // the rows of order 101. sendmsgtosup gets the four audited orders but not 105.
        assertTrue(logged("external ERP createOrder pur_order [101, 102, 103]"));
        assertTrue(logged("executeManualSceneHandle manualautocreatemodulelist [1011, 1012]"));
        assertTrue(logged("executeOperate sendmsgtosup pur_order [101, 102, 103, 104]"));
    }

    @Test
    void auditStopsWhenTheJdOrderCannotBeConfirmed() throws Exception {
        // 8999 matches no jd_order, so the confirmation fails.
        OperationResult result = run(PurOrderAuditOp.class, "pur_order", "audit", String.format(ORDERS, "8999"));
        assertFalse(result.isSuccess());
        assertEquals("京东订单确认失败，请联系管理员。", result.getMessage());
        // The failure stops the whole audit: order 103 is left unaudited and no message goes out.
        assertEquals("", stored("pur_order", 103).getString("billstatus"));
        assertFalse(logged("sendmsgtosup"));
    }

    @Test
    void auditToPmOrderReplacesTheProjectOrderOfEachOrder() throws Exception {
        // Project order 900 already points at order 101. Afterwards there are two project orders,
        // one per order, so 900 is replaced rather than kept beside a new one.
        run(PurOrderAuditToPmOrderOp.class, "pur_order", "audit", "{'pm_purorderbill': [{'id': 900, 'srcbillid': 101}],"
                + "'pur_order': [{'id': 101, 'billno': 'PO-101', 'materialentry': [{'id': 1011, 'material': {'id': 7}, 'qty': 5}]},"
                + "{'id': 102, 'billno': 'PO-102', 'materialentry': [{'id': 1021, 'qty': 6}]}]}");
        assertEquals(2, DB.all("pm_purorderbill").size());
        DynamicObject pm = DB.all("pm_purorderbill").get(0);
        assertEquals("PO-101", pm.getString("billno"));
        // Row 1011 carries over as srcentryid with its qty of 5.
        assertEquals("1011", pm.getDynamicObjectCollection("materialentry").get(0).getString("srcentryid"));
        assertEquals(5, pm.getDynamicObjectCollection("materialentry").get(0).getInt("qty"));
    }

    /**
     * %s is list 22's billstatus. Order 101 has iscpom with rows M1 and M2; order 102 has no
     * iscpom and row M3.
     */
    private static final String DELETE = "{'pur_modulelist': [{'id': 21, 'billstatus': 'C', 'mftorderentryid': 'M1'},"
            + "{'id': 22, 'billstatus': '%s', 'mftorderentryid': 'M2'}, {'id': 23, 'billstatus': 'C', 'mftorderentryid': 'M3'}],"
            + "'pur_order': [{'id': 101, 'businesstype': {'id': 9, 'iscpom': true}, 'materialentry': [{'mftorderentryid': 'M1'}, {'mftorderentryid': 'M2'}]},"
            + "{'id': 102, 'businesstype': {'id': 8, 'iscpom': false}, 'materialentry': [{'mftorderentryid': 'M3'}]}]}";

    @Test
    void deleteRemovesTheModuleListsOfCpomOrders() throws Exception {
        // With every list audited, both orders go and only M3's list is left, since its order has
        // no iscpom.
        assertTrue(run(PurOrderDeleteOp.class, "pur_order", "delete", String.format(DELETE, "C")).isSuccess());
        assertTrue(DB.all("pur_order").isEmpty());
        assertEquals(1, DB.all("pur_modulelist").size());
        assertEquals("M3", DB.all("pur_modulelist").get(0).getString("mftorderentryid"));
    }

    @Test
    void deleteIsRefusedWhenAModuleListCannotBeUnaudited() throws Exception {
        // List 22 in status A cannot be unaudited, so the delete fails with the service's message
        // and no order or list is removed.
        OperationResult result = run(PurOrderDeleteOp.class, "pur_order", "delete", String.format(DELETE, "A"));
        assertFalse(result.isSuccess());
        assertEquals("调用供应商协同提供的删除委外清单接口失败：单据不是已审核状态，不能反审核。", result.getMessage());
        assertEquals(2, DB.all("pur_order").size());
        assertEquals(3, DB.all("pur_modulelist").size());
        assertEquals("C", stored("pur_modulelist", 21).getString("billstatus"), "the unaudit is undone");
    }
}
