/*
 * Stand-in for the app's SOAP backend, which cannot be had here: the urn:SOAPAPPServer operations
 * (policy, desktops, channels, menus, remote SQL, sync tables, disk tool, device uploads), each
 * computed from the request and the stand-in's tables. Parameters are read by position.
 */
package talverix.stub.soap;

import talverix.stub.soap.StandInSoapServer.Call;
import talverix.stub.soap.StandInSoapServer.Reply;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class AppOperations {

	private AppOperations() {
	}

	/** @return the reply, or null when the operation is not one of these */
	static Reply handle(Call c) throws Exception {
		SoapMessage m = c.msg;
		switch (m.operation) {
		case "getPolicy": return getPolicy(c);
		case "getMessagesBoard": return c.sql(messageBoard(c));
		case "acceptMessageBoard":
			c.update("MERGE INTO soap_message_accept (msg_id, user_code, accepted) KEY (msg_id, user_code) VALUES (?, ?, ?)", m.integer(0, 0), c.user, now());
			return c.sql(messageBoard(c));
		case "getPortalBoxes": return getPortalBoxes(c);
		case "getPortalChannel": return c.sql(portalChannel(c));
		case "getPortalChannelAs": return getPortalChannelAs(c);
		case "getUsers": return getUsers(c);
		case "getServers":
			return c.sql(c.query("SELECT code, engine, is_mirror AS \"isMirror\", is_blocked AS \"isBlocked\" FROM soap_server ORDER BY code"));
		case "getDatabases": return getDatabases(c);
		case "getPanelsJSON": return getPanels(c);
		case "getMenuJSON": return getMenu(c);
		case "findObject": return findObject(c);
		case "addGeoPosition": return addGeoPosition(c);
		case "addNetworkStatistics": return addNetworkStatistics(c);
		case "addVehicleOBDTelemetry": return addVehicleTelemetry(c);
		case "ping": return ping(c);
		case "getMobileApk": return getMobileApk(c);
		case "setMobileDeviceMessageResponses": return setMessageResponses(c);
		case "getMobileSQLCommand": {
			Object sql = c.scalar("SELECT command_sql FROM soap_sql_command WHERE command_code = ?", m.string(0));
			if (sql == null) {
				return c.fault("SOAP-ENV:Client", "Unknown SQL command " + m.string(0));
			}
			return c.ret(String.valueOf(sql));
		}
		case "getSyncTables": return getSyncTables(c);
		case "downloadTable": return downloadTable(c);
		case "downloadTableDone": return downloadTableDone(c);
		case "uploadTable":
			return c.ret(Integer.valueOf(storeRows(c, m.string(0), m.list(1), m.list(2))));
		case "uploadTableGroup": return uploadTableGroup(c);
		case "uploadPlusDownload": return uploadPlusDownload(c);
		case "executeInsert": return rowChange(c, "insert");
		case "executeUpdate": return rowChange(c, "update");
		case "executeDelete": return rowChange(c, "delete");
		case "executeQuery": return executeSql(c, false);
		case "executeCall": return executeSql(c, true);
		case "listFiles": return listFiles(c);
		case "getFileDataDH": return getFileData(c);
		case "deleteFile": return deleteFile(c);
		case "renameTo": return renameFile(c);
		case "mkdir": return c.ret(Boolean.valueOf(file(c, m.string(0), m.string(1)).mkdirs()));
		case "getFileTags":
			return c.sql(c.query("SELECT tag_code, tag_name, tag_color, tag_bgcolor FROM soap_file_tag ORDER BY tag_code"));
		case "findFiles": return findFiles(c);
		case "listContacts": return listContacts(c);
		default: return null;
		}
	}

	static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	// ------------------------------------------------------------------ policy and desktops

	private static Reply getPolicy(Call c) throws SQLException {
		SoapMessage m = c.msg;
		Object first = m.value(0);
		Integer requestedDesk = null;
		if (first instanceof List) {
			// device info: a list of [name, value] pairs, kept as the device reported them
			for (Object pair : (List<?>) first) {
				List<?> p = pair instanceof List ? (List<?>) pair : new ArrayList<Object>();
				c.update("INSERT INTO soap_device_info (user_code, info_key, info_value, received) VALUES (?, ?, ?, ?)",
						c.user, p.size() > 0 ? p.get(0) : null, p.size() > 1 ? p.get(1) : null, now());
			}
		} else if (first != null) {
			requestedDesk = Integer.valueOf(m.integer(0, 0));
		}
		List<Object[]> desks = c.rows("SELECT desk_id, desk_name, desk_bgcolor, desk_bgimage_small, is_default FROM soap_desk"
				+ " WHERE user_code = ? OR user_code IS NULL ORDER BY desk_order, desk_id", c.user);
		Object[] desk = null;
		for (Object[] d : desks) {
			boolean wanted = requestedDesk != null ? requestedDesk.equals(d[0]) : Boolean.TRUE.equals(d[4]);
			if (wanted && desk == null) {
				desk = d;
			}
		}
		if (desk == null && requestedDesk == null && !desks.isEmpty()) {
			desk = desks.get(0);
		}
		if (desk == null) {
			return c.fault("SOAP-ENV:Client", requestedDesk != null ? "Desktop " + requestedDesk + " is not one of user " + c.user
					: "User " + c.user + " has no desktop");
		}
		Map<Object, Object> policy = new LinkedHashMap<Object, Object>();
		// shared entries first, so that the user's own entries replace them
		for (Object[] p : c.rows("SELECT policy_key, policy_value, policy_type FROM soap_policy WHERE user_code IS NULL OR user_code = ?"
				+ " ORDER BY CASE WHEN user_code IS NULL THEN 0 ELSE 1 END", c.user)) {
			policy.put(p[0], typed((String) p[1], (String) p[2]));
		}
		Map<Object, Object> names = new LinkedHashMap<Object, Object>();
		for (Object[] d : desks) {
			names.put(d[0], d[1] != null ? d[1] : String.valueOf(d[0]));
		}
		policy.put("desk_id", desk[0]);
		policy.put("desk_name", desk[1] != null ? desk[1] : String.valueOf(desk[0]));
		policy.put("desk_names", names);
		policy.put("desk_total", Integer.valueOf(desks.size()));
		policy.put("desk_count_boxes", count(c, "SELECT COUNT(*) FROM soap_box WHERE desk_id = ?", desk[0]));
		policy.put("desk_count_files", count(c, "SELECT COUNT(*) FROM soap_desk_item WHERE desk_id = ? AND parent_path = '/'", desk[0]));
		policy.put("desk_count_messages", Integer.valueOf(messageBoard(c).rows.size()));
		policy.put("desk_bgcolor", desk[2]);
		policy.put("desk_bgimage_small", desk[3]);
		List<Object> roles = new ArrayList<Object>();
		for (Object[] r : c.rows("SELECT role_code FROM soap_user_role WHERE user_code = ? ORDER BY role_code", c.user)) {
			roles.add(r[0]);
		}
		policy.put("roles", roles);
		return c.ret(policy);
	}

	private static Object typed(String value, String type) {
		if (value == null) {
			return null;
		}
		switch (type == null ? "string" : type.toLowerCase(Locale.ROOT)) {
		case "int": return Integer.valueOf(value.trim());
		case "long": return Long.valueOf(value.trim());
		case "double": return Double.valueOf(value.trim());
		case "boolean": return Boolean.valueOf(value.trim());
		default: return value;
		}
	}

	private static Integer count(Call c, String sql, Object... params) throws SQLException {
		Object n = c.scalar(sql, params);
		return Integer.valueOf(n == null ? 0 : ((Number) n).intValue());
	}

	private static SqlResponse messageBoard(Call c) throws SQLException {
		return c.query("SELECT m.msg_id, m.msg_type, m.msg_text, m.msg_date FROM soap_message m"
				+ " WHERE (m.user_code IS NULL OR m.user_code = ?)"
				+ " AND NOT EXISTS (SELECT 1 FROM soap_message_accept a WHERE a.msg_id = m.msg_id AND a.user_code = ?) ORDER BY m.msg_id", c.user, c.user);
	}

	/** The user's desk: the one named, else the default one. */
	private static Integer userDesk(Call c, Integer wanted) throws SQLException {
		for (Object[] d : c.rows("SELECT desk_id FROM soap_desk WHERE user_code = ? OR user_code IS NULL ORDER BY is_default DESC, desk_order, desk_id", c.user)) {
			if (wanted == null || wanted.equals(d[0])) {
				return (Integer) d[0];
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ channels

	private static Reply getPortalBoxes(Call c) throws SQLException {
		// the client writes the desk id only in an XML comment: <!-- desk N -->
		Integer wanted = null;
		for (String comment : c.msg.op.comments) {
			if (comment.startsWith("desk ")) {
				wanted = Integer.valueOf(comment.substring(5).trim());
			}
		}
		Integer desk = userDesk(c, wanted);
		List<Object> boxes = new ArrayList<Object>();
		for (Object[] b : c.rows("SELECT b.box_id, b.channel_code, b.desk_id, b.box_head, ch.channel_name, ch.channel_head, ch.db_mode, ch.url, ch.link,"
				+ " ch.description, ch.sb_required, ch.gps, ch.ch_info FROM soap_box b JOIN soap_channel ch ON ch.channel_code = b.channel_code"
				+ " WHERE b.desk_id = ? ORDER BY b.box_order, b.box_id", desk)) {
			Map<String, Object> attr = new LinkedHashMap<String, Object>();
			attr.put("sbRequired", b[10]);
			attr.put("gps", b[11]);
			attr.put("chInfo", b[12]);
			Map<String, Object> channel = new LinkedHashMap<String, Object>();
			channel.put("channelCode", b[1]);
			channel.put("dbMode", b[6]);
			channel.put("name", b[4]);
			channel.put("head", b[5]);
			channel.put("url", b[7]);
			channel.put("link", b[8]);
			channel.put("description", b[9]);
			channel.put("modelAttr", attr);
			Map<String, Object> runtime = new LinkedHashMap<String, Object>();
			runtime.put("channel", channel);
			List<Object> tabs = new ArrayList<Object>();
			for (Object[] t : c.rows("SELECT tab_id, tab_name, tab_head FROM soap_channel_tab WHERE channel_code = ? ORDER BY tab_order, tab_id", b[1])) {
				Map<String, Object> head = new LinkedHashMap<String, Object>();
				head.put("name", t[2] != null ? t[2] : t[1]);
				Map<String, Object> tab = new LinkedHashMap<String, Object>();
				tab.put("tabId", t[0]);
				tab.put("tabName", t[1]);
				tab.put("head", head);
				tabs.add(tab);
			}
			Map<String, Object> box = new LinkedHashMap<String, Object>();
			box.put("boxId", b[0]);
			box.put("code", b[1]);
			box.put("deskId", b[2]);
			box.put("channelHead", b[3] != null ? b[3] : b[4]);
			box.put("runtimeData", runtime);
			box.put("tabs", tabs);
			boxes.add(box);
		}
		return c.ret(json(boxes));
	}

	/** Runs the SQL of a box's tab (deskid, boxid, tab id, invalidate[, vars]). */
	private static SqlResponse portalChannel(Call c) throws SQLException {
		SoapMessage m = c.msg;
		int deskId = m.integer(0, 0), boxId = m.integer(1, 0);
		String tabId = m.string(2);
		Map<Object, Object> vars = m.count() > 4 ? m.map(4) : new LinkedHashMap<Object, Object>();
		List<Object[]> box = c.rows("SELECT ch.channel_code, ch.channel_head, ch.channel_dbms FROM soap_box b JOIN soap_channel ch ON ch.channel_code = b.channel_code"
				+ " WHERE b.box_id = ? AND b.desk_id = ?", boxId, deskId);
		if (box.isEmpty() || userDesk(c, Integer.valueOf(deskId)) == null) {
			throw new IllegalArgumentException("No box " + boxId + " on desktop " + deskId + " of user " + c.user);
		}
		// the tab named, else the first one (channels in db mode 2 send "[jvm]")
		Object[] tab = null;
		for (Object[] t : c.rows("SELECT tab_id, tab_head, tab_sql, tab_gfxtype, tab_viewtype, tab_gfx_x FROM soap_channel_tab WHERE channel_code = ?"
				+ " ORDER BY tab_order, tab_id", box.get(0)[0])) {
			if (tab == null || t[0].equals(tabId) && !tab[0].equals(tabId)) {
				tab = t;
			}
		}
		if (tab == null) {
			throw new IllegalArgumentException("Channel " + box.get(0)[0] + " has no tab");
		}
		String dbms = (String) box.get(0)[2];
		c.useDatabase(dbms);
		long t0 = System.currentTimeMillis();
		SqlResponse r = queryNamed(c, (String) tab[2], vars);
		c.useOwnTables();
		r.type = "objsql";
		r.code = (String) box.get(0)[0];
		r.dbms = dbms;
		r.head = (String) tab[1];
		r.gfxtype = (String) tab[3];
		r.viewtype = (String) tab[4];
		// the tab's chart marks: category column, each series column's mark and header, the headers
		if (tab[5] != null) {
			r.attributes.put("ch_gfxx", (String) tab[5]);
		}
		for (Object[] mark : c.rows("SELECT colname, gfx_render, header_number FROM soap_channel_column WHERE channel_code = ? AND tab_id = ?", box.get(0)[0], tab[0])) {
			for (SqlResponse.Column col : r.columns) {
				if (col.name.equalsIgnoreCase((String) mark[0])) {
					col.gfxRender = (String) mark[1];
					col.header = (Integer) mark[2];
				}
			}
		}
		r.headers.addAll(c.rows("SELECT header_number, label, render, colors, series, up_is, icon_style, zero_axis FROM soap_channel_header"
				+ " WHERE channel_code = ? AND tab_id = ? ORDER BY header_number", box.get(0)[0], tab[0]));
		r.stmt = (String) tab[2];
		r.sqltime = Integer.valueOf((int) (System.currentTimeMillis() - t0));
		return r;
	}

	private static Reply getPortalChannelAs(Call c) throws SQLException {
		// deskid, boxid, tab, type, invalidate: the same query as getPortalChannel, exported
		SoapMessage m = c.msg;
		String type = m.string(3);
		SoapMessage.Node typeNode = m.op.children.remove(3);
		SqlResponse r;
		try {
			r = portalChannel(c);
		} finally {
			m.op.children.add(3, typeNode);
		}
		StringBuilder out = new StringBuilder();
		boolean csv = "csv".equalsIgnoreCase(type);
		if (!csv) {
			out.append("<html><head><meta charset=\"utf-8\"></head><body><table border=\"1\">\n<tr>");
		}
		for (int i = 0; i < r.columns.size(); i++) {
			String label = r.columns.get(i).label;
			out.append(csv ? (i > 0 ? "," : "") + csvField(label) : "<th>" + XmlOut.esc(label) + "</th>");
		}
		out.append(csv ? "\r\n" : "</tr>\n");
		for (Object[] row : r.rows) {
			out.append(csv ? "" : "<tr>");
			for (int i = 0; i < row.length; i++) {
				String v = row[i] == null ? "" : SqlResponse.cellText(r.columns.get(i).type, row[i]);
				out.append(csv ? (i > 0 ? "," : "") + csvField(v) : "<td>" + XmlOut.esc(v) + "</td>");
			}
			out.append(csv ? "\r\n" : "</tr>\n");
		}
		if (!csv) {
			out.append("</table></body></html>\n");
		}
		return c.ret(out.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String csvField(String s) {
		return s.indexOf(',') < 0 && s.indexOf('"') < 0 && s.indexOf('\n') < 0 ? s : "\"" + s.replace("\"", "\"\"") + "\"";
	}

	/** Runs SQL whose :NAME markers are bound, as parameters, to the values of vars. */
	static SqlResponse queryNamed(Call c, String sql, Map<?, ?> vars) throws SQLException {
		Map<String, Object> byName = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> e : vars.entrySet()) {
			byName.put(String.valueOf(e.getKey()).toLowerCase(Locale.ROOT), e.getValue());
		}
		List<Object> params = new ArrayList<Object>();
		StringBuilder out = new StringBuilder();
		char quote = 0;
		for (int i = 0; i < sql.length(); i++) {
			char ch = sql.charAt(i);
			if (quote != 0) {
				if (ch == quote) {
					quote = 0;
				}
				out.append(ch);
			} else if (ch == '\'' || ch == '"') {
				quote = ch;
				out.append(ch);
			} else if (ch == ':' && i + 1 < sql.length() && Character.isJavaIdentifierStart(sql.charAt(i + 1))
					&& (i == 0 || sql.charAt(i - 1) != ':')) {
				int j = i + 1;
				while (j < sql.length() && Character.isJavaIdentifierPart(sql.charAt(j))) {
					j++;
				}
				params.add(byName.get(sql.substring(i + 1, j).toLowerCase(Locale.ROOT)));
				out.append('?');
				i = j - 1;
			} else {
				out.append(ch);
			}
		}
		return c.query(out.toString(), params.toArray());
	}

	// ------------------------------------------------------------------ users, databases, menus

	private static Reply getUsers(Call c) throws SQLException {
		// the last position a user's device sent wins over the one kept with the user
		return c.sql(c.query("SELECT u.user_code AS code, u.user_name, u.user_code, u.user_mail, u.user_photo,"
				+ " COALESCE((SELECT g.latitude FROM soap_geoposition g WHERE g.user_code = u.user_code ORDER BY g.position_time DESC, g.seqno DESC FETCH FIRST 1 ROW ONLY), u.user_latitude) AS user_latitude,"
				+ " COALESCE((SELECT g.longitude FROM soap_geoposition g WHERE g.user_code = u.user_code ORDER BY g.position_time DESC, g.seqno DESC FETCH FIRST 1 ROW ONLY), u.user_longitude) AS user_longitude"
				+ " FROM soap_user u ORDER BY u.user_code"));
	}

	private static Reply getDatabases(Call c) throws SQLException {
		String server = c.msg.count() > 0 ? c.msg.string(0) : null;
		return c.sql(c.query("SELECT d.code, d.name, d.info, d.server, d.auth_select, d.auth_insert, d.auth_delete, d.auth_update,"
				+ " d.auth_soap_obj, d.auth_soap_sql, d.auth_soap_xml,"
				+ " (SELECT LISTAGG(s.schema_code, ',') WITHIN GROUP (ORDER BY s.schema_code) FROM soap_olap_schema s WHERE s.dbms = d.code) AS olap_schema_codes,"
				+ " (SELECT LISTAGG(COALESCE(s.schema_name, s.schema_code), ',') WITHIN GROUP (ORDER BY s.schema_code) FROM soap_olap_schema s WHERE s.dbms = d.code) AS olap_schema_names,"
				+ " d.logo_img FROM soap_database d WHERE ? IS NULL OR d.server = ? ORDER BY d.code", server, server));
	}

	private static Reply getPanels(Call c) throws SQLException {
		String prefix = c.msg.count() > 1 ? c.msg.string(1) : null;
		List<Object> tabs = new ArrayList<Object>();
		for (Object[] t : c.rows("SELECT tab_code, tab_name, tab_hint, tab_icon FROM soap_menu_tab WHERE dbms = ? AND (? IS NULL OR tab_code LIKE ?)"
				+ " ORDER BY tab_order, tab_code", c.msg.string(0), prefix, prefix + "%")) {
			tabs.add(object(new String[] { "tab_code", "tab_name", "tab_hint", "tab_icon" }, t));
		}
		return c.ret(json(tabs));
	}

	private static Reply getMenu(Call c) throws SQLException {
		String root = c.msg.string(2);
		root = root == null || root.length() == 0 ? null : root;
		List<Object> apps = new ArrayList<Object>();
		for (Object[] a : c.rows("SELECT tab_code, app_root, app_name, app_hint, app_icon, app_object FROM soap_menu_app WHERE dbms = ? AND tab_code = ?"
				+ " AND ((? IS NULL AND app_parent IS NULL) OR app_parent = ?) ORDER BY app_order, app_name", c.msg.string(0), c.msg.string(1), root, root)) {
			apps.add(object(new String[] { "tab_code", "app_root", "app_name", "app_hint", "app_icon", "app_object" }, a));
		}
		return c.ret(json(apps));
	}

	private static Reply findObject(Call c) throws SQLException {
		String find = "%" + String.valueOf(c.msg.string(1)).trim().toLowerCase(Locale.ROOT) + "%";
		return c.sql(c.query("SELECT code, name, CAST(RANK() OVER (ORDER BY user_count DESC, global_count DESC) AS INTEGER) AS user_ranking, user_count, global_count FROM ("
				+ " SELECT o.obj_code AS code, o.obj_name AS name,"
				+ " CAST((SELECT COUNT(DISTINCT h.run_id) FROM soap_object_history h WHERE h.dbms = o.dbms AND h.obj_code = o.obj_code AND h.user_code = ?) AS INTEGER) AS user_count,"
				+ " CAST((SELECT COUNT(DISTINCT h.run_id) FROM soap_object_history h WHERE h.dbms = o.dbms AND h.obj_code = o.obj_code) AS INTEGER) AS global_count"
				+ " FROM soap_object o WHERE o.dbms = ? AND (LOWER(o.obj_code) LIKE ? OR LOWER(o.obj_name) LIKE ?)) t ORDER BY user_ranking, code",
				c.user, c.msg.string(0), find, find));
	}

	private static Map<String, Object> object(String[] keys, Object[] values) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keys.length; i++) {
			o.put(keys[i], values[i]);
		}
		return o;
	}

	static String json(Object v) {
		if (v == null) {
			return "null";
		}
		if (v instanceof Map) {
			StringBuilder b = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (e.getValue() == null) {
					continue;
				}
				b.append(b.length() > 1 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
			}
			return b.append('}').toString();
		}
		if (v instanceof List) {
			StringBuilder b = new StringBuilder("[");
			for (Object o : (List<?>) v) {
				b.append(b.length() > 1 ? "," : "").append(json(o));
			}
			return b.append(']').toString();
		}
		if (v instanceof Number || v instanceof Boolean) {
			return String.valueOf(v);
		}
		String s = String.valueOf(v);
		StringBuilder b = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '"' || ch == '\\') {
				b.append('\\').append(ch);
			} else if (ch < 0x20) {
				b.append(String.format("\\u%04x", (int) ch));
			} else {
				b.append(ch);
			}
		}
		return b.append('"').toString();
	}

	// ------------------------------------------------------------------ device uploads

	private static Object at(List<Object> list, int i) {
		return i < list.size() ? list.get(i) : null;
	}

	private static Reply addGeoPosition(Call c) throws SQLException {
		SoapMessage m = c.msg;
		List<List<Object>> cols = new ArrayList<List<Object>>();
		for (int i = 0; i < 11; i++) {
			cols.add(m.list(i));
		}
		for (int r = 0; r < cols.get(3).size(); r++) {
			Object[] v = new Object[12];
			v[0] = c.user;
			for (int i = 0; i < 11; i++) {
				v[i + 1] = at(cols.get(i), r);
			}
			c.update("INSERT INTO soap_geoposition (user_code, device_location_id, provider, track_id, latitude, longitude, altitude, accuracy,"
					+ " speed, bearing, distance, position_time) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", v);
		}
		return c.envelope("");
	}

	private static Reply addNetworkStatistics(Call c) throws SQLException {
		SoapMessage m = c.msg;
		List<Object> pkg = m.list(0), in = m.list(1), out = m.list(2), inTotal = m.list(3), outTotal = m.list(4), date = m.list(5);
		for (int r = 0; r < pkg.size(); r++) {
			c.update("INSERT INTO soap_network_statistics (user_code, package_name, bytes_in, bytes_out, bytes_in_total, bytes_out_total, bytes_date)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?)", c.user, pkg.get(r), at(in, r), at(out, r), at(inTotal, r), at(outTotal, r), at(date, r));
		}
		return c.envelope("");
	}

	private static Reply addVehicleTelemetry(Call c) throws SQLException {
		SoapMessage m = c.msg;
		String vehicle = m.string(0);
		List<List<Object>> cols = new ArrayList<List<Object>>();
		for (int i = 1; i <= 9; i++) {
			cols.add(m.list(i));
		}
		for (int r = 0; r < cols.get(1).size(); r++) {
			Object[] v = new Object[11];
			v[0] = c.user;
			v[1] = vehicle;
			for (int i = 0; i < 9; i++) {
				v[i + 2] = at(cols.get(i), r);
			}
			c.update("INSERT INTO soap_vehicle_telemetry (user_code, vehicle_id, measure_id, vehicle_speed, vehicle_rpm, vehicle_maf, vehicle_throttle,"
					+ " vehicle_fuel_level, vehicle_fuel_rate, vehicle_fuel_type, measure_time) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", v);
		}
		return c.envelope("");
	}

	/** ping: with device status arrays, stores them and answers how many rows were stored. */
	private static Reply ping(Call c) throws SQLException {
		SoapMessage m = c.msg;
		int stored = 0;
		if (m.count() >= 7) {
			List<Object> time = m.list(0), battery = m.list(1), gps = m.list(2), lat = m.list(3), lng = m.list(4), network = m.list(5), activity = m.list(6);
			for (int r = 0; r < time.size(); r++) {
				stored += c.update("INSERT INTO soap_device_status (user_code, device_time, battery, gps, lat, lng, network, activity) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
						c.user, time.get(r), at(battery, r), at(gps, r), at(lat, r), at(lng, r), at(network, r), at(activity, r));
			}
		}
		return c.ret(Integer.valueOf(stored));
	}

	private static Reply getMobileApk(Call c) throws SQLException, IOException {
		List<Object[]> apk = c.rows("SELECT apk_version, apk_data FROM soap_apk WHERE apk_code = ? AND apk_version >= ? ORDER BY apk_version DESC",
				c.msg.string(0), c.msg.integer(1, 0));
		if (apk.isEmpty()) {
			return c.fault("SOAP-ENV:Client", "No version of " + c.msg.string(0) + " newer than " + c.msg.integer(1, 0));
		}
		return c.attachment((byte[]) apk.get(0)[1], "application/vnd.android.package-archive");
	}

	private static Reply setMessageResponses(Call c) throws SQLException {
		SoapMessage m = c.msg;
		List<Object> id = m.list(0), data = m.list(1), date = m.list(2), type = m.list(3), extra = m.list(4);
		for (int r = 0; r < id.size(); r++) {
			c.update("INSERT INTO soap_message_response (user_code, message_id, message_data, response_date, extra_type, extra_data) VALUES (?, ?, ?, ?, ?, ?)",
					c.user, id.get(r), at(data, r), at(date, r), at(type, r), at(extra, r));
		}
		return c.envelope("");
	}

	private static Reply listContacts(Call c) throws SQLException {
		Date since = c.msg.date(0);
		return c.sql(c.query("SELECT uid, tree_id, user_code, book_fn, book_ln, book_nn, book_mobile, book_hp, book_wp1, book_fax, book_wfax, book_op,"
				+ " book_pobox, book_wa, book_wc, book_ws, book_wco, book_ha, book_hc, book_hs, book_hz, book_hco, book_pu, book_wu, book_bd, book_com,"
				+ " book_date_updated FROM soap_contact WHERE ? IS NULL OR book_date_updated > ? ORDER BY uid", since, since));
	}

	// ------------------------------------------------------------------ tables of a database

	/** The schema-qualified name of an existing table of a database, or an error. */
	static String table(Call c, String database, String table) throws SQLException {
		Object schema = database == null ? null : c.scalar("SELECT db_schema FROM soap_database WHERE code = ?", database);
		String s = schema != null ? String.valueOf(schema) : "public";
		Object found = c.scalar("SELECT table_name FROM information_schema.tables WHERE LOWER(table_schema) = LOWER(?) AND LOWER(table_name) = LOWER(?)", s, table);
		if (found == null) {
			throw new IllegalArgumentException("No table " + table + " in database " + database);
		}
		return quote(s) + "." + quote(String.valueOf(found));
	}

	/** Column names of a qualified table, in order, as H2 spells them. */
	static List<String> columns(Call c, String qualified) throws SQLException {
		List<String> cols = new ArrayList<String>();
		try (Statement st = c.db.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + qualified + " WHERE 1 = 0")) {
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				cols.add(rs.getMetaData().getColumnName(i));
			}
		}
		return cols;
	}

	/** The table's column as H2 spells it; "rowid" is H2's _ROWID_. */
	static String column(List<String> cols, String name) {
		if (name.equalsIgnoreCase("rowid") || name.equalsIgnoreCase("oid")) {
			return "_ROWID_";
		}
		for (String col : cols) {
			if (col.equalsIgnoreCase(name)) {
				return quote(col);
			}
		}
		throw new IllegalArgumentException("No column " + name);
	}

	static String quote(String identifier) {
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}

	private static String[] split(String table) {
		int dot = table.indexOf("\".\"");
		return new String[] { table.substring(1, dot), table.substring(dot + 3, table.length() - 1) };
	}

	/** Primary key columns of a qualified table, comma separated, or null. */
	static String primaryKey(Call c, String qualified) throws SQLException {
		String[] st = split(qualified);
		StringBuilder pk = new StringBuilder();
		try (ResultSet rs = c.db.getMetaData().getPrimaryKeys(null, st[0], st[1])) {
			while (rs.next()) {
				pk.append(pk.length() > 0 ? "," : "").append(rs.getString("COLUMN_NAME"));
			}
		}
		return pk.length() > 0 ? pk.toString() : null;
	}

	/** The sqltable entry of a table: its name, best row id and the tables that refer to it. */
	static String[] tableInfo(Call c, String name, String qualified, String pk) throws SQLException {
		List<String> info = new ArrayList<String>();
		info.add(name);
		info.add(pk != null ? pk : primaryKey(c, qualified));
		String[] st = split(qualified);
		Map<String, String[]> fks = new LinkedHashMap<String, String[]>();
		try (ResultSet rs = c.db.getMetaData().getExportedKeys(null, st[0], st[1])) {
			while (rs.next()) {
				String key = rs.getString("FK_NAME") + "/" + rs.getString("FKTABLE_NAME");
				String[] fk = fks.get(key);
				if (fk == null) {
					fks.put(key, new String[] { rs.getString("FK_NAME"), rs.getString("FKTABLE_NAME"), rs.getString("FKCOLUMN_NAME"),
							rs.getString("PK_NAME"), rs.getString("PKTABLE_NAME"), rs.getString("PKCOLUMN_NAME") });
				} else {
					fk[2] += "," + rs.getString("FKCOLUMN_NAME");
					fk[5] += "," + rs.getString("PKCOLUMN_NAME");
				}
			}
		}
		for (String[] fk : fks.values()) {
			for (String s : fk) {
				info.add(s);
			}
		}
		return info.toArray(new String[info.size()]);
	}

	private static boolean[] rights(Call c, String database) throws SQLException {
		List<Object[]> r = c.rows("SELECT auth_insert, auth_delete, auth_update FROM soap_database WHERE code = ?", database);
		if (r.isEmpty()) {
			return new boolean[] { true, true, true };
		}
		return new boolean[] { Boolean.TRUE.equals(r.get(0)[0]), Boolean.TRUE.equals(r.get(0)[1]), Boolean.TRUE.equals(r.get(0)[2]) };
	}

	/** executeQuery / executeCall: runs the SQL sent against the database's schema. */
	private static Reply executeSql(Call c, boolean call) throws SQLException {
		String database = c.msg.string(0), sql = c.msg.string(1);
		boolean[] rights = rights(c, database);
		Object dbSchema = c.scalar("SELECT db_schema FROM soap_database WHERE code = ?", database);
		String schema = dbSchema != null ? String.valueOf(dbSchema) : "public";
		long t0 = System.currentTimeMillis();
		SqlResponse r;
		c.useDatabase(database);
		try (Statement st = call ? c.db.prepareCall(sql) : c.db.createStatement()) {
			boolean hasResult = call ? ((CallableStatement) st).execute() : st.execute(sql);
			if (hasResult) {
				try (ResultSet rs = st.getResultSet()) {
					r = SqlResponse.of(rs);
				}
			} else {
				r = new SqlResponse();
				r.sqlcount = Integer.valueOf(st.getUpdateCount());
			}
		}
		c.useOwnTables();
		Set<String> seen = new LinkedHashSet<String>();
		for (SqlResponse.Column col : r.columns) {
			if (col.table != null && seen.add(col.table)) {
				String qualified = quote(col.schema != null ? col.schema : schema) + "." + quote(col.table);
				r.tables.add(tableInfo(c, col.table, qualified, null));
			}
		}
		// the client edits a row through its rowid column: a result without one is read-only
		boolean editable = addRowids(c, r, schema);
		r.type = "rawsql";
		r.dbms = database;
		r.stmt = sql;
		r.user = c.user;
		r.sqltime = Integer.valueOf((int) (System.currentTimeMillis() - t0));
		r.authInsert = rights[0] && editable;
		r.authDelete = rights[1] && editable;
		r.authUpdate = rights[2] && editable;
		return c.sql(r);
	}

	/**
	 * Adds the rowid column (H2's _ROWID_, of the row that the table's key columns in the result
	 * select) to a result whose columns all come from one table; the result's bestrowid is that key.
	 * @return whether the rows carry a rowid, sent with them or added here
	 */
	private static boolean addRowids(Call c, SqlResponse r, String schema) throws SQLException {
		SqlResponse.Column from = null;
		for (SqlResponse.Column col : r.columns) {
			if (col.name.equalsIgnoreCase("rowid")) {
				return true;
			}
			if (col.table == null || from != null && !(col.table.equals(from.table) && String.valueOf(col.schema).equals(String.valueOf(from.schema)))) {
				return false;
			}
			from = col;
		}
		if (from == null) {
			return false;
		}
		String qualified = quote(from.schema != null ? from.schema : schema) + "." + quote(from.table);
		String pk = primaryKey(c, qualified);
		if (pk == null) {
			return false;
		}
		List<Integer> keys = new ArrayList<Integer>();
		StringBuilder where = new StringBuilder();
		for (String k : pk.split(",")) {
			int at = -1;
			for (int i = 0; i < r.columns.size(); i++) {
				if (r.columns.get(i).name.equalsIgnoreCase(k)) {
					at = i;
				}
			}
			if (at < 0) {
				return false;
			}
			keys.add(Integer.valueOf(at));
			where.append(where.length() > 0 ? " AND " : "").append(quote(k)).append(" = ?");
		}
		try (PreparedStatement ps = c.db.prepareStatement("SELECT _ROWID_ FROM " + qualified + " WHERE " + where)) {
			for (int n = 0; n < r.rows.size(); n++) {
				Object[] row = r.rows.get(n);
				for (int i = 0; i < keys.size(); i++) {
					ps.setObject(i + 1, row[keys.get(i).intValue()]);
				}
				Object[] withRowid = Arrays.copyOf(row, r.columns.size() + 1);
				try (ResultSet rs = ps.executeQuery()) {
					withRowid[r.columns.size()] = rs.next() ? Long.valueOf(rs.getLong(1)) : null;
				}
				r.rows.set(n, withRowid);
			}
		}
		SqlResponse.Column rowid = new SqlResponse.Column("rowid", Types.BIGINT);
		rowid.table = from.table;
		rowid.schema = from.schema;
		r.columns.add(rowid);
		return true;
	}

	/**
	 * executeInsert (database, table, dd_name, dd_type, dd_data), executeUpdate (the same plus
	 * pk_name, pk_type, pk_data) and executeDelete (database, table, pk_name, pk_type, pk_data):
	 * the row change, with every value bound as a parameter. Inserts answer the new key in
	 * sqlserial, the others the affected rows in sqlcount.
	 */
	private static Reply rowChange(Call c, String kind) throws SQLException {
		SoapMessage m = c.msg;
		String database = m.string(0), name = m.string(1);
		String qualified = table(c, database, name);
		List<String> cols = columns(c, qualified);
		int p = 2;
		List<Object> ddName = null, ddType = null, ddData = null, pkName = new ArrayList<Object>(), pkType = null, pkData = null;
		if (!kind.equals("delete")) {
			ddName = m.list(p++);
			ddType = m.list(p++);
			ddData = m.list(p++);
		}
		if (!kind.equals("insert")) {
			pkName = m.list(p++);
			pkType = m.list(p++);
			pkData = m.list(p++);
		}
		StringBuilder sql = new StringBuilder();
		List<Object[]> binds = new ArrayList<Object[]>();
		if (kind.equals("insert")) {
			StringBuilder values = new StringBuilder();
			sql.append("INSERT INTO ").append(qualified).append(" (");
			for (int i = 0; i < ddName.size(); i++) {
				sql.append(i > 0 ? ", " : "").append(column(cols, String.valueOf(ddName.get(i))));
				values.append(i > 0 ? ", " : "").append('?');
				binds.add(new Object[] { at(ddData, i), at(ddType, i) });
			}
			sql.append(") VALUES (").append(values).append(')');
		} else {
			if (kind.equals("update")) {
				sql.append("UPDATE ").append(qualified).append(" SET ");
				for (int i = 0; i < ddName.size(); i++) {
					sql.append(i > 0 ? ", " : "").append(column(cols, String.valueOf(ddName.get(i)))).append(" = ?");
					binds.add(new Object[] { at(ddData, i), at(ddType, i) });
				}
			} else {
				sql.append("DELETE FROM ").append(qualified);
			}
			if (pkName.isEmpty()) {
				throw new IllegalArgumentException("No key columns for " + kind + " on " + name);
			}
			sql.append(" WHERE ");
			for (int i = 0; i < pkName.size(); i++) {
				sql.append(i > 0 ? " AND " : "").append(column(cols, String.valueOf(pkName.get(i)))).append(" = ?");
				binds.add(new Object[] { at(pkData, i), at(pkType, i) });
			}
		}
		SqlResponse r = new SqlResponse();
		try (PreparedStatement ps = c.db.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < binds.size(); i++) {
				Object v = binds.get(i)[0];
				int type = binds.get(i)[1] instanceof Number ? ((Number) binds.get(i)[1]).intValue() : Types.VARCHAR;
				if (v == null) {
					ps.setNull(i + 1, type);
				} else {
					ps.setObject(i + 1, v instanceof Date && !(v instanceof Timestamp) ? new Timestamp(((Date) v).getTime()) : v);
				}
			}
			r.sqlcount = Integer.valueOf(ps.executeUpdate());
			if (kind.equals("insert")) {
				try (ResultSet keys = ps.getGeneratedKeys()) {
					Object key = keys.next() ? keys.getObject(1) : null;
					r.sqlserial = Long.valueOf(key instanceof Number ? ((Number) key).longValue() : 0L);
				}
			}
		}
		if (kind.equals("delete") && r.sqlcount.intValue() > 0 && pkName.size() == 1) {
			// remembered for the sync tables that download this table in mode X
			for (Object[] st : c.rows("SELECT table_name, table_column_pk FROM soap_sync_table WHERE LOWER(COALESCE(source_table, table_name)) = LOWER(?)", name)) {
				if (String.valueOf(pkName.get(0)).equalsIgnoreCase((String) st[1])) {
					c.update("INSERT INTO soap_sync_deleted (table_name, row_key, deleted) VALUES (?, ?, ?)", st[0], String.valueOf(pkData.get(0)), now());
				}
			}
		}
		boolean[] rights = rights(c, database);
		r.type = "rawsql";
		r.dbms = database;
		r.stmt = sql.toString();
		r.user = c.user;
		r.authInsert = rights[0];
		r.authDelete = rights[1];
		r.authUpdate = rights[2];
		return c.sql(r);
	}

	// ------------------------------------------------------------------ sync tables

	/** A sync table of the user by its device name: table_name, table_dbms, source, mode, pk, lastmodified, download cond, fullresync */
	private static Object[] syncTable(Call c, String name) throws SQLException {
		List<Object[]> r = c.rows("SELECT table_name, table_dbms, COALESCE(source_table, table_name), table_mode, table_column_pk, table_column_lastmodified,"
				+ " table_condition_download, table_date_fullresync FROM soap_sync_table WHERE LOWER(table_name) = LOWER(?) AND (user_code IS NULL OR user_code = ?)", name, c.user);
		if (r.isEmpty()) {
			throw new IllegalArgumentException("No sync table " + name + " for user " + c.user);
		}
		return r.get(0);
	}

	/** md5 of a table's column names and types: it changes when the server table changes. */
	private static String tableMd5(Call c, String qualified) throws SQLException {
		StringBuilder b = new StringBuilder();
		try (Statement st = c.db.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + qualified + " WHERE 1 = 0")) {
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				// as the device digests the columns it was sent: "name:type;" with the types sent in the metadata
				b.append(rs.getMetaData().getColumnLabel(i).toLowerCase(Locale.ROOT)).append(':').append(SqlResponse.clientType(rs.getMetaData().getColumnType(i))).append(';');
			}
		}
		return StandInSoapServer.md5Hex(b.toString());
	}

	private static Reply getSyncTables(Call c) throws SQLException {
		for (Map.Entry<Object, Object> e : c.msg.map(0).entrySet()) {
			Object n = e.getValue();
			c.update("MERGE INTO soap_sync_report (user_code, table_name, local_rows, reported) KEY (user_code, table_name) VALUES (?, ?, ?, ?)",
					c.user, String.valueOf(e.getKey()), n instanceof Number ? n : n == null ? null : Integer.valueOf(String.valueOf(n).trim()), now());
		}
		SqlResponse r = new SqlResponse();
		r.column("table_name", Types.VARCHAR).column("table_dbms", Types.VARCHAR).column("table_mode", Types.VARCHAR).column("table_md5", Types.VARCHAR)
				.column("table_column_pk", Types.VARCHAR).column("table_column_lastmodified", Types.VARCHAR).column("table_condition_download", Types.VARCHAR)
				.column("table_condition_upload", Types.VARCHAR).column("table_condition_delete", Types.VARCHAR).column("table_date_fullresync", Types.TIMESTAMP)
				.column("table_order", Types.INTEGER).column("table_group", Types.VARCHAR).column("table_query_limit", Types.INTEGER)
				.column("table_column_upload_sort", Types.VARCHAR).column("crontab_schedule", Types.VARCHAR).column("crontab_delay", Types.INTEGER);
		// the device lower-cases the column names it is sent, so they come as '' rather than NULL
		for (Object[] t : c.rows("SELECT table_name, table_dbms, table_mode, COALESCE(source_table, table_name), COALESCE(table_column_pk, ''),"
				+ " COALESCE(table_column_lastmodified, ''), table_condition_download, table_condition_upload, table_condition_delete, table_date_fullresync,"
				+ " table_order, table_group, table_query_limit, COALESCE(table_column_upload_sort, ''), crontab_schedule, crontab_delay FROM soap_sync_table"
				+ " WHERE user_code IS NULL OR user_code = ? ORDER BY table_order, table_name", c.user)) {
			String md5 = tableMd5(c, table(c, (String) t[1], (String) t[3]));
			r.row(t[0], t[1], t[2], md5, t[4], t[5], t[6], t[7], t[8], t[9], t[10], t[11], t[12], t[13], t[14], t[15]);
		}
		Object rule = c.scalar("SELECT policy_value FROM soap_policy WHERE policy_key = 'sync_rule' AND (user_code IS NULL OR user_code = ?)"
				+ " ORDER BY CASE WHEN user_code IS NULL THEN 0 ELSE 1 END DESC FETCH FIRST 1 ROW ONLY", c.user);
		if (rule != null) {
			r.attributes.put("sync_rule", String.valueOf(rule));
		}
		r.user = c.user;
		return c.sql(r);
	}

	/**
	 * downloadTable (client_database, client_cond, client_table_name, client_table_mode,
	 * client_table_md5, last sync, vars): the rows changed since the last sync (modes D, M, N) or
	 * the keys deleted since then (mode X).
	 */
	private static Reply downloadTable(Call c) throws SQLException {
		SoapMessage m = c.msg;
		String name = m.string(2), mode = m.string(3), md5 = m.string(4);
		Date since = m.date(5);
		Map<Object, Object> vars = m.map(6);
		Object[] st = syncTable(c, name);
		String qualified = table(c, (String) st[1], (String) st[2]);
		String pk = st[4] != null ? (String) st[4] : primaryKey(c, qualified);
		SqlResponse r;
		if ("X".equals(mode)) {
			if (pk == null || pk.indexOf(',') >= 0) {
				throw new IllegalArgumentException("Mode X needs a one-column key on sync table " + name);
			}
			r = c.query("SELECT row_key AS " + quote(pk) + " FROM soap_sync_deleted WHERE table_name = ? AND (? IS NULL OR deleted > ?) ORDER BY deleted",
					st[0], since, since);
		} else {
			List<String> cols = columns(c, qualified);
			StringBuilder sql = new StringBuilder("SELECT * FROM ").append(qualified).append(" WHERE 1 = 1");
			if (st[6] != null) {
				sql.append(" AND (").append(st[6]).append(')');
			}
			List<Object> extra = new ArrayList<Object>();
			if (since != null && st[5] != null) {
				sql.append(" AND ").append(column(cols, (String) st[5])).append(" > :soap_last_sync");
				extra.add(new Timestamp(since.getTime()));
			}
			Map<Object, Object> all = new LinkedHashMap<Object, Object>(vars);
			if (!extra.isEmpty()) {
				all.put("soap_last_sync", extra.get(0));
			}
			r = queryNamed(c, sql.toString(), all);
			r.stmt = sql.toString();
		}
		Timestamp full = (Timestamp) st[7];
		String current = tableMd5(c, qualified);
		String cause = null;
		if (full != null && (since == null || full.after(since))) {
			cause = "table_date_fullresync " + SoapMessage.formatDate(full);
		} else if (md5 != null && md5.matches("[0-9a-fA-F]{32}") && !md5.equalsIgnoreCase(current)) {
			cause = "table definition changed";
		}
		String id = UUID.randomUUID().toString();
		c.update("INSERT INTO soap_sync_download (confirmation_id, user_code, table_name, table_mode, rows_sent, sent) VALUES (?, ?, ?, ?, ?, ?)",
				id, c.user, st[0], mode, Integer.valueOf(r.rows.size()), now());
		r.attributes.put("download-confirmation", id);
		r.attributes.put("download-full", String.valueOf(cause != null));
		if (cause != null) {
			r.attributes.put("download-full-cause", cause);
		}
		r.tables.add(new String[] { name, pk });
		r.type = "rawsql";
		r.dbms = (String) st[1];
		r.user = c.user;
		return c.sql(r);
	}

	private static Reply downloadTableDone(Call c) throws SQLException {
		SoapMessage m = c.msg;
		String id = m.string(0);
		int n = c.update("UPDATE soap_sync_download SET done = ?, t_rows = ?, t_network = ?, t_process = ?, errormsg = ? WHERE confirmation_id = ? AND user_code = ?",
				now(), m.integer(3, 0), m.integer(4, 0), m.integer(5, 0), m.string(6), id, c.user);
		if (n == 0) {
			return c.ret("unknown confirmation " + id);
		}
		Object sent = c.scalar("SELECT rows_sent FROM soap_sync_download WHERE confirmation_id = ?", id);
		return c.ret((m.string(6) != null ? "failed: " + m.string(6) : "confirmed") + " " + id + ": " + m.integer(3, 0) + " of " + sent + " row(s)");
	}

	/** Stores the uploaded rows of one device table into its server table; @return rows stored */
	private static int storeRows(Call c, String name, List<Object> colnames, List<Object> rows) throws SQLException {
		Object[] st = syncTable(c, name);
		String qualified = table(c, (String) st[1], (String) st[2]);
		List<String> cols = columns(c, qualified);
		String pk = st[4] != null ? (String) st[4] : primaryKey(c, qualified);
		List<Integer> used = new ArrayList<Integer>();
		StringBuilder names = new StringBuilder(), marks = new StringBuilder();
		Set<String> sent = new LinkedHashSet<String>();
		for (int i = 0; i < colnames.size(); i++) {
			String col = String.valueOf(colnames.get(i));
			for (String own : cols) {
				if (own.equalsIgnoreCase(col)) {
					used.add(Integer.valueOf(i));
					names.append(names.length() > 0 ? ", " : "").append(quote(own));
					marks.append(marks.length() > 0 ? ", " : "").append('?');
					sent.add(own.toLowerCase(Locale.ROOT));
				}
			}
		}
		if (used.isEmpty()) {
			throw new IllegalArgumentException("None of the uploaded columns " + colnames + " is a column of " + qualified);
		}
		boolean merge = pk != null;
		StringBuilder key = new StringBuilder();
		if (pk != null) {
			for (String k : pk.split("\\s*,\\s*")) {
				merge &= sent.contains(k.toLowerCase(Locale.ROOT));
				key.append(key.length() > 0 ? ", " : "").append(column(cols, k));
			}
		}
		String sql = (merge ? "MERGE INTO " : "INSERT INTO ") + qualified + " (" + names + ")" + (merge ? " KEY (" + key + ")" : "") + " VALUES (" + marks + ")";
		int stored = 0;
		try (PreparedStatement ps = c.db.prepareStatement(sql)) {
			for (Object row : rows) {
				List<?> values = (List<?>) row;
				for (int i = 0; i < used.size(); i++) {
					Object v = used.get(i) < values.size() ? values.get(used.get(i)) : null;
					ps.setObject(i + 1, v instanceof Date && !(v instanceof Timestamp) ? new Timestamp(((Date) v).getTime()) : v);
				}
				stored += ps.executeUpdate() > 0 ? 1 : 0;
			}
		}
		return stored;
	}

	private static Reply uploadTableGroup(Call c) throws SQLException {
		SoapMessage m = c.msg;
		List<Object> tables = m.list(0), colnames = m.list(1), rows = m.list(2);
		List<Object> counts = new ArrayList<Object>();
		c.db.setAutoCommit(false);
		try {
			for (int i = 0; i < tables.size(); i++) {
				counts.add(Integer.valueOf(storeRows(c, String.valueOf(tables.get(i)), list(at(colnames, i)), list(at(rows, i)))));
			}
			c.db.commit();
		} finally {
			c.db.rollback();
			c.db.setAutoCommit(true);
		}
		return c.ret(counts);
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
	}

	/** Stores each table's rows, runs the server script, and answers each table's rows in order. */
	private static Reply uploadPlusDownload(Call c) throws SQLException {
		SoapMessage m = c.msg;
		List<Object> tables = m.list(0), colnames = m.list(1), rows = m.list(2);
		String script = m.string(3);
		SqlResponse[] results = new SqlResponse[tables.size()];
		c.db.setAutoCommit(false);
		try {
			for (int i = 0; i < tables.size(); i++) {
				storeRows(c, String.valueOf(tables.get(i)), list(at(colnames, i)), list(at(rows, i)));
			}
			if (script != null && script.trim().length() > 0) {
				Object sql = c.scalar("SELECT script_sql FROM soap_script WHERE script_code = ?", script.trim());
				if (sql == null) {
					throw new IllegalArgumentException("Unknown server script " + script);
				}
				try (Statement st = c.db.createStatement()) {
					st.execute(String.valueOf(sql));
				}
			}
			for (int i = 0; i < tables.size(); i++) {
				Object[] st = syncTable(c, String.valueOf(tables.get(i)));
				String qualified = table(c, (String) st[1], (String) st[2]);
				results[i] = c.query("SELECT * FROM " + qualified);
				results[i].dbms = (String) st[1];
				results[i].code = String.valueOf(tables.get(i));
				results[i].tables.add(new String[] { String.valueOf(tables.get(i)), st[4] != null ? (String) st[4] : primaryKey(c, qualified) });
			}
			c.db.commit();
		} finally {
			c.db.rollback();
			c.db.setAutoCommit(true);
		}
		return c.sql(results);
	}

	// ------------------------------------------------------------------ disk tool

	/** A file under the tool's folder; paths never leave it. */
	static File file(Call c, String tool, String path) throws IOException {
		File root = new File(c.server.getFilesRoot(), tool == null || tool.length() == 0 ? "disk" : tool).getCanonicalFile();
		root.mkdirs();
		File f = new File(root, path == null ? "" : path).getCanonicalFile();
		if (!f.toPath().startsWith(root.toPath())) {
			throw new IllegalArgumentException("Path " + path + " is outside the disk of " + tool);
		}
		return f;
	}

	private static String relative(File root, File f) {
		String rel = root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
		return "/" + rel;
	}

	private static SqlResponse fileColumns() {
		SqlResponse r = new SqlResponse();
		r.column("name", Types.VARCHAR).column("path", Types.VARCHAR).column("type", Types.VARCHAR).column("size", Types.INTEGER)
				.column("desk_view", Types.INTEGER).column("dateUpdated", Types.BIGINT).column("isDirectory", Types.BOOLEAN)
				.column("isAttached", Types.BOOLEAN).column("isBroken", Types.BOOLEAN).column("isShared", Types.BOOLEAN)
				.column("canWrite", Types.BOOLEAN).column("desk_info", Types.VARCHAR).column("desk_href", Types.VARCHAR)
				.column("desk_logo", Types.BLOB).column("desk_color", Types.VARCHAR).column("fileTags", Types.INTEGER);
		return r;
	}

	private static void addFile(Call c, SqlResponse r, String tool, File root, File f) throws SQLException, IOException {
		String rel = relative(root, f);
		Object tags = c.scalar("SELECT file_tags FROM soap_file_tags WHERE tool = ? AND path = ?", tool, rel);
		String type = f.isDirectory() ? "directory" : Files.probeContentType(f.toPath());
		r.row(f.getName(), rel, type != null ? type : "application/octet-stream", Integer.valueOf((int) (f.isDirectory() ? 0 : f.length())),
				Integer.valueOf(0), Long.valueOf(f.lastModified()), f.isDirectory(), Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, f.canWrite(),
				null, null, null, null, tags != null ? tags : Integer.valueOf(0));
	}

	private static Reply listFiles(Call c) throws SQLException, IOException {
		SoapMessage m = c.msg;
		String tool = m.string(0), path = m.string(1);
		if (m.count() > 3 || "desk".equals(tool)) {
			// desktop bookmarks: the items of the desk under the path
			Integer desk = userDesk(c, m.count() > 3 ? Integer.valueOf(m.integer(3, 0)) : null);
			SqlResponse r = fileColumns();
			for (Object[] d : c.rows("SELECT name, path, type, size, desk_view, date_updated, is_directory, is_attached, is_broken, is_shared,"
					+ " can_write, desk_info, desk_href, desk_logo, desk_color, file_tags FROM soap_desk_item"
					+ " WHERE desk_id = ? AND parent_path = ? ORDER BY is_directory DESC, name", desk, path == null || path.length() == 0 ? "/" : path)) {
				d[5] = d[5] == null ? null : Long.valueOf(((Date) d[5]).getTime());
				r.row(d);
			}
			return c.sql(r);
		}
		File root = file(c, tool, "");
		File dir = file(c, tool, path);
		SqlResponse r = fileColumns();
		File[] files = dir.listFiles();
		if (files == null) {
			throw new IllegalArgumentException("No folder " + path + " on the disk of " + tool);
		}
		java.util.Arrays.sort(files);
		for (File f : files) {
			addFile(c, r, tool, root, f);
		}
		return c.sql(r);
	}

	private static Reply getFileData(Call c) throws IOException {
		File f = file(c, c.msg.string(0), c.msg.string(1));
		if (!f.isFile()) {
			return c.fault("SOAP-ENV:Client", "No file " + c.msg.string(1));
		}
		String type = Files.probeContentType(f.toPath());
		return c.attachment(Files.readAllBytes(f.toPath()), type != null ? type : "application/octet-stream");
	}

	private static Reply deleteFile(Call c) throws IOException, SQLException {
		String tool = c.msg.string(0);
		File f = file(c, tool, c.msg.string(1));
		boolean done = f.exists() && !f.equals(file(c, tool, "")) && f.delete();
		if (done) {
			c.update("DELETE FROM soap_file_tags WHERE tool = ? AND path = ?", tool, relative(file(c, tool, ""), f));
		}
		return c.ret(Boolean.valueOf(done));
	}

	private static Reply renameFile(Call c) throws IOException, SQLException {
		// tool, path, then the new base name (sent as a second <path>)
		String tool = c.msg.string(0);
		File f = file(c, tool, c.msg.string(1));
		String base = c.msg.string(2);
		if (base == null || base.indexOf('/') >= 0 || base.indexOf('\\') >= 0 || base.equals("..")) {
			throw new IllegalArgumentException("Bad new name " + base);
		}
		File to = new File(f.getParentFile(), base);
		boolean done = f.exists() && !to.exists() && f.renameTo(to);
		if (done) {
			File root = file(c, tool, "");
			c.update("UPDATE soap_file_tags SET path = ? WHERE tool = ? AND path = ?", relative(root, to), tool, relative(root, f));
		}
		return c.ret(Boolean.valueOf(done));
	}

	private static Reply findFiles(Call c) throws SQLException, IOException {
		String tool = c.msg.string(0), cond = c.msg.string(1);
		File root = file(c, tool, "");
		SqlResponse r = fileColumns();
		String where = cond == null || cond.trim().length() == 0 ? "1 = 1" : cond;
		for (Object[] p : c.rows("SELECT path FROM soap_file_tags WHERE tool = ? AND (" + where + ") ORDER BY path", tool)) {
			File f = file(c, tool, (String) p[0]);
			if (f.exists()) {
				addFile(c, r, tool, root, f);
			}
		}
		return c.sql(r);
	}
}
