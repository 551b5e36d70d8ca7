/*
 * Rejects on submit every item whose hasattr flag is set but whose attrentry collection is empty
 * according to CommonUtils.isNull. It adds one error per such item, carrying its number; items
 * without the flag are not checked.
 */
package kd.bd.gmc.opplugin;

import kd.bd.gmc.common.util.CommonUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;

/**
 * 提交校验，把提交操作中的重复使用的校验放在此类
 */
public class ItemInfoSubmitValidator extends AbstractValidator {

	@Override
	public void validate() {
		// With no entities there is nothing to check and no error is added.
		if (dataEntities == null || dataEntities.length == 0)
			return;

		ValidationErrorInfo errorInfo = null;
		String tipMsg = "";
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject itemDynObj = dataEntity.getDataEntity();
			
			boolean hasAttr = itemDynObj.getBoolean("hasattr");
			if(hasAttr){
				// 如果选中了有属性，则判断属性不能为空。
				DynamicObjectCollection attrentryColl = itemDynObj.getDynamicObjectCollection("attrentry");
				if(CommonUtils.isNull(attrentryColl)){
					tipMsg = String.format(ResManager.loadKDString("商品编码为%s的辅助属性不能为空。","ItemInfoSubmitValidator_0",																	
																"bd-gmc-opplugin",																	
																new Object[0]),itemDynObj.getString("number"));
					// The error is tied to the entity's position in the batch and to its row
					// index, so the platform can point at the failing item.
					errorInfo = new ValidationErrorInfo("", itemDynObj.getPkValue(), dataEntity.getDataEntityIndex(), dataEntity.getRowIndex(), "errorcode_001",ResManager.loadKDString("条形码检查","ItemInfoSubmitValidator_1","bd-gmc-opplugin",
																		 new Object[0]),tipMsg, ErrorLevel.Error);

					validateResult.addErrorInfo(errorInfo);
				}
			}
		}
	}
}
