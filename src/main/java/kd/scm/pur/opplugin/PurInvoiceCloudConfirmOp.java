/*
 * Checks a purchase invoice's cloud-sourced invoice entries against the invoice cloud before the
 * operation's transaction, and signs the verified ones after it. For each bill whose org has an
 * invoice cloud config, the before-transaction phase sends every entry that is not yet passed to
 * InvoiceCloudHelper.check. It copies the data returned for passing results onto the entries with
 * the same invoice number and gathers a message for each failure; any message cancels the
 * operation. The after-transaction phase collects the serial numbers of passed cloud entries per
 * bill and hands them to InvoiceCloudHelper.signInvoice. Both phases read the same entry
 * collection through getEntryentitykey.
 */
package kd.scm.pur.opplugin;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.scm.common.invcloud.InvoiceCloudHelper;
import kd.scm.common.invcloud.bean.ValidateInvocieRespParam;
import kd.scm.common.invcloud.enums.InvCheckStatusEnum;
import kd.scm.common.invcloud.enums.InvSourceEnum;

/**
 * 发票云-后端校验
 */
public class PurInvoiceCloudConfirmOp extends AbstractOperationServicePlugIn {

    private static Log log = LogFactory.getLog(PurInvoiceCloudConfirmOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Every field that the check, the overwrite and the signing steps read or set is declared
        // here so it is loaded onto the data entities this plugin receives.
        e.getFieldKeys().add("org");//核算组织
        e.getFieldKeys().add("billno");//单据编号
        e.getFieldKeys().add("entryentity.invcode");//发票代码
        e.getFieldKeys().add("entryentity.invno");//发票号码
        e.getFieldKeys().add("entryentity.invserialnum");//发票流水号
        e.getFieldKeys().add("entryentity.invsource");//发票来源
        e.getFieldKeys().add("entryentity.invcheckstatus");//发票校验状态
        e.getFieldKeys().add("entryentity.invid");//校验码
        e.getFieldKeys().add("entryentity.invdate");//开票时间
        e.getFieldKeys().add("entryentity.invoiceamount");//发票金额
        e.getFieldKeys().add("entryentity.invamount");//总金额
        e.getFieldKeys().add("entryentity.invtax");//税额
        e.getFieldKeys().add("entryentity.reccompany");//受票方名称
        e.getFieldKeys().add("entryentity.invcompany");//开票方名称
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        DynamicObject[] invoices = e.getDataEntities();
        // One builder collects messages from all bills, so a failure on any single bill cancels
        // the operation for the whole batch.
        StringBuilder sb = new StringBuilder();
        for (DynamicObject invoiceObject : invoices) {
            DynamicObject org = invoiceObject.getDynamicObject("org");
            // 判断账套是否有发票云配置
            if (InvoiceCloudHelper.hasInvCloudConfig(org)) {
                // A bill whose org has no invoice cloud config is neither checked nor updated
                // here, but it still reaches signInvoice after the transaction.
                sb.append(validInvioceAndUpdateCheckStatus(invoiceObject));
            }
        }
        //返回提示信息
        if(!StringUtils.isEmpty(sb.toString())){
            // The cancel message is the concatenation of all failure lines, one per failed
            // invoice.
            e.setCancel(true);
            e.setCancelMessage(sb.toString());
        }
    }

    /**
     * 发票云-发票明细校验 & 更新校验状态
     */
    private StringBuilder validInvioceAndUpdateCheckStatus(DynamicObject invoiceObject){
    	// The builder comes back empty when every result passed or check returned no results; the
    	// caller treats any non-empty text as a failure.
    	StringBuilder sb = new StringBuilder();
    	String billno = invoiceObject.getString("billno");
        DynamicObjectCollection entryentityCol = invoiceObject.getDynamicObjectCollection(this.getEntryentitykey());
        // 过滤非验证通过且是发票云来源的分录
        List<DynamicObject> invoiceList = new ArrayList<>(8);
        // Only entries that come from the invoice cloud and are not yet PASS are sent. For
        // example, with one passed cloud entry, one unchecked cloud entry and one entry from
        // another source, only the unchecked cloud entry is checked.
        for(DynamicObject dynamicObject : entryentityCol){
            String invcheckstatus = dynamicObject.getString("invcheckstatus");
            String invsource = dynamicObject.getString("invsource");
            // 检验状态为非验证通过
            if(!InvCheckStatusEnum.PASS.getVal().equals(invcheckstatus)
                    && InvSourceEnum.INVOICECLOUD.getVal().equals(invsource)){ // 来源为发票云
                invoiceList.add(dynamicObject);
            }
        }
        // 发票明细校验
        List<ValidateInvocieRespParam> validateInvoices = InvoiceCloudHelper.check(invoiceObject, invoiceList);
        // check is called even when no entry qualified; if it reports nothing, no status changes
        // and no message is produced.
        if(CollectionUtils.isEmpty(validateInvoices)){
            return sb;
        }
        // 根据验证结果更新验证状态
        for (ValidateInvocieRespParam validateInvoice : validateInvoices) {
            // A failed result leaves its entry's status as it was and adds a line with the bill
            // number, the returned invoice number and the failure reason.
            if(!validateInvoice.isPass()){
                // 验证不通过，提示
                sb.append(ResManager.loadKDString(MessageFormat.format("单据编号为{0}的发票明细查验不通过。发票代码：{1},失败原因：{2}。", billno, validateInvoice.getInvoiceNo(), validateInvoice.getMsg()), "PurInvoiceCloudConfirmOp_1",
                        "scm-scp-formplugin", new Object[0]));
                sb.append(System.lineSeparator());
            } else {
                // A passed result is matched to entries only by invno, and all entries with that
                // number are updated, not just those sent to check. An entry whose invno is null
                // never matches.
                for (DynamicObject dynamicObject : entryentityCol) {
                    // 更新校验状态
                    String invno = dynamicObject.getString("invno");
                    if (invno != null && invno.equals(validateInvoice.getInvoiceNo())) {
                        // Setting PASS makes the entry eligible for signing after the transaction
                        // and excludes it from any later check.
                        dynamicObject.set("invcheckstatus", InvCheckStatusEnum.PASS.getVal());
                        // Each returned value overwrites the entry only when present, so values
                        // the service leaves out keep what the entry already had. The serial
                        // number must also be non-empty.
                        if (!StringUtils.isEmpty(validateInvoice.getSerialNo())) {
                            dynamicObject.set("invserialnum", validateInvoice.getSerialNo());
                        } // 发票流水号
                        if (validateInvoice.getTotalAmount() != null) {
                            dynamicObject.set("invamount", validateInvoice.getTotalAmount());
                        } // 总金额
                        if (validateInvoice.getInvoiceCode() != null) {
                            dynamicObject.set("invcode", validateInvoice.getInvoiceCode());
                        } // 发票代码
                        if (validateInvoice.getInvoiceNo() != null) {
                            dynamicObject.set("invno", validateInvoice.getInvoiceNo());
                        } // 发票号码
                        if (validateInvoice.getCheckCode() != null) {
                            dynamicObject.set("invid", validateInvoice.getCheckCode());
                        } // 校验码
                        if (validateInvoice.getInvoiceAmount() != null) {
                            dynamicObject.set("invoiceamount", validateInvoice.getInvoiceAmount());
                        } // 发票金额
                        if (validateInvoice.getTotalTaxAmount() != null) {
                            dynamicObject.set("invtax", validateInvoice.getTotalTaxAmount());
                        } // 总税额
                        if (validateInvoice.getBuyerName() != null) {
                            dynamicObject.set("reccompany", validateInvoice.getBuyerName());
                        } // 购方名称
                        if (validateInvoice.getSalerName() != null) {
                            dynamicObject.set("invcompany", validateInvoice.getSalerName());
                        } // 销方名称
                    }

                }
            }
        }
        return sb;
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // This phase runs after the transaction, so it sees the statuses and serial numbers set
        // before it. It does not check the org config.
        DynamicObject[] invoices = e.getDataEntities();
        for (DynamicObject invoiceObject : invoices) {
            signInvoice(invoiceObject);
        }
    }

    /**
     * 签收发票
     */
    private void signInvoice(DynamicObject invoiceObject){
        // Entries passed in an earlier run are collected as well as those passed just now.
        DynamicObjectCollection entryEntityCol = invoiceObject.getDynamicObjectCollection(this.getEntryentitykey());
        List<String> serialNos = new ArrayList<>();
        for(DynamicObject dynamicObject : entryEntityCol){
            String invCheckStatus = dynamicObject.getString("invcheckstatus");
            String invSource = dynamicObject.getString("invsource");
            // 发票云校验通过 且 来源为发票云，则收集流水号
            if(InvCheckStatusEnum.PASS.getVal().equals(invCheckStatus)
                    && InvSourceEnum.INVOICECLOUD.getVal().equals(invSource)){
                String invSerialNum = dynamicObject.getString("invserialnum");
                serialNos.add(invSerialNum);
            }
        }

        // 发票签收：将符合条件的流水号传入，然后执行签收
        if(serialNos.size() > 0) {
            // Signing is skipped when no entry qualifies.
            InvoiceCloudHelper.signInvoice(invoiceObject, serialNos);
        }
    }

    /**
     * 发票分录标识
     */
    private String getEntryentitykey() {
        // Both the check and the signing phase read entries through this key, so changing it
        // affects both.
        return "entryentity";
    }
}
