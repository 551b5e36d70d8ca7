// Stand-in of the host platform (kd.bos): storing records, alone or through the save operation.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.MemoryStore;

public class SaveServiceHelper {
	public static DynamicObject[] save(DynamicObject[] dataEntities) {
		return MemoryStore.save(dataEntities);
	}

	public static OperationResult saveOperate(String entityName, DynamicObject[] dataEntities, OperateOption option) {
		return OperationServiceHelper.executeOperate("save", entityName, dataEntities, option);
	}
}
