/*
 * Handles the audit of purchase orders. onPreparePropertys loads the fields that the later phases
 * read. beforeExecuteOperationTransaction resets confirmation and logistics status; for JD-sourced
 * bills it sets them to confirmed and out of stock, confirms the order with the JD API and writes
 * the child JD order ids onto the entry rows. beginOperationTransaction fills blank
 * back-references on each entry row. endOperationTransaction sends confirmation messages, may sync
 * JD and self-sourced bills through OrderUtil, creates module lists for CpOm business types, and
 * finally runs sendmsgtosup on every bill.
 */
package kd.scm.pur.opplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ecapi.jd.JDAccessTokenUtil;
import kd.scm.common.ecapi.jd.JdApiUtil;
import kd.scm.common.enums.LogisticsStatusEnum;
import kd.scm.common.enums.ProductSourceEnum;
import kd.scm.common.enums.PurOrderSrcTypeEnum;
import kd.scm.common.helper.multisystemjoint.MultiDataHandleResult;
import kd.scm.common.helper.multisystemjoint.ScMultiDataHandleServiceHelper;
import kd.scm.common.util.ApiConfigUtil;
import kd.scm.common.util.BussinessTypeUtils;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.common.util.JDOrderUtil;
import kd.scm.common.util.MalOrderParamUtil;
import kd.scm.common.util.MalOrderUtil;
import kd.scm.common.util.MessageSendUtil;
import kd.scm.common.util.OrderUtil;
import kd.scm.pur.business.PurOrderBillHelper;
import kd.scm.pur.opplugin.validator.PurOrderValidator;

/**
 * Each phase checks the operation key. beforeExecuteOperationTransaction ignores keys other than
 * "audit", while endOperationTransaction throws for them, so the plug-in only completes when it is
 * bound to audit.
 */
public class PurOrderAuditOp extends AbstractOperationServicePlugIn {

    /**
     * Key of the entry collection that every per-row loop in this class walks.
     */
    private static final String PUR_ENTRYENTITY = "materialentry";
    private static Log log = LogFactory.getLog(PurOrderAuditOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        log.info("@@@kd.scm.pur.opplugin.PurOrderAuditOp.onPreparePropertys");
        // Only properties named here are loaded into the data entities, and the later phases read
        // every one of them, including rowlogstatus, goods, jdorder and mftorderentryid.
        List<String> filds = e.getFieldKeys();
        filds.add("materialentry.pobillid");
        filds.add("materialentry.pobillno");
        filds.add("materialentry.poentryid");
        filds.add("materialentry.entrystatus");
        filds.add("rowlogstatus");
        filds.add("materialentry.goods");
        filds.add("materialentry.jdorder");
        filds.add("cfmstatus");
        filds.add("jdorderid");
        filds.add("sumtaxamount");
        filds.add("srctype");
        filds.add("bizpartner");
        filds.add("logstatus");
        filds.add("settleorg");
        filds.add("org");
        filds.add("businesstype");
        filds.add("materialentry.mftorderentryid");
        // Read later as the channel field name passed to the module-list handler.
        e.getFieldKeys().add("jointdatachannelid");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        log.info("@@@kd.scm.pur.opplugin.PurOrderAuditOp.beforeExecuteOperationTransaction开始执行");
        String operationKey = e.getOperationKey();
        if (StringUtils.equals(operationKey, "audit")){
            // Only bills that passed the validators, including PurOrderValidator, arrive here.
            List<ExtendedDataEntity> Objs = e.getValidExtDataEntities();
            log.info("@@@kd.scm.pur.opplugin.PurOrderAuditOp.beforeExecuteOperationTransaction审核开始执行");
            // Holds child JD order ids by goods number. It is reassigned per JD bill and cleared
            // after every bill, so a later bill without child orders never reuses the ids of an
            // earlier one.
            Map<String, Long> numberJdOrderIdMap = new HashMap<>();
            for (ExtendedDataEntity obj : Objs){
                DynamicObject bill = obj.getDataEntity();
                // Defaults for every bill: cfmstatus A and empty logistics status on the bill and
                // on each row; JD-sourced bills overwrite these just below.
                bill.set("cfmstatus", "A");
                bill.set("logstatus", "");
                DynamicObjectCollection maColl = bill.getDynamicObjectCollection(PUR_ENTRYENTITY);
                for (DynamicObject row : maColl){
                    row.set("rowlogstatus", "");
                }
                String srctype = bill.getString("srctype");
                // JD-sourced bills are marked confirmed (B), logistics status C, and every row
                // ALLOUTSTOCK, whether or not the remote confirmation below runs.
                if (srctype.equals(PurOrderSrcTypeEnum.PUR_ORDER_SRC_TYPE_JD.getVal())) {
                    bill.set("cfmstatus", "B");
                    bill.set("logstatus", "C");
                    for (DynamicObject row : maColl) {
                        row.set("rowlogstatus", LogisticsStatusEnum.ALLOUTSTOCK.getVal());
                    }
                }
                // 入参拼接
                String jdOrderId = bill.getString("jdorderid");
                String remittanceCode = "";
                // Remote confirmation needs all five conditions: JD source, a non-blank jdorderid,
                // confirmOrder() returning "1", a non-default mall version, and a biz-flow
                // parameter other than "3". For example, with biz-flow "3" the statuses above are
                // still set but the JD API is never called.
                if (bill.getString("srctype").equals(PurOrderSrcTypeEnum.PUR_ORDER_SRC_TYPE_JD.getVal())
                        && StringUtils.isNotBlank(jdOrderId) && "1".equals(MalOrderUtil.confirmOrder())
                        && !MalOrderParamUtil.getDefaultMalVersion()
                        && !StringUtils.equalsIgnoreCase(MalOrderParamUtil.getBizFlowParam(), "3")) {
                    // The local JD order record must exist, because it is later passed to
                    // getNumberJdOrderIdMap; if it is missing, the exception aborts the audit
                    // before the transaction starts.
                    DynamicObject jdOrder = JDOrderUtil.getJdOrder(jdOrderId);
                    if (null == jdOrder) {
                        throw new KDBizException(
                                new ErrorCode("Submit JD Order fail",
                                        ResManager.loadKDString("京东订单确认失败，请联系管理员。",
                                                "PurOrderAuditOp_2",
                                                "scm-pur-opplugin",
                                                new Object[0])),
                                new Object[0]);
                    }
                    // 获取token
                    String token = JDAccessTokenUtil.getAccessTokenByKD(RequestContext.get().getTenantId());
                    // The confirmation uses the tenant's access token; a false result aborts the
                    // audit with the same error as a missing record.
                    boolean flag = JDOrderUtil.confirmJDOrder(token, jdOrderId);
                    if (!flag) {
                        throw new KDBizException(new ErrorCode("Submit JD Order fail",
                                ResManager.loadKDString("京东订单确认失败，请联系管理员。",
                                        "PurOrderAuditOp_2",
                                        "scm-pur-opplugin",
                                        new Object[0])),
                                new Object[0]);
                    }
                    // 判断是否存在京东子订单
                    Map<String, Object> childJdOrderIdMap = JDOrderUtil.getJdChildOrderIdMap(token, jdOrderId);
                    // 获取京东订单的汇款码
                    remittanceCode = JdApiUtil.selectRemittanceCode(2,
                            0,
                            jdOrderId,
                            0,
                            1,
                            "",
                            0,
                            bill.getBigDecimal("sumtaxamount"));
                    // The returned map is looked up by goods number when child orders exist, and
                    // by the key "jdorder" when they do not.
                    if (childJdOrderIdMap != null) {
                        // 保存所有的child数据
                        numberJdOrderIdMap = JDOrderUtil.getNumberJdOrderIdMap(childJdOrderIdMap, remittanceCode, jdOrder);
                    }
                    // 反写京东子单号
                    for (DynamicObject coll : maColl) {
                        // Rows are only written when the child map is non-null and srctype equals
                        // the PRODUCTSOURCE_JD value.
                        if (childJdOrderIdMap != null
                                && bill.getString("srctype").equals(ProductSourceEnum.PRODUCTSOURCE_JD.getVal())) {
                            // With isHasChildOrder "true", each row takes the id stored under its
                            // goods number; for example, an order split for goods A and B gives
                            // each row its own child id, and a row whose number has no entry gets
                            // null. Otherwise every row gets the single id under "jdorder".
                            if (Boolean.parseBoolean((String)childJdOrderIdMap.get("isHasChildOrder"))) {
                                coll.set(
                                        "jdorder",
                                        numberJdOrderIdMap.get(((DynamicObject) coll.get("goods")).get("number")));
                            }else{
                                coll.set("jdorder", numberJdOrderIdMap.get("jdorder"));
                            }
                        }
                    }
                }
                numberJdOrderIdMap.clear();
            }
        }
        log.info("@@@kd.scm.pur.opplugin.PurOrderAuditOp.beforeExecuteOperationTransaction结束执行");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        log.info("@@@kd.scm.pur.opplugin.PurOrderAuditOp.beginOperationTransaction开始执行");
        DynamicObject[] dataEntities = e.getDataEntities();
        String operationKey = e.getOperationKey();

        // The back-references are filled only for audit and only when the default mall version is
        // off.
        if(!MalOrderParamUtil.getDefaultMalVersion() && "audit".equals(operationKey)){
            for (DynamicObject bill : dataEntities) {
                Object billId = bill.getPkValue();
                String billNo = bill.getString("billno");
                DynamicObjectCollection maColl = bill.getDynamicObjectCollection(PUR_ENTRYENTITY);
                for (DynamicObject coll : maColl) {
                    // Blank pobillid, pobillno and poentryid take the bill's own id, the bill
                    // number and the row's own primary key. Rows that already carry values, such
                    // as those pointing at another bill, keep them.
                    if (coll != null && coll.getString("pobillid").trim().isEmpty()) {
                        coll.set("pobillid", billId);
                    }
                    if (coll != null && coll.getString("pobillno").trim().isEmpty()) {
                        coll.set("pobillno", billNo);
                    }
                    if(coll != null && coll.getString("poentryid").trim().isEmpty()){
                        coll.set("poentryid",coll.getPkValue());
                    }
                }
            }
            log.info("@@@kd.scm.pur.opplugin.PurOrderAuditOp.beginOperationTransaction结束执行");
        }else{
            new KDException(
                    new ErrorCode("illegality use opplugin",
                            ResManager.loadKDString("非法使用插件，请注意。",
                                    "PurOrderAuditOp_1",
                                    "scm-pur-opplugin",
                                    new Object[0])));
        }

    }

    /**
     * The bills this validator passes are the ones returned by getValidExtDataEntities in
     * beforeExecuteOperationTransaction.
     */
    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        e.addValidator(new PurOrderValidator());
    }

    public void handleAfterSynOrder(Object result, DynamicObject[] objs) {

    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // Kept for the sendmsgtosup call at the end, which receives every bill of the batch.
        DynamicObject[] dyns = e.getDataEntities();

        log.info("@@@kd.scm.pur.opplugin.PurOrderAuditOp.afterExecuteOperationTransaction设置状态，发消息开始执行");
        String operationKey = e.getOperationKey();

        if (StringUtils.equals(operationKey, "audit")) {
            log.info("@@@kd.scm.pur.opplugin.PurOrderAuditOp.afterExecuteOperationTransaction设置状态，发消息开始执行");
            DynamicObject[] Objs = e.getDataEntities();
            // pks collects JD and self-sourced bills for the sync, while ERP and self-sourced
            // bills get a confirmation message. For example, a self-sourced bill does both, a JD
            // bill is only synced, and an ERP bill only gets the message.
            List<Object> pks = new ArrayList<>(Objs.length);
            for (DynamicObject obj : Objs) {
                String srctype = obj.getString("srctype");
                if (srctype.equals(PurOrderSrcTypeEnum.PUR_ORDER_SRC_TYPE_JD.getVal()) ||
                        srctype.equals(PurOrderSrcTypeEnum.PUR_ORDER_SRC_TYPE_SELF.getVal())) {
                    pks.add(obj.get("id"));
                }
                if (PurOrderSrcTypeEnum.PUR_ORDER_SRC_TYPE_ERP.getVal().equals(srctype) || PurOrderSrcTypeEnum.PUR_ORDER_SRC_TYPE_SELF.getVal().equals(srctype)) {
                    Map<String, String> extraMap = new HashMap<>();
                    // The scene, mobile form and org-scope settings passed to MessageSendUtil for
                    // each message.
                    extraMap.put("tplScene", "purorderconfirm");
                    extraMap.put("configUrlForm", "scp_order_mob");
                    extraMap.put("orgScopeType", "purorgscope");
                    MessageSendUtil.send(obj, extraMap);
                }
            }
            log.info("@@@kd.scm.pur.opplugin.PurOrderAuditOp.afterExecuteOperationTransaction设置状态，发消息结束执行");
            log.info("@@@kd.scm.pur.opplugin.PurOrderAuditOp.afterExecuteOperationTransaction同步EAS开始执行");
            // The sync also needs an external API config, getGenerateErpBill() equal to "1",
            // biz-flow "1" and at least one pk. Biz-flow "1" passes both biz-flow checks, while
            // "3" fails both.
            if (!MalOrderParamUtil.getDefaultMalVersion()
                    && !StringUtils.equalsIgnoreCase(MalOrderParamUtil.getBizFlowParam(), "3")
                    && ApiConfigUtil
                    .hasEASConfig() && StringUtils
                    .equalsIgnoreCase("1", MalOrderUtil.getGenerateErpBill()) &&
                    StringUtils.equalsIgnoreCase("1", MalOrderParamUtil.getBizFlowParam())
                    && pks.size() > 0) {
                // Sync errors are only logged and not rethrown, so the audit carries on; the raw
                // result goes to handleAfterSynOrder.
                try {
                    Map<String, String> batchExtEntryPro = PurOrderBillHelper.assembleCreateOrderExtEntryPro();
                    Object result = OrderUtil.synCreateEasOrder(pks, "pur_order", batchExtEntryPro);
                    handleAfterSynOrder(result, Objs);
                } catch (Exception exception) {
                    log.error("@@@kd.scm.pur.opplugin.PurOrderAuditOp.afterExecuteOperationTransaction(AfterOperationArgs)同步出错，出错原因："
                            + ExceptionUtil.getStackTrace(exception));
                }
                // Saves Objs whether the sync succeeded or failed.
                SaveServiceHelper.update(Objs);
            }
            log.info("@@@kd.scm.pur.opplugin.PurOrderAuditOp.afterExecuteOperationTransaction同步EAS结束执行");
            for (DynamicObject obj : Objs) {
                DynamicObject businesstype = obj.getDynamicObject("businesstype");
                //根据供需业务类型自动创建模具清单
                if (businesstype != null && BussinessTypeUtils.checkIsCpOmBussinessType(businesstype)) {
                    List<DynamicObject> objList = new ArrayList<>();
                    objList.addAll(obj.getDynamicObjectCollection(PUR_ENTRYENTITY));
                    Map<String, String> customParam = new HashMap<>(1);
                    customParam.put("keyField", "pobillid");
                    customParam.put("billNoField", "pobillno");
                    MultiDataHandleResult dataHandleResult = ScMultiDataHandleServiceHelper.executeManualSceneHandle("manualautocreatemodulelist", objList, "pobillid", "jointdatachannelid", customParam);
                    // The message is JSON carrying isSuccess and errorMsg; an empty message means
                    // there is nothing to check.
                    String messageJsonString = dataHandleResult.getMessage();
                    if (!StringUtils.isEmpty(messageJsonString)) {
                        // A message that fails to parse or reports a failure is logged as a
                        // warning, and the loop goes on with the next bill.
                        try {
                            Map<String, Object> map = SerializationUtils.fromJsonString(messageJsonString, Map.class);
                            if (map != null && !map.isEmpty()) {
                                Boolean isSuccess = (Boolean) map.get("isSuccess");
                                if (!isSuccess) {
                                    Object errorMsg = map.get("errorMsg");
                                    throw new KDException(new ErrorCode("illegality use opplugin", String.valueOf(errorMsg)));
                                }
                            }
                        } catch (Exception e1) {
                            log.warn(e1);
                        }
                    }
                }
            }
        } else{
            throw new KDException(
                    new ErrorCode("illegality use opplugin",
                            ResManager.loadKDString("非法使用插件，请注意。",
                                    "PurOrderAuditOp_1",
                                    "scm-pur-opplugin",
                                    new Object[0])));
        }

        // sendmsgtosup runs for every bill of the audit, with isStrict set to "false".
        OperateOption option = OperateOption.create();
        option.setVariableValue("isStrict","false");
        // Runs after all module lists have been handled. Its returned result is not inspected
        // here.
        OperationServiceHelper.executeOperate("sendmsgtosup", "pur_order", dyns, option);
    }
}
