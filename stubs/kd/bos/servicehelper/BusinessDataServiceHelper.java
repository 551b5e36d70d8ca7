// Stand-in of the host platform (kd.bos): new records, and copies of stored ones.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
	public static DynamicObject newDynamicObject(String entityName) {
		return new DynamicObject(entityName);
	}

	/** The whole stored record, or null. */
	public static DynamicObject loadSingle(Object pk, String entityName) {
		DynamicObject stored = MemoryStore.table(entityName).get(MemoryStore.key(pk));
		return stored == null ? null : MemoryStore.copy(stored);
	}

	public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
		return loadSingle(pk, entityName);
	}

	public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
		return MemoryStore.find(entityName, filters).stream().map(MemoryStore::copy).toArray(DynamicObject[]::new);
	}

	/** Nothing to do here: records keep their references as they were set. */
	public static void loadRefence(Object[] dataEntities, DynamicObjectType type) {
	}
}
