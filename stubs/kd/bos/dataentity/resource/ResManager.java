// Stand-in of the host platform (kd.bos): no language packs here, so a text is loaded as it is given.
package kd.bos.dataentity.resource;

public class ResManager {
	public static String loadKDString(String text, String key, String project, Object... args) {
		return text;
	}
}
