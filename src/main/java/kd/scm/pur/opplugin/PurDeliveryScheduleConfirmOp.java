/*
 * Confirms delivery on delivery schedule bills. Before the transaction it marks each material row
 * as meeting the plan or not. After the transaction it agrees the linked sales orders, writes the
 * promised quantities back, and flags selected rows that do not meet the plan. The option variable
 * isOnlyValidator decides the path, and each hook reads it with a default of "false". "true"
 * cancels the operation when the transaction begins, while "false" runs the row marking and the
 * post-transaction work. Failures of the two follow-up operations are logged and not rethrown, so
 * the confirmation itself still completes.
 */
package kd.scm.pur.opplugin;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.store.SRMStoreDataTraceHelper;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.pur.business.PurDeliveryScheduleHelper;

/**
 * 供应商在线平台确认交货
 * */
@Deprecated
public final class PurDeliveryScheduleConfirmOp extends AbstractOperationServicePlugIn {
    /**
     * Used only to record the results and failures of the agreeorder and confirmsendmsg follow-up
     * operations.
     */
    private static Log log = LogFactory.getLog(PurDeliveryScheduleConfirmOp.class);

    @Override
    public void initialize(InitOperationArgs e) {
        super.initialize(e);
        // Stores currbizappid = scp in the operate option that the later hooks of this run also
        // read from.
        this.getOption().setVariableValue("currbizappid", "scp");
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // The later hooks read qty, both dates, promiseqty, ismeets, promisestatus and srcbillid,
        // so removing one of these keys can leave that field unloaded when they run.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("qty");
        fieldKeys.add("basicqty");
        fieldKeys.add("deliverydate");
        fieldKeys.add("promiseqty");
        fieldKeys.add("promisebasicqty");
        fieldKeys.add("promisedate");
        fieldKeys.add("promisestatus");
        fieldKeys.add("ismeets");
        fieldKeys.add("srcbillid");
        fieldKeys.add("srcentryid");
    }

    /**
     * Runs only on a real confirmation, meaning isOnlyValidator is absent or "false". A
     * materialentry row's ismeets becomes true only when its delivery and promise dates fall on the
     * same day and its qty equals its promiseqty by value, so 10 and 10.00 count as equal. A row
     * missing either date keeps its existing ismeets value.
     */
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        String isOnlyValidator = this.getOption().getVariableValue("isOnlyValidator", "false");
        if ("false".equalsIgnoreCase(isOnlyValidator)) {// 正式操作确认交货
            List<ExtendedDataEntity> validExtDataEntities = e.getValidExtDataEntities();
            for (ExtendedDataEntity extendedDataEntity : validExtDataEntities) {
                for (DynamicObject row : extendedDataEntity.getDataEntity().getDynamicObjectCollection("materialentry")) {
                    Date deliverydate = row.getDate("deliverydate");
                    Date promisedate = row.getDate("promisedate");
                    if (deliverydate != null && promisedate != null) {
                        // Going through the system default time zone drops the time of day, so a
                        // delivery at 08:00 and a promise at 18:00 on the same date count as the
                        // same day.
                        LocalDate deliveryDay = deliverydate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                        LocalDate promiseDay = promisedate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                        BigDecimal promiseqty = row.getBigDecimal("promiseqty");
                        BigDecimal qty = row.getBigDecimal("qty");
                        if (deliveryDay.compareTo(promiseDay) == 0 && qty.compareTo(promiseqty) == 0) {
                            row.set("ismeets", Boolean.TRUE);
                        } else {
                            row.set("ismeets", Boolean.FALSE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // A validation-only run stops here, so nothing is saved and endOperationTransaction skips
        // its work because its own check needs "false".
        String isOnlyValidator = this.getOption().getVariableValue("isOnlyValidator", "false");
        // 仅校验业务规则为true,则取消操作
        if ("true".equalsIgnoreCase(isOnlyValidator)) {
            e.setCancelOperation(true);
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        String isOnlyValidator = this.getOption().getVariableValue("isOnlyValidator", "false");
        if ("false".equalsIgnoreCase(isOnlyValidator)) {// 正式操作确认交货

            // 确认销售订单
            HashSet<Long> billIds = new HashSet<Long>(56);
            for (DynamicObject billObject : e.getDataEntities()) {
                DynamicObjectCollection materialentryColl = billObject.getDynamicObjectCollection("materialentry");
                for (DynamicObject row : materialentryColl) {
                    String srcbillid = row.getString("srcbillid");// 销售订单id
                    if (srcbillid != null && !srcbillid.isEmpty()) {
                        billIds.add(Long.parseLong(srcbillid));
                    }
                }
            }
            if (!billIds.isEmpty()) {
                try {
                    // Runs agreeorder on scp_order for all collected ids in one call. A result
                    // that failed with no succeeded ids goes to the info log only, and a partial
                    // success is not reported at all.
                    OperationResult agreeorder = OperationServiceHelper.executeOperate("agreeorder", "scp_order", billIds.toArray(), OperateOption.create());
                    if (!agreeorder.isSuccess() && agreeorder.getSuccessPkIds().size() <= 0) {
                        if (log.isInfoEnabled()) {
                            String errorTitle = agreeorder.getMessage() + "\t\n"
                                    + ExceptionUtil.getErrorInfoDetails(agreeorder.getAllErrorOrValidateInfo());
                            log.info(errorTitle);
                        }
                    }
                } catch (Exception exception) {
                    // The exception is caught so that the write-back below still runs. Its
                    // message, or "exception" when it has none, is placed on this operation's
                    // result with display turned off.
                    log.error(exception);
                    this.getOperationResult()
                            .setMessage(exception.getMessage() != null ? exception.getMessage() : "exception");
                    this.getOperationResult().setShowMessage(false);
                }
            }

            // 回写逻辑
            String listselectedrowcollection = this.getOption().getVariableValue("bos_listselectedrowcollection", "");
            Set<Long> selectRowIds = PurDeliveryScheduleHelper.assembleSelectRowIds(listselectedrowcollection);
            PurDeliveryScheduleHelper.promiseWriteBackScheduleQty(e.getDataEntities(),
                    PurDeliveryScheduleHelper.assembleSelectRowIds(listselectedrowcollection), Boolean.TRUE);
            // 发送SRM在线业务不一致消息
            Set<Object> needSendMsgIds = new HashSet<>(56);
            // Each selected entry whose ismeets is false gets promisestatus D, and its bill id is
            // queued once. For example, selected rows A (false) and B (true) plus unselected C
            // (false) flag only A.
            DynamicObject[] dynamicObjects = e.getDataEntities();
            for (DynamicObject dynamicObject : dynamicObjects) {
                DynamicObjectCollection materialentrys = dynamicObject.getDynamicObjectCollection("materialentry");
                for (DynamicObject entry : materialentrys) {
                    Long entryId = entry.getLong("id");
                    if (selectRowIds.contains(entryId) && !entry.getBoolean("ismeets")) {
                        entry.set("promisestatus", "D");
                        needSendMsgIds.add(dynamicObject.get("id"));
                    }
                }
            }
            // 更新供货协同存储数据
            SRMStoreDataTraceHelper.updateStoreData(dynamicObjects);

            if (!needSendMsgIds.isEmpty()) {
                // confirmsendmsg runs on pur_deliveryschedule only for bills that have a flagged
                // row. Any Throwable, not just an Exception, is logged and swallowed here.
                try {
                    OperationServiceHelper.executeOperate("confirmsendmsg", "pur_deliveryschedule",
                            needSendMsgIds.toArray(), OperateOption.create());
                } catch (Throwable throwable) {
                    // 确保在消息发送出现了其他异常时，不会影响主流程。
                    log.error(throwable);
                }
            }
        }
    }
}
