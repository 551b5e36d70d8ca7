// Stand-in of the host platform (kd.bos): the operation pipeline, which runs the plug-ins bound to an entity's operation.
package kd.bos.servicehelper.operation;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.orm.MemoryStore;

public class OperationServiceHelper {
	/** The bindings, one line each: entity.operation=class[,class]; every copy on the class path counts. */
	private static final String BINDINGS = "opplugin-bindings.properties";

	public static OperationResult executeOperate(String operationKey, String entityName, DynamicObject[] dataEntities,
			OperateOption option) {
		OperationResult result = new OperationResult();
		List<AbstractOperationServicePlugIn> plugIns = plugIns(entityName + "." + operationKey);
		PreparePropertysEventArgs prepareArgs = new PreparePropertysEventArgs();
		AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
		OperateOption operateOption = option == null ? OperateOption.create() : option;
		for (AbstractOperationServicePlugIn plugIn : plugIns) {
			plugIn.initialize(operateOption, result);
			plugIn.onPreparePropertys(prepareArgs);
		}
		for (AbstractOperationServicePlugIn plugIn : plugIns) {
			plugIn.onAddValidators(validatorArgs);
		}

		List<ExtendedDataEntity> valid = new ArrayList<>();
		for (int i = 0; i < dataEntities.length; i++) {
			valid.add(new ExtendedDataEntity(dataEntities[i], i, 0));
		}
		for (AbstractValidator validator : validatorArgs.getValidators()) {
			OperationResult checked = new OperationResult();
			validator.validate(valid.toArray(new ExtendedDataEntity[0]), checked);
			result.mergeOperateResult(checked);
			Set<Integer> refused = checked.getAllErrorInfo().stream().map(ValidationErrorInfo::getDataEntityIndex)
					.collect(Collectors.toSet());
			valid.removeIf(entity -> refused.contains(entity.getDataEntityIndex()));
		}

		BeforeOperationArgs beforeArgs = new BeforeOperationArgs(valid);
		for (AbstractOperationServicePlugIn plugIn : plugIns) {
			plugIn.beforeExecuteOperationTransaction(beforeArgs);
		}
		BeginOperationTransactionArgs beginArgs = new BeginOperationTransactionArgs(operationKey,
				valid.stream().map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new));
		for (AbstractOperationServicePlugIn plugIn : plugIns) {
			plugIn.beginOperationTransaction(beginArgs);
		}

		// No database transaction wraps these steps in this stub, so an exception thrown by a
		// plug-in in endOperationTransaction leaves the store changes in place, where the host
		// would roll them back.
		DynamicObject[] records = beginArgs.getDataEntities();
		if ("delete".equals(operationKey)) {
			for (DynamicObject record : records) {
				MemoryStore.table(entityName).remove(MemoryStore.key(record.getPkValue()));
			}
		} else if (Arrays.asList("save", "submit", "audit").contains(operationKey)) {
			MemoryStore.save(records);
		}

		EndOperationTransactionArgs endArgs = new EndOperationTransactionArgs(records);
		for (AbstractOperationServicePlugIn plugIn : plugIns) {
			plugIn.endOperationTransaction(endArgs);
		}
		for (DynamicObject record : records) {
			result.getSuccessPkIds().add(record.getPkValue());
		}
		result.setBillCount(result.getBillCount() + records.length);
		return result;
	}

	private static List<AbstractOperationServicePlugIn> plugIns(String binding) {
		List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
		try {
			// This stub finds plug-ins in properties files on the class path, where the host finds
			// an operation's plug-ins in the entity's metadata.
			Enumeration<URL> files = OperationServiceHelper.class.getClassLoader().getResources(BINDINGS);
			while (files.hasMoreElements()) {
				Properties bindings = new Properties();
				try (InputStream in = files.nextElement().openStream()) {
					bindings.load(in);
				}
				for (String className : bindings.getProperty(binding, "").split(",")) {
					if (!className.trim().isEmpty()) {
						plugIns.add((AbstractOperationServicePlugIn) Class.forName(className.trim()).getDeclaredConstructor()
								.newInstance());
					}
				}
			}
		} catch (IOException | ReflectiveOperationException e) {
			throw new IllegalStateException("cannot load the plug-ins bound to " + binding, e);
		}
		return plugIns;
	}
}
