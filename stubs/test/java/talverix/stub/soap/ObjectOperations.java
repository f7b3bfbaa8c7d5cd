/*
 * Stand-in for the app's SOAP backend, which cannot be had here: the urn:SOAPOBJServer operations
 * (server objects: their forms, runs, lookups, blobs and processes) over the stand-in's object
 * tables. Parameters are read by position.
 */
package talverix.stub.soap;

import talverix.stub.soap.StandInSoapServer.Call;
import talverix.stub.soap.StandInSoapServer.Reply;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

final class ObjectOperations {

	private ObjectOperations() {
	}

	static Reply handle(Call c) throws Exception {
		switch (c.msg.operation) {
		case "query": return query(c);
		case "execute": return execute(c);
		case "getInclude": return getInclude(c);
		case "getBinary": return getBinary(c);
		case "executeExist": return executeExist(c);
		case "executeProcess": return executeProcess(c);
		default: return null;
		}
	}

	private static Object[] object(Call c, String database, String code) throws SQLException {
		List<Object[]> o = c.rows("SELECT obj_code, obj_name, obj_lang, obj_auto, obj_sql FROM soap_object WHERE dbms = ? AND obj_code = ?", database, code);
		if (o.isEmpty()) {
			throw new IllegalArgumentException("No object " + code + " in database " + database);
		}
		return o.get(0);
	}

	private static String text(Object o) {
		return o == null ? null : String.valueOf(o);
	}

	/** query (database, objcode): the object's form, its columns, variables, choices and last runs. */
	private static Reply query(Call c) throws SQLException {
		String database = c.msg.string(0), code = c.msg.string(1);
		Object[] o = object(c, database, code);
		XmlOut x = new XmlOut();
		x.open("return").open("objresponse");
		x.open("object", "dbms", database, "code", code, "lang", o[2], "auto", String.valueOf(Boolean.TRUE.equals(o[3])), "jrepname", o[1]);
		x.open("columns");
		for (Object[] col : c.rows("SELECT tabname, colname, colmemo, coldesc, coltype, tab_dest, col_dest, srv_name, qry_cond, col_format, colcase, required,"
				+ " filter_column, filter_condition, filter_include FROM soap_object_column WHERE dbms = ? AND obj_code = ? ORDER BY col_order, colname", database, code)) {
			x.open("column", "tabname", col[0], "colname", col[1], "colmemo", col[2] != null ? col[2] : col[1], "coldesc", col[3], "coltype", String.valueOf(col[4]),
					"tab_dest", col[5], "col_dest", col[6], "srv_name", col[7], "qry_cond", col[8], "format", col[9], "colcase", String.valueOf(col[10]),
					"required", String.valueOf(Boolean.TRUE.equals(col[11])), "filter-column", col[12], "filter-condition", col[13], "filter-include", col[14]);
			choices(c, x, database, code, (String) col[1]);
			x.close("column");
		}
		x.close("columns");
		x.open("variables");
		for (Object[] v : c.rows("SELECT varname, varmemo, vardesc, vartype, tab_dest, col_dest, srv_name, qry_cond, var_format, colcase, default_value, construct, multiple"
				+ " FROM soap_object_variable WHERE dbms = ? AND obj_code = ? ORDER BY var_order, varname", database, code)) {
			x.open("variable", "varname", v[0], "varmemo", v[1] != null ? v[1] : v[0], "vardesc", v[2], "vartype", String.valueOf(v[3]), "tab_dest", v[4],
					"col_dest", v[5], "srv_name", v[6], "qry_cond", v[7], "format", v[8], "colcase", String.valueOf(v[9]), "default", v[10],
					"construct", String.valueOf(Boolean.TRUE.equals(v[11])), "multiple", String.valueOf(Boolean.TRUE.equals(v[12])));
			choices(c, x, database, code, (String) v[0]);
			x.close("variable");
		}
		x.close("variables");
		// the user's last ten runs, oldest first (the client lists them newest first)
		x.open("history");
		List<Object[]> runs = c.rows("SELECT run_id FROM (SELECT DISTINCT run_id FROM soap_object_history WHERE dbms = ? AND obj_code = ? AND user_code = ?"
				+ " ORDER BY run_id DESC FETCH FIRST 10 ROWS ONLY) t ORDER BY run_id", database, code, c.user);
		for (Object[] run : runs) {
			x.open("histrow");
			for (Object[] h : c.rows("SELECT item_kind, item_name, item_value FROM soap_object_history WHERE run_id = ? ORDER BY seqno", run[0])) {
				x.elem("col".equals(h[0]) ? "histcol" : "histvar", h[2], "name", h[1]);
			}
			x.close("histrow");
		}
		x.close("history");
		x.close("object").close("objresponse").close("return");
		return c.envelope(x.toString() + "\n");
	}

	private static void choices(Call c, XmlOut x, String database, String code, String owner) throws SQLException {
		for (Object[] ch : c.rows("SELECT choice_type, choice_key, choice_value, selected FROM soap_object_choice WHERE dbms = ? AND obj_code = ? AND owner_name = ?"
				+ " ORDER BY choice_order, choice_key", database, code, owner)) {
			x.empty("choice", "type", ch[0], "key", ch[1], "value", ch[2], "selected", String.valueOf(Boolean.TRUE.equals(ch[3])));
		}
	}

	/**
	 * execute (database, objcode, cond, cols, vars, type, gzip): runs the object's SQL with its
	 * variables bound and the form's column values as filters; answers the result as an
	 * &lt;sqlresponse&gt; (type xml), a text table (asc) or a PDF of that table (pdf).
	 */
	private static Reply execute(Call c) throws SQLException, IOException {
		SoapMessage m = c.msg;
		String database = m.string(0), code = m.string(1), cond = m.string(2), type = m.string(5);
		Map<Object, Object> cols = m.map(3), vars = new LinkedHashMap<Object, Object>(m.map(4));
		boolean gzip = m.bool(6);
		Object[] o = object(c, database, code);
		for (Object[] v : c.rows("SELECT varname, default_value FROM soap_object_variable WHERE dbms = ? AND obj_code = ?", database, code)) {
			if (!vars.containsKey(v[0]) || blank(vars.get(v[0]))) {
				vars.put(v[0], v[1]);
			}
		}
		String inner = "SELECT * FROM (" + o[4] + ") q";
		c.useDatabase(database);
		List<String> names = new ArrayList<String>();
		for (SqlResponse.Column col : AppOperations.queryNamed(c, inner + " WHERE 1 = 0", vars).columns) {
			names.add(col.name);
		}
		StringBuilder sql = new StringBuilder(inner).append(" WHERE 1 = 1");
		List<Object[]> history = new ArrayList<Object[]>();
		int n = 0;
		for (Object[] declared : c.rows("SELECT colname, tabname FROM public.soap_object_column WHERE dbms = ? AND obj_code = ? ORDER BY col_order", database, code)) {
			String key = declared[1] + "." + declared[0];
			Object value = cols.get(key);
			if (blank(value)) {
				continue;
			}
			String v = String.valueOf(value).trim();
			String op = "=";
			for (String candidate : new String[] { ">=", "<=", "<>", "!=", ">", "<", "=" }) {
				if (v.startsWith(candidate)) {
					op = candidate;
					v = v.substring(candidate.length()).trim();
					break;
				}
			}
			if (op.equals("=") && (v.indexOf('%') >= 0 || v.indexOf('*') >= 0)) {
				op = "LIKE";
				v = v.replace('*', '%');
			}
			String name = "soap_col_" + (n++);
			sql.append(" AND ").append(AppOperations.column(names, (String) declared[0])).append(' ').append(op).append(" :").append(name);
			vars.put(name, v);
			history.add(new Object[] { "col", key, String.valueOf(value) });
		}
		if (!blank(cond)) {
			sql.append(" AND (").append(cond).append(')');
		}
		long t0 = System.currentTimeMillis();
		SqlResponse r = AppOperations.queryNamed(c, sql.toString(), vars);
		c.useOwnTables();
		for (Map.Entry<Object, Object> e : m.map(4).entrySet()) {
			history.add(new Object[] { "var", e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()) });
		}
		Object last = c.scalar("SELECT MAX(run_id) FROM soap_object_history");
		long run = last == null ? 1 : ((Number) last).longValue() + 1;
		if (history.isEmpty()) {
			history.add(new Object[] { "col", null, null });
		}
		for (Object[] h : history) {
			c.update("INSERT INTO soap_object_history (run_id, user_code, dbms, obj_code, run_date, item_kind, item_name, item_value) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
					Long.valueOf(run), c.user, database, code, AppOperations.now(), h[0], h[1], h[2]);
		}
		r.type = "objsql";
		r.code = code;
		r.dbms = database;
		r.head = (String) (o[1] != null ? o[1] : code);
		r.stmt = sql.toString();
		r.user = c.user;
		r.sqltime = Integer.valueOf((int) (System.currentTimeMillis() - t0));
		String kind = blank(type) || type.startsWith("xml") ? "xml" : type.toLowerCase(Locale.ROOT);
		byte[] data;
		if (kind.equals("xml")) {
			data = ("<?xml version='1.0' encoding='UTF-8'?>\n" + r.toXml()).getBytes(StandardCharsets.UTF_8);
		} else if (kind.equals("asc") || kind.equals("dat")) {
			data = textTable(r).getBytes(StandardCharsets.UTF_8);
		} else if (kind.equals("pdf")) {
			data = pdf(r.head, textTable(r));
		} else {
			throw new IllegalArgumentException("Unsupported render type " + type);
		}
		if (gzip) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (GZIPOutputStream z = new GZIPOutputStream(out)) {
				z.write(data);
			}
			data = out.toByteArray();
		}
		XmlOut x = new XmlOut();
		x.open("return").open("objresponse");
		x.elem("object", Base64.getEncoder().encodeToString(data), "code", code, "type", kind, "lang", o[2], "gzip", String.valueOf(gzip));
		x.close("objresponse").close("return");
		return c.envelope(x.toString() + "\n");
	}

	private static boolean blank(Object o) {
		return o == null || String.valueOf(o).trim().length() == 0;
	}

	/** The result as a fixed-width text table. */
	static String textTable(SqlResponse r) {
		int[] width = new int[r.columns.size()];
		List<String[]> lines = new ArrayList<String[]>();
		String[] head = new String[width.length];
		for (int i = 0; i < width.length; i++) {
			head[i] = r.columns.get(i).label;
		}
		lines.add(head);
		for (Object[] row : r.rows) {
			String[] line = new String[width.length];
			for (int i = 0; i < width.length; i++) {
				line[i] = row[i] == null ? "" : row[i] instanceof byte[] ? "<" + ((byte[]) row[i]).length + " bytes>" : SqlResponse.cellText(r.columns.get(i).type, row[i]);
			}
			lines.add(line);
		}
		for (String[] line : lines) {
			for (int i = 0; i < width.length; i++) {
				width[i] = Math.max(width[i], line[i].length());
			}
		}
		StringBuilder b = new StringBuilder();
		for (int l = 0; l < lines.size(); l++) {
			for (int i = 0; i < width.length; i++) {
				String s = lines.get(l)[i];
				b.append(i > 0 ? " " : "").append(s);
				for (int k = s.length(); k < width[i] && i < width.length - 1; k++) {
					b.append(' ');
				}
			}
			b.append('\n');
			if (l == 0) {
				for (int i = 0; i < width.length; i++) {
					b.append(i > 0 ? " " : "");
					for (int k = 0; k < width[i]; k++) {
						b.append('-');
					}
				}
				b.append('\n');
			}
		}
		return b.toString();
	}

	/** A plain PDF (Courier, A4, as many pages as needed) holding the given text. */
	static byte[] pdf(String title, String text) {
		String[] lines = ((title != null ? title + "\n\n" : "") + text).split("\n", -1);
		int perPage = 60;
		int pages = Math.max(1, (lines.length + perPage - 1) / perPage);
		List<String> objects = new ArrayList<String>();
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		StringBuilder kids = new StringBuilder();
		for (int p = 0; p < pages; p++) {
			kids.append(4 + p * 2).append(" 0 R ");
		}
		objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Courier >>");
		for (int p = 0; p < pages; p++) {
			StringBuilder s = new StringBuilder("BT /F1 8 Tf 10 TL 36 806 Td\n");
			for (int i = p * perPage; i < Math.min(lines.length, (p + 1) * perPage); i++) {
				s.append('(').append(lines[i].replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)").replaceAll("[^\\x20-\\x7e]", "?")).append(") Tj T*\n");
			}
			s.append("ET");
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + p * 2) + " 0 R >>");
			objects.add("<< /Length " + s.length() + " >>\nstream\n" + s + "\nendstream");
		}
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = 0; i < objects.size(); i++) {
			offsets.add(Integer.valueOf(pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (Integer off : offsets) {
			pdf.append(String.format("%010d 00000 n \n", off));
		}
		pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** getInclude (database, include, filter): the lookup's (key, value) rows under the filter. */
	private static Reply getInclude(Call c) throws SQLException {
		String database = c.msg.string(0), include = c.msg.string(1), filter = c.msg.string(2);
		Object sql = c.scalar("SELECT include_sql FROM soap_include WHERE dbms = ? AND include_code = ?", database, include);
		if (sql == null) {
			throw new IllegalArgumentException("No include " + include + " in database " + database);
		}
		c.useDatabase(database);
		SqlResponse r = c.query("SELECT * FROM (" + sql + ") q" + (blank(filter) || "null".equals(filter) ? "" : " WHERE " + filter));
		c.useOwnTables();
		r.type = "objsql";
		r.code = include;
		r.dbms = database;
		return c.sql(r);
	}

	/** getBinary (database, tabname, colname, qrycond, gzip): the blob column of the row. */
	private static Reply getBinary(Call c) throws SQLException {
		String database = c.msg.string(0), cond = c.msg.string(3);
		String table = AppOperations.table(c, database, c.msg.string(1));
		String column = AppOperations.column(AppOperations.columns(c, table), c.msg.string(2));
		SqlResponse r = c.query("SELECT " + column + " FROM " + table + (blank(cond) ? "" : " WHERE " + cond));
		r.type = "rawsql";
		r.dbms = database;
		return c.sql(r);
	}

	/**
	 * executeExist (database, tabname, colname, coldata, qrycond, allowmr, docache): the row whose
	 * column holds the value, as a map; no return when there is none.
	 */
	private static Reply executeExist(Call c) throws SQLException {
		SoapMessage m = c.msg;
		String database = m.string(0), cond = m.string(4);
		String table = AppOperations.table(c, database, m.string(1));
		String column = AppOperations.column(AppOperations.columns(c, table), m.string(2));
		SqlResponse r = c.query("SELECT * FROM " + table + " WHERE " + column + " = ?" + (blank(cond) ? "" : " AND (" + cond + ")"), m.string(3));
		if (r.rows.isEmpty()) {
			return c.envelope("");
		}
		if (r.rows.size() > 1 && !m.bool(5)) {
			return c.fault("SOAP-ENV:Client", r.rows.size() + " rows of " + m.string(1) + " have " + m.string(2) + " = " + m.string(3));
		}
		Map<Object, Object> row = new LinkedHashMap<Object, Object>();
		for (int i = 0; i < r.columns.size(); i++) {
			row.put(r.columns.get(i).name, r.rows.get(0)[i]);
		}
		return c.envelope(XmlOut.ret(row, "Map"));
	}

	/**
	 * executeProcess (database, objcode, cmd, arg_data, arg_type, params): runs the statement with
	 * each value bound as a parameter of its java.sql.Types type.
	 */
	private static Reply executeProcess(Call c) throws SQLException {
		SoapMessage m = c.msg;
		List<Object> data = m.list(3), types = m.list(4);
		c.useDatabase(m.string(0));
		try (PreparedStatement ps = c.db.prepareStatement(m.string(2))) {
			for (int i = 0; i < data.size(); i++) {
				int type = i < types.size() && types.get(i) instanceof Number ? ((Number) types.get(i)).intValue() : java.sql.Types.VARCHAR;
				if (data.get(i) == null) {
					ps.setNull(i + 1, type);
				} else {
					ps.setObject(i + 1, data.get(i), type);
				}
			}
			ps.execute();
		}
		c.useOwnTables();
		return c.envelope("");
	}
}
