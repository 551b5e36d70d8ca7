// Stand-in of the host platform (kd.bos): ids from the store's sequence, and UPDATE statements applied to the stored records.
package kd.bos.db;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

public class DB {
	private static final Pattern UPDATE = Pattern.compile(
			"\\s*UPDATE\\s+T_(\\w+)\\s+SET\\s+(.+?)\\s*WHERE\\s+F(\\w+)\\s+IN\\s*\\([?,\\s]*\\)\\s*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	public static long[] genLongIds(String tableName, int count) {
		return MemoryStore.nextIds(count);
	}

	/**
	 * UPDATE T_NAME SET FCOL=literal[, ...] WHERE FCOL IN (?, ...): table T_MDR_ITEMCLASS holds
	 * mdr_item_class; column FPROP is property prop, and FREFID of a reference is ref_id.
	 */
	public static int update(DBRoute route, SqlBuilder sqlBuilder) {
		// Only this one UPDATE form with literal values is understood here, and any other SQL
		// throws, unlike the platform's DB.update, which runs the statement on the database; the
		// route is also ignored here.
		Matcher sql = UPDATE.matcher(sqlBuilder.getSql());
		if (!sql.matches()) {
			throw new IllegalArgumentException("unsupported SQL: " + sqlBuilder.getSql());
		}
		Map<String, Object> sets = new LinkedHashMap<>();
		for (String assignment : sql.group(2).split(",")) {
			String[] pair = assignment.split("=");
			String value = pair[1].trim();
			sets.put(pair[0].trim().substring(1), value.startsWith("'") ? value.substring(1, value.length() - 1) : (Object) Long.valueOf(value));
		}
		int count = 0;
		for (Map.Entry<String, Map<Object, DynamicObject>> table : MemoryStore.tables().entrySet()) {
			if (!table.getKey().replace("_", "").equalsIgnoreCase(sql.group(1).replace("_", ""))) {
				continue;
			}
			for (DynamicObject record : table.getValue().values()) {
				Object where = record.get(property(record, sql.group(3)));
				if (sqlBuilder.getParams().stream().anyMatch(param -> MemoryStore.same(where, param))) {
					sets.forEach((column, value) -> record.set(property(record, column), value));
					count++;
				}
			}
		}
		return count;
	}

	private static String property(DynamicObject record, String column) {
		String property = column.toLowerCase();
		String ref = property.endsWith("id") ? property.substring(0, property.length() - 2) : "";
		Map<String, Object> properties = record.getDataEntityType().getProperties();
		return !ref.isEmpty() && (properties.containsKey(ref) || properties.containsKey(ref + "_id")) ? ref + "_id" : property;
	}
}
