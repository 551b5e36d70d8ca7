/*
 * Guards and carries out item deletion as an operation plugin. Before the transaction, each valid
 * item still referenced by the dpm_itemcombination_f7 entity gets an error entry and is dropped
 * from the valid list, so only the rest reach the transaction. Inside the transaction, the
 * mdr_item_attrvalue rows whose item field points at a remaining item are deleted, and so are the
 * dpm_itemcombination_f7 rows whose id equals an item id.
 */
package kd.bd.gmc.opplugin;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

public class ItemInfoDeleteOp extends AbstractOperationServicePlugIn {

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		// Puts mdr_item_attrvalue into the ignorerefentityids operation variable; rows of that
		// entity that point at the items are deleted by this plugin in beginOperationTransaction.
		getOption().setVariableValue("ignorerefentityids", "mdr_item_attrvalue");
	}



	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("isonsell");

	}

	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		super.beforeExecuteOperationTransaction(e);
		List<ExtendedDataEntity> dataEntities = e.getValidExtDataEntities();
		
		Iterator<ExtendedDataEntity> dataEntityIterator = dataEntities.iterator();
		 DynamicObject info=null;
		 int rowindex=0;
		 while (dataEntityIterator.hasNext()) {
			 // Each entity is checked on its primary key, and the error carries the item number so
			 // the user can see which item was refused.
			 info = dataEntityIterator.next().getDataEntity();

			 // 已被促销政策引用的商品不允许删除
			 if( BaseDataRefrenceHelper.isRefrenced("dpm_itemcombination_f7",info.getPkValue())) {
			        operationResult.addErrorInfo(new ValidationErrorInfo("", info.getPkValue(), rowindex, 0, "500",  ResManager.loadKDString("商品删除",  "ItemInfoDeleteOp_2",  "bd-gmc-opplugin",  new Object[0]),  String.format(ResManager.loadKDString("%s:已在促销政策中引用不允许删除",  "ItemInfoDeleteOp_1",  "bd-gmc-opplugin",  new Object[0]), info.getString("number")) ,  ErrorLevel.Error));
					// Removing through the iterator takes the entity out of the valid list in
					// place, so it does not reach the deletion.
					dataEntityIterator.remove(); 
			
			 }
			 rowindex++;
		 }
		
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		// 获取选中的操作单数据包
		DynamicObject[] dataEntities = e.getDataEntities();
		
		// Collects the primary keys of the entities left after the check; a Set drops duplicates
		// before they go into the in filters below.
		Set<Object> idset = new HashSet<Object>(32);
		for (DynamicObject item : dataEntities) {
			idset.add(item.getPkValue());
		}
		
		// 删除基础数据商品多属性值
		QFilter q = new QFilter("item", "in", idset);
		// The attribute-value rows are matched on their item field, while the combination rows
		// below are matched on their own id.
		DeleteServiceHelper.delete("mdr_item_attrvalue", q.toArray());

		//删除商品组合表
		DeleteServiceHelper.delete("dpm_itemcombination_f7", new QFilter("id", "in", idset).toArray());
		
		
	}

}
