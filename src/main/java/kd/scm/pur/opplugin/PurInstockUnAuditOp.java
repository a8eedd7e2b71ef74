/*
 * Undoes the effects of return stock-in bills on unaudit, only when the batch has a default self
 * data channel. Return bills are those whose businessdirect is exactly return; all other bills are
 * ignored. For the return bills it sets the refund application confirm status to G and writes the
 * PO cumulative returned quantity with false as the flag. It then recomputes order logistics
 * status through the manualorderlogisticstatus scene.
 */
package kd.scm.pur.opplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.helper.multisystemjoint.ScMultiDataHandleServiceHelper;
import kd.scm.pur.business.PurJointChannelHelper;
import kd.scm.pur.opplugin.util.PurReturnUtil;

/**
 * 采购入库单反审核插件
 */
public class PurInstockUnAuditOp extends AbstractOperationServicePlugIn {
    private static Log log = LogFactory.getLog(PurInstockUnAuditOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("qty");
        e.getFieldKeys().add("poentryid");
        e.getFieldKeys().add("pobillid");
        e.getFieldKeys().add("srcbilltype");
        e.getFieldKeys().add("srcbillid");// 来源单据
        e.getFieldKeys().add("srcentryid");// 来源单据分录
        e.getFieldKeys().add("replenishtype");
        e.getFieldKeys().add("businesstype");
        e.getFieldKeys().add("businessdirect");
        // 获取数据通道
        e.getFieldKeys().add("jointdatachannelid");

    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] dyns = e.getDataEntities();
        // Computed once for all bills; without a self channel no write-back happens.
        boolean selfConfig = PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(), "self");// 是否有默认数据通道SELF
        if (selfConfig) {
            List<DynamicObject> returnDys = new ArrayList<DynamicObject>(8);
            for (DynamicObject dy : dyns) {
                String businessdirect = dy.getString("businessdirect");
                // A null or any other direction leaves the bill out, so a batch with no return
                // bills does nothing further.
                if ("return".equals(businessdirect)) {
                    returnDys.add(dy);
                }
            }
            DynamicObject[] returnDyArray = returnDys.toArray(new DynamicObject[0]);
            if (returnDyArray != null && returnDyArray.length > 0) {
                // Confirm status is written first, then the returned quantity, and logistics
                // status is computed last over the same return bills.
                PurReturnUtil.writeBackRefundApplyConfirmStatus(returnDyArray, "G");// 回写退货申请确认状态
                PurReturnUtil.writeBackPoSumReturnQty(returnDyArray, false);// 回写采购订单累计退货数量

                // 反审核退货单时，计算订单物流状态
                ScMultiDataHandleServiceHelper.executeManualSceneHandle("manualorderlogisticstatus",
                        Arrays.asList(returnDyArray), new HashMap<>(8));
            }
        }
    }
}
