/*
 * Checks the claim disposal operation on pur_claim. An appeal (type 1) raises the version and
 * keeps a history copy with its attachment. Cancel (2) and back-to-unconfirmed (3) only change
 * status. Bad input is refused before anything changes.
 */
package kd.scm.pur.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.operate.result.OperationResult;

class PurClaimComfirmExeOpTest extends OpTestSupport {

    private static String claims(String type, String note) {
        // Claim 501 has version 1, two rows and one attachment, and takes the given type and note.
        // Claim 502 always has type 2. Both start at cfmstatus C.
        return "{'bos_attachment': [{'id': 40, 'entity': 'pur_claim', 'pk': 501, 'panel': 'attachmentpanel', 'name': 'a.png'}],"
                + "'pur_claim': [{'id': 501, 'version': 1, 'cfmstatus': 'C', 'versionstatus': true, 'disposaltype1': '" + type
                + "', 'disposalnote1': '" + note + "', 'claimentity': [{'id': 5011}, {'id': 5012}]},"
                + "{'id': 502, 'cfmstatus': 'C', 'disposaltype1': '2', 'disposalnote1': 'x', 'claimentity': [{'id': 5021}]}]}";
    }

    @Test
    void appealMakesAHistoryVersionAndANewVersion() throws Exception {
        assertTrue(run(PurClaimComfirmExeOp.class, "pur_claim", "comfirmexe", claims("1", "重新核算"), "501").isSuccess());
        DynamicObject claim = stored("pur_claim", 501);
        // The appeal raises the version from 1 to 2 and resets confirmation to A.
        assertEquals(2, claim.getInt("version"));
        assertEquals("A", claim.getString("cfmstatus"));
        assertTrue(claim.getBoolean("versionstatus"));
        // Type, note and disposer are written only to the last claim row.
        DynamicObject last = row("pur_claim", 501, "claimentity", 1);
        assertEquals("1", last.getString("disposaltype"));
        assertEquals("重新核算", last.getString("disposalnote"));
        assertEquals(1L, last.getLong("disposaler_id"));
        assertEquals("", row("pur_claim", 501, "claimentity", 0).getString("disposaltype"), "only the last row");
        // The history copy is the third pur_claim bill stored, after 501 and 502.
        DynamicObject history = DB.all("pur_claim").get(2);
        assertEquals(1, history.getInt("version"));
        assertFalse(history.getBoolean("versionstatus"));
        assertEquals("1", history.getDynamicObjectCollection("claimentity").get(1).getString("disposaltype"));
        // The second attachment is the copy that points at the history bill.
        assertEquals(history.getString("id"), DB.all("bos_attachment").get(1).getString("pk"), "attachment copied to the history");
    }

    @Test
    void cancelAndBackToUnconfirmed() throws Exception {
        // Bill 502 is processed with its own type 2, a cancel; the type 3 given here applies to
        // 501.
        run(PurClaimComfirmExeOp.class, "pur_claim", "comfirmexe", claims("3", "退回"), "502");
        assertEquals("Z", stored("pur_claim", 502).getString("cfmstatus"));
        assertEquals(1L, stored("pur_claim", 502).getLong("cancel"));
        // The empty fixture adds no data, so the stored 501 with type 3 returns to A.
        run(PurClaimComfirmExeOp.class, "pur_claim", "comfirmexe", "{}", "501");
        assertEquals("A", stored("pur_claim", 501).getString("cfmstatus"));
        // Neither type made a history copy, so only 501 and 502 are stored.
        assertEquals(2, DB.all("pur_claim").size(), "no history for these types");
    }

    @Test
    void refusesSeveralBillsAndAMissingTypeOrNote() throws Exception {
        // Two ids are refused as a whole with one message.
        OperationResult result = run(PurClaimComfirmExeOp.class, "pur_claim", "comfirmexe", claims("1", "n"), "501", "502");
        assertEquals("一次只能处理单个索赔单的申诉。", result.getMessage());
        // A type made only of spaces counts as missing.
        assertEquals("请填写“处理方式”。", run(PurClaimComfirmExeOp.class, "pur_claim", "comfirmexe", claims(" ", "n"), "501").getMessage());
        assertEquals("请填写“处理意见”。", run(PurClaimComfirmExeOp.class, "pur_claim", "comfirmexe", claims("1", ""), "501").getMessage());
        // After the three refusals, 501 is still at version 1.
        assertEquals(1, stored("pur_claim", 501).getInt("version"));
    }
}
