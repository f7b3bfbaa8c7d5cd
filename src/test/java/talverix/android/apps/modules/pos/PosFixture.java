/*
 * Builds the local SQLite database that a POS screen test runs against, and gives the tests small
 * helpers to seed and read it. setUp makes AsyncTask work run inline and clears static caches. It
 * then creates every table in DDL, plus header, line and payment tables for each ticket state.
 * Next it inserts one terminal, store, user, printer and warehouse, five document types, a
 * two-level family tree with three items, dated taxes and two payment methods. Only after those
 * rows exist does it load the POS, user, dictionary, printer and script configuration, so that
 * they read this test's data. insert, value and count are the row helpers the tests call to seed
 * tables and check them afterwards.
 */
package talverix.android.apps.modules.pos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import talverix.android.TestReset;
import talverix.android.apps.Constants;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.config.POSConfig;
import talverix.android.apps.config.USRConfig;
import talverix.android.apps.print.PrinterConfig;
import talverix.android.apps.script.ScriptRunner;
import talverix.android.apps.sql.SQLBean;
import talverix.android.jdbc.sqlite.DatabaseManager;

/**
 * Local POS tables shaped as the table sync creates them (sync column types, epoch-millisecond
 * dates), a small catalogue, and the reset of the process-wide caches that outlive one test.
 */
public final class PosFixture {

	/**
	 * Terminal id written into apps_pos_terminal; tests compare logged rows, such as the cash
	 * drawer log, against it.
	 */
	public static final String TERMINAL = "T01";
	/**
	 * User code shared by the terminal config and apps_sys_users rows, which links the two.
	 */
	public static final String USER = "U1";

	/**
	 * Each entry is a table name followed by its column list; setUp prefixes "CREATE TABLE" to it.
	 * DATETIME and DATE columns are filled with epoch-millisecond longs through insert, not with
	 * date text.
	 */
	private static final String[] DDL = {
		"apps_pos_terminal_config (user_code VARCHAR(10), cart_viewmode SMALLINT, cart_exit_countdown INTEGER, cart_items_mode SMALLINT,"
				+ " cart_ticket_purge INTEGER, cash_input_calc SMALLINT, cart_codfam_steps VARCHAR(20), cart_show_nomvar SMALLINT,"
				+ " show_color_desc SMALLINT, currency_symbol VARCHAR(5), currency_money VARCHAR(5))",
		"apps_pos_store_v (store_name VARCHAR(40), store_direcc VARCHAR(60), store_zipcode VARCHAR(10), store_state VARCHAR(30),"
				+ " store_city VARCHAR(30), store_cif VARCHAR(20), store_telef1 VARCHAR(20), store_web VARCHAR(60), tax_zone VARCHAR(10), whs_code VARCHAR(10))",
		"apps_pos_terminal (terminal_id VARCHAR(10))",
		"apps_sys_users (user_code VARCHAR(10), user_name VARCHAR(40), role_code VARCHAR(10), printer_code VARCHAR(10), lang_code VARCHAR(5),"
				+ " barcode_mode SMALLINT, sync_startup SMALLINT)",
		"apps_sys_users_login_codes (login_code VARCHAR(10), login_name VARCHAR(40), role_code VARCHAR(10), login_image BLOB, ticketd_filter VARCHAR(40))",
		"apps_sys_dictionary (lbl_code VARCHAR(60), lbl_desc VARCHAR(255))",
		"apps_sys_serials (user_code VARCHAR(10), tabname VARCHAR(40), serie VARCHAR(10), sernum INTEGER, date_updated DATETIME)",
		"apps_sys_printers (printer_code VARCHAR(10), printer_columns INTEGER, printer_ext SMALLINT, printer_esc_ini VARCHAR(40),"
				+ " printer_esc_end VARCHAR(40), printer_esc_nl VARCHAR(10), printer_esc_ws VARCHAR(10), printer_esc_opencash VARCHAR(40))",
		"apps_pos_ticketd_v (codigo VARCHAR(5), nomdoc VARCHAR(30), seqno INTEGER, serie VARCHAR(5), type VARCHAR(5), bg_color VARCHAR(10),"
				+ " text_color VARCHAR(10), flag_codcli SMALLINT, flag_codalm SMALLINT, flag_docori SMALLINT, request SMALLINT, request_saft SMALLINT,"
				+ " abono SMALLINT, stock SMALLINT, indpag SMALLINT, serfac VARCHAR(5), num_copies INTEGER)",
		"apps_pos_families_v (family_code VARCHAR(10), family_desc VARCHAR(40), family_image BLOB, bg_color VARCHAR(10), text_color VARCHAR(10), family_state VARCHAR(1),"
				+ " date_to_sync DATETIME)",
		"apps_pos_items_v (item_code VARCHAR(20), item_desc VARCHAR(60), family_code VARCHAR(10), tax_code VARCHAR(5), lang_code VARCHAR(5),"
				+ " item_webinf VARCHAR(255), date_to_sync DATETIME)",
		"apps_pos_eans (codean VARCHAR(20), item_code VARCHAR(20), price DECIMAL(12,2), discount DECIMAL(5,2), canmul INTEGER, cost DECIMAL(12,2),"
				+ " catalog VARCHAR(5), varlog VARCHAR(10), nomvar VARCHAR(30), color_code VARCHAR(10), size_code VARCHAR(10))",
		"apps_pos_colors_v (color_code VARCHAR(10), color_hex VARCHAR(10), color_desc VARCHAR(30))",
		"apps_pos_sizes_v (size_code VARCHAR(10), size_desc VARCHAR(30))",
		"apps_pos_items_tabs (tab_code VARCHAR(10), tab_name VARCHAR(30), tab_order INTEGER)",
		"apps_pos_stock (codean VARCHAR(20), codart VARCHAR(20), whs_code VARCHAR(10), stock INTEGER, date_to_sync DATETIME)",
		"apps_pos_items_rank (item_code VARCHAR(20), ranking INTEGER)",
		"apps_pos_items_pack (item_code VARCHAR(20), codean VARCHAR(20), cantid_1 INTEGER, precio DECIMAL(12,2), descuen DECIMAL(5,2))",
		"apps_pos_items_images (item_code VARCHAR(20), item_lowres BLOB, item_higres BLOB)",
		"apps_pos_taxes (tax_code VARCHAR(5), tax_name VARCHAR(30), tax_imppor DECIMAL(5,2), tax_fecini DATE, tax_fecfin DATE)",
		"apps_pos_taxes_operations (key_code VARCHAR(5), tax_zone VARCHAR(10), tax_code VARCHAR(5))",
		"apps_customers (customer_code VARCHAR(20), customer_name VARCHAR(60), customer_status SMALLINT, rate_code VARCHAR(10), customer_email VARCHAR(60))",
		"apps_pos_customer_quantity (customer_code VARCHAR(20), codean VARCHAR(20), quantity INTEGER)",
		"apps_pos_items_rates (rate_code VARCHAR(10), item_code VARCHAR(20), varlog VARCHAR(10), price DECIMAL(12,2), discount DECIMAL(5,2))",
		"apps_pos_payments_v (pay_code VARCHAR(10), pay_desc VARCHAR(30), pay_gateway SMALLINT, pay_image BLOB)",
		"apps_pos_warehouse (whs_code VARCHAR(10), whs_name VARCHAR(40))",
		"apps_pos_cashdrawer_open (terminal_id VARCHAR(10), login_code VARCHAR(10), open_date DATETIME)",
		"apps_pos_cajah_open (terminal_id VARCHAR(10), numseq INTEGER, login_code VARCHAR(10), date_open DATETIME, open_amount DECIMAL(12,2))",
		"apps_pos_cajah_close (terminal_id VARCHAR(10), numseq INTEGER, login_code VARCHAR(10), date_open DATETIME, open_amount DECIMAL(12,2), date_close DATETIME)",
		"apps_pos_cajal_open (terminal_id VARCHAR(10), numseq INTEGER, type_payment VARCHAR(10), amount DECIMAL(12,2), status_message VARCHAR(255))",
		"apps_pos_cajal_close (terminal_id VARCHAR(10), numseq INTEGER, type_payment VARCHAR(10), amount DECIMAL(12,2), status_message VARCHAR(255))",
		"apps_pos_money_item (item_order INTEGER, item_name VARCHAR(20), item_value DECIMAL(8,2), item_image BLOB)",
	};

	/** ticket header, line and payment columns; the header's columns after docori are editable */
	private static final String TICKETH = " (terminal_id VARCHAR(10), serie VARCHAR(5), numero INTEGER, tipdoc VARCHAR(5), hardware_id VARCHAR(40),"
			+ " login_code VARCHAR(10), estado SMALLINT, fecini DATETIME, fecfin DATETIME, numfac VARCHAR(20), sign_hash VARCHAR(255),"
			+ " coment VARCHAR(255), codcli VARCHAR(20), codalm VARCHAR(10), docori VARCHAR(20))";
	/**
	 * Ticket line columns, created for all four ticket states, like the header.
	 */
	private static final String TICKETL = " (terminal_id VARCHAR(10), serie VARCHAR(5), numero INTEGER, seqno INTEGER, indgen SMALLINT,"
			+ " codean VARCHAR(20), cantid_1 INTEGER, precio DECIMAL(12,2), descuen DECIMAL(5,2), impnet DECIMAL(12,2),"
			+ " linori INTEGER, linpro INTEGER, linpack INTEGER, imppro DECIMAL(12,2), tax_code VARCHAR(5))";
	/**
	 * Payment columns; setUp creates this table for open, close and print but not for request, so
	 * a ticket sent to the server carries a header and lines only.
	 */
	private static final String TICKETC = " (terminal_id VARCHAR(10), serie VARCHAR(5), numero INTEGER, seqno INTEGER, pay_type VARCHAR(10),"
			+ " pay_amount DECIMAL(12,2), pay_auth VARCHAR(40))";

	/**
	 * Only static helpers; no instances.
	 */
	private PosFixture() {
	}

	/**
	 * Drops the caches and database handles that a previous test left in static fields, creates
	 * the tables and the catalogue, and loads the configuration the way the app's bootstrap does.
	 */
	public static DatabaseManager setUp(int cartViewMode) throws Exception {
		// Runs every AsyncTask body synchronously on the calling thread, so rows written by
		// background work already exist when the test's next line reads the database.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// the cart beeps on every article: Robolectric plays any sound as a silent clip
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
		// Caches are cleared before SQLBean.init and getUserInstance, so both bind to this test's
		// application instead of handles a previous test left in static fields.
		Context app = RuntimeEnvironment.getApplication();
		TestReset.caches();
		SQLBean.init(app.getContentResolver());

		DatabaseManager db = DatabaseManager.getUserInstance(app);
		// Creates each table by prefixing CREATE TABLE to its DDL entry.
		for (String table : DDL) {
			db.execSQL("CREATE TABLE " + table);
		}
		// Builds apps_pos_ticketh_open, _close, _request and _print, and likewise for lines; the
		// tests move tickets between these tables by state.
		for (String state : new String[] { "open", "close", "request", "print" }) {
			db.execSQL("CREATE TABLE apps_pos_ticketh_" + state + TICKETH);
			db.execSQL("CREATE TABLE apps_pos_ticketl_" + state + TICKETL);
			// The request state has no payment table.
			if (!state.equals("request")) {
				db.execSQL("CREATE TABLE apps_pos_ticketc_" + state + TICKETC);
			}
		}
		// Reset once the schema exists, and again after the rows are inserted, so nothing cached
		// in between is carried into the test.
		Constants.resetCache();

		// cartViewMode is the only caller-chosen setting; the other cart flags are zero. The
		// currency is fixed to EUR.
		insert(db, "apps_pos_terminal_config", "user_code", USER, "cart_viewmode", cartViewMode, "cart_exit_countdown", 0,
				"cart_items_mode", 0, "cart_ticket_purge", 0, "cash_input_calc", 0, "cart_codfam_steps", "2,2",
				"cart_show_nomvar", 0, "show_color_desc", 0, "currency_symbol", "E", "currency_money", "EUR");
		// tax_zone Z1 selects which apps_pos_taxes_operations rows apply, and whs_code W1 matches
		// the stock rows and the warehouse row.
		insert(db, "apps_pos_store_v", "store_name", "Shop", "store_city", "Town", "tax_zone", "Z1", "whs_code", "W1");
		insert(db, "apps_pos_terminal", "terminal_id", TERMINAL);
		// printer_code P1 links this user to the apps_sys_printers row inserted next.
		insert(db, "apps_sys_users", "user_code", USER, "user_name", "User", "printer_code", "P1", "lang_code", "en",
				"barcode_mode", 0, "sync_startup", 0);
		// The escape sequences are stored as text exactly as written here, backslashes included; a
		// 40-column width is what the printed tickets are laid out against.
		insert(db, "apps_sys_printers", "printer_code", "P1", "printer_columns", 40, "printer_ext", 0,
				"printer_esc_nl", "\\n", "printer_esc_ws", " ", "printer_esc_opencash", "\\027\\112");
		insert(db, "apps_pos_warehouse", "whs_code", "W1", "whs_name", "Main");

		// document types: a plain sale, a credit note and one that the server must process
		insert(db, "apps_pos_ticketd_v", "codigo", "TK", "nomdoc", "Ticket", "seqno", 1, "serie", "A", "type", "V",
				"flag_codcli", 0, "flag_codalm", 0, "flag_docori", 0, "request", 0, "request_saft", 0, "abono", 0, "stock", 1,
				"indpag", 1, "num_copies", 1);
		// Credit note: abono 1 on its own series B; indpag 0 where TK has 1.
		insert(db, "apps_pos_ticketd_v", "codigo", "AB", "nomdoc", "Credit", "seqno", 2, "serie", "B", "type", "V",
				"flag_codcli", 0, "flag_codalm", 0, "flag_docori", 0, "request", 0, "request_saft", 0, "abono", 1, "stock", 1,
				"indpag", 0, "num_copies", 1);
		// Order type PR with request 1 and stock 0; CartProcessTest opens the cart with it to send
		// tickets to the server.
		insert(db, "apps_pos_ticketd_v", "codigo", "PR", "nomdoc", "Order", "seqno", 3, "serie", "C", "type", "P",
				"flag_codcli", 0, "flag_codalm", 0, "flag_docori", 0, "request", 1, "request_saft", 0, "abono", 0, "stock", 0,
				"indpag", 0, "num_copies", 1);

		// Invoice type: series D, invoice series F and two printed copies, where every other type
		// prints one.
		insert(db, "apps_pos_ticketd_v", "codigo", "FA", "nomdoc", "Invoice", "seqno", 4, "serie", "D", "type", "V",
				"flag_codcli", 0, "flag_codalm", 0, "flag_docori", 0, "request", 0, "request_saft", 0, "abono", 0, "stock", 1,
				"indpag", 0, "serfac", "F", "num_copies", 2);

		// The only type with flag_codcli 1.
		insert(db, "apps_pos_ticketd_v", "codigo", "CL", "nomdoc", "Delivery", "seqno", 5, "serie", "E", "type", "V",
				"flag_codcli", 1, "flag_codalm", 0, "flag_docori", 0, "request", 0, "request_saft", 0, "abono", 0, "stock", 1,
				"indpag", 0, "num_copies", 1);
		// Customer C1 and the rate row below share rate_code HORECA; the rate row names item LAT
		// with price 2.00, where the EAN row gives 2.50.
		insert(db, "apps_customers", "customer_code", "C1", "customer_name", "Bar Sol", "customer_status", 0, "rate_code", "HORECA");
		insert(db, "apps_pos_items_rates", "rate_code", "HORECA", "item_code", "LAT", "price", 2.00, "discount", 0.0);

		// Families nest by code prefix: 01 Drinks holds 0101 Coffee.
		insert(db, "apps_pos_families_v", "family_code", "01", "family_desc", "Drinks", "bg_color", "#2255AA", "text_color", "#FFFFFF");
		insert(db, "apps_pos_families_v", "family_code", "0101", "family_desc", "Coffee", "bg_color", "#885522", "text_color", "#FFFFFF");
		// Espresso and Latte sit in the Coffee subfamily under tax key R; Water sits directly in
		// Drinks under key S.
		item(db, "ESP", "Espresso", "0101", "R", "8400000000011", 1.20, 0);
		// Latte's discount is -10, which the checkout test reads as 10 % off: two lattes cost 2 x
		// 2.50 = 5.00, less 10 % gives 4.50, and a water adds 1.00 for 5.50.
		item(db, "LAT", "Latte", "0101", "R", "8400000000028", 2.50, -10);
		item(db, "WAT", "Water", "01", "S", "8400000000035", 1.00, 0);

		// One day in milliseconds, 86,400,000; the tax dates below are offsets from the current
		// time in these units.
		long day = 24L * 3600 * 1000;
		long now = System.currentTimeMillis();
		// the reduced rate changed yesterday: the old row ended the day before
		insert(db, "apps_pos_taxes", "tax_code", "R10", "tax_name", "Reduced", "tax_imppor", 10, "tax_fecini", now - 400 * day, "tax_fecfin", now - 2 * day);
		// R10 ended two days ago and R12 started one day ago, so for the current time only R12 is
		// in range for key R.
		insert(db, "apps_pos_taxes", "tax_code", "R12", "tax_name", "Reduced", "tax_imppor", 12, "tax_fecini", now - day, "tax_fecfin", now + 400 * day);
		insert(db, "apps_pos_taxes", "tax_code", "S21", "tax_name", "Standard", "tax_imppor", 21, "tax_fecini", now - 400 * day, "tax_fecfin", now + 400 * day);
		// X04 belongs to zone Z2 only, which the store's zone Z1 does not select.
		insert(db, "apps_pos_taxes", "tax_code", "X04", "tax_name", "Islands", "tax_imppor", 4, "tax_fecini", now - 400 * day, "tax_fecfin", now + 400 * day);
		// Key R in zone Z1 maps to both R10 and R12; only the date ranges tell them apart.
		insert(db, "apps_pos_taxes_operations", "key_code", "R", "tax_zone", "Z1", "tax_code", "R10");
		insert(db, "apps_pos_taxes_operations", "key_code", "R", "tax_zone", "Z1", "tax_code", "R12");
		insert(db, "apps_pos_taxes_operations", "key_code", "R", "tax_zone", "Z2", "tax_code", "X04");
		insert(db, "apps_pos_taxes_operations", "key_code", "S", "tax_zone", "Z1", "tax_code", "S21");

		// Both methods start with pay_gateway 0; the gateway test switches CARD to 1 before
		// checking out.
		insert(db, "apps_pos_payments_v", "pay_code", "CASH", "pay_desc", "Cash", "pay_gateway", 0, "pay_image", png());
		insert(db, "apps_pos_payments_v", "pay_code", "CARD", "pay_desc", "Card", "pay_gateway", 0, "pay_image", png());

		// The configuration singletons are built only now, so they read the rows above rather than
		// empty tables.
		Constants.resetCache();
		POSConfig.getInstance(app.getContentResolver(), true);
		USRConfig.getInstance(app.getContentResolver(), true);
		DICConfig.getInstance(app.getContentResolver(), true);
		PrinterConfig.getInstance(true);
		ScriptRunner.getInstance(app, true);
		return db;
	}

	/**
	 * Each item gets one catalogue row and one EAN row (canmul 1, catalog A). It also gets 10
	 * units of stock in W1, which the checkout test counts down: two lattes leave 8 and one water
	 * leaves 9.
	 */
	private static void item(DatabaseManager db, String code, String desc, String family, String taxKey, String ean,
			double price, double discount) {
		insert(db, "apps_pos_items_v", "item_code", code, "item_desc", desc, "family_code", family, "tax_code", taxKey);
		insert(db, "apps_pos_eans", "codean", ean, "item_code", code, "price", price, "discount", discount, "canmul", 1, "catalog", "A");
		insert(db, "apps_pos_stock", "codean", ean, "codart", code, "whs_code", "W1", "stock", 10);
	}

	/** a tiny solid image, as the sync delivers the payment and item pictures */
	public static byte[] png() {
		// Builds a 4x4 bitmap filled with one opaque colour, and returns it PNG-encoded for the
		// BLOB image columns.
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the bytes.
		bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** inserts one row given as column, value pairs */
	public static void insert(DatabaseManager db, String table, Object... pairs) {
		// pairs alternate column name and value. An odd count makes pairs[i + 1] throw, and a
		// non-String column name fails the cast.
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			Object value = pairs[i + 1];
			String column = (String) pairs[i];
			// Integer, Long, Double and byte[] keep their storage type, null becomes SQL NULL, and
			// anything else is stored as its toString text. So now - 2 * day goes in as a Long and
			// 10 as an Integer.
			if (value == null) values.putNull(column);
			else if (value instanceof Integer) values.put(column, (Integer) value);
			else if (value instanceof Long) values.put(column, (Long) value);
			else if (value instanceof Double) values.put(column, (Double) value);
			else if (value instanceof byte[]) values.put(column, (byte[]) value);
			else values.put(column, value.toString());
		}
		// One row per call, with no conflict handling here, so calling twice with the same values
		// stores two rows.
		db.insert(table, values);
	}

	/** first column of the first row of a query with bound arguments, or null */
	public static String value(DatabaseManager db, String sql, String... args) {
		// Arguments are bound as strings for the ? placeholders.
		Cursor cursor = db.rawQuery(sql, args);
		try {
			// getString turns numbers into text, which is why tests compare stock as "8". A query
			// with no rows returns null, and so does a NULL first column.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			// Closed in finally, so the cursor is released even when getString throws.
			cursor.close();
		}
	}

	/**
	 * COUNT(*) always yields one non-null row, so parseInt never sees null. The table name is
	 * concatenated unquoted.
	 */
	public static int count(DatabaseManager db, String table) {
		return Integer.parseInt(value(db, "SELECT COUNT(*) FROM " + table));
	}
}
