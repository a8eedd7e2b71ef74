/*
 * Checks the delivery schedule confirm operation. For the selected rows, it writes the promise
 * quantity and date back to the order, recomputes ismeets and sets promisestatus, then calls
 * agreeorder and confirmsendmsg. With isOnlyValidator nothing is written.
 */
package kd.scm.pur.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.scm.common.util.DateUtil;

class PurDeliveryScheduleConfirmOpTest extends OpTestSupport {

    /**
     * Rows 7011 and 7012 of bill 701 point at order rows 1011 and 1012. 7011 promises the full
     * quantity on the delivery day, and 7012 the full quantity two days late. 7021 has no delivery
     * date.
     */
    private static final String DATA = "{'pur_order': [{'id': 101, 'materialentry': [{'id': 1011}, {'id': 1012}, {'id': 1013}]}],"
            + "'pur_deliveryschedule': [{'id': 701, 'materialentry': ["
            + "{'id': 7011, 'srcbillid': '801', 'srcentryid': '1011', 'qty': 10, 'promiseqty': 10.00, 'deliverydate': '2026-12-20 09:00:00', 'promisedate': '2026-12-20 17:00:00', 'ismeets': false},"
            + "{'id': 7012, 'srcbillid': '801', 'srcentryid': '1012', 'qty': 5, 'promiseqty': 5, 'deliverydate': '2026-12-20', 'promisedate': '2026-12-22', 'ismeets': true}]},"
            + "{'id': 702, 'materialentry': ["
            + "{'id': 7021, 'srcbillid': '802', 'srcentryid': '1013', 'qty': 3, 'promiseqty': 3, 'promisedate': '2026-12-23', 'ismeets': false}]}]}";

    @Test
    void confirmWritesPromisesBackAndMarksSelectedRowsThatDoNotMeet() throws Exception {
        // Only rows 7011 and 7012 are selected, through the list selection argument.
        assertTrue(run(PurDeliveryScheduleConfirmOp.class, "pur_deliveryschedule", "confirm", DATA,
                "bos_listselectedrowcollection=7011,7012").isSuccess());
        // Time of day is ignored, so the same date with an equal quantity meets, though the row
        // started false.
        assertTrue(row("pur_deliveryschedule", 701, "materialentry", 0).getBoolean("ismeets"), "same day, equal quantity");
        // A later promise date does not meet, even though the row started true.
        assertFalse(row("pur_deliveryschedule", 701, "materialentry", 1).getBoolean("ismeets"));
        assertFalse(row("pur_deliveryschedule", 702, "materialentry", 0).getBoolean("ismeets"), "no delivery date: kept");
        assertEquals(10, row("pur_order", 101, "materialentry", 0).getInt("promiseqty"));
        assertEquals("2026-12-22", DateUtil.date2str(row("pur_order", 101, "materialentry", 1).getDate("promiseday"), "yyyy-MM-dd"));
        // Order row 1013 is fed only by 7021, which was not selected, so it stays 0.
        assertEquals(0, row("pur_order", 101, "materialentry", 2).getInt("promiseqty"), "row not selected");
        assertEquals("", row("pur_deliveryschedule", 701, "materialentry", 0).getString("promisestatus"));
        // A selected row that does not meet gets status D; one that meets keeps an empty status.
        assertEquals("D", row("pur_deliveryschedule", 701, "materialentry", 1).getString("promisestatus"));
        assertEquals("", row("pur_deliveryschedule", 702, "materialentry", 0).getString("promisestatus"), "not selected");
        // Both source bills 801 and 802 are agreed, although 802 has no selected row.
        assertTrue(logged("executeOperate agreeorder scp_order [801, 802]"));
        assertTrue(logged("executeOperate confirmsendmsg pur_deliveryschedule [701]"));
    }

    @Test
    void validationOnlySavesNothing() throws Exception {
        assertTrue(run(PurDeliveryScheduleConfirmOp.class, "pur_deliveryschedule", "confirm", DATA,
                "bos_listselectedrowcollection=7011", "isOnlyValidator=true").isSuccess());
        // In validation only, row 7012 keeps its original true and no order row changes.
        assertTrue(row("pur_deliveryschedule", 701, "materialentry", 1).getBoolean("ismeets"));
        assertEquals(0, row("pur_order", 101, "materialentry", 0).getInt("promiseqty"));
        assertFalse(logged("agreeorder"));
    }
}
