/*
 * Loads stored BeanShell scripts and evaluates them with the calling activity and object bound as
 * variables. Each instance reads the scripts table into a sorted map keyed by script code and puts
 * a fixed import block before each body. getInstance with reload set to true replaces the shared
 * instance with a fresh read. execute adds imports for the context and caller classes and runs the
 * script in a new Interpreter. On an evaluation error it logs the error, shows ScriptErrorDialog
 * on the UI thread and returns null.
 */
package talverix.android.apps.script;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import bsh.EvalError;
import bsh.Interpreter;

import talverix.android.apps.Constants;
import talverix.android.apps.log.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class ScriptRunner {
	private static ScriptRunner instance;
	
	private TreeMap scripts = new TreeMap();
	
	private String currentScript;
	
	private static String importHeader = 
		"// --- BEGIN automatically generated\n" + 
		"import talverix.android.apps.Constants;\n" + 
		"import talverix.android.apps.log.LogUtils;\n" + 
		"import talverix.android.apps.sql.SQLBean;\n" +
		"import talverix.android.apps.sql.SQLEditForm;\n" + 
		"import talverix.android.apps.sql.SQLEditField;\n" +
		"import android.widget.Spinner;\n" +
		"import android.widget.EditText;\n" +
		"import android.database.Cursor;\n" +
		"import android.content.ContentValues;\n" +
		"import android.app.AlertDialog.Builder;\n" +
		"// --- END automatically generated\n"
		;
	
	public ScriptRunner(Context context) {
		// Without the table, the map stays empty and getScript returns null for every code.
		if (Constants.existsTable(context.getContentResolver(), Constants.TABLE_SYS_SCRIPTS)) {
			Cursor cursor = context.getContentResolver().query(Constants.TABLE_SYS_SCRIPTS, new String[] {"*"}, null, null, null);
			while (cursor.moveToNext()) {
				scripts.put(cursor.getString(cursor.getColumnIndexOrThrow("script_code")), importHeader + cursor.getString(cursor.getColumnIndexOrThrow("script_body")));
			}
			cursor.close();
			
		}
	}
	
	
	public final static ScriptRunner getInstance(Context context) {
		return getInstance(context, false);
	}

	/**
	 * With reload set to true, a new instance is built even when one exists; callers still holding
	 * the old instance keep its old map.
	 */
	public final static ScriptRunner getInstance(Context context, boolean reload) {
		if (instance == null || reload) {
			instance = new ScriptRunner(context);
		} 
		return instance;
	}
	
	public final TreeMap getScripts() {
		return scripts;
	}
	
	public final boolean hasScript(String code) {
		return (scripts.containsKey(code) && ((String) scripts.get(code)).trim().length() > 0);
	}
	
	public final String getScript(String code) {
		return (String)scripts.get(code);
	}
	
	public final Object execute(Activity context, Object caller, String script, HashMap arguments) {
		String bodyScript = ""; 
		// The added imports let the script use the runtime classes of context and caller by their
		// simple names.
		bodyScript += 
			"// Automatically generated context import \n" + 
			"import " + context.getClass().getCanonicalName() + ";\n" + 
			"// Automatically generated caller import \n" + 
			"import " + caller.getClass().getCanonicalName() + ";\n" + 
			getScript(script);
		
		Object returnValue = null;
		LogUtils.warn(this, "execute", "running script '" + script + "' context=" + context + " caller=" + caller + " args=" + arguments);
		try {
			currentScript = script;
			Interpreter i = new Interpreter();
			// Scripts see context, bshell (this runner) and caller, plus one variable per argument
			// key; the keys must be Strings, or the cast throws.
			i.set("context", context);
			i.set("bshell", this);
			i.set("caller", caller);
			if (arguments != null) {
				for (Iterator iterator = arguments.keySet().iterator(); iterator.hasNext(); ) {
					String name = (String) iterator.next();
					i.set(name, arguments.get(name));
				}
			}
			returnValue = i.eval(bodyScript);
			LogUtils.warn(this, "execute", "script '" + script + "' returns '" + returnValue + "' class=" + (returnValue != null ? returnValue.getClass().getName() : "<null>")); 
		} catch (EvalError e) {
			System.err.println("<CODE>");
			System.err.println(bodyScript);
			System.err.println("</CODE>");
			System.err.println("FILE   : " + e.getErrorSourceFile() + " at line: " + e.getErrorLineNumber());
			System.err.println("TEXT   : " + e.getErrorText());
			System.err.println("MESSAGE: " + e.getMessage());
			
			LogUtils.error(this, "execute", "call '" + script + "'", e);
			// Errors are reported, not thrown, so callers get null both from a failed script and
			// from one that returns null.
			showError(context, "execute", e, script, bodyScript);
			return null;
		} finally {
			// currentScript names a script only while it is being evaluated, and it is cleared on
			// every exit path.
			currentScript = null;
		}
		return returnValue;
	}

	public final void showError(Activity activity, String title, EvalError e, String script, String bodyScript) {
		e.printStackTrace();
		// runOnUiThread lets execute be called from any thread while the dialog is still built on
		// the UI thread.
		activity.runOnUiThread(new ScriptErrorDialog(this, e, activity, title, script));
	}
	
}
