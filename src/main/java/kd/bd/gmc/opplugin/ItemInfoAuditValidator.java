/*
 * Rejects item audits whose barcode number is already used by another mdr_item_barcode record. The
 * validator first collects the non-empty barcode numbers and loads all barcode records with those
 * numbers in one query. It then compares each entity against every loaded record.
 */
package kd.bd.gmc.opplugin;

import java.util.HashSet;
import java.util.Set;

import kd.bd.gmc.common.util.CommonUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ItemInfoAuditValidator extends AbstractValidator {
	@Override
	public void validate() {
		if (dataEntities==null || dataEntities.length==0) { return; }
		Set<String> barcodeNumSet=new HashSet<>();
		//收集待校验的条形码
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject itemDynObj=dataEntity.getDataEntity();
			String barcodeNumber=itemDynObj.getString("barcodenumber");
			if (StringUtils.isEmpty(barcodeNumber)) { continue; }
			barcodeNumSet.add(barcodeNumber);
		}
		// With no barcode numbers, and likewise with no matching records after the query, there is
		// nothing to conflict with, so the check ends early.
		if (CommonUtils.isNull(barcodeNumSet)) { return; }
		//将条形码信息加载到内存中
		QFilter filter=new QFilter("barcode", "in", barcodeNumSet.toArray());
		DynamicObject[] itemBarCodeDynObjs=BusinessDataServiceHelper.load("mdr_item_barcode", "barcode",
																			filter.toArray());
		if (CommonUtils.isNull(itemBarCodeDynObjs)) { return; }
		//校验条形码信息是否存在
		ValidationErrorInfo errorInfo=null;
		String tipMsg="";
		for (ExtendedDataEntity dataEntity : dataEntities) {
			DynamicObject itemDynObj=dataEntity.getDataEntity();
			String barcodeNumber=itemDynObj.getString("barcodenumber");
			for (DynamicObject barcodeDynObj : itemBarCodeDynObjs) {
				if (barcodeDynObj.getString("barcode").equals(barcodeNumber) 
						&& itemDynObj.getLong("barcode")!= barcodeDynObj.getLong("id")) {
					tipMsg=String.format(ResManager.loadKDString("商品编码为%1$s的条形码%2$s已存在。","ItemInfoAuditValidator_0","bd-gmc-opplugin"),
										itemDynObj.getString("number"),barcodeNumber);
					errorInfo=new ValidationErrorInfo("", itemDynObj.getPkValue(), 
							dataEntity.getDataEntityIndex(), dataEntity.getRowIndex(), 
							"errorcode_001",ResManager.loadKDString("条形码检查","ItemInfoAuditValidator_1","bd-gmc-opplugin"), 
							tipMsg, ErrorLevel.Error);
					// One error is added per conflicting record, so a number held by two other
					// records gives the item two errors.
					validateResult.addErrorInfo(errorInfo);
				}
			}
		}
	}
	
}
