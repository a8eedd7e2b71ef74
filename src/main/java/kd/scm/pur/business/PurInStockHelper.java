package kd.scm.pur.business;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.ConfirmStatusEnum;
import kd.scm.common.util.ParamConfigUtil;
import kd.scm.common.util.ScmcUtil;
import kd.scm.pur.opplugin.util.PurReturnUtil;

/**
 * 收货、入库单据的公共处理
 */
public final class PurInStockHelper {

    private PurInStockHelper() {
    }

    /** With param autoconfirm, bills not yet confirmed become confirmed now. */
    public static void updateAutoConfirmStatus(DynamicObject[] bills) {
        if (!ParamConfigUtil.getBooleanParamConfig("autoconfirm")) {
            return;
        }
        for (DynamicObject bill : bills) {
            if (!ConfirmStatusEnum.CONFIRM.getVal().equals(bill.getString("cfmstatus"))) {
                bill.set("cfmstatus", ConfirmStatusEnum.CONFIRM.getVal());
                bill.set("cfmdate", TimeServiceHelper.now());
            }
        }
    }

    /**
     * When a bill with this id is already stored in pur_instock or pur_return, what its save wrote
     * back to the orders is taken off, so that saving it again counts once: a normal in-stock
     * bill's suminstockqty and a return in-stock bill's suminstockretqty (eas, xkcloud or ierp
     * channel), a return bill's sumreturnqty (eas or xkcloud channel).
     */
    public static void tryExecuteInStockUpdate(String billId) {
        if (billId == null || billId.trim().isEmpty()) {
            return;
        }
        for (String entity : new String[]{"pur_instock", "pur_return"}) {
            DynamicObject stored = BusinessDataServiceHelper.loadSingle(billId, entity);
            if (stored == null) {
                continue;
            }
            DynamicObject[] bills = {stored};
            boolean easOrXk = PurJointChannelHelper.hasDefaultJointChannel(bills, "eas")
                    || PurJointChannelHelper.hasDefaultJointChannel(bills, "xkcloud");
            if ("pur_return".equals(entity)) {
                if (easOrXk) {
                    PurReturnUtil.writeBackPoReturnQty(bills, "sumreturnqty", false);
                }
            } else if (easOrXk || PurJointChannelHelper.hasDefaultJointChannel(bills, "ierp")) {
                if ("return".equals(stored.getString("businessdirect"))) {
                    PurReturnUtil.writeBackPoReturnQty(bills, "suminstockretqty", false);
                } else {
                    ScmcUtil.writeBackData(bills, "delete");
                }
            }
        }
    }
}
