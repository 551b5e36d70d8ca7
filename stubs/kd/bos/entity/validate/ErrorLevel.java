// Stand-in of the host platform (kd.bos): the level of a validation error.
package kd.bos.entity.validate;

public enum ErrorLevel {
	Error
}
