// Stand-in of the host platform (kd.bos): whether a stored record of another entity, or a row of its entries, refers to a record.
package kd.bos.servicehelper.basedata;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;

public class BaseDataRefrenceHelper {
	public static boolean isRefrenced(String entityName, Object pk) {
		for (Map.Entry<String, Map<Object, DynamicObject>> table : MemoryStore.tables().entrySet()) {
			if (!table.getKey().equals(entityName)
					&& table.getValue().values().stream().anyMatch(record -> holds(record, entityName, pk))) {
				return true;
			}
		}
		return false;
	}

	private static boolean holds(DynamicObject record, String entityName, Object pk) {
		for (Object value : record.getDataEntityType().getProperties().values()) {
			if (value instanceof DynamicObject && entityName.equals(((DynamicObject) value).getDataEntityType().getName())
					&& MemoryStore.same(value, pk)) {
				return true;
			}
			if (value instanceof DynamicObjectCollection
					&& ((DynamicObjectCollection) value).stream().anyMatch(row -> holds(row, entityName, pk))) {
				return true;
			}
		}
		return false;
	}
}
