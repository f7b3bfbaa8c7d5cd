/*
 * Captures the outcome of one HTTP SOAP exchange: the status code and message and the WebStudio
 * status and action headers, or an exception when no response was obtained. The connection
 * constructor also acts on two server headers as it reads them. It runs an action for each
 * X-WebStudio-message value and records new X-WebStudio-version values in the core_apk_versions
 * table. RequestHeaders later sends the message codes it collects back to the server.
 */
package talverix.android.soap;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import talverix.android.crontab.CronScheduler;
import talverix.android.crontab.action.CrontabActions;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.soap.http.WebStudioMessages;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SoapResponse {
	/**
	 * Shared by every SoapResponse in the process, this set remembers which version header values
	 * have already been written, so a repeated value skips the database. All access is
	 * synchronized on the set itself.
	 */
	private static HashSet seenVersions = new HashSet();
	
	private String requestName;
	private String target;
	private int statusCode;
	private String statusMessage;
	private Exception error;
	private String webStudioStatus;
	private String webStudioAction;
	private Integer[] messageCodes;
	public SoapResponse () {
		super();
	}
	public SoapResponse (mainApplication application, HttpURLConnection connection, String requestName, String target) throws IOException {
		super();
		// getResponseCode sends the request if it has not been sent yet, and throws IOException
		// when the connection fails.
		this.statusCode = connection.getResponseCode();
		this.statusMessage = connection.getResponseMessage();
		this.requestName = requestName;
		this.target = target;
		this.webStudioStatus = connection.getHeaderField("X-WebStudio-status");	
		this.webStudioAction = connection.getHeaderField("X-WebStudio-action");
		Map<String, List<String>> fields = connection.getHeaderFields();
		for (Map.Entry<String, List<String>> field : fields.entrySet()) {
			String key = field.getKey();
			// HttpURLConnection reports the HTTP status line under a null key, which must be
			// skipped before equals is called on it.
			if (key==null) {
				continue;
			}
			// Header names are compared with equals, so their case must match exactly what the
			// connection reports.
			if (key.equals("X-WebStudio-message")) {
				ArrayList<Integer> msgs = new ArrayList();
				for (String key2 : field.getValue()) {
					WebStudioMessages.WebStudioMessage message = new WebStudioMessages.WebStudioMessage(key2);
					msgs.add(message.getCode());
					LogUtils2.logDebug(this,"SOAPHTTPResponse","Received message ["+message.getMessage()+"]. ");
					// Each message's action runs here, inside the constructor, before the response
					// reaches the caller.
					CrontabActions.runMessageAction (application, message);
				}
				
				this.messageCodes = msgs.toArray (new Integer [] {msgs.size()});
				
				// When at least one message has arrived, the core_server_messages task is
				// scheduled on the system cron. Any failure, including a null service along the
				// way, is logged and does not abort building the response.
				if (msgs.size()>0) {
					try {
						CronScheduler sch = application.getCoreService().getCronService().getSysCron();
						if (sch!=null) {
							sch.scheduleTask(sch.findTask("core_server_messages"));
						}
					}
					catch (Exception ex) {
						LogUtils2.logError(this,"SOAPHTTPResponse", "Error forcing CrontabTask to run", ex);
					}
				}
				
			}
			if (key.equals("X-WebStudio-version")) {			
				for (String key2 : field.getValue()) {
					
					// The value must split into exactly three comma-separated fields, with spaces
					// around the commas ignored. For example, "abc, 12, true" gives code abc,
					// version 12 and a mandatory upgrade flag of 1. Values of any other shape are
					// skipped.
					String [] buffer = key2.split("\\s*,\\s*");
					
					if (buffer.length==3) {
						boolean isNew;
						synchronized (seenVersions) {
							// add returns false for a value already in the set, so the same header
							// on a later response does not trigger another write.
							isNew = seenVersions.add(key2);
						}
						if (isNew) {
							
							String apkCode = buffer[0];
							// parseInt runs outside the try below, so a non-numeric version field
							// throws NumberFormatException out of the constructor.
							int apkVersion = Integer.parseInt (buffer[1]);
							// Boolean.valueOf gives true only for the text true, in any case;
							// anything else becomes false and is stored as 0.
							boolean apkMandatoryUpgrade = Boolean.valueOf(buffer[2]);
							
							LogUtils2.logDebug(this,"ini","Updating apks database for key "+key2);
							ContentValues values = new ContentValues();
							values.put("apk_code",apkCode);
							values.put("apk_version",apkVersion);
							values.put("apk_mandatory_upgrade",apkMandatoryUpgrade ? 1 : 0);
							try {
								// CONFLICT_REPLACE overwrites any existing row that conflicts with
								// this one on a unique constraint, instead of failing the insert.
								DatabaseManager.getCoreInstance(application).getDatabase().insertWithConflict("core_apk_versions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
							}
							catch (Exception ex) {
								LogUtils2.logError(this, "init", "error updating apks", ex);
								// After a failed write the value is removed from the set, so a
								// later response carrying the same header tries the write again.
								synchronized (seenVersions) {
									seenVersions.remove(key2);
								}
							}
						}	
					}
				}
			}
		}
	}

	public SoapResponse (String requestName, int statusCode, String statusMessage) {
		super();
		this.requestName = requestName;
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}
	
	public SoapResponse (Exception error) {
		super();
		this.error = error;
	}
	
	public boolean matchesPrefix (String requestPrefix) {
		// Responses built from an exception or by the no-argument constructor have no request name
		// and never match.
		return requestName!=null ? requestName.startsWith(requestPrefix) : false;
	}
	
	public String getRequestName() {
		return requestName;
	}

	public int getStatusCode() {
		return statusCode;
	}
	
	public Integer[] getMessageCodes () {
		return messageCodes;
	}

	/**
	 * Prefers the exception's message and falls back to its toString. Without an exception it
	 * formats the status, for example HTTP 404 followed by a newline and Not Found, and leaves out
	 * the second line when there is no status message.
	 */
	public String getDescription () {
		if (error!=null) {
			return error.getMessage()!=null ? error.getMessage() : error.toString();
		}
		else {
			return "HTTP "+this.statusCode+(statusMessage!=null ? "\n"+statusMessage : "");
		}
		
	}

	public String getWebStudioStatus() {
		return webStudioStatus;
	}

	public Exception getError() {
		return error;
	}
	
}
