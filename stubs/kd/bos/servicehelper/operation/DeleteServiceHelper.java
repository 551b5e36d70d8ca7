// Stand-in of the host platform (kd.bos): removing the stored records that match.
package kd.bos.servicehelper.operation;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
	public static int delete(String entityName, QFilter[] filters) {
		Map<Object, DynamicObject> table = MemoryStore.table(entityName);
		int before = table.size();
		table.values().removeIf(record -> MemoryStore.matches(record, filters));
		return before - table.size();
	}
}
