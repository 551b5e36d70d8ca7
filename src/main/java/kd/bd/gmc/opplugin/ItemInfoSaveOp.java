/*
 * Prepares items on save and keeps their attribute-value records in line with them. Before the
 * transaction, each item's materialmasterid is copied from its material's masterid. At the start
 * of the transaction, class entries without a chosen class are dropped and the main class field is
 * filled. After the transaction, items flagged hasattr have their mdr_item_attrvalue records
 * updated, created or pruned through saveAttrValue, while all records of items without the flag
 * are deleted in one call.
 */
package kd.bd.gmc.opplugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bd.gmc.common.util.CommonUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ItemInfoSaveOp extends AbstractOperationServicePlugIn {
	
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		// Loads these fields, including the class entry's subfields, into the data entities so the
		// handlers below can read and write them.
		super.onPreparePropertys(e);
		List<String> fieldKeys = e.getFieldKeys();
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

		fieldKeys.add("itemclassentity.classstandardid");
		fieldKeys.add("itemclassentity.goodsclasssid");
		fieldKeys.add("itemclass");
	}
	
	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		
		List<ExtendedDataEntity> dataList = e.getValidExtDataEntities();
		DynamicObject item = null;
		DynamicObject material = null;
		for (ExtendedDataEntity data : dataList) {
			item = data.getDataEntity();

			material = item.getDynamicObject("material");
			// Items without a material keep whatever materialmasterid they already had.
			if (material != null) {
				Object materialMasterId = material.get("masterid");
				item.set("materialmasterid", materialMasterId);
			}
		}
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);

		DynamicObject[] itemDynObjs = e.getDataEntities();
		if(itemDynObjs != null && itemDynObjs.length > 0){
			DynamicObject goodsClassDynObj = null;
			DynamicObject classStandardDynObj = null;
			DynamicObjectCollection entryItemClassColl = null;
			List<DynamicObject> itemClassObjList = new ArrayList<>();

			for(int i = 0 ; i<itemDynObjs.length; i++){
				DynamicObject item = itemDynObjs[i];
				// Reset for each item, because the variable lives outside the loop and would
				// otherwise carry the previous item's main class over.
				goodsClassDynObj = null;
				itemClassObjList.clear();

				entryItemClassColl = item.getDynamicObjectCollection("itemclassentity");

				// 只保留已选分类的分录，主分类优先取分类标准id为1的分类，否则取第一个
				if(!CommonUtils.isNull(entryItemClassColl)){
					for(DynamicObject entryClassDynObj : entryItemClassColl){
						if(!CommonUtils.isNull(entryClassDynObj.getDynamicObject("goodsclasssid"))){
							itemClassObjList.add(entryClassDynObj);
							classStandardDynObj = entryClassDynObj.getDynamicObject("classstandardid");
							// A class under standard id 1 overwrites any earlier choice; otherwise
							// the null check below keeps the first selected class. Example:
							// entries under standards 2, 1 and 3 give the class of the second
							// entry.
							if(classStandardDynObj.getLong("id") == 1L){
								goodsClassDynObj = entryClassDynObj.getDynamicObject("goodsclasssid");
							}
							if(goodsClassDynObj == null){
								goodsClassDynObj = entryClassDynObj.getDynamicObject("goodsclasssid");
							}
						}
					}
					// The collection is rebuilt from the kept list after the loop rather than
					// edited while it is being iterated.
					entryItemClassColl.clear();
					for(DynamicObject itemClassObj : itemClassObjList){
						entryItemClassColl.add(itemClassObj);
					}
					item.set("itemclassentity", entryItemClassColl);
				}
				// An item whose class entries are all empty, or that has no entry collection, gets
				// a null main class.
				item.set("itemclass", goodsClassDynObj);
			}
		}
	}
	
	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		super.endOperationTransaction(e);
		
		DynamicObject[] itemDynObjs = e.getDataEntities();
		if(itemDynObjs != null && itemDynObjs.length > 0){
			// Items without attributes are gathered so that their attribute-value records can be
			// deleted with a single filter.
			Set<Object> itemIdSet = new HashSet<>();
			for(int i = 0 ; i<itemDynObjs.length; i++){
				DynamicObject item = itemDynObjs[i];
				
				// 获取hasattr字段值，如果为true则调用方法去保存属性值，为false则删除其属性值数据
				boolean hasattr = item.getBoolean("hasattr");
				if(hasattr){
					saveAttrValue(item);
				}else{
					itemIdSet.add(item.getPkValue());
				}
			}
			// 删除无属性
			if(itemIdSet.size() > 0){
				// 删除基础数据商品多属性值
				QFilter q = new QFilter("item", "in", itemIdSet);
				DeleteServiceHelper.delete("mdr_item_attrvalue", q.toArray());
			}
			
		}
	}
	
	/**
	 * 保存属性值
	 * @param item 商品
	 */
	private void saveAttrValue(DynamicObject item){
		// Each attrvalueentry row becomes one mdr_item_attrvalue record; the row count of
		// attrentry sets how many attribute rows a new record receives, and with no attrentry that
		// count is zero.
		DynamicObjectCollection attrEntry = item.getDynamicObjectCollection("attrvalueentry");
		DynamicObjectCollection itemAttrs = item.getDynamicObjectCollection("attrentry");
		
		// 商品的属性个数
		int attrsSize = 0;
		if(itemAttrs !=null){
			attrsSize = itemAttrs.size();
		}
		
		//处理单据体的属性值
		DynamicObject itemAttrvalue = null;		
		// 有分录的商品产品属性值
		Set<Object> attrvalueIds = new HashSet<>();
		// 新建属性值
		List<DynamicObject> newItemAttrvalues = new ArrayList<>();
		// 修改属性值
		List<DynamicObject> oldItemAttrvalues = new ArrayList<>();

		// seq starts at 1 and follows the entry order, so each saved record's attrseq matches its
		// row position.
		int seq = 0; // 序号
		for(DynamicObject attrs : attrEntry) {
			// 属性名称
			String attrName = attrs.getString("attrname");
			// 属性代码
			String attrNumber = attrs.getString("attrnumber");
			
			// EAS编码
			String easNumber =attrs.getString("easnumber");

			// 序号
			seq ++;
			// 基础属性
			DynamicObject attrvalue = attrs.getDynamicObject("attrvalue");

			// A row that already links a record reloads it and renews only its order and EAS
			// number; its id is kept so that the prune below spares it.
			if(attrvalue != null){
				Object attrvalueId = attrvalue.get("id");
				attrvalueIds.add(attrvalueId);
				itemAttrvalue = BusinessDataServiceHelper.loadSingle(attrvalueId, "mdr_item_attrvalue", "id,attrseq,easnumber");
				itemAttrvalue.set("attrseq", seq);
				itemAttrvalue.set("easnumber", easNumber);
				
				oldItemAttrvalues.add(itemAttrvalue);
			}else{
				itemAttrvalue = BusinessDataServiceHelper.newDynamicObject("mdr_item_attrvalue");
				itemAttrvalue.set("name", attrName);
				itemAttrvalue.set("number", attrNumber);
				itemAttrvalue.set("easnumber", easNumber);
				itemAttrvalue.set("item", item.get("id"));
				
				itemAttrvalue.set("attrseq", seq);
				
				DynamicObjectCollection attrentity = itemAttrvalue.getDynamicObjectCollection("attrentity");
				DynamicObject attr = null;
				// 商品设置了多少属性就创建几行，根据序号对应商品单据对应的属性代码
				for(int i = 0; i < attrsSize; i ++){
					attr = attrentity.addNew();
					attr.set("attrvalue", attrs.get("attrvalue" + (i+1)));
					attr.set("seq", i); 
				}
				
				newItemAttrvalues.add(itemAttrvalue);
			}
		}
		
		// Deletes the item's records that no kept row links to. It runs before the new records are
		// saved, since their ids are not in attrvalueIds and they would be deleted too; with an
		// empty attrvalueentry nothing is deleted.
		if(attrvalueIds.size() >0 || newItemAttrvalues.size() > 0){
			// 删除基础数据商品多属性值
			QFilter q = new QFilter("item", "=", item.get("id"));
			q.and("id", "not in", attrvalueIds);
			DeleteServiceHelper.delete("mdr_item_attrvalue", q.toArray());
		}
		
		if(newItemAttrvalues.size() > 0){
			SaveServiceHelper.save(newItemAttrvalues.toArray(new DynamicObject[0]));
		}

		if(oldItemAttrvalues.size() > 0){
			SaveServiceHelper.save(oldItemAttrvalues.toArray(new DynamicObject[0]));
		}
	}
}
