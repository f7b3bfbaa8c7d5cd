/*
 * Loads all saved connections from the activity's database on a background thread, for the
 * connections list.
 */
package talverix.android.activity.connections;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;

class ConnectionsCursorLoader extends CursorLoader {
  final ConnectionsActivity activity;

  ConnectionsCursorLoader(ConnectionsActivity activity, Context context) {
    super(context);
    this.activity = activity;
  }

  @Override
  public Cursor loadInBackground() {
    // rowid is aliased to _id because CursorAdapter needs that column. Rows sort by user name,
    // then by host.
    return activity.database.query("SELECT rowid _id, * FROM core_connections ORDER BY connection_user_name, connection_server_host");
  }
}
