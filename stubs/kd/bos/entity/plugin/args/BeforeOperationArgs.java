// Stand-in of the host platform (kd.bos): the valid records before the transaction; a plug-in may remove some.
package kd.bos.entity.plugin.args;

import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public class BeforeOperationArgs {
	private final List<ExtendedDataEntity> validExtDataEntities;

	public BeforeOperationArgs(List<ExtendedDataEntity> validExtDataEntities) {
		this.validExtDataEntities = validExtDataEntities;
	}

	public List<ExtendedDataEntity> getValidExtDataEntities() {
		return validExtDataEntities;
	}
}
