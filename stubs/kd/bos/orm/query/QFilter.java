// Stand-in of the host platform (kd.bos): a filter on records, its conditions all holding (=, in, not in).
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

public class QFilter {
	private final List<Object[]> conditions = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		conditions.add(new Object[] { property, cp, value });
	}

	/** Adds the other's conditions to this filter itself. */
	public QFilter and(QFilter other) {
		conditions.addAll(other.conditions);
		return this;
	}

	public QFilter and(String property, String cp, Object value) {
		return and(new QFilter(property, cp, value));
	}

	public QFilter[] toArray() {
		return new QFilter[] { this };
	}

	public boolean test(DynamicObject record) {
		for (Object[] condition : conditions) {
			Object actual = record.get((String) condition[0]);
			Object value = condition[2];
			Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value)
					: value instanceof Collection ? (Collection<?>) value : Collections.singleton(value);
			boolean in = values.stream().anyMatch(v -> MemoryStore.same(actual, v));
			// Only "=", "in" and "not in" are handled in this stub, and any other sign throws; the
			// host's QFilter also takes compare signs such as ">" and "like".
			switch ((String) condition[1]) {
			case "=":
				in = MemoryStore.same(actual, value);
				// fall through
			case "in":
				if (!in) {
					return false;
				}
				break;
			case "not in":
				if (in) {
					return false;
				}
				break;
			default:
				throw new IllegalArgumentException("unsupported compare: " + condition[1]);
			}
		}
		return true;
	}
}
