/*
 * Audit plugin for purchase check bills. At transaction start, each bill's confirm status is set
 * to A. Before the transaction ends, every material entry's difference between actual settled tax
 * amount and check tax amount is gathered into a per-order-entry total, and into per-source-entry
 * maps for return, instock and receipt bills. Each non-empty map is written back through
 * BatchCheckUtil with the audit action, the order totals last, and then the purcheckaudit data
 * handle runs.
 */
package kd.scm.pur.opplugin;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.scm.common.helper.scdatahandle.ScDataHandleServiceHelper;
import kd.scm.common.util.BatchCheckUtil;

/**
 * 采购核对单-审核-操作插件
 */
public class PurCheckAuditOp extends AbstractOperationServicePlugIn
{
	
	
	/**
	 * 属性数据查询
	 */
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e)
	{
		// Entry fields read in endOperationTransaction are listed here so they are loaded onto the
		// entities.
		e.getFieldKeys().add("cfmstatus");
		e.getFieldKeys().add("materialentry.poentryid");
		e.getFieldKeys().add("materialentry.srcEntryId");
		e.getFieldKeys().add("materialentry.srcbillid");
		e.getFieldKeys().add("materialentry.actchecktaxamount");
		e.getFieldKeys().add("materialentry.taxamount");
		e.getFieldKeys().add("materialentry.srcbilltype");
	}
	/**
	 * 操作事务开始 设置确认状态
	 */
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e)
	{
		super.beginOperationTransaction(e);
		DynamicObject[] Objs = e.getDataEntities();
		for(DynamicObject obj : Objs)
		{
			// Set at transaction start so the status is saved together with the audit.
			obj.set("cfmstatus", "A");	
		}
	}

	/**
	 * 操作事务结束前
	 * 冲单
	 */
	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e)
	{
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
					// Order entry amounts accumulate: two lines on the same order entry with
					// differences -20 and 5 give -15.
					BigDecimal oldDiffAmt = orderEntryId_diffAmtMap.get(orderEntryId);
					orderEntryId_diffAmtMap.put(orderEntryId, oldDiffAmt.add(diffAmt));
				}
				else
				{
					orderEntryId_diffAmtMap.put(orderEntryId, diffAmt);
				}
				//实际结算金额为负时，差额取反
				if(entry.getBigDecimal("actchecktaxamount").compareTo(BigDecimal.ZERO) < 0)
				{
					// This runs after the order map is filled, so only the source bill maps get
					// the reversed sign. For example, actual -50 and check -40 put -10 into the
					// order total but 10 into the source map.
					diffAmt = entry.getBigDecimal("taxamount").subtract(entry.getBigDecimal("actchecktaxamount"));
				}
				//单据类型
				srcBillType = entry.getString("srcbilltype");
				//退货差额统计
				if("pur_return".equals(srcBillType))
				{
					// Source maps use put, so a repeated source entry id keeps only the last
					// line's amount; other bill types feed only the order total.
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
			BatchCheckUtil.writeBackSrcBill(returnEntryId_diffAmtMap, "pur_return", "audit");
		}
		//入库单明细回写入库冲单金额
		if(instockEntryId_diffAmtMap.size() > 0)
		{
			BatchCheckUtil.writeBackSrcBill(instockEntryId_diffAmtMap, "pur_instock", "audit");
		}
		//收货单明细回写收货冲单金额
		if(receiveEntryId_diffAmtMap.size() > 0)
		{
			BatchCheckUtil.writeBackSrcBill(receiveEntryId_diffAmtMap, "pur_receipt", "audit");
		}
		//订单回写订单冲单金额
		if(orderEntryId_diffAmtMap.size() > 0)
		{
			BatchCheckUtil.writeBackSrcOrderBill(orderEntryId_diffAmtMap, "audit");
		}
		ScDataHandleServiceHelper.executeHandle("purcheckaudit", e.getDataEntities());
	}
	
}
