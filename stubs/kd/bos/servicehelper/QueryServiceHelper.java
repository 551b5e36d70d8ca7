// Stand-in of the host platform (kd.bos): rows of the named fields of the stored records that match.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
	public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
		DynamicObjectCollection rows = new DynamicObjectCollection(entityName);
		for (DynamicObject record : MemoryStore.find(entityName, filters)) {
			DynamicObject row = rows.addNew();
			for (String field : selectFields.split(",")) {
				row.set(field.trim(), record.get(field.trim()));
			}
		}
		return rows;
	}

	public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
		DynamicObjectCollection rows = query(entityName, selectFields, filters);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public static boolean exists(String entityName, Object pk) {
		return MemoryStore.table(entityName).containsKey(MemoryStore.key(pk));
	}
}
