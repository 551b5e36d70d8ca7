// Stand-in of the host platform (kd.bos): one record of an entity, its properties by name, kept in memory.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {
	private final String entityName;
	private final Map<String, Object> values = new LinkedHashMap<>();

	public DynamicObject(String entityName) {
		this.entityName = entityName;
	}

	/** x_id reads the id of the record that x holds, unless x_id was set alone. */
	public Object get(String name) {
		if (!values.containsKey(name) && name.endsWith("_id")) {
			Object ref = values.get(name.substring(0, name.length() - 3));
			if (ref instanceof DynamicObject) {
				return ((DynamicObject) ref).getPkValue();
			}
		}
		return values.get(name);
	}

	/** A reference x and its id alone, x_id, are one property: setting either drops the other. */
	public void set(String name, Object value) {
		values.remove(name.endsWith("_id") ? name.substring(0, name.length() - 3) : name + "_id");
		values.put(name, value);
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	/** null is 0; text that is not a whole number (a tree root's parent id "#") reads 0 too. */
	public long getLong(String name) {
		Object value = get(name);
		if (value == null || value instanceof Number) {
			return value == null ? 0L : ((Number) value).longValue();
		}
		try {
			return Long.parseLong(value.toString().trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	public boolean getBoolean(String name) {
		Object value = get(name);
		return value != null && (Boolean) value;
	}

	public BigDecimal getBigDecimal(String name) {
		return (BigDecimal) get(name);
	}

	public DynamicObject getDynamicObject(String name) {
		return (DynamicObject) get(name);
	}

	/** An entry's rows, created empty on first use. */
	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		Object rows = values.get(name);
		if (rows == null) {
			rows = new DynamicObjectCollection(name);
			values.put(name, rows);
		}
		return (DynamicObjectCollection) rows;
	}

	public Object getPkValue() {
		return get("id");
	}

	public DynamicObjectType getDataEntityType() {
		return new DynamicObjectType(entityName, Collections.unmodifiableMap(values));
	}

	public DynamicObjectType getDynamicObjectType() {
		return getDataEntityType();
	}

	@Override
	public String toString() {
		return entityName + values;
	}
}
