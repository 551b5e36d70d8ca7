// Stand-in of the host platform (kd.bos): a statement built in pieces, its values as parameters.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<Object> params = new ArrayList<>();

	public SqlBuilder append(String sql, Object... params) {
		this.sql.append(sql);
		this.params.addAll(Arrays.asList(params));
		return this;
	}

	public SqlBuilder appendIn(String column, Object[] values) {
		sql.append(' ').append(column).append(" IN (").append(String.join(", ", Collections.nCopies(values.length, "?"))).append(')');
		params.addAll(Arrays.asList(values));
		return this;
	}

	public String getSql() {
		return sql.toString();
	}

	public List<Object> getParams() {
		return params;
	}
}
