// Stand-in of the host platform (kd.bos): one error of an operation, against a record.
package kd.bos.entity.validate;

public class ValidationErrorInfo {
	private final String billNo;
	private final Object pkValue;
	private final int dataEntityIndex;
	private final int rowIndex;
	private final String errorCode;
	private final String title;
	private final String message;
	private final ErrorLevel level;

	public ValidationErrorInfo(String billNo, Object pkValue, int dataEntityIndex, int rowIndex, String errorCode,
			String title, String message, ErrorLevel level) {
		this.billNo = billNo;
		this.pkValue = pkValue;
		this.dataEntityIndex = dataEntityIndex;
		this.rowIndex = rowIndex;
		this.errorCode = errorCode;
		this.title = title;
		this.message = message;
		this.level = level;
	}

	public Object getPkValue() {
		return pkValue;
	}

	public int getDataEntityIndex() {
		return dataEntityIndex;
	}

	public String getMessage() {
		return message;
	}
}
