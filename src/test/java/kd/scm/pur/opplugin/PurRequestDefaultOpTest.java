/*
 * Checks that saving purchase requests through a channel other than 'self' fills a missing
 * business date, fills missing row amounts from qty times price, totals the header sum and sets
 * the modifier to the creator. With the 'self' channel none of these are filled.
 */
package kd.scm.pur.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class PurRequestDefaultOpTest extends OpTestSupport {

    /**
     * %s is the default channel's number. Request 1's first row has no amount, and its second
     * already has 10 against 9 × 1. Request 2 has its own bizdate.
     */
    private static final String DATA = "{'scm_jointchannel': [{'id': 1, 'number': '%s', 'isdefault': true}],"
            + "'pur_request': [{'id': 1, 'billno': 'RQ-1', 'creator': {'id': 5}, 'materialentry': [{'seq': 1, 'qty': 2, 'price': 3.5}, {'seq': 2, 'qty': 1, 'price': 9, 'amount': 10}]},"
            + "{'id': 2, 'billno': 'RQ-2', 'creator': {'id': 6}, 'bizdate': '2026-12-01', 'materialentry': [{'seq': 1, 'qty': 4, 'price': 2}]}]}";

    @Test
    void saveWithAnErpChannelFillsDatesAmountsAndModifier() throws Exception {
        run(PurRequestDefaultOp.class, "pur_request", "save", String.format(DATA, "xkcloud"), "1", "2");
        DynamicObject request = stored("pur_request", 1);
        assertEquals(5L, request.getLong("modifier_id"));
        assertNotNull(request.getDate("bizdate"));
        // 2 × 3.5 = 7.0 is filled in. The row with 10 keeps it, so the sum is 7 + 10 = 17.0 rather
        // than 16.
        assertEquals("7.0", row("pur_request", 1, "materialentry", 0).getString("amount"));
        assertEquals("17.0", request.getString("sumamount"));
        // The existing bizdate is kept, and 4 × 2 gives a sum of 8 with no decimal place.
        assertEquals("2026-12-01", stored("pur_request", 2).getString("bizdate"));
        assertEquals("8", stored("pur_request", 2).getString("sumamount"));
    }

    @Test
    void saveWithTheSelfChannelLeavesTheBillsAsTheyAre() throws Exception {
        run(PurRequestDefaultOp.class, "pur_request", "save", String.format(DATA, "self"), "1");
        // sumamount and modifier stay unset.
        assertNull(stored("pur_request", 1).get("sumamount"));
        assertNull(stored("pur_request", 1).get("modifier"));
    }
}
