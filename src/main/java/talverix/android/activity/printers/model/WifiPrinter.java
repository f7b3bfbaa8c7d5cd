/*
 * Network printer addressed by host and port and stored in core_printers_wifi. It also has an
 * optional queue name, a direct-mode flag and a next value that the list shows. It loads from a
 * cursor row, saves with replace on conflict and deletes by name. Its edit dialog's OK button runs
 * WifiSaveListener. It tests reachability with a background check that blocks the caller for up to
 * two seconds.
 */
package talverix.android.activity.printers.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import talverix.android.activity.printers.adapter.BasePrinterAdapter;
import talverix.android.activity.printers.settings.WifiPrinterView;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.market.R;

public class WifiPrinter extends Printer {

	String host;
	int port;
	String queue;
	String next;
	/**
	 * Set and read through setFallback and getFallback; it is not saved to the database.
	 */
	private Printer fallback;
	boolean direct;
	private boolean useLpd;


	public WifiPrinter() {
		port = 515;
		useLpd = true;
	}

	public WifiPrinter(String name, String host, int port) {
		super(name);
		this.name = name;
		this.host = host;
		this.port = port;
	}

	public WifiPrinter(String name, String host, String port, String type, String queue, String next) {
		super(name);
		this.host = host;
		// Throws NumberFormatException when the port text is not a whole number.
		this.port = Integer.valueOf(port);
		this.queue = queue;
		this.next = next;
		// Only the exact upper-case text DIRECT turns on direct mode; any other type, including
		// null, leaves it false.
		this.direct = "DIRECT".equals(type);
	}

	public WifiPrinter(Cursor cursor) {
		super(cursor);
		this.host = cursor.getString(cursor.getColumnIndexOrThrow("printer_host"));
		this.port = cursor.getInt(cursor.getColumnIndexOrThrow("printer_port"));
		this.queue = cursor.getString(cursor.getColumnIndexOrThrow("printer_queue"));
		// Stored as an integer; any nonzero value means direct.
		this.direct = cursor.getInt(cursor.getColumnIndexOrThrow("printer_is_direct")) != 0;
		this.next = cursor.getString(cursor.getColumnIndexOrThrow("printer_next"));
	}

	@Override
	public void showEditDialog(Activity activity, DatabaseManager databaseManager, BasePrinterAdapter printerAdapter) {
		WifiPrinterView editView = new WifiPrinterView(activity);
		editView.setOrientation(LinearLayout.VERTICAL);
		editView.bind(getName(), getPort(), getHost(), getQueue(), isDirect(), getNext(), databaseManager);

		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(R.string.menu_printer_info);
		alert.setCancelable(false);
		alert.setPositiveButton(R.string.action_ok, new WifiSaveListener(this, editView, databaseManager, printerAdapter, activity));
		alert.setNegativeButton(R.string.action_cancel, new WifiCancelListener(this));
		ScrollView scrollV = new ScrollView(activity); 
		scrollV.addView(editView);
		alert.setView(scrollV);
		alert.show();
	}

	@Override
	public void delete(DatabaseManager databaseManager) {
		// Matches on name only, which WifiSaveListener relies on to remove a renamed printer's old
		// row.
		databaseManager.execWithParams("DELETE FROM core_printers_wifi WHERE printer_name = ?", new int[] { 1 },
				new Object[] { name });
	}

	@Override
	public void save(DatabaseManager databaseManager) {
		ContentValues values = new ContentValues();
		values.put("printer_host", host);
		values.put("printer_port", port);
		values.put("printer_queue", queue);
		values.put("printer_is_direct", direct);
		values.put("printer_is_default", isDefault);
		values.put("printer_next", next);
		values.put("printer_name", name);

		databaseManager.insertWithConflict("core_printers_wifi", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public boolean hasHost() {
		// Null and empty both count as having no host.
		return host != null && host.length() > 0;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getQueue() {
		return queue;
	}
	
	public String getNext() {
		return next;
	}

	public boolean isDirect() {
		return direct;
	}

	public void setFallback(Printer printer) {
		fallback = printer;

	}
	
	public Printer getFallback(){
		return fallback;
	}

	@Override
	public boolean testConnection(Activity activity) {
		boolean reachable = false;
		// The 2000 ms value is the connect timeout handed to the background check.
		if(checkReachable(getHost(), getPort(), 2000)){
			reachable = true;
		} else {
			Toast.makeText(activity,  R.string.menu_printer_not_visible, Toast.LENGTH_SHORT).show();
		}
		return reachable;
	}
	
	
	// Runs the check in the background and waits for its result
	public static boolean checkReachable(String address, int port,  int timeoutMs)  {
		
		// get() blocks the calling thread until the task ends, up to about the connect timeout. The
		// task runs on the thread pool, so it does not wait behind tasks on the serial executor.
		AsyncTask task = new ReachabilityCheck(address, port, timeoutMs);
		
		boolean result;
		try {
			// A failed or interrupted task, or a null result, ends up in the catch and is reported
			// as unreachable.
			result = ((Boolean) task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]).get()).booleanValue();
		} catch (Exception e) {
			result = false;
		}
		return result;
    }

}
