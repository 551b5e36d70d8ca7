// Stand-in of the host platform (kd.bos): what an operation did: success ids, errors, bill count.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ValidationErrorInfo;

public class OperationResult {
	private final List<Object> successPkIds = new ArrayList<>();
	private final List<ValidationErrorInfo> allErrorInfo = new ArrayList<>();
	private int billCount;

	public boolean isSuccess() {
		return allErrorInfo.isEmpty();
	}

	public List<Object> getSuccessPkIds() {
		return successPkIds;
	}

	public List<ValidationErrorInfo> getAllErrorInfo() {
		return allErrorInfo;
	}

	public void addErrorInfo(ValidationErrorInfo errorInfo) {
		allErrorInfo.add(errorInfo);
	}

	public int getBillCount() {
		return billCount;
	}

	public void setBillCount(int billCount) {
		this.billCount = billCount;
	}

	public void mergeOperateResult(OperationResult other) {
		successPkIds.addAll(other.successPkIds);
		allErrorInfo.addAll(other.allErrorInfo);
		billCount += other.billCount;
	}
}
