// Stand-in of the host platform (kd.bos): a validator that the pipeline runs over an operation's records.
package kd.bos.entity.validate;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;

public abstract class AbstractValidator {
	protected ExtendedDataEntity[] dataEntities;
	protected OperationResult validateResult;

	public abstract void validate();

	/** The pipeline's call: checks these records, putting the errors into result. */
	public void validate(ExtendedDataEntity[] dataEntities, OperationResult result) {
		this.dataEntities = dataEntities;
		this.validateResult = result;
		validate();
	}
}
