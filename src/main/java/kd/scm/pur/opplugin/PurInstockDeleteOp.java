/*
 * Writes back to upstream documents when stock-in bills are deleted, but only when the batch has a
 * default self data channel and only for bills that are not returns. For those bills it first runs
 * the PO status write-back. It then runs a part-reject write-back with the collected poentryid
 * values and bill numbers. Finally it triggers the manualorderlogisticstatus scene to recompute
 * order logistics status.
 */
package kd.scm.pur.opplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.helper.multisystemjoint.ScMultiDataHandleServiceHelper;
import kd.scm.common.util.ParamConfigUtil;
import kd.scm.common.util.ScmcUtil;
import kd.scm.common.util.WriteBackUtil;
import kd.scm.pur.business.PurJointChannelHelper;

/**
 * 入库单删除回写源头单据
 */

public class PurInstockDeleteOp extends AbstractOperationServicePlugIn {
    /**
     * Read from the scconsistencyservice parameter each time an instance of this plugin is built.
     */
    private final Boolean scconsistencyservice =
            ParamConfigUtil.getBooleanParamConfig("scconsistencyservice");// 供应链服务高一致性开关参数

    private static Log log = LogFactory.getLog(PurInstockDeleteOp.class);// 日志记录器

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("materialentry.qty");
        e.getFieldKeys().add("materialentry.poentryid");
        e.getFieldKeys().add("materialentry.pobillid");
        e.getFieldKeys().add("materialentry.pobillno");
        e.getFieldKeys().add("materialentry.srcbillid");
        e.getFieldKeys().add("materialentry.srcentryid");
        e.getFieldKeys().add("materialentry.linetype");
        e.getFieldKeys().add("warehouse");
        e.getFieldKeys().add("basicqty");
        e.getFieldKeys().add("businesstype");
        // 业务方向
        e.getFieldKeys().add("businessdirect");
        // 获取数据通道
        e.getFieldKeys().add("jointdatachannelid");
    }

    /**
     * 默认数据通道为self时，对非退货的入库单执行删除反写
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] dyns = e.getDataEntities();
        // A single flag for the whole batch; without a self channel nothing below runs.
        boolean selfConfig = PurJointChannelHelper.hasDefaultJointChannel(e.getDataEntities(), "self");// 是否有默认数据通道SELF
        if (selfConfig) {
            List<DynamicObject> normalDys = new ArrayList<DynamicObject>(8);
            for (DynamicObject dy : dyns) {
                String businessdirect = dy.getString("businessdirect");
                // Every bill whose direction is not exactly return is kept, including one whose
                // direction is null.
                if (!"return".equals(businessdirect)) {
                    normalDys.add(dy);
                }
            }
            log.info("###执行反写!");
            DynamicObject[] normalDyArray = normalDys.toArray(new DynamicObject[0]);
            if (normalDyArray != null && normalDyArray.length > 0) {
                // 加入PO状态反写
                ScmcUtil.writeBackData(normalDyArray, "delete");

                if (null == normalDyArray || normalDyArray.length == 0) {
                    return;
                }
                ArrayList<Object> poEntryIdList = new ArrayList<>();
                ArrayList<String> inOrRevList = new ArrayList<>();

                // Entries without a poentryid are skipped, but each bill's billno is added once.
                // For example, bills with 3 and 0 linked entries give 3 ids and 2 numbers.
                for (DynamicObject obj : normalDyArray) {
                    DynamicObjectCollection cols = obj.getDynamicObjectCollection("materialentry");
                    for (DynamicObject entry : cols) {
                        Object poEntryId = entry.get("poentryid");
                        if (null != poEntryId) {
                            poEntryIdList.add(poEntryId);

                        }
                    }
                    inOrRevList.add(obj.getString("billno"));
                }
                // The same poentryid list is passed as both of the first two arguments, with null
                // as the third and delete as the operation.
                WriteBackUtil.partRejWriteBack(poEntryIdList, poEntryIdList, null, inOrRevList, "delete");
                // 执行物流状态计算
                ScMultiDataHandleServiceHelper.executeManualSceneHandle("manualorderlogisticstatus",
                        Arrays.asList(normalDyArray), new HashMap<>(8));
            }
        }
    }
}
