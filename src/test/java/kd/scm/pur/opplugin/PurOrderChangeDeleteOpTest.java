/*
 * Checks that deleting change bills resets each order they name by pobillno. cfmstatus is derived
 * from the order's cfmdate and rejectdate, and changestatus and changer are cleared.
 */
package kd.scm.pur.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;

class PurOrderChangeDeleteOpTest extends OpTestSupport {

    @Test
    void deleteRecomputesTheStatusOfTheNamedOrders() throws Exception {
        // Change bills 31 to 33 name PO-1 to PO-3, and PO-4 has none. PO-1's two dates are equal,
        // PO-2 was rejected before it was confirmed, and PO-3 has neither date.
        assertTrue(run(PurOrderChangeDeleteOp.class, "pur_orderchange", "delete", "{'pur_order': ["
                + "{'id': 1, 'billno': 'PO-1', 'cfmdate': '2026-12-01', 'rejectdate': '2026-12-01', 'changestatus': 'B', 'changer': {'id': 7}},"
                + "{'id': 2, 'billno': 'PO-2', 'cfmdate': '2026-12-05', 'rejectdate': '2026-12-03', 'changestatus': 'B'},"
                + "{'id': 3, 'billno': 'PO-3', 'cfmstatus': 'B', 'changestatus': 'B'},"
                + "{'id': 4, 'billno': 'PO-4', 'cfmstatus': 'B', 'changestatus': 'B'}],"
                + "'pur_orderchange': [{'id': 31, 'pobillno': 'PO-1'}, {'id': 32, 'pobillno': 'PO-2'}, {'id': 33, 'pobillno': 'PO-3'}]}").isSuccess());
        assertTrue(DB.all("pur_orderchange").isEmpty());
        // Equal dates count for C, so only a strictly earlier rejectdate gives B.
        assertEquals("C", stored("pur_order", 1).getString("cfmstatus"), "rejected not before confirmed");
        assertEquals("B", stored("pur_order", 2).getString("cfmstatus"), "rejected before confirmed");
        // Without dates the order goes to A, even though it was B.
        assertEquals("A", stored("pur_order", 3).getString("cfmstatus"), "neither date");
        // changestatus becomes empty and the changer is removed.
        assertEquals("", stored("pur_order", 1).getString("changestatus"));
        assertNull(stored("pur_order", 1).get("changer"));
        assertEquals("B", stored("pur_order", 4).getString("changestatus"), "an order no change bill names");
    }
}
