/*
 * Stand-in for the app's SOAP backend, which cannot be had here: writes the <sqlresponse>
 * documents the client's SqlResponseParser reads (metadata before rowset, columnType as
 * java.sql.Types, dates ISO-Z in GMT, binaries base64, geometries as WKT named GEOMETRY, null
 * cells as n="1").
 */
package talverix.stub.soap;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SqlResponse {

	static final class Column {
		final String name;
		final int type;
		String label, typeName, table, schema, gfxRender;
		Integer header;
		int displaySize, precision, scale, nullable = ResultSetMetaData.columnNullable;
		boolean writable, autoIncrement;

		Column(String name, int type) {
			this.name = name;
			this.type = type;
			this.label = name;
			this.typeName = typeName(type);
		}
	}

	final List<Column> columns = new ArrayList<Column>();
	final List<Object[]> rows = new ArrayList<Object[]>();

	String type = "rawsql";
	String dbms, code, head, stmt, user, gfxtype, viewtype;
	Integer sqlcount, sqltime;
	Long sqlserial;
	boolean authInsert, authDelete, authUpdate;
	final Map<String, String> attributes = new LinkedHashMap<String, String>();
	/** table, bestrowid, then fk-name, fk-table, fk-cols, pk-name, pk-table, pk-cols per foreign key */
	final List<String[]> tables = new ArrayList<String[]>();
	/** number, label, render, colors, series, up_is, icon_style, zero_axis per column header */
	final List<Object[]> headers = new ArrayList<Object[]>();

	SqlResponse column(String name, int type) {
		columns.add(new Column(name, type));
		return this;
	}

	SqlResponse row(Object... values) {
		rows.add(values);
		return this;
	}

	/** Reads every row of rs (the stand-in keeps results in memory). */
	static SqlResponse of(ResultSet rs) throws SQLException {
		SqlResponse r = new SqlResponse();
		ResultSetMetaData md = rs.getMetaData();
		int n = md.getColumnCount();
		for (int i = 1; i <= n; i++) {
			Column c = new Column(md.getColumnLabel(i), clientType(md.getColumnType(i)));
			c.label = md.getColumnLabel(i);
			// a geometry goes as text, its WKT as H2 gives it, under the type name the client maps
			if (md.getColumnTypeName(i).startsWith("GEOMETRY")) {
				c.typeName = "GEOMETRY";
			}
			c.table = emptyToNull(md.getTableName(i));
			c.schema = emptyToNull(md.getSchemaName(i));
			c.displaySize = md.getColumnDisplaySize(i);
			c.precision = Math.max(0, md.getPrecision(i));
			c.scale = Math.max(0, md.getScale(i));
			c.nullable = md.isNullable(i);
			c.writable = c.table != null && md.isWritable(i);
			c.autoIncrement = md.isAutoIncrement(i);
			r.columns.add(c);
		}
		while (rs.next()) {
			Object[] row = new Object[n];
			for (int i = 1; i <= n; i++) {
				Object v = rs.getObject(i);
				if (v instanceof Blob) {
					Blob blob = (Blob) v;
					v = blob.getBytes(1, (int) blob.length());
				} else if (v instanceof Clob) {
					Clob clob = (Clob) v;
					v = clob.getSubString(1, (int) clob.length());
				} else if (v instanceof java.time.temporal.TemporalAccessor) {
					v = rs.getTimestamp(i);
				}
				row[i - 1] = v;
			}
			r.rows.add(row);
		}
		return r;
	}

	private static String emptyToNull(String s) {
		return s == null || s.length() == 0 ? null : s;
	}

	/** The java.sql.Types the client converts; other types go as text. */
	static int clientType(int t) {
		switch (t) {
		case Types.TIMESTAMP_WITH_TIMEZONE: return Types.TIMESTAMP;
		case Types.TIME_WITH_TIMEZONE: return Types.TIME;
		case Types.TINYINT: return Types.SMALLINT;
		case Types.REAL: return Types.FLOAT;
		case Types.BIT: return Types.BOOLEAN;
		case Types.NCHAR: case Types.NVARCHAR: case Types.LONGNVARCHAR: case Types.NCLOB: return Types.VARCHAR;
		case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.CLOB:
		case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: case Types.FLOAT: case Types.DOUBLE:
		case Types.DECIMAL: case Types.NUMERIC: case Types.BOOLEAN: case Types.DATE: case Types.TIME:
		case Types.TIMESTAMP: case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
			return t;
		default: return Types.VARCHAR;
		}
	}

	static String typeName(int t) {
		switch (t) {
		case Types.SMALLINT: return "SMALLINT";
		case Types.INTEGER: return "INTEGER";
		case Types.BIGINT: return "BIGINT";
		case Types.FLOAT: return "FLOAT";
		case Types.DOUBLE: return "DOUBLE";
		case Types.DECIMAL: return "DECIMAL";
		case Types.NUMERIC: return "NUMERIC";
		case Types.BOOLEAN: return "BOOLEAN";
		case Types.DATE: return "DATE";
		case Types.TIME: return "TIME";
		case Types.TIMESTAMP: return "TIMESTAMP";
		case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: return "VARBINARY";
		case Types.BLOB: return "BLOB";
		case Types.CLOB: return "CLOB";
		case Types.CHAR: return "CHAR";
		default: return "VARCHAR";
		}
	}

	private static String className(int t) {
		switch (t) {
		case Types.SMALLINT: return "java.lang.Short";
		case Types.INTEGER: return "java.lang.Integer";
		case Types.BIGINT: return "java.lang.Long";
		case Types.FLOAT: return "java.lang.Float";
		case Types.DOUBLE: return "java.lang.Double";
		case Types.DECIMAL: case Types.NUMERIC: return "java.math.BigDecimal";
		case Types.BOOLEAN: return "java.lang.Boolean";
		case Types.DATE: return "java.sql.Date";
		case Types.TIME: return "java.sql.Time";
		case Types.TIMESTAMP: return "java.sql.Timestamp";
		case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB: return "[B";
		default: return "java.lang.String";
		}
	}

	/** Text of one cell as the client converts it back by columnType. */
	static String cellText(int type, Object v) {
		if (v instanceof byte[]) {
			return Base64.getEncoder().encodeToString((byte[]) v);
		}
		if (v instanceof Date) {
			return SoapMessage.formatDate((Date) v);
		}
		if (v instanceof BigDecimal) {
			return ((BigDecimal) v).toPlainString();
		}
		if (type == Types.BOOLEAN && v instanceof Number) {
			return String.valueOf(((Number) v).intValue() != 0);
		}
		if ((type == Types.INTEGER || type == Types.SMALLINT || type == Types.BIGINT) && v instanceof Boolean) {
			return ((Boolean) v) ? "1" : "0";
		}
		return String.valueOf(v);
	}

	String toXml() {
		XmlOut x = new XmlOut();
		x.open("sqlresponse", "type", type, "date", SoapMessage.formatDate(new Date()), "host", "127.0.0.1", "dbms", dbms,
				"rows", String.valueOf(rows.size()), "code", code, "head", head,
				"auth-insert", String.valueOf(authInsert), "auth-delete", String.valueOf(authDelete), "auth-update", String.valueOf(authUpdate));
		if (gfxtype != null) {
			x.elem("gfxtype", gfxtype);
		}
		if (viewtype != null) {
			x.elem("viewtype", viewtype);
		}
		if (!attributes.isEmpty()) {
			x.open("attributes");
			for (Map.Entry<String, String> e : attributes.entrySet()) {
				x.elem(e.getKey(), e.getValue());
			}
			x.close("attributes");
		}
		x.open("sqlinfo");
		if (stmt != null) {
			x.elem("sqlstmt", stmt);
		}
		if (user != null) {
			x.elem("sqluser", user);
		}
		if (dbms != null) {
			x.elem("sqldbms", dbms);
		}
		x.elem("sqlengine", "H2");
		if (sqltime != null) {
			x.elem("sqltime", sqltime);
		}
		x.elem("sqlcount", sqlcount != null ? sqlcount : rows.size());
		if (sqlserial != null) {
			x.elem("sqlserial", sqlserial);
		}
		if (!tables.isEmpty()) {
			x.open("sqltables");
			for (String[] t : tables) {
				x.open("sqltable", "table", t[0], "bestrowid", t[1], "insert", String.valueOf(authInsert), "delete", String.valueOf(authDelete), "update", String.valueOf(authUpdate));
				for (int i = 2; i + 5 < t.length; i += 6) {
					x.empty("foreignkey", "fk-name", t[i], "fk-table", t[i + 1], "fk-cols", t[i + 2], "pk-name", t[i + 3], "pk-table", t[i + 4], "pk-cols", t[i + 5]);
				}
				x.close("sqltable");
			}
			x.close("sqltables");
		}
		x.close("sqlinfo");
		if (!headers.isEmpty()) {
			x.open("headers");
			for (Object[] h : headers) {
				x.empty("header", "number", String.valueOf(h[0]), "label", h[1], "render", h[2], "colors", h[3], "series", h[4],
						"up_is", String.valueOf(h[5]), "icon_style", String.valueOf(h[6]), "zero_axis", String.valueOf(h[7]));
			}
			x.close("headers");
		}
		if (!columns.isEmpty()) {
			x.open("metadata");
			for (Column c : columns) {
				x.empty("column", "columnName", c.name, "columnLabel", c.label, "columnType", String.valueOf(c.type),
						"columnTypeName", c.typeName, "columnClassName", className(c.type), "columnDisplaySize", String.valueOf(c.displaySize), "tableName", c.table, "schemaName", c.schema,
						"precision", String.valueOf(c.precision), "scale", String.valueOf(c.scale), "isNullable", String.valueOf(c.nullable),
						"isWritable", String.valueOf(c.writable), "isReadOnly", String.valueOf(!c.writable),
						"isAutoIncrement", String.valueOf(c.autoIncrement), "isHidden", "false",
						// the client reads a column's colinfo-* only when colinfo-ishidden is present
						"colinfo-ishidden", c.gfxRender != null || c.header != null ? "false" : null, "colinfo-header", c.header, "colinfo-gfx-render", c.gfxRender);
			}
			x.close("metadata");
			x.open("rowset");
			for (Object[] row : rows) {
				x.open("r");
				for (int i = 0; i < columns.size(); i++) {
					Object v = i < row.length ? row[i] : null;
					if (v == null) {
						x.empty("c", "n", "1");
					} else {
						x.elem("c", cellText(columns.get(i).type, v));
					}
				}
				x.close("r");
			}
			x.close("rowset");
		}
		x.close("sqlresponse");
		return x.toString();
	}
}
