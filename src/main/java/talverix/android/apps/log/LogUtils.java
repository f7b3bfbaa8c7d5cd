/*
 * Central logging and error reporting. Messages go to Android's log and, through addLog, into a
 * provider log table. init must succeed first because it stores the ContentResolver that addLog
 * needs, and setDebugLevel decides whether debug lines are emitted and whether debug and info
 * lines reach the table; errors and warnings are stored at any level once a resolver exists.
 * showErrorDialog builds a dialog that shows the message, toggles a full stack trace and can mail
 * it, wiring the three listener classes. The rest formats bytes as hex and exceptions as text.
 */
package talverix.android.apps.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.util.CrossFader;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Date;

import org.xml.sax.SAXParseException;

public class LogUtils {
	private static final String CODE = "0123456789ABCDEF";

	private static ContentResolver m_cr;
	private static boolean m_log_debug;
	private static boolean m_log_todb;

	/**
	 * Returns false and shows a dialog if no resolver is available or the probe query fails; on
	 * failure m_cr is cleared, so later addLog calls write nothing.
	 */
	public static boolean init(Activity a) {
		m_cr = a.getContentResolver();
		if (m_cr == null) {
			showConfirmationDialog(a, "No database found", "ContentResolver does not return a database handler");
			return false;
		} else {
			try {
				// Check that the provider answers queries
				Cursor c = m_cr.query(Constants.tableUri("sqlite_master"), new String[] { "COUNT(*)" }, null, null, null);
				c.close();

				debug("LogUtils", "init", "[STARTING POS  LOG SERVICE "+new Date()+" ]");
			} catch (Exception e) {
				m_cr = null;
				showErrorDialog(a, "Error while calling ContentResolver", e, true);
				return false;
			}
		}
		return true;
	}

	public static boolean hasDebug() {
		return m_log_debug;
	}

	/**
	 * Level 0 or below turns debug off, 1 sends debug lines to Android's log only, and 2 also
	 * stores debug and info lines in the table; any other positive level acts like 1. The
	 * confirmation is logged after the flags change, so it appears only when debug is now on.
	 */
	public static void setDebugLevel(int level) {
		m_log_debug = (level>0);
		m_log_todb = (level==2);

		debug("LogUtils", "init", "[DEBUG LEVEL SET TO "+level+"]");
	}

	public static LogCursorAdapter getAdapter(Activity a) {
		return new LogCursorAdapter(a, Constants.TABLE_WIC_LOGS);
	}

	private static void addLog(String type, String clazz, String method, String message, Exception e) {
		// Nothing is written until init sets a resolver; after that, errors and warnings are
		// always attempted, but debug and info only at level 2.
		if (m_cr != null && (m_log_todb || type.equals("E") || type.equals("W"))) {
			if (e != null)
				message = message+"\n"+getStackTrace(e, false);

			ContentValues data = new ContentValues();
			data.put("log_app",     "POS");
			data.put("log_type",    type);
			data.put("log_date",    System.currentTimeMillis());
			data.put("log_class",   clazz);
			data.put("log_method",  method);
			data.put("log_message", message);

			// A failed insert cannot be logged through this same path, so both exceptions go to
			// standard error instead.
			try {
				m_cr.insert(Constants.TABLE_WIC_LOGS, data);
			} catch (Exception ex) {
				if (e != null) {
					System.err.println("ORIGINAL EXCEPTION");
					e.printStackTrace();
				}
				System.err.println("GENERATED EXCEPTION");
				ex.printStackTrace();
			}
		}
	}

	// Mensajes de confirmacion genericos
	public static final void showConfirmationDialog(Activity a, String title, String message) {
		showConfirmationDialog(a, title, message, false);
	}

	/**
	 * The dialog ignores back and outside taps, so OK is the only way out; with finishAfter true
	 * it also closes the activity.
	 */
	public static final void showConfirmationDialog(Activity a, String title, String message, boolean finishAfter) {
		AlertDialog.Builder alert = new AlertDialog.Builder(a);

		alert.setIcon(R.drawable.alert_info);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setCancelable(false);

		alert.setPositiveButton(
			DICConfig.getLabel("action_ok"),
			new ConfirmClickListener(finishAfter, a)
		);

		alert.show();
	}

	// Mensajes genericos de error
	public static final void showErrorDialog(Activity a, String title, Exception e, boolean finishAfter) {
		// With a non-null exception, trace always routes to error, so the failure reaches both
		// Android's log and the table before the dialog appears.
		trace("E", "notify", "ERROR", title, e);

		String msg = e.getMessage();
		if (msg == null)
			msg = e.toString();

		AlertDialog.Builder alert = new AlertDialog.Builder(a);

		alert.setIcon(R.drawable.alert_debug);
		alert.setTitle(title);
		alert.setCancelable(false);

		// Buttons get null listeners here and real ones after show, because getButton returns them
		// only once the dialog is shown, and a listener set on the button itself keeps the dialog
		// open after a click.
		alert.setPositiveButton(DICConfig.getLabel("action_ok"), null);
		alert.setNeutralButton(DICConfig.getLabel("action_view_detail"), null);
		alert.setNegativeButton(DICConfig.getLabel("action_send_mail"), null);

		// Contenedor
		FrameLayout l = new FrameLayout(a);
		// Converts 10 dp to pixels for the screen density, e.g. 20 px at density 2.0; the minimum
		// height converts 128 dp the same way.
		int p = (int)TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 10, a.getResources().getDisplayMetrics()
		);
		l.setPadding(p, p, p, p);
		l.setMinimumHeight(
			(int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 128, a.getResources().getDisplayMetrics()
			)
		);

		// Mensaje
		TextView tmsg = new TextView(a);
		tmsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tmsg.setText(msg);

		// Vista scrolleable
		ScrollView svtxt = new ScrollView(a);
		svtxt.setVisibility(View.GONE);
		HorizontalScrollView hsvtxt = new HorizontalScrollView(a);
		TextView txt = new TextView(a);
		String trace = getStackTrace(e, false);
		txt.setTypeface(Typeface.MONOSPACE);
		txt.setText(trace);
		txt.setFocusable(true);
		txt.setHorizontallyScrolling(true);
		txt.setSelected(true);
		hsvtxt.addView(txt, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		svtxt.addView(hsvtxt, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// Agregar labels
		l.addView(tmsg, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		l.addView(svtxt, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// Setear el frame como vista del dialogo
		alert.setView(l);

		// Two fades between the message and the trace pane, built with the views in opposite
		// order; the toggle listener runs the first on expand and the second on collapse.
		CrossFader fadeIn = new CrossFader.Builder(
			svtxt,
			tmsg
		).setDuration2(500).build();

		CrossFader fadeOut = new CrossFader.Builder(
			tmsg,
			svtxt
		).setDuration2(500).build();

		AlertDialog dialog = alert.show();

		Button o = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		o.setOnClickListener(
			new DismissClickListener(dialog, finishAfter, a)
		);

		Button d = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		d.setOnClickListener(
			new DetailToggleListener(svtxt, d, fadeIn, fadeOut)
		);

		// Enviar por email
		Button m = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		m.setOnClickListener(
			new MailReportListener(a, title, trace)
		);
	}

	public static String toHex(byte[] data) {
		return toHex(data, 0, data.length);
	}

	public static String toHex(byte[] data, int off, int len) {
		StringBuilder r = new StringBuilder(len*2);
		// Each byte yields two characters, high nibble first. Masking with 0x0F removes sign
		// extension, e.g. byte 0xA3 (-93) shifts to -6, whose low nibble is 0xA, giving "A3".
		for (int i=0;i<len; ++i) {
			byte b = data[off+i];
			r.append(CODE.charAt((b>>4)&0x0F));
			r.append(CODE.charAt(b&0x0F));
		}
		return r.toString();
	}

	public static final void trace(String level, Object parent, String method, String message) {
		trace(level, parent, method, message, null);
	}

	/**
	 * An exception always routes to error. Without one, W in any case warns, and every other
	 * level, E included, goes to debug and is dropped unless debug is on.
	 */
	public static final void trace(String level, Object parent, String method, String message, Exception e) {
		if (e != null)
			error(parent, method, message, e);
		else if (level.equalsIgnoreCase("W"))
			warn(parent, method, message);
		else
			debug(parent, method, message);
	}

	public static final void info(Object parent, String method, String message) {
		Log.w("III ["+getClassName(parent)+"."+method+"]", message);
		addLog("I", getClassName(parent), method, message, null);
	}

	public static final void warn(Object parent, String method, String message) {
		Log.w("WWW ["+getClassName(parent)+"."+method+"]", message);
		addLog("W", getClassName(parent), method, message, null);
	}

	public static final void debug(Object parent, String method, String message) {
		if (m_log_debug) {
			Log.d("DDD ["+getClassName(parent)+"."+method+"]", message);
			addLog("D", getClassName(parent), method, message, null);
		}
	}

	public static final void error(Object parent, String method, String message, Exception e) {
		Log.e("EEE ["+getClassName(parent)+"."+method+"]", message, e);
		addLog("E", getClassName(parent), method, message, e);
	}

	public static final String getStackTrace(Throwable e, boolean p_html) {
		StringBuilder buf = new StringBuilder(1024);
		int depth = 0;
		// Walks the exception chain through getParentException, counting links so formatStackTrace
		// puts a separator before every link after the first.
		for (Throwable ex = e; ex != null; buf.append(formatStackTrace(ex, depth++, p_html)), ex = getParentException(ex));
		return buf.toString();
	}

	private static final String formatStackTrace(Throwable e, int depth, boolean p_html) {
		// Buffer de salida
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintWriter writer = new PrintWriter(bytes);

		// Separador entre excepciones encadenadas
		if (depth > 0)
			writer.print(p_html ? "<hr>" : "\n----\n");

		// Stack
		e.printStackTrace(writer);

		// Cerrar contenido
		writer.close();

		StringBuilder buf = new StringBuilder(256);
		// Splits on any line ending so each line can be rejoined with <br> for HTML or \n
		// otherwise.
		String[] lines = bytes.toString().split("\r\n|\r|\n");
		for (int i=0; i<lines.length; ++i) {
			buf.append(lines[i]);
			buf.append((p_html ? "<br>" : "\n"));
		}

		return buf.toString();
	}

	private static Throwable getParentException(Throwable e) {
		// These types keep their linked exception in their own field, so that field is tried first
		// and getCause is the fallback; a null result ends the walk in getStackTrace.
		Throwable parent =
			(e instanceof SQLException)             ? ((SQLException)e).getNextException() :
			(e instanceof SAXParseException)        ? ((SAXParseException)e).getException() :
			(e instanceof InvocationTargetException) ? ((InvocationTargetException)e).getCause() :
			null;

		if (parent == null)
			parent = e.getCause();

		return parent;
	}

	/**
	 * A String is used as the name itself; any other object gives its class name after the last
	 * dot, e.g. a.b.LogUtils becomes LogUtils.
	 */
	private static final String getClassName(Object o) {
		if (o instanceof String) {
			return o.toString();
		} else {
			String cn = o.getClass().getName();
			return cn.substring(cn.lastIndexOf('.')+1);
		}
	}
}
