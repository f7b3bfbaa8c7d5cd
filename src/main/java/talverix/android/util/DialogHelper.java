/*
 * Builds the app's dialogs and toasts in code and attaches the small listener classes of this
 * package to their buttons. showSqlInfoDialog shows the database product text above two rows of
 * operation icons: one row from what the result set allows and one from roles in the application
 * policy, followed by a spinner listing the roles. showErrorDialog picks a button set by number.
 * For recoverable errors it adds a hidden stack trace with a toggle, and for fatal ones a report
 * button. Every toast call is posted to the main looper, so callers may be on any thread.
 */
package talverix.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import talverix.android.errors.ErrorKind;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;

import java.util.Arrays;
import java.util.List;

public class DialogHelper {

	public static void showSqlInfoDialog(Context context, String title, ExtendedResultSet ers) {

		// The application context must be a mainApplication or this cast throws
		// ClassCastException; its policy drives the logical icons and the role list.
		mainApplication app = ((mainApplication) context.getApplicationContext());
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(title);
		builder.setCancelable(false);
		// With back-press and outside-touch cancelling turned off, this button closes the dialog.
		builder.setPositiveButton(R.string.action_ok, new CancelDialogListener());

		// The product text sits in a horizontal scroll inside a vertical one, so both long lines
		// and many lines stay reachable.
		TextView txtview = new TextView(context);
		txtview.setText(ers.getDatabaseProduct());
		ScrollView svert = new ScrollView(context);
		HorizontalScrollView shor = new HorizontalScrollView(context);
		shor.addView(txtview);
		svert.addView(shor);

		LinearLayout rootLayout = new LinearLayout(context);
		rootLayout.setPadding(2, 0, 0, 2);
		rootLayout.setOrientation(LinearLayout.HORIZONTAL);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// physical dbms layout
		LinearLayout physicalLayout = new LinearLayout(context);
		physicalLayout.setOrientation(LinearLayout.VERTICAL);
		// Weight 1 on both the physical and the logical column splits the row between them
		// equally.
		physicalLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		LinearLayout physicalIconsLayout = new LinearLayout(context);
		physicalIconsLayout.setOrientation(LinearLayout.HORIZONTAL);
		physicalIconsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		ImageView selectIcon = new ImageView(context);
		selectIcon.setPadding(2, 0, 2, 0);
		selectIcon.setImageResource(R.drawable.dbms_select);
		physicalIconsLayout.addView(selectIcon, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ImageView insertIcon = new ImageView(context);
		insertIcon.setPadding(2, 0, 2, 0);
		// Physical icons come from the result set. Select is always shown enabled; insert, update
		// and delete switch to their _off drawable when the result set does not allow the
		// operation.
		insertIcon.setImageResource(ers.isInsertable() ? R.drawable.dbms_insert : R.drawable.dbms_insert_off);
		physicalIconsLayout.addView(insertIcon, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ImageView updateIcon = new ImageView(context);
		updateIcon.setPadding(2, 0, 2, 0);
		updateIcon.setImageResource(ers.isUpdatable() ? R.drawable.dbms_update : R.drawable.dbms_update_off);
		physicalIconsLayout.addView(updateIcon, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ImageView deleteIcon = new ImageView(context);
		deleteIcon.setPadding(2, 0, 2, 0);
		deleteIcon.setImageResource(ers.isDeletable() ? R.drawable.dbms_delete : R.drawable.dbms_delete_off);
		physicalIconsLayout.addView(deleteIcon, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		TextView phystext = new TextView(context);
		phystext.setText(R.string.sqlinfo_physical);
		phystext.setTextSize(12);
		physicalLayout.addView(phystext);
		physicalLayout.addView(physicalIconsLayout);
		rootLayout.addView(physicalLayout);

		// logical dbms layout
		LinearLayout logicalLayout = new LinearLayout(context);
		logicalLayout.setOrientation(LinearLayout.VERTICAL);
		logicalLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		LinearLayout logicalIconsLayout = new LinearLayout(context);
		logicalIconsLayout.setOrientation(LinearLayout.HORIZONTAL);
		logicalIconsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		ImageView selIcon = new ImageView(context);
		selIcon.setPadding(2, 0, 2, 0);
		// Logical icons use the same drawables but follow the policy, with one role name checked
		// per operation.
		selIcon.setImageResource(app.getPolicy().hasRole("dbstudio.select") ? R.drawable.dbms_select : R.drawable.dbms_select_off);
		logicalIconsLayout.addView(selIcon, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ImageView insIcon = new ImageView(context);
		insIcon.setPadding(2, 0, 2, 0);
		insIcon.setImageResource(app.getPolicy().hasRole("dbstudio.insert") ? R.drawable.dbms_insert : R.drawable.dbms_insert_off);
		logicalIconsLayout.addView(insIcon, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ImageView updIcon = new ImageView(context);
		updIcon.setPadding(2, 0, 2, 0);
		updIcon.setImageResource(app.getPolicy().hasRole("dbstudio.update") ? R.drawable.dbms_update : R.drawable.dbms_update_off);
		logicalIconsLayout.addView(updIcon, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ImageView delIcon = new ImageView(context);
		delIcon.setPadding(2, 0, 2, 0);
		delIcon.setImageResource(app.getPolicy().hasRole("dbstudio.delete") ? R.drawable.dbms_delete : R.drawable.dbms_delete_off);
		logicalIconsLayout.addView(delIcon, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		TextView logtext = new TextView(context);
		logtext.setText(R.string.sqlinfo_logical);
		logtext.setTextSize(12);
		logicalLayout.addView(logtext);
		logicalLayout.addView(logicalIconsLayout);
		rootLayout.addView(logicalLayout);

		List roles = app.getPolicy().getRoles();
		Spinner sp = new Spinner(context);
		// A null role list shows a single placeholder entry instead of an empty spinner.
		ArrayAdapter hzspAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, roles == null ? Arrays.asList("<CORE NOT INITIALIZED>") : roles);
		hzspAdapter.setDropDownViewResource(R.layout.roles_dropdown_list);
		sp.setAdapter(hzspAdapter);
		TextView roletext = new TextView(context);
		roletext.setText(R.string.sqlinfo_roles);
		roletext.setPadding(2, 0, 0, 0);
		roletext.setTextSize(12);

		LinearLayout mainlayout = new LinearLayout(context);
		mainlayout.setOrientation(LinearLayout.VERTICAL);
		mainlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Height 0 with weight 1 lets the scrolling text take whatever height remains after the
		// icon row, the role label and the spinner.
		mainlayout.addView(svert, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
		mainlayout.addView(rootLayout);
		mainlayout.addView(roletext);
		mainlayout.addView(sp);
		builder.setView(mainlayout);

		builder.show();
	}

	/**
	 * buttons: 1 adds an OK button that cancels the dialog, 2 adds an OK button that finishes the
	 * activity, and 3 adds Retry plus Close, where Close finishes the activity. Any other value
	 * adds no button.
	 */
	public static void showErrorDialog(Activity context, String title, Throwable error, int buttons) {
		LogUtils2.log("", context, "showConfirmationDialog", title, error);

		String message = null;
		boolean fatal = true;
		// Errors that are not ErrorKind keep both defaults, so they always get the detail area and
		// the report button.
		boolean recoverable = true;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(title);
		message = error.getMessage();
		// Exceptions without a message fall back to toString, which at least names the exception
		// class.
		if (message == null)
			message = error.toString();
		if (error instanceof ErrorKind) {
			fatal = ((ErrorKind) error).isFatal();
			recoverable = ((ErrorKind) error).isRecoverable();
		}
		builder.setMessage(message);
		builder.setCancelable(false);

		switch (buttons) {
		case 1:
			builder.setPositiveButton(R.string.action_ok, new DismissDialogListener());
			break;
		case 2:
			builder.setPositiveButton(R.string.action_ok, new FinishActivityListener(context));
			break;
		case 3:
			builder.setPositiveButton(R.string.action_retry, new RetryListener());
			builder.setNegativeButton(R.string.action_close, new CloseDialogListener(context));
			break;
		}
		// The detail area and its buttons are added only for recoverable errors; otherwise the
		// dialog shows only the message and the buttons.
		if (recoverable) {

			final EditText edittext = new EditText(context);
			// The same stack trace text fills the hidden field and goes into the mailed report.
			String detail = LogUtils2.stackTraceOf(error, false);
			final Button btdetail = new Button(context);
			btdetail.setOnClickListener(new ToggleDetailListener(edittext, btdetail));
			btdetail.setText(R.string.action_view_error_detail);
			final Button bmail = new Button(context);
			bmail.setOnClickListener(new SendMailListener(context, message, detail));
			bmail.setText(R.string.action_send_mail);
			edittext.setText(detail);
			// The field starts hidden, and ToggleDetailListener switches it between GONE and
			// VISIBLE while relabelling btdetail. It cannot take focus, so it cannot be edited,
			// but it scrolls horizontally.
			edittext.setVisibility(View.GONE);
			edittext.setFocusable(false);
			edittext.setHorizontallyScrolling(true);

			LinearLayout linear = new LinearLayout(context);
			linear.setOrientation(LinearLayout.VERTICAL);
			LinearLayout linear2 = new LinearLayout(context);
			linear2.addView(btdetail, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The report button appears only when the error is fatal as well as recoverable.
			if (fatal)
				linear2.addView(bmail, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linear.addView(linear2, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			linear.addView(edittext, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

			// The ScrollView lets a long stack trace be scrolled once it is expanded.
			ScrollView scroll = new ScrollView(context);
			scroll.addView(linear);
			builder.setView(scroll);
		}
		builder.show();

	}

	public static void showRenderingToast(Context context) {
		showToast(context, R.string.message_rendering);
	}

	public static void showNoMapsToast(Context context) {
		showToast(context, R.string.no_maps_installed, true);
	}

	public static void showToast(Context context, int resId) {
		showToast(context, resId, false);
	}

	/**
	 * A Handler on the main looper runs the toast on the UI thread whatever thread calls this. The
	 * toast shows after the main thread's current work finishes, not during this call.
	 */
	public static void showToast(Context context, int resId, boolean longDuration) {
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new ToastResRunnable(context, resId, longDuration));
	}

	public static void showToast(Context context, String msg) {
		showToast(context, msg, false);
	}

	/**
	 * Posts the same way as the resource variant, but with literal text.
	 */
	public static void showToast(Context context, String msg, boolean longDuration) {
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new ToastTextRunnable(context, msg, longDuration));
	}

}
