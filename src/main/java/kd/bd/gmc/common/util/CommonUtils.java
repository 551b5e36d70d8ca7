package kd.bd.gmc.common.util;

import java.util.Collection;

/**
 * 公共工具类
 */
public class CommonUtils {

	/**
	 * null, or an empty array, collection or string. A record is null only when it is null.
	 */
	public static boolean isNull(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof Object[]) {
			return ((Object[]) obj).length == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof CharSequence) {
			return ((CharSequence) obj).length() == 0;
		}
		return false;
	}

	/**
	 * The whole number in obj's text, or 0 for null or text that is not one (a tree's root node
	 * carries a parent id such as "#").
	 */
	public static long stringToLong(Object obj) {
		if (obj == null) {
			return 0L;
		}
		try {
			return Long.parseLong(obj.toString().trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}
}
