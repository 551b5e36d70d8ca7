/*
 * Audit operation plugin for items. It asks for extra barcode, price and attribute fields to be
 * loaded, registers ItemInfoAuditValidator, and after the transaction mirrors each audited item
 * into dpm_itemcombination_f7. createItemBarcode builds or updates mdr_item_barcode records from
 * an item's barcode fields and writes the saved barcode id back to the item.
 */
package kd.bd.gmc.opplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ItemInfoAuditOp extends AbstractOperationServicePlugIn {
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		// These keys are added so that the listed fields are loaded with the entities for the
		// validator and the later steps.
		List<String> fieldKeys=e.getFieldKeys();
		fieldKeys.add("barcodenumber");
		fieldKeys.add("barcode");
		fieldKeys.add("currency");
		fieldKeys.add("retailprice");
		fieldKeys.add("memberprice");
		fieldKeys.add("retailunit");
		fieldKeys.add("material");
		fieldKeys.add("materialmasterid");
    	fieldKeys.add("attrname");
    	fieldKeys.add("attrnumber");
    	fieldKeys.add("easnumber");
    	fieldKeys.add("attrvalue");
    	fieldKeys.add("hasattr");

	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new ItemInfoAuditValidator());
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		DynamicObject[] itemDynObjs=e.getDataEntities();
		if (itemDynObjs!=null && itemDynObjs.length>0) {
			return; 
		}
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		super.endOperationTransaction(e);
  	    // After the transaction, every entity still passed to the operation is mirrored into the
  	    // F7 entity.
  	    DynamicObject[] itemDynObjs=e.getDataEntities();
  		if (itemDynObjs!=null && itemDynObjs.length>0) { //审核后同步到F7
  			this.saveOrUpdateF7(itemDynObjs);
  			return; 
  		}
		
	}
	
	/**
	 * 
	 * @param itemDynObjs
	 * @Description 商品同步到 dpm_itemcombination_f7
	 */
	private void saveOrUpdateF7(DynamicObject[] itemDynObjs) {
		List<DynamicObject> itemcombinationList=new ArrayList<>(itemDynObjs.length);
    	DynamicObject itemcombinationDynObj=null;
    	for (DynamicObject itemDynObj : itemDynObjs) {
    		// The F7 record shares the item's primary key. An existing record with that key is
    		// loaded and updated; otherwise a new one is created and given the same id below.
    		if (QueryServiceHelper.exists("dpm_itemcombination_f7", itemDynObj.getPkValue())) {
				itemcombinationDynObj=BusinessDataServiceHelper.loadSingle(itemDynObj.getPkValue(),"dpm_itemcombination_f7");
			}else {
				itemcombinationDynObj=BusinessDataServiceHelper.newDynamicObject("dpm_itemcombination_f7");
			}
    		itemcombinationDynObj.set("number",itemDynObj.get("number"));
    		itemcombinationDynObj.set("name", itemDynObj.get("name"));
    		itemcombinationDynObj.set("id", itemDynObj.getPkValue());
    		// Mirrored items are always marked as not being combinations.
    		itemcombinationDynObj.set("iscombination", false);
    		itemcombinationList.add(itemcombinationDynObj);
		}
    	// All records, new and existing, are saved in one call.
    	SaveServiceHelper.save(itemcombinationList.toArray(new DynamicObject[0]));
	}
	
	
	
	/**
	 * 
	 * @param itemDynObjs
	 * @Description 生成条形码信息 +回写商品信息
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	private void createItemBarcode(DynamicObject[] itemDynObjs) {
		if (itemDynObjs==null || itemDynObjs.length==0) { return; }
		// Only the first entity's type is checked, and the method returns when it has no
		// barcodenumber property, so all entities are taken to share that type.
		if (!itemDynObjs[0].getDataEntityType().getProperties().containsKey("barcodenumber")) { return; }
		List<DynamicObject> itemBarCodeList=new ArrayList<>(itemDynObjs.length);
		DynamicObject itemBarCodeDynObj=null;
		
		for (int i=0;i<itemDynObjs.length;i++) {
			DynamicObject itemDynObj=itemDynObjs[i];
			String barcodeNumber=itemDynObj.getString("barcodenumber");
			// Items without a barcode number get no barcode record, and their barcode field is
			// left unchanged.
			if (StringUtils.isEmpty(barcodeNumber)) { continue; }
			//保存条形码信息 
			long barcodeId=itemDynObj.getLong("barcode");
			// The item's current barcode id decides between updating that barcode record and
			// creating a new one.
			if (QueryServiceHelper.exists("mdr_item_barcode", barcodeId)) {
				itemBarCodeDynObj=BusinessDataServiceHelper.loadSingle(barcodeId,"mdr_item_barcode");
			}else {
				itemBarCodeDynObj=BusinessDataServiceHelper.newDynamicObject("mdr_item_barcode");
			}
			itemBarCodeDynObj.set("createorg", itemDynObj.getDynamicObject("createorg"));
			itemBarCodeDynObj.set("item", itemDynObj);
			itemBarCodeDynObj.set("barcode", barcodeNumber);
			itemBarCodeDynObj.set("currency", itemDynObj.getDynamicObject("currency"));
			itemBarCodeDynObj.set("retailprice", itemDynObj.getBigDecimal("retailprice"));
			itemBarCodeDynObj.set("memberprice", itemDynObj.getBigDecimal("memberprice"));
			itemBarCodeDynObj.set("unit", itemDynObj.getDynamicObject("retailunit"));
			itemBarCodeDynObj.set("materiel", itemDynObj.getDynamicObject("material"));
			itemBarCodeList.add(itemBarCodeDynObj);
		}
		if (itemBarCodeList.size()>0) {
			// The saved objects are returned and matched back to the items below.
			Object[] itemBarCodeDynObjs=SaveServiceHelper.save(itemBarCodeList.toArray(new DynamicObject[itemBarCodeList.size()]));
			//回写商品 条形码明细
			long barcodeId=0;
			String barcodeNumber="";
			long itemId=0;
			for (Object dynObj : itemBarCodeDynObjs) {
				barcodeId=((DynamicObject) dynObj).getLong("id");
				barcodeNumber=((DynamicObject) dynObj).getString("barcode");
				itemId=((DynamicObject) dynObj).getLong("item_id");
				for (int i=0;i<itemDynObjs.length;i++) {
					DynamicObject itemDynObj=itemDynObjs[i];
					// An item takes the saved barcode id only when both its barcode number and its
					// id match the saved record. Two items sharing a number therefore each get the
					// id of their own record.
					if (barcodeId>0 && itemDynObj.getString("barcodenumber").equals(barcodeNumber)
							&& itemDynObj.getLong("id")==itemId) {
						itemDynObj.set("barcode", barcodeId);
					}
				}
			}
		}
	}

	
}
