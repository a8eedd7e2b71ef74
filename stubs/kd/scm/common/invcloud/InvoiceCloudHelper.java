// Invoice cloud stand-in: the cloud's invoices are the stored inv_cloudinvoice records and its
// configuration the stored inv_cloudconfig rows. Checks and signings are logged.
package kd.scm.common.invcloud;

import java.util.ArrayList;
import java.util.List;

import host.CallLog;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.invcloud.bean.ValidateInvocieRespParam;

public class InvoiceCloudHelper {

    public static boolean hasInvCloudConfig(DynamicObject org) {
        return org != null && BusinessDataServiceHelper.load("inv_cloudconfig", "org",
                new QFilter("org", "=", org.getPkValue()).toArray()).length > 0;
    }

    /** One answer per row: the cloud invoice with the row's invno passes, none fails. */
    public static List<ValidateInvocieRespParam> check(DynamicObject bill, List<DynamicObject> rows) {
        List<ValidateInvocieRespParam> answers = new ArrayList<>();
        for (DynamicObject row : rows) {
            String invno = row.getString("invno");
            DynamicObject[] found = BusinessDataServiceHelper.load("inv_cloudinvoice", "*",
                    new QFilter("invoiceno", "=", invno).toArray());
            answers.add(new ValidateInvocieRespParam(invno, found.length > 0 ? found[0] : null, "发票云中未找到该发票"));
        }
        CallLog.add("invoice cloud check " + bill.getString("billno") + " " + rows.size() + " rows");
        return answers;
    }

    public static void signInvoice(DynamicObject bill, List<String> serialNos) {
        DynamicObject[] invoices = BusinessDataServiceHelper.load("inv_cloudinvoice", "signed",
                new QFilter("serialno", "in", serialNos).toArray());
        for (DynamicObject invoice : invoices) {
            invoice.set("signed", true);
        }
        SaveServiceHelper.save(invoices);
        CallLog.add("invoice cloud sign " + bill.getString("billno") + " " + serialNos);
    }
}
