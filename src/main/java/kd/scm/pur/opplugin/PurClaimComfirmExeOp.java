/*
 * Handles the disposal of a supplier's claim appeal. Before the transaction, it accepts only a
 * single claim and requires a disposal type and note. Afterwards, it writes the type, note,
 * current user and time into the last claim entry row. Depending on the type, it then either saves
 * a history copy plus the current claim with a raised version, or cancels or unconfirms the claim,
 * saving through SRMStoreDataTraceHelper.
 */
package kd.scm.pur.opplugin;

import kd.bos.config.client.util.StringUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.enums.ConfirmStatusEnum;
import kd.scm.common.store.SRMStoreDataTraceHelper;
import kd.scm.common.util.AttachmentUtil;
import kd.scm.pur.common.enums.DisposaltypeEnum;

/**
 * 
 * 供应商索赔单，处理保存后，保存记录
 */
public class PurClaimComfirmExeOp extends AbstractOperationServicePlugIn {
	
	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
		
		super.afterExecuteOperationTransaction(e);
	
		// Runs after the base handling and relies on beforeExecuteOperationTransaction having let
		// through only one claim.
		comfirmexe(e);
	}
	
	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		super.beforeExecuteOperationTransaction(e);
		
		DynamicObject[] dataEntities = e.getDataEntities();
		// More than one entity cancels the whole operation, since comfirmexe reads only the first.
		if (dataEntities == null || dataEntities.length > 1) {
			String errorMessage = ResManager.loadKDString("一次只能处理单个索赔单的申诉。", "PurClaimComfirmExeOp_1", "scm-pur-opplugin", new Object[0]);
			e.setCancelMessage(errorMessage);
			e.setCancel(true);
			return;
		}
		String disposaltype1 = dataEntities[0].getString("disposaltype1");
		// Checks run type first, then note, each returning on failure, so only the first missing
		// value is reported.
		if (StringUtils.isEmpty(disposaltype1) || StringUtils.isBlank(disposaltype1)) {
			String errorMessage = ResManager.loadKDString("请填写“处理方式”。", "PurClaimComfirmExeOp_2", "scm-pur-opplugin", new Object[0]);
			e.setCancelMessage(errorMessage);
			e.setCancel(true);
			return;
		}
		String disposalnote1 = dataEntities[0].getString("disposalnote1");
		if (StringUtils.isEmpty(disposalnote1) || StringUtils.isBlank(disposalnote1)) {
			String errorMessage = ResManager.loadKDString("请填写“处理意见”。", "PurClaimComfirmExeOp_3", "scm-pur-opplugin", new Object[0]);
			e.setCancelMessage(errorMessage);
			e.setCancel(true);
		}
	}

	/**
	 * 
	 * 供应商索赔单，处理保存后，保存记录
	 */
	private void comfirmexe( AfterOperationArgs e) {
		DynamicObject[] dataEntities = e.getDataEntities();
		DynamicObject dataEntity = dataEntities[0];

		String disposaltype1 = dataEntity.getString("disposaltype1");
		// 得到枚举类型
		DisposaltypeEnum disposaltype = DisposaltypeEnum.fromVal(disposaltype1);
		
		// 索赔分录
		DynamicObjectCollection claimentity = dataEntity.getDynamicObjectCollection("claimentity");

		// 最后一行索赔信息
		int createNewEntryRow = claimentity.getRowCount() - 1;
		// 处理意见
		String disposalnote1 = dataEntity.getString("disposalnote1");
		
		// The last entry row is written in memory here; it reaches the database only through the
		// saves in the switch below, so a type outside the handled cases saves nothing.
		setDisPosal(disposaltype1, disposalnote1, claimentity, createNewEntryRow);
		
		// 当前版本号
		int version = dataEntity.getInt("version");

		switch (disposaltype) {
		case Disposaltype1:
			// 保存历史数据 返回供应商索赔的克隆数据 设置数据
			DynamicObject dynamicObjectHistory = setHistory(dataEntity, disposaltype1, claimentity, disposalnote1);

			// The current claim becomes the new version, unconfirmed and marked current, while the
			// history copy, cloned from the stored record, keeps its stored version.
			dataEntity.set("version", version+1);
			dataEntity.set("cfmstatus", ConfirmStatusEnum.UNCONFIRM.getVal());
			// 设置版本状态
			dataEntity.set("versionstatus", true);


			// Both records go in one call, so the history row and the new version are saved
			// together.
			SRMStoreDataTraceHelper.saveStoreData(new DynamicObject[] { dynamicObjectHistory, dataEntity });

			break;
			
		case Disposaltype2:
		case Disposaltype3:	
			// Disposaltype2 and Disposaltype3 share the save; the inner test sets status Z with
			// canceller and cancel date for Disposaltype2, or unconfirmed for Disposaltype3.
			if (DisposaltypeEnum.Disposaltype2.getVal().equals(disposaltype1)) {

				dataEntity.set("cfmstatus", "Z");
				dataEntity.set("cancel", RequestContext.get().getCurrUserId());
				dataEntity.set("canceldate", TimeServiceHelper.now());
			} else if (DisposaltypeEnum.Disposaltype3.getVal().equals(disposaltype1)) {

				dataEntity.set("cfmstatus", ConfirmStatusEnum.UNCONFIRM.getVal());
			}

			SRMStoreDataTraceHelper.saveStoreData(new DynamicObject[] { dataEntity });
			break;
		default:
			break;
		}
	}
	
	/**
	 * 历史数据处理
	 */
	private DynamicObject setHistory(DynamicObject dataEntity, String disposaltype1,
			DynamicObjectCollection claimentity, String disposalnote1) {
		
		// The history is cloned from the stored record, not the in-memory entity, so it lacks the
		// disposal values just set in memory; this is why setDisPosal is applied to the copy as
		// well.
		DynamicObject storedClaim = BusinessDataServiceHelper.loadSingle(dataEntity.getPkValue(),"pur_claim");
		CloneUtils cloneUtils = new CloneUtils(false, true);
		DynamicObject dynamicObjectHistory = (DynamicObject) cloneUtils.clone(storedClaim);
		
		DynamicObjectCollection claimentityHistory = dynamicObjectHistory.getDynamicObjectCollection("claimentity");
		
		// 最后一行索赔信息
		int createNewEntryRowHistory = claimentity.getRowCount() - 1;
		
		setDisPosal(disposaltype1, disposalnote1, claimentityHistory, createNewEntryRowHistory);
		
		// 设置版本状态
		dynamicObjectHistory.set("versionstatus", false);

		// 修改主键单据id
		long newId = DB.genGlobalLongId();
		// A fresh global id gives the copy its own primary key, and the claim's attachments are
		// copied under that id.
		dynamicObjectHistory.set("id", newId);
		//复制附件到历史版本
		AttachmentUtil.copyAttachment("pur_claim", (Long) dataEntity.getPkValue(), "attachmentpanel",
				"pur_claim", newId, "attachmentpanel");
		
		return dynamicObjectHistory;
	}
	
	/**
	 * 设置处理信息
	 */
	private void setDisPosal(String disposaltype1, String disposalnote1,
			DynamicObjectCollection claimentity, int createNewEntryRow) {
		
		// An empty entry collection is skipped, which also covers the row index of -1 computed for
		// it; with three rows, index 2 is written.
		if (!CollectionUtils.isEmpty(claimentity)) {
			claimentity.get(createNewEntryRow).set("disposaltype", disposaltype1);
			// 处理意见
			claimentity.get(createNewEntryRow).set("disposalnote", disposalnote1);
			// 处理人
			claimentity.get(createNewEntryRow).set("disposaler_id", RequestContext.get().getCurrUserId());
			// 处理时间
			claimentity.get(createNewEntryRow).set("disposalertime", TimeServiceHelper.now());
		}
	}
	
}
