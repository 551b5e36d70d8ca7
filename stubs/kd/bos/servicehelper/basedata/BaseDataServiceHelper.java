// Stand-in of the host platform (kd.bos): the orgs in which the signed-in user may create an entity, as the host grants them.
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseDataServiceHelper {
	private static final Map<String, List<Long>> CREATE_ORGS = new HashMap<>();

	public static List<Long> getCreateOrgList(String entityName, String appId) {
		return new ArrayList<>(CREATE_ORGS.getOrDefault(entityName + "@" + appId, new ArrayList<>()));
	}

	/** The host's grant: these orgs, and no others, may create entityName in appId. */
	public static void setCreateOrgList(String entityName, String appId, Long... orgIds) {
		CREATE_ORGS.put(entityName + "@" + appId, Arrays.asList(orgIds));
	}
}
