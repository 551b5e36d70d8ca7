// Stand-in of the host platform (kd.bos): one error of an operation, against a record.
package kd.bos.entity.validate;

public class ValidationErrorInfo {
	private final int dataEntityIndex;
	private final String message;

	public ValidationErrorInfo(String billNo, Object pkValue, int dataEntityIndex, int rowIndex, String errorCode,
			String title, String message, ErrorLevel level) {
		this.dataEntityIndex = dataEntityIndex;
		this.message = message;
	}

	public int getDataEntityIndex() {
		return dataEntityIndex;
	}

	public String getMessage() {
		return message;
	}
}
