package kd.scm.pur.business;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.ConfirmStatusEnum;
import kd.scm.common.util.ParamConfigUtil;
import kd.scm.common.util.ScmcUtil;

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
     * When a normal in-stock bill with this id is already stored and its channel is an ERP
     * channel, what it wrote back to the orders is taken off, so that saving it again counts once.
     */
    public static void tryExecuteInStockUpdate(String billId) {
        if (billId == null || billId.trim().isEmpty()) {
            return;
        }
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(billId, "pur_instock");
        if (stored == null || "return".equals(stored.getString("businessdirect"))) {
            return;
        }
        DynamicObject[] bills = {stored};
        if (PurJointChannelHelper.hasDefaultJointChannel(bills, "eas")
                || PurJointChannelHelper.hasDefaultJointChannel(bills, "xkcloud")
                || PurJointChannelHelper.hasDefaultJointChannel(bills, "ierp")) {
            ScmcUtil.writeBackData(bills, "delete");
        }
    }
}
