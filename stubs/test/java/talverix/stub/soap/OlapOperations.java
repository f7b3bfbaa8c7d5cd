/*
 * Stand-in for the app's SOAP backend, which cannot be had here: the OLAP operations of
 * urn:SOAPAPPServer. A cube is a fact table; its levels are columns of that table and its measures
 * aggregate expressions over it (soap_olap_* tables). Names follow the client: a level is
 * "[Dim.Hier].[Level]" ("[Dim].[Level]" without a hierarchy name), a measure "[Measures].[Name]",
 * and a filter a member path "[Dim.Hier].[v1].[v2]..." (or "[Dim.Hier].[Level].[v1]...") whose
 * values match the hierarchy's levels from the top.
 */
package talverix.stub.soap;

import talverix.stub.soap.StandInSoapServer.Call;
import talverix.stub.soap.StandInSoapServer.Reply;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class OlapOperations {

	private OlapOperations() {
	}

	static Reply handle(Call c) throws Exception {
		switch (c.msg.operation) {
		case "getOLAPSchema": return getSchema(c);
		case "getOLAPUniqueMembers": return uniqueMembers(c);
		case "executeOLAPQuery": return query(c);
		case "executeOLAPDrillThrough": return drillThrough(c);
		case "getOlapHistory": return history(c, false);
		case "getOlapFavorites": return history(c, true);
		case "setOLAPFavorite": {
			SoapMessage m = c.msg;
			return c.ret(Integer.valueOf(c.update("UPDATE soap_olap_history SET olap_favorite = ?, olap_shared = ?, olap_label = ? WHERE seqno = ? AND dbms = ? AND user_code = ?",
					m.integer(2, 0), m.integer(3, 0), m.string(4), m.integer(1, 0), m.string(0), c.user)));
		}
		default: return null;
		}
	}

	/** A cube of a schema: its fact table and its levels and measures. */
	static final class Cube {
		String table;
		final List<String[]> levels = new ArrayList<String[]>(); // dim, hier, level, column, hierarchy name, level name
		final Map<String, String> measures = new LinkedHashMap<String, String>(); // unique name -> expression
		final Map<String, String> measureNames = new LinkedHashMap<String, String>();

		List<String[]> hierarchyLevels(String hierarchy) {
			List<String[]> r = new ArrayList<String[]>();
			for (String[] l : levels) {
				if (l[4].equals(hierarchy)) {
					r.add(l);
				}
			}
			return r;
		}

		String[] level(String unique) {
			for (String[] l : levels) {
				if (l[5].equals(unique)) {
					return l;
				}
			}
			return null;
		}
	}

	private static Cube cube(Call c, String dbms, String schema, String cubeName) throws SQLException {
		List<Object[]> rows = c.rows("SELECT k.fact_table FROM soap_olap_cube k JOIN soap_olap_schema s ON s.schema_code = k.schema_code"
				+ " WHERE s.dbms = ? AND k.schema_code = ? AND k.cube_name = ?", dbms, schema, cubeName);
		if (rows.isEmpty()) {
			throw new IllegalArgumentException("No cube " + cubeName + " in schema " + schema + " of " + dbms);
		}
		Cube cube = new Cube();
		cube.table = AppOperations.table(c, dbms, (String) rows.get(0)[0]);
		List<String> cols = AppOperations.columns(c, cube.table);
		for (Object[] l : c.rows("SELECT dim_name, hier_name, level_name, level_column FROM soap_olap_level WHERE schema_code = ? AND cube_name = ?"
				+ " ORDER BY dim_name, hier_name, level_order", schema, cubeName)) {
			String hierarchy = "[" + l[0] + (l[1] != null ? "." + l[1] : "") + "]";
			cube.levels.add(new String[] { (String) l[0], (String) l[1], (String) l[2], AppOperations.column(cols, (String) l[3]), hierarchy,
					hierarchy + ".[" + l[2] + "]" });
		}
		for (Object[] m : c.rows("SELECT measure_name, measure_expr FROM soap_olap_measure WHERE schema_code = ? AND cube_name = ? ORDER BY measure_order, measure_name",
				schema, cubeName)) {
			cube.measures.put("[Measures].[" + m[0] + "]", (String) m[1]);
			cube.measureNames.put("[Measures].[" + m[0] + "]", (String) m[0]);
		}
		return cube;
	}

	private static Reply getSchema(Call c) throws SQLException {
		String dbms = c.msg.string(0), schema = c.msg.string(1);
		List<Object[]> s = c.rows("SELECT schema_code, schema_name FROM soap_olap_schema WHERE dbms = ? AND schema_code = ?", dbms, schema);
		if (s.isEmpty()) {
			return c.fault("SOAP-ENV:Client", "No OLAP schema " + schema + " in " + dbms);
		}
		XmlOut x = new XmlOut();
		x.open("return").open("Schema", "name", s.get(0)[0]);
		for (Object[] k : c.rows("SELECT cube_name FROM soap_olap_cube WHERE schema_code = ? ORDER BY cube_name", schema)) {
			x.open("Cube", "name", k[0]);
			String dim = null, hier = null;
			boolean open = false;
			for (Object[] l : c.rows("SELECT dim_name, hier_name, level_name FROM soap_olap_level WHERE schema_code = ? AND cube_name = ?"
					+ " ORDER BY dim_name, hier_name, level_order", schema, k[0])) {
				if (!open || !l[0].equals(dim) || !String.valueOf(l[1]).equals(String.valueOf(hier))) {
					if (open) {
						x.close("Hierarchy");
					}
					if (!open || !l[0].equals(dim)) {
						if (open) {
							x.close("Dimension");
						}
						x.open("Dimension", "name", l[0]);
					}
					x.open("Hierarchy", "name", l[1]);
					dim = (String) l[0];
					hier = (String) l[1];
					open = true;
				}
				x.empty("Level", "name", l[2]);
			}
			if (open) {
				x.close("Hierarchy").close("Dimension");
			}
			for (Object[] m : c.rows("SELECT measure_name, calculated FROM soap_olap_measure WHERE schema_code = ? AND cube_name = ? ORDER BY measure_order, measure_name",
					schema, k[0])) {
				// calculated members come as their own element
				x.empty(Boolean.TRUE.equals(m[1]) ? "CalculatedMember" : "Measure", "name", m[0]);
			}
			x.close("Cube");
		}
		x.close("Schema").close("return");
		return c.envelope(x.toString() + "\n");
	}

	private static List<String> brackets(String s) {
		List<String> parts = new ArrayList<String>();
		int i = 0;
		while ((i = s.indexOf('[', i)) >= 0) {
			int e = s.indexOf(']', i);
			if (e < 0) {
				break;
			}
			parts.add(s.substring(i + 1, e));
			i = e + 1;
		}
		return parts;
	}

	/** WHERE conditions of the filters: paths on one hierarchy are ORed, hierarchies ANDed. */
	private static String where(Cube cube, List<Object> filters, List<Object> params) {
		Map<String, List<String>> byHierarchy = new LinkedHashMap<String, List<String>>();
		for (Object f : filters) {
			if (f == null) {
				continue;
			}
			String path = String.valueOf(f).trim();
			boolean negate = path.startsWith("!");
			List<String> parts = brackets(path);
			if (parts.isEmpty()) {
				continue;
			}
			String hierarchy = "[" + parts.get(0) + "]";
			List<String[]> levels = cube.hierarchyLevels(hierarchy);
			if (levels.isEmpty()) {
				throw new IllegalArgumentException("No hierarchy " + hierarchy + " in the cube");
			}
			int first = 1;
			if (parts.size() > 2 && cube.level(hierarchy + ".[" + parts.get(1) + "]") != null) {
				first = 2;
			}
			StringBuilder cond = new StringBuilder("(");
			for (int i = first; i < parts.size() && i - first < levels.size(); i++) {
				cond.append(i > first ? " AND " : "").append(levels.get(i - first)[3]).append(" = ?");
				params.add(parts.get(i));
			}
			cond.append(')');
			if (cond.length() == 2) {
				continue;
			}
			List<String> list = byHierarchy.get(hierarchy);
			if (list == null) {
				byHierarchy.put(hierarchy, list = new ArrayList<String>());
			}
			list.add(negate ? "NOT " + cond : cond.toString());
		}
		StringBuilder w = new StringBuilder(" WHERE 1 = 1");
		for (List<String> conds : byHierarchy.values()) {
			w.append(" AND (").append(String.join(" OR ", conds)).append(')');
		}
		return w.toString();
	}

	/** The levels an axis item names: a level, or every level of a hierarchy. */
	private static void addLevels(Cube cube, String item, List<String[]> out) {
		String[] l = cube.level(item);
		if (l != null) {
			out.add(l);
			return;
		}
		List<String[]> h = cube.hierarchyLevels(item);
		if (h.isEmpty() && !cube.measures.containsKey(item)) {
			throw new IllegalArgumentException("No level, hierarchy or measure " + item + " in the cube");
		}
		out.addAll(h);
	}

	private static Reply uniqueMembers(Call c) throws SQLException {
		SoapMessage m = c.msg;
		String dbms = m.string(0);
		Cube cube = cube(c, dbms, m.string(1), m.string(2));
		String column = m.string(3);
		List<String[]> levels = new ArrayList<String[]>();
		String[] level = cube.level(column);
		if (level != null) {
			// the levels of its hierarchy from the top down to it
			for (String[] l : cube.hierarchyLevels(level[4])) {
				levels.add(l);
				if (l == level) {
					break;
				}
			}
		} else {
			addLevels(cube, column, levels);
		}
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("SELECT DISTINCT ");
		StringBuilder order = new StringBuilder();
		for (int i = 0; i < levels.size(); i++) {
			sql.append(i > 0 ? ", " : "").append(levels.get(i)[3]).append(" AS ").append(AppOperations.quote(levels.get(i)[2]));
			order.append(i > 0 ? ", " : "").append(i + 1);
		}
		sql.append(" FROM ").append(cube.table).append(where(cube, m.list(4), params)).append(" ORDER BY ").append(order);
		SqlResponse r = c.query(sql.toString(), params.toArray());
		r.dbms = dbms;
		r.stmt = sql.toString();
		return c.sql(r);
	}

	private static String join(List<Object> items) {
		StringBuilder b = new StringBuilder();
		for (Object o : items) {
			b.append(b.length() > 0 ? "\n" : "").append(o);
		}
		return b.toString();
	}

	/**
	 * executeOLAPQuery (dbms, schema, cube, cols, rows, filters, nfilter levels, measures, rules,
	 * counts, total groups, measures, functions, sorters, removeflag): a GROUP BY over the fact
	 * table by the row and column levels, with the measures, the numeric filters as HAVING rules
	 * ("op|value" lines), a row limit from the counts, and the sorters ("item|ASC" or "item DESC");
	 * the query is kept as a history row.
	 */
	private static Reply query(Call c) throws SQLException {
		SoapMessage m = c.msg;
		String dbms = m.string(0), schema = m.string(1), cubeName = m.string(2);
		Cube cube = cube(c, dbms, schema, cubeName);
		List<Object> cols = m.list(3), rows = m.list(4), filters = m.list(5), nMeasures = m.list(7), nRules = m.list(8), nCounts = m.list(9), sorters = m.list(13);
		List<String[]> levels = new ArrayList<String[]>();
		List<String> measures = new ArrayList<String>();
		for (List<Object> axis : java.util.Arrays.asList(rows, cols)) {
			for (Object item : axis) {
				String s = String.valueOf(item);
				if (cube.measures.containsKey(s)) {
					measures.add(s);
				} else {
					addLevels(cube, s, levels);
				}
			}
		}
		List<Object> params = new ArrayList<Object>();
		StringBuilder select = new StringBuilder("SELECT ");
		StringBuilder group = new StringBuilder();
		for (int i = 0; i < levels.size(); i++) {
			select.append(i > 0 ? ", " : "").append(levels.get(i)[3]).append(" AS ").append(AppOperations.quote(levels.get(i)[2]));
			group.append(i > 0 ? ", " : "").append(levels.get(i)[3]);
		}
		if (measures.isEmpty()) {
			select.append(levels.isEmpty() ? "" : ", ").append("COUNT(*) AS \"count\"");
		}
		for (int i = 0; i < measures.size(); i++) {
			select.append(levels.isEmpty() && i == 0 ? "" : ", ").append(cube.measures.get(measures.get(i))).append(" AS ")
					.append(AppOperations.quote(cube.measureNames.get(measures.get(i))));
		}
		StringBuilder sql = new StringBuilder(select).append(" FROM ").append(cube.table).append(where(cube, filters, params));
		if (group.length() > 0) {
			sql.append(" GROUP BY ").append(group);
		}
		StringBuilder having = new StringBuilder();
		int limit = 0;
		for (int i = 0; i < nMeasures.size(); i++) {
			String expr = cube.measures.get(String.valueOf(nMeasures.get(i)));
			if (expr == null) {
				throw new IllegalArgumentException("No measure " + nMeasures.get(i) + " in the cube");
			}
			String rules = i < nRules.size() && nRules.get(i) != null ? String.valueOf(nRules.get(i)) : "";
			for (String rule : rules.split("\n")) {
				String[] parts = rule.trim().split("\\|");
				if (parts.length == 2 && java.util.Arrays.asList("=", "<>", "!=", "<", "<=", ">", ">=").contains(parts[0].trim())) {
					having.append(having.length() > 0 ? " AND " : " HAVING ").append(expr).append(' ').append(parts[0].trim()).append(" ?");
					params.add(Double.valueOf(parts[1].trim()));
				}
			}
			if (i < nCounts.size() && nCounts.get(i) instanceof Number && ((Number) nCounts.get(i)).intValue() > 0) {
				limit = ((Number) nCounts.get(i)).intValue();
			}
		}
		sql.append(having);
		StringBuilder order = new StringBuilder();
		for (Object sorter : sorters) {
			String s = String.valueOf(sorter).trim();
			boolean desc = s.toUpperCase().endsWith("DESC");
			String item = s.replaceAll("(?i)[| ]*(ASC|DESC)$", "").trim();
			String[] level = cube.level(item);
			String expr = level != null ? level[3] : cube.measures.get(item);
			if (expr == null) {
				throw new IllegalArgumentException("Cannot sort by " + s);
			}
			order.append(order.length() > 0 ? ", " : " ORDER BY ").append(expr).append(desc ? " DESC" : " ASC");
		}
		if (order.length() == 0 && group.length() > 0) {
			order.append(" ORDER BY ").append(group);
		}
		sql.append(order);
		if (limit > 0) {
			sql.append(" FETCH FIRST ").append(limit).append(" ROWS ONLY");
		}
		SqlResponse r = c.query(sql.toString(), params.toArray());
		c.update("INSERT INTO soap_olap_history (user_code, dbms, olap_schema, olap_cube, olap_cols, olap_rows, olap_filters, olap_t_groups, olap_t_measures,"
				+ " olap_t_functions, olap_sorters, created) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", c.user, dbms, schema, cubeName, join(cols), join(rows),
				join(filters), join(m.list(10)), join(m.list(11)), join(m.list(12)), join(sorters), AppOperations.now());
		r.type = "objsql";
		r.dbms = dbms;
		r.code = cubeName;
		r.head = cubeName;
		r.stmt = sql.toString();
		return c.sql(r);
	}

	/** executeOLAPDrillThrough (dbms, schema, cube, measures, filters): the fact rows under the filters. */
	private static Reply drillThrough(Call c) throws SQLException {
		SoapMessage m = c.msg;
		Cube cube = cube(c, m.string(0), m.string(1), m.string(2));
		List<Object> params = new ArrayList<Object>();
		String sql = "SELECT * FROM " + cube.table + where(cube, m.list(4), params);
		SqlResponse r = c.query(sql, params.toArray());
		r.dbms = m.string(0);
		r.code = m.string(2);
		r.stmt = sql;
		return c.sql(r);
	}

	private static Reply history(Call c, boolean favorites) throws SQLException {
		SqlResponse r = c.query("SELECT seqno, olap_favorite, olap_label, olap_schema, olap_cube, olap_cols, olap_rows, olap_filters, olap_t_groups,"
				+ " olap_t_measures, olap_t_functions, olap_sorters, created FROM soap_olap_history WHERE dbms = ?"
				+ (favorites ? " AND olap_favorite <> 0 AND (user_code = ? OR olap_shared <> 0)" : " AND user_code = ?") + " ORDER BY seqno DESC",
				c.msg.string(0), c.user);
		r.dbms = c.msg.string(0);
		return c.sql(r);
	}
}
