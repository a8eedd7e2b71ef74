/*
 * Checks the supplier confirmation of an order change. It marks the change bill confirmed and
 * copies the promise days of rows with a change type onto the order rows found by poentryid. Then
 * it either calls changeOrderBillPromiseDate or, when scconsistencyservice is true, runs a handle
 * instead.
 */
package kd.scm.pur.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.scm.common.util.DateUtil;

class PurOrdChangeSupConfirmOpTest extends OpTestSupport {

    /**
     * %s takes extra tables ahead of pur_order, such as an scm_param row. The change on row 1011
     * has chgtype 'B', and the one on row 1012 has a blank chgtype.
     */
    private static final String DATA = "{%s'pur_order': [{'id': 101, 'billno': 'PO-101', 'materialentry': ["
            + "{'id': 1011, 'pobillid': '101', 'poentryid': '1011', 'promiseday': '2026-12-01'},"
            + "{'id': 1012, 'pobillid': '101', 'poentryid': '1012', 'promiseday': '2026-12-02'}]}],"
            + "'pur_orderchange': [{'id': 301, 'pobillno': 'PO-101', 'cfmstatus': 'A', 'materialentry': ["
            + "{'poentryid': '1011', 'chgtype': 'B', 'promiseday': '2027-01-10'}, {'poentryid': '1012', 'chgtype': '', 'promiseday': '2027-01-11'}]}]}";

    /**
     * Formats the stored promise day as yyyy-MM-dd so only the day is compared.
     */
    private static String promiseday(int index) {
        return DateUtil.date2str(row("pur_order", 101, "materialentry", index).getDate("promiseday"), "yyyy-MM-dd");
    }

    @Test
    void confirmCopiesChangedPromiseDaysAndCallsThePmService() throws Exception {
        assertTrue(run(PurOrdChangeSupConfirmOp.class, "pur_orderchange", "confirm", String.format(DATA, "")).isSuccess());
        assertEquals("B", stored("pur_orderchange", 301).getString("cfmstatus"));
        assertEquals("2027-01-10", promiseday(0));
        assertEquals("2026-12-02", promiseday(1), "a row without chgtype");
        // Only row 1011 and its new day go to the service, grouped under order 101.
        assertTrue(logged("changeOrderBillPromiseDate [{\"batchBills\":[{\"orderBillId\":101,\"billEntry\":[{\"promiseDate\":\"2027-01-10\",\"entryId\":1011}]}]}]"));
    }

    @Test
    void withTheConsistencyServiceTheHandleRunsInstead() throws Exception {
        run(PurOrdChangeSupConfirmOp.class, "pur_orderchange", "confirm",
                String.format(DATA, "'scm_param': [{'id': 1, 'number': 'scconsistencyservice', 'value': 'true'}],"));
        assertEquals("2027-01-10", promiseday(0));
        // The handle gets change bill 301, and the promise-date service is not called at all.
        assertTrue(logged("executeHandle purorderchangeconfirm [301]"));
        assertFalse(logged("changeOrderBillPromiseDate"));
    }
}
