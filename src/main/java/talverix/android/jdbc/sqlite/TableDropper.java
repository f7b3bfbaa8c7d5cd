/*
 * A Runnable that empties and then drops every table in the manager's table-list cursor, except
 * tables whose names start with wic_, which the continue skips for both steps.
 */
package talverix.android.jdbc.sqlite;

import android.database.Cursor;

class TableDropper implements Runnable {

    final DatabaseManager db;

    TableDropper(DatabaseManager db) {
        this.db = db;
    }

    @Override
    public void run() {
        Cursor rs = null;
        try {
            rs = db.getTableList();
            while (rs.moveToNext()) {
                String tableName = rs.getString(rs.getColumnIndexOrThrow("name"));

                // clear the tables
                try {
                    if (tableName.startsWith("wic_")) { // don't delete internal tables
                        continue;
                    }
                    // Each statement has its own catch, so a failed DELETE still attempts the
                    // DROP, and one failing table does not stop the rest.
                    db.execSql("DELETE FROM " + tableName);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // now drop the tables
                try {
                    db.execSql("DROP TABLE " + tableName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
