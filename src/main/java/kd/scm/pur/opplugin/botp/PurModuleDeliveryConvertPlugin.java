/*
 * After a bill conversion, adjusts each generated target bill. It sets the supplier contact, fills
 * the warehouse from the supplier on bills whose "srctype" is "1", and clears the supplier lot on
 * rows whose material has lot control switched off in the bill's org. Material ids are grouped by
 * org so inventory data is fetched in one query per org. That data is then looked up per row.
 */
package kd.scm.pur.opplugin.botp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.util.StringUtils;
import kd.scm.common.util.MaterialUtil;
import kd.scm.common.util.PurModuleReceiptHelper;
import kd.scm.common.util.PurSupplierContacterUtils;

/**
 * 转单插件：设置供应商联系人，根据供应商带出仓库，未启用批号的物料清空批号
 */
public final class PurModuleDeliveryConvertPlugin extends AbstractConvertPlugIn {

	@Override
	public void afterConvert(AfterConvertEventArgs e) {
		super.afterConvert(e);

		// 目标单子集合
		ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();
		ExtendedDataEntity[] entitys = entitySet.FindByEntityKey(getTgtMainType().toString());

		// This runs before the empty check below, so it receives the array even when it is null or
		// empty.
		PurSupplierContacterUtils.setSupplierContacter(entitys,"contacter","contacter_id");
		
		// 根据供应商带出仓库
		List<DynamicObject> dys = new ArrayList<DynamicObject>(8);
		if (entitys == null || entitys.length < 1) {
			return;
		}

		for (ExtendedDataEntity entity : entitys) {
			DynamicObject dataEntity = entity.getDataEntity();
			String srctype = dataEntity.getString("srctype");
			// Only bills whose source type is "1" are passed on for the warehouse lookup; other
			// bills keep their warehouse.
			if("1".equals(srctype)) {
				dys.add(dataEntity);
			}
		}
		PurModuleReceiptHelper.setwarehousebysupplierid(dys);

		Map<Long, Set<Long>> orgMaterialSet = new HashMap<Long, Set<Long>>(8);
		// 获取组织物料集合
		for (ExtendedDataEntity entity : entitys) {
			DynamicObject dataEntity = entity.getDataEntity();
			long orgid = Long.parseLong(dataEntity.getDynamicObject("org").getPkValue().toString());
			DynamicObjectCollection col = dataEntity.getDynamicObjectCollection("materialentry");
			Set<Long> materialSet = new HashSet<Long>(col.size());
			for (DynamicObject entry : col) {
				DynamicObject material = entry.getDynamicObject("material");
				if (material == null) {
					continue;
				}
				materialSet.add(Long.parseLong(material.getPkValue().toString()));
			}
			// Bills of the same org share one set, so for example two bills in org 100 with
			// materials {1,2} and {2,3} produce a single entry 100 → {1,2,3}.
			Set<Long> set = orgMaterialSet.get(orgid);
			if (set == null) {
				set = new HashSet<Long>(8);
				set.addAll(materialSet);
			} else {
				set.addAll(materialSet);
			}
			orgMaterialSet.put(orgid, set);
		}

		Map<Long, Map<Object, DynamicObject>> materialMap = new HashMap<Long, Map<Object, DynamicObject>>(8);

		// 获取物料库存组织信息
		for (Map.Entry<Long, Set<Long>> entry : orgMaterialSet.entrySet()) {
			long orgid = entry.getKey();
			Set<Long> materialSet = entry.getValue();
			Map<Object, DynamicObject> map = MaterialUtil.getMaterialInventoryinfo(materialSet,orgid,"materialid,id,enablelot,enableshelflifemgr");
			// Kept per org, since a material's lot setting may differ between orgs.
			materialMap.put(orgid, map);
		}

		DynamicObject materialInvInfo = null;

		// 未启用批号的物料清空批号
		for (ExtendedDataEntity entity : entitys) {
			DynamicObject dataEntity = entity.getDataEntity();
			long orgid = Long.parseLong(dataEntity.getDynamicObject("org").getPkValue().toString());
			DynamicObjectCollection col = dataEntity.getDynamicObjectCollection("materialentry");
			for (DynamicObject row : col) {
				// 物料
				DynamicObject material = row.getDynamicObject("material");
				if (material == null) {
					continue;
				}
				// 检查批号是否有值
				String suplot = row.getString("suplot");
				// 批号为空则跳过，取值没有意义
				if (StringUtils.isEmpty(suplot)) {
					continue;
				}

				// Every bill's org was added in the grouping loop, so the per-org map is present;
				// the inner lookup uses the material's primary key.
				materialInvInfo = materialMap.get(orgid).get(material.getPkValue());

				// 是否启用批号
				if (materialInvInfo != null && !materialInvInfo.getBoolean("enablelot")) {
					row.set("suplot",null);
				}
			}
		}// end for
	}
}
