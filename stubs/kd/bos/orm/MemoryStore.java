// Stand-in of the host platform (kd.bos): the stored records of each entity by id, in memory for the life of the JVM.
package kd.bos.orm;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class MemoryStore {
	private static final Map<String, Map<Object, DynamicObject>> TABLES = new LinkedHashMap<>();
	private static long sequence;

	/** The next ids of the one increasing sequence. */
	public static synchronized long[] nextIds(int count) {
		long[] ids = new long[count];
		for (int i = 0; i < count; i++) {
			ids[i] = ++sequence;
		}
		return ids;
	}

	public static Map<String, Map<Object, DynamicObject>> tables() {
		return TABLES;
	}

	public static Map<Object, DynamicObject> table(String entityName) {
		return TABLES.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
	}

	/** A number id is kept under its long value, so 1 and 1L are one key. */
	public static Object key(Object pk) {
		return pk instanceof Number ? (Object) ((Number) pk).longValue() : pk;
	}

	/** Stores a copy of each record; a record without an id (null or 0) gets the next id first. */
	public static synchronized DynamicObject[] save(DynamicObject[] records) {
		for (DynamicObject record : records) {
			Object pk = key(record.getPkValue());
			if (pk == null || pk.equals(0L)) {
				pk = nextIds(1)[0];
				record.set("id", pk);
			} else if (pk instanceof Long) {
				sequence = Math.max(sequence, (Long) pk);
			}
			table(record.getDataEntityType().getName()).put(pk, copy(record));
		}
		return records;
	}

	/** The stored records (not copies) that meet every filter. */
	public static List<DynamicObject> find(String entityName, QFilter[] filters) {
		return table(entityName).values().stream().filter(record -> matches(record, filters)).collect(Collectors.toList());
	}

	public static boolean matches(DynamicObject record, QFilter[] filters) {
		return filters == null || Arrays.stream(filters).allMatch(filter -> filter.test(record));
	}

	/** A record compares by its id, numbers by value. */
	public static boolean same(Object actual, Object expected) {
		if (actual instanceof DynamicObject) {
			actual = ((DynamicObject) actual).getPkValue();
		}
		if (actual instanceof Number && expected instanceof Number) {
			return new BigDecimal(actual.toString()).compareTo(new BigDecimal(expected.toString())) == 0;
		}
		return Objects.equals(actual, expected);
	}

	/** Entry rows are copied, references kept as they are. */
	public static DynamicObject copy(DynamicObject source) {
		DynamicObject copy = new DynamicObject(source.getDataEntityType().getName());
		for (Map.Entry<String, Object> property : source.getDataEntityType().getProperties().entrySet()) {
			Object value = property.getValue();
			if (value instanceof DynamicObjectCollection) {
				DynamicObjectCollection rows = copy.getDynamicObjectCollection(property.getKey());
				for (DynamicObject row : (DynamicObjectCollection) value) {
					rows.add(copy(row));
				}
			} else {
				copy.set(property.getKey(), value);
			}
		}
		return copy;
	}
}
