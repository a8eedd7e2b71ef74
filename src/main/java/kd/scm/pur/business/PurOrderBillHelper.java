package kd.scm.pur.business;

import java.util.HashMap;
import java.util.Map;

/**
 * 采购订单与外部ERP的协同
 */
public final class PurOrderBillHelper {

    private PurOrderBillHelper() {
    }

    /** The row back-link fields sent to the external ERP, by their names there. */
    public static Map<String, String> assembleCreateOrderExtEntryPro() {
        Map<String, String> entryPro = new HashMap<>(4);
        entryPro.put("pobillid", "srcBillId");
        entryPro.put("pobillno", "srcBillNumber");
        entryPro.put("poentryid", "srcEntryId");
        return entryPro;
    }
}
