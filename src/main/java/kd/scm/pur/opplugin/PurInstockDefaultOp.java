/*
 * Handles the default operation on stock-in bills. Before the transaction it tries an update on
 * each bill, then splits the bills by businessdirect into return and normal ones. It also checks
 * whether the batch has a default data channel of eas, xkcloud or ierp. Normal bills go to
 * PurInstockUtil's pre-execution handling, and return bills are written back to their orders only
 * when one of those channels exists. After the transaction it runs the post-execution handling
 * with the eas flag and updates the auto-confirm status.
 */
package kd.scm.pur.opplugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.OrderUtil;
import kd.scm.pur.business.PurInStockHelper;
import kd.scm.pur.business.PurJointChannelHelper;
import kd.scm.pur.opplugin.util.PurInstockUtil;

public class PurInstockDefaultOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("*");
        e.getFieldKeys().add("modifier");
        e.getFieldKeys().add("sumtax");
        e.getFieldKeys().add("creator");
        e.getFieldKeys().add("sumtaxamount");
        e.getFieldKeys().add("businessdirect");
        e.getFieldKeys().add("materialentry.*");
        e.getFieldKeys().add("materialentry");
        e.getFieldKeys().add("materialentry.seq");
        e.getFieldKeys().add("materialentry.poentryid");
        e.getFieldKeys().add("materialentry.taxamount");
        e.getFieldKeys().add("materialentry.tax");
        e.getFieldKeys().add("materialentry.price");
        e.getFieldKeys().add("materialentry.amount");
        e.getFieldKeys().add("materialentry.qty");
        e.getFieldKeys().add("materialentry.srcentryid");
        e.getFieldKeys().add("materialentry.linetype");
        e.getFieldKeys().add("warehouse");
        e.getFieldKeys().add("purtype");
        e.getFieldKeys().add("basicqty");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {

        // 尝试更新入库单
        for (DynamicObject bill : e.getDataEntities()) {
            // Runs once per bill, using its id as a string, before the split, so every bill is
            // attempted whatever its direction.
            PurInStockHelper.tryExecuteInStockUpdate(bill.getString("id"));
        }

        List<DynamicObject> normalDys = new ArrayList<DynamicObject>(8);
        List<DynamicObject> returnDys = new ArrayList<DynamicObject>(8);
        for (DynamicObject dy : e.getDataEntities()) {
            String businessdirect = dy.getString("businessdirect");
            // Only the exact value return selects the return list; any other value, including
            // null, is treated as normal flow.
            if ("return".equals(businessdirect)) {
                returnDys.add(dy);
            } else {
                normalDys.add(dy);
            }
        }

        // Each channel check covers the whole batch, so a single true or false applies to every
        // bill in it.
        boolean easConfig = PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(), "eas");// 是否有默认数据通道eas通道
        boolean xkScmConfig = PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(), "xkcloud");// 是否有默认数据通道xkcloud
        boolean iERPConfig = PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(), "ierp");// 是否有默认数据通道ierp

        // 对业务方向是正常流转的进行常规处理，退货的进行走反写的处理方式。
        if (!CollectionUtils.isEmpty(normalDys)) {
            // The second argument is true when any of the three channels is set, and the third
            // passes the eas result on its own.
            PurInstockUtil.handleBeforeExecute(normalDys.toArray(new DynamicObject[0]),
                    easConfig || xkScmConfig || iERPConfig, easConfig);
        }
        if (!CollectionUtils.isEmpty(returnDys)) {
            writeBackOrder(returnDys, easConfig || xkScmConfig || iERPConfig);
        }
    }

    private void writeBackOrder(List<DynamicObject> returnDys, boolean erpFlag) {
        // Without any of the three channels the return bills are not written back to their orders.
        if (!erpFlag) {
            return;
        }
        Map<String, Map<String, Object>> headDataMap = new HashMap<String, Map<String, Object>>(8);
        for (DynamicObject dyn : returnDys) {
            // Header data is keyed by lowercased billno, so two bills whose numbers differ only in
            // case share one key and the later one is kept.
            String number = dyn.getString("billno").toLowerCase();
            headDataMap.put(number, DynamicObjectUtil.plainObject2Map(dyn));
        }
        List<DynamicObject> writeBackDynamicObjects =
                OrderUtil.getWriteBackObjesByOrder(returnDys, headDataMap, "materialentry");
        List<DynamicObject> writeBackDynamicObjReturn = new ArrayList<DynamicObject>(8);
        List<DynamicObject> writeBackDynamicObj = new ArrayList<DynamicObject>(8);
        for (DynamicObject dyn : writeBackDynamicObjects) {
            // Rows whose replenishtype is the string 1 are kept apart from the rest. Each group is
            // then written back in its own call, on field suminstockretqty of materialentry with
            // operation key audit.
            if ("1".equals(dyn.getString("replenishtype"))) {
                writeBackDynamicObjReturn.add(dyn);
                continue;
            }
            writeBackDynamicObj.add(dyn);
        }
        if (writeBackDynamicObjReturn.size() > 0) {
            OrderUtil.writeBackOrderReturnInfo(writeBackDynamicObjReturn, Collections.singletonList("suminstockretqty"),
                    "materialentry", "audit");
        }
        if (writeBackDynamicObj.size() > 0) {
            OrderUtil.writeBackOrderReturnInfo(writeBackDynamicObj, Collections.singletonList("suminstockretqty"),
                    "materialentry", "audit");
        }

    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // 获取是否有默认数据通道eas通道
        boolean easConfig = PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(), "eas");
        // Only the eas flag is recomputed here. The handling and the auto-confirm status update
        // then run on all bills, whether they are returns or not.
        PurInstockUtil.handleAfterExecute(e.getDataEntities(), easConfig);
        // 更新自动确认状态
        PurInStockHelper.updateAutoConfirmStatus(e.getDataEntities());

    }
}
