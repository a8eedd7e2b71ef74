/*
 * Writes invoiced amount and quantity back to the source bills through ScpWriteBackUtil when the
 * invoice operation key is audit. It uses the save mode and the no-clean flag; any other key does
 * nothing.
 */
package kd.scm.pur.opplugin;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.scm.common.util.invoice.ScpWriteBackUtil;

public class PurInvoiceAuditOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Adds the confirm status and the entryentity1 quantity, amount and source-link fields to
        // those loaded with the invoices.
        List<String> filds = e.getFieldKeys();
        filds.add("cfmstatus");
        filds.add("entryentity1.qty1");
        filds.add("entryentity1.taxamount1");
        filds.add("entryentity1.actchecktaxamount");
        filds.add("entryentity1.poentryid1");
        filds.add("entryentity1.srcbilltype1");
        filds.add("entryentity1.srcentryid1");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        String operationKey = e.getOperationKey();
        DynamicObject[] invoiceObjects = e.getDataEntities();
        // A switch on a String throws on a null operation key, and every key other than audit
        // falls to the empty default.
        switch (operationKey) {
            case "audit":
                // An audit is written back with SAVE_OP and UN_NEED_CLEAN_DATA, so it is handled
                // in the same mode as a save and existing data is not cleared first.
                ScpWriteBackUtil.writeBackSrcBillInvoiceAmtAndQty(Arrays.asList(invoiceObjects),
                        ScpWriteBackUtil.SAVE_OP, ScpWriteBackUtil.UN_NEED_CLEAN_DATA);
                break;
            default:
        }
    }

}
