/*
 * Checks that the blueprint share save, submit, audit and unaudit operations keep the sort order
 * and a single latest-version flag within the group of materiel 5 and createorg 1. It also checks
 * that they leave the materiel 6 bill alone.
 */
package kd.scm.pur.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

class PurBluePrintOpTest extends OpTestSupport {

    /**
     * Group 5/1 holds 11 (audited later), 13 (audited earlier) and 12 (unaudited); 14 sits alone
     * in group 6/1. The text is left open so each test either closes it or appends a bill.
     */
    private static final String GROUP = "{'pur_blueprintshare': ["
            + "{'id': 11, 'billstatus': 'C', 'materiel': {'id': 5}, 'createorg': {'id': 1}, 'auditdate': '2026-12-01 09:00:00', 'islatestversion': true},"
            + "{'id': 12, 'billstatus': 'B', 'materiel': {'id': 5}, 'createorg': {'id': 1}},"
            + "{'id': 13, 'billstatus': 'C', 'materiel': {'id': 5}, 'createorg': {'id': 1}, 'auditdate': '2026-11-01 09:00:00'},"
            + "{'id': 14, 'billstatus': 'C', 'materiel': {'id': 6}, 'createorg': {'id': 1}, 'auditdate': '2026-10-01 09:00:00', 'islatestversion': true}";

    private static void assertSort(long pk, int groupsort, boolean latest) {
        DynamicObject bill = stored("pur_blueprintshare", pk);
        assertEquals(groupsort, bill.getInt("groupsort"), "groupsort of " + pk);
        assertEquals(latest, bill.getBoolean("islatestversion"), "islatestversion of " + pk);
    }

    @Test
    void saveSortsTheGroupNewestAuditedFirst() throws Exception {
        run(PurBluePrintSaveOp.class, "pur_blueprintshare", "save",
                GROUP + ",{'billno': 'NEW', 'materiel': {'id': 5}, 'createorg': {'id': 1}}]}");
        // 11 has the newest auditdate, so it is first and latest; 13 comes second; 12 has no
        // auditdate and sorts after the audited bills.
        assertSort(11, 1, true);
        assertSort(13, 2, false);
        assertSort(12, 3, false);
        // Bill 14 is in another group and gets no groupsort.
        assertNull(stored("pur_blueprintshare", 14).get("groupsort"), "another group is not touched");
    }

    @Test
    void submitSortsTheGroup() throws Exception {
        run(PurBluePrintSubmitOp.class, "pur_blueprintshare", "submit", GROUP + "]}", "12");
        assertSort(11, 1, true);
        // 12 is still unaudited, so it stays after both audited bills.
        assertSort(12, 3, false);
    }

    @Test
    void auditMakesTheBillTheLatestVersion() throws Exception {
        OperationResult result = run(PurBluePrintAuditOp.class, "pur_blueprintshare", "audit", GROUP + "]}", "12");
        assertTrue(result.isSuccess());
        DynamicObject bill = stored("pur_blueprintshare", 12);
        // The audit records auditor 1.
        assertEquals(1L, bill.getLong("auditor"));
        // Once audited, 12 has the newest auditdate and takes position 1 and the latest flag from
        // 11.
        assertSort(12, 1, true);
        assertSort(11, 2, false);
    }

    @Test
    void unauditHandsTheLatestVersionToTheNewestOtherAuditedBill() throws Exception {
        run(PurBluePrintUnAuditOp.class, "pur_blueprintshare", "unaudit", GROUP + "]}", "11");
        DynamicObject bill = stored("pur_blueprintshare", 11);
        assertNull(bill.get("auditor"));
        // Unaudit clears the audit fields as well as the flag.
        assertNull(bill.get("auditdate"));
        assertFalse(bill.getBoolean("islatestversion"));
        // Of the rest of the group, 13 is the newest audited bill; 12 has no auditdate and so
        // cannot take the flag.
        assertTrue(stored("pur_blueprintshare", 13).getBoolean("islatestversion"));
        assertTrue(stored("pur_blueprintshare", 14).getBoolean("islatestversion"), "another group keeps its latest");
    }
}
