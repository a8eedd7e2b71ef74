/*
 * Checks invoice audit and unaudit, which add invoiced quantity and amount to the receipt and
 * in-stock rows the invoice rows point at, or subtract them. Also checks cloud confirmation, which
 * matches invoice rows against cloud invoices before submitting the bill. Source rows are found by
 * srcbilltype1 and srcentryid1. Cloud lookups depend on an inv_cloudconfig for the invoice's org,
 * and one failed lookup fails the whole batch.
 */
package kd.scm.pur.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

class PurInvoiceOpTest extends OpTestSupport {

    /**
     * Invoice 7 has one row pointing at receipt row 21, which already holds 1 and 10, and one row
     * pointing at in-stock row 31, which starts empty.
     */
    private static final String INVOICES = "{'pur_receipt': [{'id': 2, 'materialentry': [{'id': 21, 'invoicedqty': 1, 'invoicedamount': 10}]}],"
            + "'pur_instock': [{'id': 3, 'materialentry': [{'id': 31}]}],"
            + "'pur_invoice': [{'id': 7, 'billstatus': 'C', 'entryentity1': ["
            + "{'qty1': 2, 'taxamount1': 20.5, 'srcbilltype1': 'pur_receipt', 'srcentryid1': '21'},"
            + "{'qty1': 3, 'taxamount1': 30, 'srcbilltype1': 'pur_instock', 'srcentryid1': '31'}]}]}";

    /**
     * Compares BigDecimal values built from the expected strings, and equals counts scale, so
     * "30.5" must match the stored scale exactly. The entity name serves as the failure message.
     */
    private static void assertInvoiced(String entity, long pk, String qty, String amount) {
        DynamicObject row = row(entity, pk, "materialentry", 0);
        assertEquals(new BigDecimal(qty), row.getBigDecimal("invoicedqty"), entity);
        assertEquals(new BigDecimal(amount), row.getBigDecimal("invoicedamount"), entity);
    }

    @Test
    void auditAddsInvoicedQtyAndAmountToSourceRows() throws Exception {
        run(PurInvoiceAuditOp.class, "pur_invoice", "audit", INVOICES, "7");
        // On the receipt 1 + 2 = 3 and 10 + 20.5 = 30.5; the in-stock row takes 3 and 30 from
        // nothing.
        assertInvoiced("pur_receipt", 2, "3", "30.5");
        assertInvoiced("pur_instock", 3, "3", "30");
    }

    @Test
    void unauditTakesThemOff() throws Exception {
        run(PurInvoiceUnAuditOp.class, "pur_invoice", "unaudit", INVOICES, "7");
        // The same values are subtracted: 1 − 2 = −1 and 10 − 20.5 = −10.5, and the empty in-stock
        // row goes negative.
        assertInvoiced("pur_receipt", 2, "-1", "-10.5");
        assertInvoiced("pur_instock", 3, "-3", "-30");
    }

    /**
     * Only org 1 has a cloud config. Invoice 8's org comes from String.format, so 2 leaves it
     * unconfigured and 1 makes its invno N404 go to a lookup. Of invoice 7's rows only the first
     * has invsource '1', and it matches cloud invoice 91 by invno N1.
     */
    private static final String CLOUD = "{'inv_cloudconfig': [{'id': 90, 'org': {'id': 1}}],"
            + "'inv_cloudinvoice': [{'id': 91, 'invoicecode': 'C1', 'invoiceno': 'N1', 'serialno': 'S1', 'totalamount': 113, 'signed': false}],"
            + "'pur_invoice': [{'id': 7, 'billno': 'INV-1', 'org': {'id': 1}, 'entryentity': ["
            + "{'invno': 'N1', 'invsource': '1', 'invcheckstatus': '0'}, {'invno': 'P9', 'invsource': '2'}]},"
            + "{'id': 8, 'billno': 'INV-2', 'org': {'id': %d}, 'entryentity': [{'invno': 'N404', 'invsource': '1'}]}]}";

    @Test
    void cloudConfirmFillsPassedRowsSubmitsAndSigns() throws Exception {
        // With org 2, invoice 8 is not looked up, so the batch succeeds.
        assertTrue(run(PurInvoiceCloudConfirmOp.class, "pur_invoice", "submit", String.format(CLOUD, 2)).isSuccess());
        DynamicObject row = row("pur_invoice", 7, "entryentity", 0);
        // The passed row is marked '1' and takes serial number and code from cloud invoice 91.
        assertEquals("1", row.getString("invcheckstatus"));
        assertEquals("S1", row.getString("invserialnum"));
        assertEquals("C1", row.getString("invcode"));
        assertEquals("", row("pur_invoice", 7, "entryentity", 1).getString("invcheckstatus"), "not from the cloud");
        // Invoice 8 is still submitted to B without a check.
        assertEquals("B", stored("pur_invoice", 8).getString("billstatus"), "an org without cloud config is not checked");
        // The matched cloud invoice is marked signed.
        assertTrue(stored("inv_cloudinvoice", 91).getBoolean("signed"));
    }

    @Test
    void cloudConfirmCancelsTheWholeBatchWhenOneInvoiceIsNotFound() throws Exception {
        // With org 1, N404 matches no cloud invoice, so the whole run fails and names INV-2 in its
        // message.
        OperationResult result = run(PurInvoiceCloudConfirmOp.class, "pur_invoice", "submit", String.format(CLOUD, 1));
        assertFalse(result.isSuccess());
        assertTrue(result.getMessage().contains("INV-2"), result.getMessage());
        // Invoice 7 is not submitted, its row keeps '0' and cloud invoice 91 stays unsigned:
        // nothing from the batch is stored.
        assertEquals("", stored("pur_invoice", 7).getString("billstatus"));
        assertEquals("0", row("pur_invoice", 7, "entryentity", 0).getString("invcheckstatus"));
        assertFalse(stored("inv_cloudinvoice", 91).getBoolean("signed"));
    }
}
