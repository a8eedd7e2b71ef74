/*
 * Checks that a saved module list takes the id of the order row found by the list's order billno
 * and mftorderentryid, and keeps a new id when that order has no such row.
 */
package kd.scm.pur.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;

class PurModuleListSaveOpTest extends OpTestSupport {

    @Test
    void listIsSavedUnderTheMatchingOrderRowId() throws Exception {
        // L1 names PO-1 and M2, a row of PO-1 with id 22. L2 names PO-1 but M3, which only PO-2
        // has.
        run(PurModuleListSaveOp.class, "pur_modulelist", "save", "{'pur_order': ["
                + "{'id': 1, 'billno': 'PO-1', 'materialentry': [{'id': 21, 'mftorderentryid': 'M1'}, {'id': 22, 'mftorderentryid': 'M2'}]},"
                + "{'id': 2, 'billno': 'PO-2', 'materialentry': [{'id': 23, 'mftorderentryid': 'M3'}]}],"
                + "'pur_modulelist': [{'billno': 'L1', 'pobillno': 'PO-1', 'mftorderentryid': 'M2'},"
                + "{'billno': 'L2', 'pobillno': 'PO-1', 'mftorderentryid': 'M3'}]}");
        assertEquals("L1", stored("pur_modulelist", 22).getString("billno"));
        // Both lists are stored, and neither replaces the other.
        assertEquals(2, DB.all("pur_modulelist").size());
        assertNull(stored("pur_modulelist", 23), "M3 is a row of PO-2, not of PO-1: the list keeps a new id");
        // L2 is the second stored list, under an id other than 23.
        assertEquals("L2", DB.all("pur_modulelist").get(1).getString("billno"));
    }
}
