/*
 * Checks the purchase receipt plugins. Audit copies goods descriptions from order rows, writes
 * received quantities back to order and mal_order rows, and sends one message per bill chosen by
 * its return flag. Save on the 'eas' channel writes back and fills partner, modifier, warehouse
 * and confirmation, and delete takes quantities and part rejections off. The ISC save only sends
 * messages. Whether audit writes back depends on the number of the default channel.
 */
package kd.scm.pur.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;

class PurReceiptOpTest extends OpTestSupport {

    /**
     * %s sets the default channel's number; channel 2 'eas' is never the default. autoconfirm is
     * on.
     */
    private static final String CHANNELS = "'scm_jointchannel': [{'id': 1, 'number': '%s', 'isdefault': true}, {'id': 2, 'number': 'eas'}],"
            + "'scm_param': [{'id': 5, 'number': 'autoconfirm', 'value': 'true'}],";

    /**
     * Order row 1011 has goods G1 described as 'screw', and row 1012 has no goods. Receipt 201
     * takes 3 on 1011 and 2 on 1012, and return receipt 202 takes 1 on 1012. mal_order 301 has a
     * row on 1011.
     */
    private static final String AUDIT = "{" + CHANNELS + "'pur_order': [{'id': 101, 'materialentry': ["
            + "{'id': 1011, 'poentryid': '1011', 'goods': {'id': 1, 'number': 'G1'}, 'goodsdesc': 'screw'}, {'id': 1012, 'poentryid': '1012'}]}],"
            + "'mal_order': [{'id': 301, 'materialentry': [{'poentryid': '1011', 'receiptqty': 0}]}],"
            + "'pur_receipt': [{'id': 201, 'isreturn': false, 'materialentry': [{'poentryid': '1011', 'qty': 3}, {'poentryid': '1012', 'qty': 2, 'goodsdesc': 'own'}]},"
            + "{'id': 202, 'isreturn': true, 'materialentry': [{'poentryid': '1012', 'qty': 1}]}]}";

    @Test
    void auditCopiesGoodsWritesBackAndMessagesByReturnFlag() throws Exception {
        assertTrue(run(PurReceiptAuditOp.class, "pur_receipt", "audit", String.format(AUDIT, "self")).isSuccess());
        // The receipt row for 1011 takes the order row's goods description.
        assertEquals("screw", row("pur_receipt", 201, "materialentry", 0).getString("goodsdesc"));
        assertEquals("own", row("pur_receipt", 201, "materialentry", 1).getString("goodsdesc"), "order row without goods");
        assertEquals(3, row("pur_order", 101, "materialentry", 0).getInt("sumreceiptqty"));
        // 2 from receipt 201 plus 1 from return 202 = 3: the return is added, not subtracted.
        assertEquals(3, row("pur_order", 101, "materialentry", 1).getInt("sumreceiptqty"));
        // The mal_order row on 1011 gets receipt 201's 3.
        assertEquals(3, row("mal_order", 301, "materialentry", 0).getInt("receiptqty"));
        assertEquals("B", stored("pur_receipt", 201).getString("cfmstatus"), "autoconfirm");
        assertTrue(logged("executeOperate sendmsgtosup pur_receipt [201]"));
        // Return receipt 202 is sent as pur_receipt_return with sendretmsgtosup.
        assertTrue(logged("executeOperate sendretmsgtosup pur_receipt_return [202]"));
    }

    @Test
    void auditWithoutSelfChannelRepcOrGoodsTypeWritesNothingBack() throws Exception {
        // With 'ierp' as the default channel there is no write-back and no autoconfirm, but the
        // message still goes out.
        run(PurReceiptAuditOp.class, "pur_receipt", "audit", String.format(AUDIT, "ierp"));
        assertEquals(0, row("pur_order", 101, "materialentry", 0).getInt("sumreceiptqty"));
        assertEquals("", stored("pur_receipt", 201).getString("cfmstatus"));
        assertTrue(logged("sendmsgtosup pur_receipt [201]"));
    }

    @Test
    void saveWithTheEasChannelWritesBackAndFillsPartnerModifierAndWarehouse() throws Exception {
        // Receipt 201 uses channel 2, and its rows put 3 and 2 on row 1011, which already holds 1.
        run(PurReceiptDefaultOp.class, "pur_receipt", "save", "{" + String.format(CHANNELS, "self")
                + "'bd_supplier': [{'id': 81, 'bizpartner': {'id': 91}}],"
                + "'pur_order': [{'id': 101, 'materialentry': [{'id': 1011, 'sumreceiptqty': 1}]}],"
                + "'pur_receipt': [{'id': 201, 'jointdatachannelid': 2, 'supplier': {'id': 81}, 'creator': {'id': 5}, 'warehouse': {'id': 61},"
                + "'materialentry': [{'poentryid': '1011', 'qty': 3}, {'poentryid': '1011', 'qty': 2, 'warehouse': {'id': 62}}]}]}", "201");
        DynamicObject receipt = stored("pur_receipt", 201);
        // 1 + 3 + 2 = 6.
        assertEquals(6, row("pur_order", 101, "materialentry", 0).getInt("sumreceiptqty"));
        // The modifier is copied from creator 5, and the partner is supplier 81's partner 91.
        assertEquals(5L, receipt.getLong("modifier_id"));
        assertEquals(91L, receipt.getLong("bizpartner_id"));
        // The row without a warehouse takes the header's 61.
        assertEquals(61L, row("pur_receipt", 201, "materialentry", 0).getLong("warehouse_id"));
        assertEquals(62L, row("pur_receipt", 201, "materialentry", 1).getLong("warehouse_id"));
        assertEquals("B", receipt.getString("cfmstatus"));
    }

    @Test
    void deleteTakesQuantitiesAndPartRejectionsOff() throws Exception {
        // Only receipt 201 is named, with billno RC-1 and 3 on row 1011; receipt 203 is also in
        // the fixture.
        run(PurReceiptDeleteOp.class, "pur_receipt", "delete", "{" + String.format(CHANNELS, "self")
                + "'pur_order': [{'id': 101, 'materialentry': [{'id': 1011, 'sumreceiptqty': 5}]}],"
                + "'pur_partrej': [{'id': 51, 'poentryid': '1011', 'billno': 'RC-1'}, {'id': 52, 'poentryid': '1011', 'billno': 'RC-9'}],"
                + "'pur_receipt': [{'id': 201, 'billno': 'RC-1', 'materialentry': [{'poentryid': '1011', 'qty': 3}]}, {'id': 203, 'billno': 'RC-3'}]}", "201");
        // 5 − 3 = 2.
        assertEquals(2, row("pur_order", 101, "materialentry", 0).getInt("sumreceiptqty"));
        // Only the part rejection carrying the deleted receipt's billno RC-1 goes.
        assertNull(stored("pur_partrej", 51));
        assertEquals("RC-9", stored("pur_partrej", 52).getString("billno"));
        assertNull(stored("pur_receipt", 201));
        // Receipt 203, which was not named, stays.
        assertEquals(1, DB.all("pur_receipt").size());
        assertTrue(logged("executeManualSceneHandle manualorderlogisticstatus [201]"));
    }

    @Test
    void iscSaveSendsOneMessagePerBill() throws Exception {
        // Bill 202 is a return and also exists in pur_receipt_return.
        run(PurReceiptIscSaveOp.class, "pur_receipt", "save", "{'pur_receipt_return': [{'id': 202, 'isreturn': true}],"
                + "'pur_receipt': [{'id': 201, 'isreturn': false}, {'id': 202, 'isreturn': true}]}", "201", "202");
        assertTrue(logged("executeOperate sendretmsgtosup pur_receipt_return [202]"));
        assertTrue(logged("executeOperate sendmsgtosup pur_receipt [201]"));
        // The return gets only its return message.
        assertFalse(logged("sendmsgtosup pur_receipt [202]"));
    }
}
