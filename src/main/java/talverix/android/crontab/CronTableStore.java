package talverix.android.crontab;

import android.text.format.DateUtils;

import talverix.android.jdbc.memory.DBMemoryResultSet;
import talverix.android.log.LogUtils2;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shared in-memory table of cron tasks, built on first use. Each row is keyed by zone name plus
 * task name.
 */
public class CronTableStore {

	private static DBMemoryResultSet cachedResultSet;
	private static final Object lock = new Object();
	
	/**
	 * The lock makes sure only one result set is ever created.
	 */
	public static DBMemoryResultSet getResultSet()
			throws SQLException {
		synchronized (lock) {
			if (cachedResultSet == null) {
				cachedResultSet = createResultSet();
			}
		}
		return cachedResultSet;
	}

	/**
	 * Adds or updates one row per crontask in the in-memory result set.
	 * 
	 * @param zoneName
	 *            - name of the zone
	 * @param crontasks
	 *            - list of crontask references that corresponds to zoneName
	 */
	@SuppressWarnings("rawtypes")
	protected static void refreshResultSet(String zoneName, List crontasks) {
		DBMemoryResultSet rs;
		try {
			rs = getResultSet();
			if (rs == null) {
				return;
			}
		} catch (SQLException e) {
			// Cannot load view!!
			return;
		}

		// New rows are appended to this list directly; existing rows are changed through the
		// cursor.
		final ArrayList rows = rs.getRows();
		try {
			// Prevent concurent modifications
			synchronized (rs) {
				int beforeSize = rs.getRowCount();

				for (Iterator it = crontasks.iterator(); it.hasNext();) {
					CronTask crontab = (CronTask) it.next();

					// reset cursor before search
					rs.beforeFirst();

					// Linear scan per task. On a match the cursor stays on that row, so the update
					// calls below apply to it.
					boolean found = false;

					while (rs.next()) {
						String zName = rs.getString(1);
						String cName = rs.getString(3);

						// Column indexes are 1-based: 1 is the zone ("group") and 3 is the task
						// name ("table").
						if (zName.equals(zoneName)
								&& cName.equals(crontab.getName())) {
							found = true;
							break;
						}
					}

					final String since;
					// Shows "Never" until the task has started or failed at least once; otherwise
					// it shows time since the last start.
					if (crontab.getSuccessCount() + crontab.getErrorCount() > 0) {
						since = (String) DateUtils
								.getRelativeTimeSpanString(
										crontab.getLastRunTime(),
										System.currentTimeMillis(),
										DateUtils.MINUTE_IN_MILLIS,
										DateUtils.FORMAT_NUMERIC_DATE);
					} else {
						since = "Never";
					}

					if (!found) {
						// Array order must match the column order in createResultSet.
						rows.add(new Object[] {
								zoneName, // Object[0] - parent zone_name
								crontab.getData(), // Object[1] - crontab data
								crontab.getName(), // Object[2] - crontab name
								crontab.getExpression(), // Object[3]
								since, // Object[4] - since
								crontab.isRunning() ? "R" : "W", // Object[5] -
																	// state
								crontab.getSuccessCount(), // Object[6] -
															// succeed
								crontab.getErrorCount(), // Object[7] - errors
								crontab.getOutput() // Object[8] - last message
								});
					} else {
						// update existing record
						rs.updateString(5, since);
						rs.updateString(6, crontab.isRunning() ? "R" : "W");
						rs.updateInt(7, crontab.getSuccessCount());
						rs.updateInt(8, crontab.getErrorCount());
						rs.updateString(9, crontab.getOutput());
						rs.updateRow();
					}
				}

				// Same object as rs, so this is the row count after additions.
				int afterSize = cachedResultSet.getRowCount();
				// Sorting happens only when rows were added. The change flag is true only in that
				// case, too.
				if (beforeSize != afterSize) {
					rs.setColumnSortOrder("group", true);
				}

				// If only state has flipped changes should not be propagated to
				// server
				rs.fireChange("crontab", beforeSize != afterSize);
			}

		} catch (Exception e) {
			LogUtils2.log("E", "CronResultSet", "refreshResultSet", "error", e);
		}

	}

	/**
	 * Nine columns, with column 1 ("group") as key. The column order here defines the indexes used
	 * in refreshResultSet.
	 */
	private static DBMemoryResultSet createResultSet() throws SQLException {
		DBMemoryResultSet rs = new DBMemoryResultSet(new String[] {
				"group", // 1
				"^", // 2
				"table", // 3
				"shedule", // 4
				"since", // 5
				"state", // 6
				"#succeed", // 7
				"#errors", // 8
				"last_message" }, // 9
				new int[] { Types.CHAR, // 1
						Types.BINARY, // 2
						Types.CHAR, // 3
						Types.CHAR, // 4
						Types.CHAR, // 5
						Types.CHAR, // 6
						Types.INTEGER, // 7
						Types.INTEGER, // 8
						Types.VARCHAR // 9
				}, new ArrayList());

		// configuring...
		rs.getMetaInfo().setKeyColumn(1);

		rs.getMetaInfo().setTypeInfo(rs.findColumn("group"), Types.CHAR, "char", 0, -1, 0);
		rs.getMetaInfo().setTypeInfo(rs.findColumn("^"),
				Types.BINARY, "binary", 0, -1, 0);

		// Offset 1 shows the count on green; offset 2 shows a count above zero on red.
		rs.getMetaInfo().setSpan(rs.findColumn("#succeed"),
				1);

		rs.getMetaInfo().setSpan(rs.findColumn("#errors"),
				2);

		return rs;
	}

}
