package kd.scm.pur.business.changemodel.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.common.enums.ConfirmStatusEnum;

/**
 * 采购订单变更：订单确认状态、变更状态的维护
 */
public final class ChangeMicroservicesHelp {

    /** 打回状态 */
    private static final String REJECT = "C";

    private ChangeMicroservicesHelp() {
    }

    /**
     * Recomputes cfmstatus from the dates: rejected ("C") when rejectdate is set and not before
     * cfmdate, confirmed when cfmdate is set, otherwise unconfirmed.
     */
    public static void updateConfirmationStatus(DynamicObject order) {
        Date cfmdate = order.getDate("cfmdate");
        Date rejectdate = order.getDate("rejectdate");
        if (rejectdate != null && (cfmdate == null || !rejectdate.before(cfmdate))) {
            order.set("cfmstatus", REJECT);
        } else if (cfmdate != null) {
            order.set("cfmstatus", ConfirmStatusEnum.CONFIRM.getVal());
        } else {
            order.set("cfmstatus", ConfirmStatusEnum.UNCONFIRM.getVal());
        }
    }

    /** 清空变更状态与变更人 */
    public static void updateChangeStatus(DynamicObject order) {
        order.set("changestatus", "");
        order.set("changer", null);
    }
}
