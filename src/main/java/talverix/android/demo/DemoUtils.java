/*
 * Sets up a demo connection: createDemoConnection picks a demo database name by UI language,
 * inserts a connection row and its policy row into the application's secondary database, copies
 * the matching database file out of a zipped asset, then reinitializes the application.
 * unzipDemoDatabase can also be called alone and copies the first zip entry whose name starts with
 * the given prefix. The enabled flag is a static switch, set and read through its two accessors.
 */
package talverix.android.demo;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import talverix.android.activity.connections.ConnectionInfo;
import talverix.android.log.LogUtils2;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.jdbc.sqlite.DatabaseWrapper;
import talverix.android.mainApplication;
import talverix.android.stream.StreamUtils;
import talverix.android.util.form.PasswordField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DemoUtils {
	
	private static boolean enabled = false;
	
	public static void setEnabled(boolean enabled){
		DemoUtils.enabled = enabled;
	}
	public static boolean isEnabled(){
		return enabled;
	}
	
	public static final void createDemoConnection(Context context) throws IOException {
		mainApplication app = (mainApplication) context.getApplicationContext();
		DatabaseWrapper database = app.getSecondaryDatabase().getDatabase();
		
		String dbName;
		String lang = currentLanguage(context);
		System.err.println("DemoUtils LANGUAGE "+lang);
		// A Spanish locale ("es") selects the first database name; every other language gets the
		// second.
		if( "es".equals(lang) ){
			dbName = "demo_market.pos";
		}else{
			dbName = "demo_market.pos_en";
		}

		ContentValues cv = new ContentValues();
		cv.put("connection_user_password", PasswordField.encryptPassword("XXXXX"));
		cv.put("connection_server_host", "www.demo-server.example");
		cv.put("connection_server_port", 80);
		cv.put("connection_server_protocol", "http");
		cv.put("connection_timeout", 30);
		cv.put("connection_is_default", 1);
		cv.put("connection_req_password", 0);
		cv.put("cache_size", 500);
		cv.put("enable_debug",  0);
		cv.put("connection_chat_port", 0);
		cv.put("connection_encrypted", 0);
		cv.put("connection_id", "Demo Point of Sale");
		cv.put("connection_user_name", dbName);
		
		
		System.err.println(" DemoUtils getDBName " + dbName + "  "
				+ cv.get("connection_server_host"));

		// The local file name combines the core database name with a hash of the user name and
		// host just put in the row; the unzip step uses it as a name prefix.
		String dbFileName = DatabaseManager.coreDbName + ".db." + ConnectionInfo.computeHash(dbName, (String) cv.get("connection_server_host"));

		System.err.println(" DemoUtils dbname " + dbFileName);

		// The text connection id links the policy row below to this connection.
		long connId = database.insertWithOnConflict("core_connections", null, cv,
				SQLiteDatabase.CONFLICT_ABORT);
		ContentValues cv2 = new ContentValues();
		cv2.put("connection_id", (String) cv.get("connection_id"));
		database.insertWithOnConflict("core_connections_policy", null, cv2,
				SQLiteDatabase.CONFLICT_ABORT);

		unzipDemoDatabase(context,dbFileName);
		
		
		// Reinitialization runs only after both rows and the file exist.
		app.reinitialize();
		
	}

	public static final void unzipDemoDatabase(Context context, String filterDbName)
	throws IOException {
		
		AssetManager assets = context.getResources().getAssets();
		// If the asset folder has no demo_dbms.zip, the method returns without copying or
		// reporting anything.
		String[] list = assets.list("demoapk");
		
		boolean found = Arrays.asList(list).contains("demo_dbms.zip");

		System.err.println(" DemoUtils unzipAndCopyDatabases " + filterDbName);
		
		if( found ){
			
			InputStream open = assets.open("demoapk/demo_dbms.zip",AssetManager.ACCESS_BUFFER);
			
			ZipInputStream zipIs = new ZipInputStream(open);
			try {
			ZipEntry ze = null;
			while ((ze = zipIs.getNextEntry()) != null) {
				String name = ze.getName();

				System.err.println(" DemoUtils unzipAndCopyDatabases  zip entry "
						+ name);

				// Only the first entry whose name starts with the filter is copied; the loop ends
				// right after it.
				if (name != null && name.startsWith(filterDbName)) {

					System.err.println(" DemoUtils FOUND DATABASE " + name);
					File file = DatabaseManager.getDatabaseFile(name);

					// Opening the output creates or overwrites the file; if the copy throws, the
					// partial file is deleted and the exception propagates after the zip stream is
					// closed.
					FileOutputStream fos = new FileOutputStream(file);
					boolean copied = false;
					try {
						StreamUtils.copyStream(zipIs, fos, false, false); // do not close any
																	// stream here, both
																	// are closed below
						zipIs.closeEntry();
						copied = true;
					} finally {
						fos.close();
						if (!copied) {
							file.delete();
						}
					}
					break;
				} else {
					LogUtils2.logWarning(context, "unzipAndCopyDatabases",
							"Found zip entry with name [" + ze.getName() + "]");
				}
			}
			} finally {
				zipIs.close();
			}
		}
	}
	
	public static String currentLanguage(Context context){
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		// Returns the language code of the current configuration's locale, such as "es".
		return config.locale.getLanguage();
	}
		
}
