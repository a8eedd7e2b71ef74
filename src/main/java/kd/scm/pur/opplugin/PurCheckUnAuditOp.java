/*
 * Unaudit plugin for purchase check bills, following the same flow as the audit plugin. Before the
 * transaction, it blanks the confirm status to a single space and strips the localized returned
 * marker from the bill number. Before the transaction ends, it recomputes the same per-entry
 * differences and writes them back through BatchCheckUtil with the unAudit action, then runs the
 * purcheckunaudit data handle.
 */
package kd.scm.pur.opplugin;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.scm.common.helper.scdatahandle.ScDataHandleServiceHelper;
import kd.scm.common.util.BatchCheckUtil;

/**
 * 采购核对单-反审核-操作插件
 */
public class PurCheckUnAuditOp extends AbstractOperationServicePlugIn
{
	
	
	/**
	 * 属性数据查询
	 */
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e)
	{
		e.getFieldKeys().add("cfmstatus");
		e.getFieldKeys().add("billno");
		e.getFieldKeys().add("materialentry.poentryid");
		e.getFieldKeys().add("materialentry.srcEntryId");
		e.getFieldKeys().add("materialentry.actchecktaxamount");
		e.getFieldKeys().add("materialentry.taxamount");
		e.getFieldKeys().add("materialentry.srcbilltype");
		e.getFieldKeys().add("materialentry.srcbillid");
	}

	/**
	 * 操作事务执行前
	 * 清空确认状态，去掉单据编号的已打回标识
	 */
	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e)
	{
		
		DynamicObject[] Objs = e.getDataEntities();
		String billNo="";
		for(DynamicObject obj : Objs)
		{
					
			//清空确认状态			
			obj.set("cfmstatus", " ");
			//去掉单据编号 已打回 标识
			billNo=obj.getString("billno");
			// The suffix is loaded per bill from the scm-pur-opplugin resource, so matching
			// follows the current language's text.
			String suffix = ResManager.loadKDString("已打回", "PurCheckUnAuditOp_0", "scm-pur-opplugin", new Object[0]);
			// The test is on the bare suffix, but only the parenthesized form is removed: with
			// suffix S, PC001(S) becomes PC001 while PC001 S is left as is.
			if (billNo.contains(suffix)){
				// Only the marker "(" + suffix + ")" is removed; the rest of the bill number stays.
				billNo=billNo.replace("("+suffix+")", "");
			}
			// The bill number is written back even when it was not changed.
			obj.set("billno", billNo);
		}
	}

	/**
	 * 操作事务结束前
	 * 冲单
	 */
	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e)
	{
		// Differences are computed exactly as in audit; only the action passed to the write-backs
		// differs, so that string is what distinguishes this pass from the audit pass.
		DynamicObject[] Objs = e.getDataEntities();
		//订单核对差额汇总map
		Map<String, BigDecimal> orderEntryId_diffAmtMap  = new HashMap<>(1024);
		//入库单核对差额map
		Map<String, BigDecimal> instockEntryId_diffAmtMap  = new HashMap<>(1024);
		//退货单核对差额map
		Map<String, BigDecimal> returnEntryId_diffAmtMap  = new HashMap<>(1024);
		//收货单核对差额map
		Map<String, BigDecimal> receiveEntryId_diffAmtMap  = new HashMap<>(1024);
		String orderEntryId = null;
		String srcEntryId = null;
		String srcBillType = null;
		//差额=实际结算金额-核对单金额
		BigDecimal diffAmt = BigDecimal.ZERO;
		
		for(DynamicObject obj : Objs)
		{
			DynamicObjectCollection entryCol = obj.getDynamicObjectCollection("materialentry");
			for(DynamicObject entry : entryCol)
			{
				//订单明细ID
				orderEntryId = entry.getString("poentryid");
				//单据明细ID
				srcEntryId = entry.getString("srcEntryId");
				//实际结算金额-核对单金额
				diffAmt = entry.getBigDecimal("actchecktaxamount").subtract(entry.getBigDecimal("taxamount"));
				//订单核对差额统计
				if(null != orderEntryId_diffAmtMap.get(orderEntryId))
				{
					BigDecimal oldDiffAmt = orderEntryId_diffAmtMap.get(orderEntryId);
					// Totals accumulate per order entry: differences -20 and 5 on one order entry
					// give -15.
					orderEntryId_diffAmtMap.put(orderEntryId, oldDiffAmt.add(diffAmt));
				}
				else
				{
					orderEntryId_diffAmtMap.put(orderEntryId, diffAmt);
				}
				//实际结算金额为负时，差额取反
				if(entry.getBigDecimal("actchecktaxamount").compareTo(BigDecimal.ZERO) < 0)
				{
					// The sign flip reaches only the source maps, since the order total was
					// already updated. For example, actual -50 and check -40 gives -10 for the
					// order and 10 for the source entry.
					diffAmt = entry.getBigDecimal("taxamount").subtract(entry.getBigDecimal("actchecktaxamount"));
				}
				//单据类型
				srcBillType = entry.getString("srcbilltype");
				//退货差额统计
				if("pur_return".equals(srcBillType))
				{
					// Put overwrites, so a source entry id repeated across lines keeps the last
					// amount; an unlisted bill type reaches only the order total.
					returnEntryId_diffAmtMap.put(srcEntryId, diffAmt);
				}
				//入库差额统计
				if("pur_instock".equals(srcBillType))
				{
					instockEntryId_diffAmtMap.put(srcEntryId, diffAmt);
				}
				//收货差额统计
				if("pur_receipt".equals(srcBillType))
				{
					receiveEntryId_diffAmtMap.put(srcEntryId, diffAmt);
				}
			}
		}
		//退货明细回写退货冲单金额
		if(returnEntryId_diffAmtMap.size() > 0)
		{
			BatchCheckUtil.writeBackSrcBill(returnEntryId_diffAmtMap, "pur_return", "unAudit");
		}
		//入库单明细回写入库冲单金额
		if(instockEntryId_diffAmtMap.size() > 0)
		{
			BatchCheckUtil.writeBackSrcBill(instockEntryId_diffAmtMap, "pur_instock", "unAudit");
		}
		//收货单明细回写收货冲单金额
		if(receiveEntryId_diffAmtMap.size() > 0)
		{
			BatchCheckUtil.writeBackSrcBill(receiveEntryId_diffAmtMap, "pur_receipt", "unAudit");
		}
		//订单回写订单冲单金额
		if(orderEntryId_diffAmtMap.size() > 0)
		{
			BatchCheckUtil.writeBackSrcOrderBill(orderEntryId_diffAmtMap, "unAudit");
		}
		// The data handle runs last, after every write-back, over all unaudited bills.
		ScDataHandleServiceHelper.executeHandle("purcheckunaudit", e.getDataEntities());
	}
	
}
