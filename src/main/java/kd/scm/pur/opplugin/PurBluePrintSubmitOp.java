/*
 * Runs the same group sort step as the save plugin, but after a shared blueprint submit
 * transaction; exceptions are logged with a submit-specific message instead of propagating.
 */
package kd.scm.pur.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.pur.common.blueprintshare.PurBluePrintBizHelper;

/**
 * @Description 蓝图共享提交操作插件
 */
public class PurBluePrintSubmitOp extends AbstractOperationServicePlugIn {

    private static final Log log = LogFactory.getLog(PurBluePrintSubmitOp.class);

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        try {
            DynamicObject[] dynamicObjects = e.getDataEntities();
            // One call covers every submitted entity, so if it throws, the catch below ends the
            // step for the whole batch.
            PurBluePrintBizHelper.setGroupSort(dynamicObjects);
        } catch (Exception exception) {
            log.error("提交时设置分组排序信息失败：" + exception);
        }
    }
}
