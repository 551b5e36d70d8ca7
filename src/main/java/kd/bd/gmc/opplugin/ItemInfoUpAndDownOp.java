/*
 * Puts items on or off sale depending on the operation key. For enable, each item gets the on-sale
 * flag 1, fresh sell and update times, a cleared off-sale time and, only the first time, a
 * first-sale time. For disable, the flag becomes 0, the sell time is cleared and the off-sale and
 * update times are set. The items are then saved within the transaction.
 */
package kd.bd.gmc.opplugin;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ItemInfoUpAndDownOp extends AbstractOperationServicePlugIn {

	
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("isonsell");
		fieldKeys.add("selltime");
		fieldKeys.add("newselltime");
		fieldKeys.add("noselltime");
		fieldKeys.add("updatetime");
	}
	
	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		super.beforeExecuteOperationTransaction(e);

	}
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		String operationKey = e.getOperationKey();
		DynamicObject[] itemDynObjs = e.getDataEntities();

		//商品上市
		if ("enable".equals(operationKey)) {	
			for (int i = 0; i< itemDynObjs.length; i++) {
				DynamicObject item = itemDynObjs[i];
				//首次上市时间
				Object newselltime = item.get("newselltime");
				// newselltime is written only while it is empty, so later enables keep the
				// original first-sale time.
				if(null==newselltime) {//为空才赋值
					item.set("newselltime", new Date());
				}
				//上市时间
				item.set("selltime", new Date());
				item.set("isonsell", 1);
				item.set("updatetime", new Date());
				
				//未上市时间
				item.set("noselltime", null);
			}
		}
		
		//商品下市
		if ("disable".equals(operationKey)) {
			for (DynamicObject item : itemDynObjs) {
				//上市时间
				item.set("selltime", null);
				item.set("isonsell", 0);
				
				item.set("updatetime", new Date());
				//未上市时间
				item.set("noselltime", new Date());
			}
		}

		// The save runs for any operation key, so under another key the items are saved with no
		// field changed.
		SaveServiceHelper.save(itemDynObjs);
	}

}
