/*
 * Helpers the operation tests share. run gives each call a fresh, empty OperateOption, unlike
 * Example.addNodes, which sets a variable. messages lists a result's error messages in the order
 * getAllErrorInfo gives them.
 */
package kd.bd.gmc.opplugin;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/** Runs an operation as the host does, through the bindings and the pipeline. */
class OpTestSupport {
	static OperationResult run(String operationKey, String entityName, DynamicObject... records) {
		return OperationServiceHelper.executeOperate(operationKey, entityName, records, OperateOption.create());
	}

	static List<String> messages(OperationResult result) {
		return result.getAllErrorInfo().stream().map(ValidationErrorInfo::getMessage).collect(Collectors.toList());
	}
}
