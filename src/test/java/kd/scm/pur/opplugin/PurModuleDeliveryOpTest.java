/*
 * Checks the module delivery plugins. Save picks the business partner, and audit and unaudit add
 * and subtract delivered quantities on the order rows named by mainbillentryid. The convert plugin
 * fills contacter and warehouse from the supplier and clears supplier lots where the material has
 * lots off in the target org. Audit and unaudit run one after the other in one test, so the
 * unaudit works on the state the audit stored.
 */
package kd.scm.pur.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.scm.pur.opplugin.botp.PurModuleDeliveryConvertPlugin;

class PurModuleDeliveryOpTest extends OpTestSupport {

    /**
     * Bill 901 (srctype '1') and bill 902 (srctype '0') both carry partner 99, and their suppliers
     * map to partners 91 and 92. Order row 1011 starts at 5 and 50, and row 1012 is empty.
     */
    private static final String BILLS = "{'bd_supplier': [{'id': 81, 'bizpartner': {'id': 91}}, {'id': 82, 'bizpartner': {'id': 92}}],"
            + "'pur_order': [{'id': 101, 'materialentry': [{'id': 1011, 'deliveryqty': 5, 'deliverybasicqty': 50}, {'id': 1012}]}],"
            + "'pur_moduledelivery': [{'id': 901, 'billstatus': 'C', 'srctype': '1', 'supplier': {'id': 81}, 'bizpartner': {'id': 99}, 'materialentry': ["
            + "{'mainbillentryid': '1011', 'qty': 3, 'basicqty': 30}, {'mainbillentryid': '1012', 'qty': 1, 'basicqty': 10}]},"
            + "{'id': 902, 'billstatus': 'C', 'srctype': '0', 'supplier': {'id': 82}, 'bizpartner': {'id': 99}, 'materialentry': ["
            + "{'mainbillentryid': '1011', 'qty': 2, 'basicqty': 20}]}]}";

    @Test
    void saveTakesTheSupplierPartnerUnlessSrctypeIsZero() throws Exception {
        run(PurModuleDeliverySaveOp.class, "pur_moduledelivery", "save", BILLS);
        // For srctype '1', 99 is replaced by supplier 81's partner 91; for srctype '0', 99 is
        // kept.
        assertEquals(91L, stored("pur_moduledelivery", 901).getLong("bizpartner_id"));
        assertEquals(99L, stored("pur_moduledelivery", 902).getLong("bizpartner_id"));
    }

    @Test
    void auditAndUnauditMoveTheDeliveredQuantities() throws Exception {
        run(PurModuleDeliveryAuditOp.class, "pur_moduledelivery", "audit", BILLS);
        // 5 + 3 from 901 + 2 from 902 = 10, and 50 + 30 + 20 = 100.
        assertEquals(10, row("pur_order", 101, "materialentry", 0).getInt("deliveryqty"));
        assertEquals(100, row("pur_order", 101, "materialentry", 0).getInt("deliverybasicqty"));
        assertEquals(1, row("pur_order", 101, "materialentry", 1).getInt("deliveryqty"));
        // An empty fixture reuses the bills the audit stored, named by id.
        run(PurModuleDeliveryUnAuditOp.class, "pur_moduledelivery", "unaudit", "{}", "901", "902");
        // Back to the starting 5 and 50, and row 1012 back to 0, so unaudit subtracts exactly what
        // audit added.
        assertEquals(5, row("pur_order", 101, "materialentry", 0).getInt("deliveryqty"));
        assertEquals(50, row("pur_order", 101, "materialentry", 0).getInt("deliverybasicqty"));
        assertEquals(0, row("pur_order", 101, "materialentry", 1).getInt("deliveryqty"));
    }

    @Test
    void convertFillsContacterAndWarehouseAndClearsLotsNotEnabled() throws Exception {
        // Two converted bills without ids. The first, srctype '1' in org 1, has no contacter; the
        // second, srctype '2' in org 2, has its own contacter 79. Material 501 has lots off in org
        // 1, material 502 has them on in org 1 and off in org 2, and material 503 has no inventory
        // info.
        run(PurModuleDeliveryConvertPlugin.class, "pur_moduledelivery", "convert",
                "{'bd_supplier': [{'id': 81, 'contacter': {'id': 71}, 'warehouse': {'id': 61}}, {'id': 82, 'contacter': {'id': 72}, 'warehouse': {'id': 62}}],"
                + "'bd_materialinventoryinfo': [{'id': 31, 'materialid': 501, 'org': {'id': 1}, 'enablelot': false},"
                + "{'id': 32, 'materialid': 502, 'org': {'id': 1}, 'enablelot': true}, {'id': 33, 'materialid': 502, 'org': {'id': 2}, 'enablelot': false}],"
                + "'pur_moduledelivery': [{'srctype': '1', 'org': {'id': 1}, 'supplier': {'id': 81}, 'materialentry': ["
                + "{'material': {'id': 501}, 'suplot': 'L1'}, {'material': {'id': 502}, 'suplot': 'L2'}, {'material': {'id': 503}, 'suplot': 'L3'}]},"
                + "{'srctype': '2', 'org': {'id': 2}, 'supplier': {'id': 82}, 'contacter': {'id': 79}, 'materialentry': [{'material': {'id': 502}, 'suplot': 'L4'}]}]}");
        // The bills get their ids only when stored, so they are picked up by stored order.
        long first = (Long) DB.all("pur_moduledelivery").get(0).getPkValue();
        long second = (Long) DB.all("pur_moduledelivery").get(1).getPkValue();
        // The empty contacter is filled from supplier 81's 71, and warehouse 61 comes from the
        // same supplier.
        assertEquals(71L, stored("pur_moduledelivery", first).getLong("contacter_id"));
        assertEquals(79L, stored("pur_moduledelivery", second).getLong("contacter_id"), "own contacter kept");
        assertEquals(61L, stored("pur_moduledelivery", first).getLong("warehouse_id"));
        assertNull(stored("pur_moduledelivery", second).get("warehouse"), "srctype 2 takes no warehouse");
        // Material 501 has enablelot false in org 1, so lot L1 is cleared.
        assertNull(row("pur_moduledelivery", first, "materialentry", 0).get("suplot"));
        assertEquals("L2", row("pur_moduledelivery", first, "materialentry", 1).getString("suplot"), "lot enabled in the target's org");
        assertEquals("L3", row("pur_moduledelivery", first, "materialentry", 2).getString("suplot"), "no inventory info");
        assertNull(row("pur_moduledelivery", second, "materialentry", 0).get("suplot"), "lot not enabled in org 2");
    }
}
