/*
 * Brings an SQLite schema, reached through a content provider, up to date. It removes cantid_2
 * from five tables and adds jusser and estado to two tables where they are missing. Additions run
 * as raw ALTER TABLE statements through the provider's EXEC_SQL call. A drop rebuilds the table
 * instead: it reads the original CREATE TABLE text from sqlite_master, creates a copy without the
 * column, copies the rows, swaps the names and drops the original. Every step is guarded by an
 * existence check, so a second run changes nothing.
 */
package talverix.android.apps.upgrade;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;

import talverix.android.apps.Constants;

import java.util.ArrayList;

public class SchemaUpgrader {

	public static void upgradeSchema(Context context) {
		// Each table is checked on its own, and tables that no longer have cantid_2 are skipped.
		Uri[] tables = { 
			Constants.TABLE_TICKETL_OPEN,
			Constants.TABLE_TICKETL_PRINT,
			Constants.TABLE_TICKETL_CLOSE,
			Constants.TABLE_TICKETL_REQUEST,
			Constants.TABLE_ITEMS_PACK
		};
		ContentResolver resolver = context.getContentResolver();
		// Eliminamos cantid_2 de las tablas necesarias
		for(Uri table : tables){
			if(Constants.existColumn(resolver, table, "cantid_2")){
				dropColumn(context, table, "cantid_2");
			}
		}
		//Add a new column - 'jusser' a Text Not Null. All previous records 
		//will receive a default value: '0'
		if (Constants.existsTable(resolver, Constants.TABLE_CAJAH_OPEN) && !Constants.existColumn(resolver, Constants.TABLE_CAJAH_OPEN, "jusser")) {
			// Existing rows receive '0', since SQLite requires a non-null default when adding a
			// not null column.
			addColumn(context, Constants.TABLE_CAJAH_OPEN, "jusser", " text default '0' not null ");
		}
		// Columna Estado
		if (Constants.existsTable(resolver, Constants.TABLE_CAJAH_OPEN) && !Constants.existColumn(resolver, Constants.TABLE_CAJAH_OPEN, "estado")) {
			// Existing rows are given 'A'.
			addColumn(context, Constants.TABLE_CAJAH_OPEN, "estado", " text default 'A' not null ");
		}
		//Add a new column - 'jusser' a Text Not Null. All previous records 
		//will receive a default value: '0'
		if (Constants.existsTable(resolver, Constants.TABLE_CAJAH_CLOSE) && !Constants.existColumn(resolver, Constants.TABLE_CAJAH_CLOSE, "jusser")) {
			// Same column and default as for the open table.
			addColumn(context, Constants.TABLE_CAJAH_CLOSE, "jusser", " text default '0' not null ");
		}
		// Columna Estado
		if (Constants.existsTable(resolver, Constants.TABLE_CAJAH_CLOSE) && !Constants.existColumn(resolver, Constants.TABLE_CAJAH_CLOSE, "estado")) {
			// Same column and default as for the open table.
			addColumn(context, Constants.TABLE_CAJAH_CLOSE, "estado", " text default 'A' not null ");
		}
	}

	/**
	 * Concatenates unquoted names, e.g. jusser with " text default '0' not null " yields ALTER
	 * TABLE <table> ADD COLUMN jusser  text default '0' not null. It returns whatever Bundle the
	 * provider's EXEC_SQL call gives back.
	 */
	public static Bundle addColumn(Context context, Uri table, String columnName, String columnType) {
		String sql = "ALTER TABLE " + Constants.tableOf(table) +  " ADD COLUMN " + columnName + " " 
				+ columnType;
		
		return context.getContentResolver().call(
				Uri.parse("content://talverix.android.market.jdbc.sqlite.DatabaseContentProvider/"), "EXEC_SQL", sql,
				null);
	}

    /**
     * Recreates the table without the named column. If sqlite_master lists no table of that name,
     * nothing is changed.
     */
    public static void dropColumn(Context context, Uri table, String columnName) {
		ContentResolver resolver = context.getContentResolver();
        String tableName = Constants.tableOf(table);
        // The _new name holds the rebuilt copy and _old briefly holds the original during the
        // swap. CREATE TABLE and RENAME fail if either name is already taken.
        String copyTableName = tableName + "_new";
        String oldTableName = tableName + "_old";
        Cursor c = resolver.query(Constants.TABLE_SQLITE_MASTER, new String[]{"sql"}, " type = ? AND tbl_name = ?", new String[]{"table", tableName}, null);
        if (c.moveToNext()) {
            String sql = c.getString(c.getColumnIndexOrThrow("sql"));
            // Keeps the text between the first '(' and the last ')'. For CREATE TABLE t (a text, b
            // numeric(10,2)), the split below yields "a text" and " b numeric(10,2)". The comma in
            // numeric(10,2) is followed by ')' before any '(', so it is not a split point.
            String subsql = sql.substring(sql.indexOf("(") + 1, sql.lastIndexOf(")"));
            // Split on commas that are not inside parentheses
            String[] cols = subsql.split(",(?![^()]*+\\))");
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ");
            sb.append(copyTableName);
            sb.append(" ( ");
            boolean firstColumn = true;
            ArrayList acolumns = new ArrayList();
            for (String column : cols) {
                String cname = columnName(column);
                // Strips one leading and one trailing quote, backtick or bracket and ignores case,
                // so "cantid_2", `CANTID_2` and [cantid_2] all match cantid_2.
                if (cname.replaceAll("^[\"`\\[]|[\"`\\]]$", "").equalsIgnoreCase(columnName)) {
                    continue;
                }
                // Commas go only between kept pieces, so dropping the first or last column leaves
                // no stray comma.
                if (firstColumn) {
                    firstColumn = false;
                }else{
                    sb.append(",");
                }
                sb.append(column);
                // The raw first word, quotes included, becomes part of the column list used for
                // copying.
                acolumns.add(cname);
            }
            sb.append(" ) ");
            // The copy table must exist before any rows are moved.
            context.getContentResolver().call(
	            Uri.parse("content://talverix.android.market.jdbc.sqlite.DatabaseContentProvider/"), "EXEC_SQL", sb.toString(), null);
            copyRows(context, tableName, copyTableName, (String[]) acolumns.toArray(new String[acolumns.size()]));
            // Renaming the original to _old first frees its name for the copy, so these two
            // renames must run in this order.
            renameTable(context, tableName, oldTableName);
            renameTable(context, copyTableName, tableName);
            // The original data is dropped only after the copy has taken its name.
            dropOldTable(context, oldTableName);
        }
        // The cursor is closed whether or not the table was found.
        c.close();
    }

	/**
	 * Reads only the kept columns from the old table and inserts each row into the new one under
	 * the same names, one provider insert per row.
	 */
	private static void copyRows(Context context, String tableNameOld, String tableNameNew, String[] columns){
		Cursor c = context.getContentResolver().query(Constants.tableUri(tableNameOld), columns, null, null, null);
		ContentValues values = new ContentValues();
		while(c.moveToNext()){
			// Fills values from the current row, keyed by the cursor's column names.
			DatabaseUtils.cursorRowToContentValues(c, values);
			context.getContentResolver().insert(Constants.tableUri(tableNameNew), values);
			// The same ContentValues is reused for every row.
			values.clear();
		}
		c.close();
	}
	
	/**
	 * Names go in unquoted, exactly as stored in sqlite_master or built by dropColumn.
	 */
	private static Bundle renameTable(Context context, String oldTableName, String newTableName) {
		String sql = "ALTER TABLE " + oldTableName +  " RENAME TO " + newTableName;
		return context.getContentResolver().call(
				Uri.parse("content://talverix.android.market.jdbc.sqlite.DatabaseContentProvider/"), "EXEC_SQL", sql,
				null);
	}

    private static Bundle dropOldTable(Context context, String oldTableName) {
        // IF EXISTS turns the statement into a no-op when no table has that name.
        String sql = "DROP TABLE IF EXISTS " + oldTableName;

        return context.getContentResolver().call(
                Uri.parse("content://talverix.android.market.jdbc.sqlite.DatabaseContentProvider/"), "EXEC_SQL", sql,
                null);
    }

	/**
	 * Returns the first word of a column definition, e.g. "  b   numeric(10,2) not null" gives
	 * "b".
	 */
	public static String columnName(String columnElement) {
		// Trimming removes leading whitespace such as a newline after a comma, and collapsing runs
		// of whitespace keeps split(" ") from producing an empty first part.
		columnElement = columnElement.trim().replaceAll("\\s+", " ");
		String[] parts = columnElement.split(" ");
		// 0: column name
		String cname = parts[0];
		return cname;
	}
}
