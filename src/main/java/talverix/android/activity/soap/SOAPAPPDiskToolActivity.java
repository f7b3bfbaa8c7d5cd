/*
 * Lists the files of a remote disk tool through SoapServerClient, opens files through a local disk
 * cache, and lets the user rename, delete, create folders and filter by tags. Every server call
 * follows one cycle: startOperation stores the operation code, posts a progress message and calls
 * startProcess; run() performs the call selected by operation and always ends with endProcess;
 * onProcessFinished then shows the error or the result, often starting the next operation. The
 * fields operation, params, cursor, file and tags carry data between these steps, so an
 * operation's inputs must be in params before startOperation is called. FileListAdapter renders
 * the cursor rows, and FileTag decodes each file's tag bitmask into coloured labels.
 */
package talverix.android.activity.soap;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import talverix.android.activity.BaseActivity;
import talverix.android.font.FontUtils;
import talverix.android.stream.StreamUtils;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.data.ResultSetPrinter;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.soap.SoapServerClient;
import talverix.android.soap.auth.Md5Util;
import talverix.android.util.ColorUtils;
import talverix.android.util.MimeUtils;
import talverix.android.util.file.FileCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Also listens to list clicks: a short click opens a folder or file, and a long click starts an
 * action mode for the row.
 */
public class SOAPAPPDiskToolActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	// Intent extras
	private static final String EXTRA_TOOL = "talverix.android.activity.soap.tool";
	private static final String EXTRA_PATH = "talverix.android.activity.soap.path";
	private static final String EXTRA_TAGS = "talverix.android.activity.soap.tags";

	// Menu group and items
	private static final int ACTION_MENU_START = 0;
	/**
	 * Item ids are shared by the options menu and the context menu, so both switch on the same
	 * numbers.
	 */
	private static final int MNU_ADD = 1;
	private static final int MNU_RENAME = 2;
	private static final int MNU_DELETE = 3;
	private static final int MNU_INFO = 4;
	private static final int MNU_TAG = 5;

	// Modes of the entry dialog
	private static final int REQ_RENAME = 2;
	/**
	 * Passed to FileActionClickListener, which receives the mode along with the row position and
	 * the edit field.
	 */
	private static final int REQ_ADD = 3;
	private static final int REQ_DELETE = 4;

	// Operations run against the soap server
	private static final int OP_LIST = 0;
	/**
	 * Stored in operation; both run() and onProcessFinished switch on these values, and run()
	 * throws for any other code.
	 */
	private static final int OP_GET_FILE = 1;
	private static final int OP_RENAME = 2;
	private static final int OP_CREATE = 3;
	private static final int OP_DELETE = 4;
	private static final int OP_GET_TAGS = 5;
	private static final int OP_SEARCH_BY_TAGS = 6;

	private String tool;
	private String path;
	/**
	 * Rows are addressed with absolute(position + 1), so list position 0 is row 1 of the result.
	 */
	ExtendedResultSet cursor; // The cursor with the info
	/**
	 * Keyed by tag code; comes from the intent extras or, when absent, from OP_GET_TAGS, which
	 * leaves an empty array rather than null.
	 */
	private SparseArray tags; // The tags for formatting
	/**
	 * Holds tag codes as Integer objects, which OP_SEARCH_BY_TAGS turns into bit tests.
	 */
	ArrayList selectedTags; // user selected tags
	private int operation;
	// Support for show the info of the selected file
	public int selectedPosition = -1;

	/**
	 * Keys name, path, type and date feed the file fetch; run() and onProcessFinished remove keys
	 * once used, and an error clears the map.
	 */
	HashMap params = new HashMap(); // All the parameters of the main process
	private FileListAdapter adapter; // List adapter
	ListView listView;
	/**
	 * Set by OP_GET_FILE and handed to showFile once the process finishes.
	 */
	private File file;
	BaseActivity context; // This activity, used as the UI context

	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"dd-MM-yyyy HH:mm", Locale.US);
	/**
	 * Created lazily on the first file fetch and kept for the rest of this activity's life.
	 */
	private FileCache diskCache;
	ActionMode actionMode;
	private mainApplication app;

	/**
	 * Path and tag table travel as extras, so a child screen opened with a non-null tag table goes
	 * straight to OP_LIST.
	 */
	public static void start(Activity context, String tool, String path,
			SparseArray tags) {
		Intent myIntent = new Intent(context, SOAPAPPDiskToolActivity.class);
		Bundle extras = new Bundle();
		extras.putString(EXTRA_TOOL, "disk");
		extras.putString(EXTRA_PATH, path);
		extras.putSparseParcelableArray(EXTRA_TAGS, tags);
		myIntent.putExtras(extras);
		context.startActivity(myIntent);
	}

	@Override
	protected void onCreate(Bundle state) {

		super.onCreate(state);
		this.context = this;
		app = (mainApplication) this.getApplicationContext();

		Bundle extras = getIntent().getExtras();

		// Reads every value from the extras bundle, so the intent must carry extras.
		tool = extras.getString(EXTRA_TOOL);
		path = extras.getString(EXTRA_PATH);
		tags = extras.getSparseParcelableArray(EXTRA_TAGS);
		String mode = extras.getString("mode");

		LogUtils2.logDebug(this, "onCreate",
				"tool=" + tool + " path=" + path + " mode=" + mode);


		// Init tool bar
		selectedTags = new ArrayList();
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Disktool");

		try {
			// A mode of "view" fetches a file at once; otherwise tags are loaded first when none
			// were passed, and OP_GET_TAGS then chains into OP_LIST.
			if ("view".equals(mode))
				this.startOperation(OP_GET_FILE);
			else if (tags == null)
				startOperation(OP_GET_TAGS);
			else
				this.startOperation(OP_LIST);
		} catch (Exception e) {
			LogUtils2.showError(this, "Error initializing disktool", e, true);

		}
	}

	/**
	 * Creates the options menu with the create folder and tag actions.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first keeps the two items from being added twice if the menu is rebuilt.
		menu.clear();
		menu.add(ACTION_MENU_START, MNU_ADD, 0, "Create folder")
				.setIcon(android.R.drawable.ic_menu_add)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add(ACTION_MENU_START, MNU_TAG, 0, "Tag")
				.setIcon(R.drawable.ic_menu_disktool_tags)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Nothing is handled until showListView has created the list, and the method always
		// returns false.
		if (listView != null) {
			// Only MNU_INFO uses this position; rename and delete read selectedPosition inside
			// showEntryDialog.
			int position = listView.getSelectedItemPosition();
			switch (item.getItemId()) {
			case MNU_RENAME:
				this.showEntryDialog(REQ_RENAME, "Rename file", null);
				break;
			case MNU_DELETE:
				this.showEntryDialog(REQ_DELETE, "Delete file ?", null);
				break;
			case MNU_ADD:
				this.showEntryDialog(REQ_ADD, "Create folder", "Folder Name");
				break;
			case MNU_INFO:
				this.showFileInfo(position);
				break;
			case MNU_TAG:
				this.showTagDialog();
				break;
			case android.R.id.home:
				this.onBackPressed();
				break;
			}
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	public boolean onContextItemSelected(MenuItem item) {

		// Unlike the options menu, this path takes the row position from the context menu info.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		int position = info.position;
		switch (item.getItemId()) {
		case MNU_RENAME:
			this.showEntryDialog(REQ_RENAME, "Rename file", null);
			return true;
		case MNU_DELETE:
			this.showEntryDialog(REQ_DELETE, "Delete file?", null);
			return true;
		case MNU_INFO:
			this.showFileInfo(position);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Event when a item is selected from the list. If the source is the list
	 * runs a thread for get the data of the file this run the documents viewer
	 * 
	 * @param parent
	 * @param v
	 * @param position
	 * @param id
	 */
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		try {
			// Moves the cursor to the clicked row before reading its columns.
			cursor.absolute(position + 1);
			if (this.cursor.getBoolean("isDirectory")) {
				// A folder opens a new instance of this screen for its path, reusing the loaded
				// tag table so the child skips OP_GET_TAGS.
				this.start(this, tool, cursor.getString("path"), tags);
				this.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				params.put("name", cursor.getString("name"));
				params.put("path", cursor.getString("path"));
				params.put("type", cursor.getString("type"));
				// The update time in milliseconds becomes part of the cache key in run(), so a
				// changed file gets a new cache entry.
				params.put("date",
						String.valueOf(cursor.getTimestamp("dateUpdated").getTime()));
				this.startOperation(OP_GET_FILE);
			}
		} catch (Exception e) {
			LogUtils2.showError(context, "SQL", e, false);
		}
	}

	/**
	 * Display the context menu
	 */
	private ActionMode.Callback actionModeCallback = new ActionModeCallback(
			this);

	/**
	 * Event when a item is long clicked, starts the action mode unless one is
	 * already active
	 * 
	 * @param parent
	 * @param v
	 * @param position
	 * @param id
	 */
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		// Returns false without consuming the click while an action mode is already open.
		boolean consumed = true;
		if (actionMode != null)
			return false;
		else {
			this.selectedPosition = position;
			// Short clicks are switched off while the action mode is active, so a tap cannot open
			// a file during the row action.
			listView.setOnItemClickListener(null);
			listView.setSelection(position);
			actionMode = startActionMode(actionModeCallback);
			view.setSelected(true);
		}
		return consumed;
	}

	/**
	 * Call the soap server for the current operation
	 */
	@Override
	public void run() {
		try {
			switch (operation) {
			case OP_LIST: // default mode
				// The list call may return null; the null check keeps printToStderr and
				// beforeFirst from running on it.
				cursor = new SoapServerClient(app, this.getListener()).listFiles(tool,
						path, true);
				if (cursor != null) {
					ResultSetPrinter.printToStderr(cursor);
					// Printing walks the rows, so the cursor is reset before the adapter starts
					// positioning it.
					cursor.beforeFirst();
				}
				break;
			case OP_GET_FILE:
				if (diskCache == null) {
					// The cache folder sits under external storage in a directory named after the
					// app package.
					String pathToStorage = Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/"
							+ mainApplication.getAppPackage()
							+ "/disktoolcache";
					diskCache = new FileCache(pathToStorage, 10);
					LogUtils2.logDebug(this, "run", "action=1 DiskLRUCache created");
				}

				// Cache key is the MD5 of name + "_" + date; for name "a.txt" and date "1000" the
				// hashed text is "a.txt_1000".
				String hashedURL = Md5Util.md5Hex(params.get("name") + "_"
						+ params.get("date"));
				file = diskCache.getFile(hashedURL);
				boolean foundFileInCache = (file != null && file.exists()) == true;
				LogUtils2.logDebug(this, "run", "action=1 found_file="
						+ foundFileInCache + "  name=" + params.get("name")
						+ "  date=" + params.get("date"));
				if (!foundFileInCache) {
					// If the file does not exist in the cache then download it
					File outFile = diskCache.createFile(hashedURL);
					file = new SoapServerClient(app, this.getListener()).getFileData(
							tool, (String) params.get("path"));

					StreamUtils.copyStreamClosing(new FileInputStream(file),
							new FileOutputStream(outFile));
				} else {
					// If the file exists in the cache then copy it to a temp file
					file = app.getFileManager().createTempFileFrom(new FileInputStream(file),
							file.getName(), ".tmp");
				}
				break;

			case OP_RENAME:
				// Rename takes its arguments from the "to" and "from" keys and removes them from
				// params.
				String to = (String) params.remove("to");
				String from = (String) params.remove("from");
				new SoapServerClient(app, this.getListener()).renameFile(tool, from, to);
				break;
			case OP_CREATE:
				// the new folder goes into the folder shown
				new SoapServerClient(app, this.getListener()).makeDirectory(tool,
						(path.endsWith("/") ? path : path + "/") + params.remove("name"));
				break;
			case OP_DELETE:
				new SoapServerClient(app, this.getListener()).deleteFile(tool,
						(String) params.remove("path"));
				break;
			case OP_GET_TAGS:
				// The empty-array fallback keeps showTagDialog and fromBitmask from receiving a
				// null table.
				tags = FileTag
						.fromCursor(new SoapServerClient(app, this.getListener())
								.getFileTags());
				if (tags == null) {
					tags = new SparseArray();
				}
				break;
			case OP_SEARCH_BY_TAGS:
				// With no tags chosen no query runs, and the previous cursor is shown again.
				if (selectedTags.size() > 0) {
					StringBuilder whereExpression = new StringBuilder();
					whereExpression.append('(');
					for (Iterator itr = selectedTags.iterator(); itr.hasNext();) {
						int tcode = (Integer) itr.next();
						// A length above 1 means a term already follows the opening parenthesis,
						// so an OR separator is needed.
						if (whereExpression.length() > 1)
							whereExpression.append(" OR ");
						// Tag codes are bit positions: codes 0 and 3 give "( BITAND(file_tags, 1 )
						// = 1 OR  BITAND(file_tags, 8 ) = 8)".
						tcode = (int) Math.pow(2, tcode);
						whereExpression.append(" BITAND(file_tags, " + tcode
								+ " ) = " + tcode);
					}
					whereExpression.append(')');
					cursor = new SoapServerClient(app, this.getListener()).findFiles(
							"disk", null, whereExpression.toString(), null,
							null);
				}
				break;
			default:
				throw new IllegalArgumentException("unsupported operation "
						+ operation);
			}
		} catch (Exception e) {
			// The error is stored instead of shown here; onProcessFinished reads it back through
			// getError.
			this.setError(e);
		} finally {
			// Runs on success and failure alike, so the process always ends and onProcessFinished
			// can react.
			endProcess();
		}
	}

	/**
	 * Method called when the processed is finished
	 */
	@Override
	public void onProcessFinished() {
		// If the error present send the error and clear all the parameters
		if (getError() != null) {
			// Params are cleared on failure so keys left by the failed operation don't feed the
			// next one.
			LogUtils2.showError(this, "end", getError(), true);
			params.clear();
		} else {
			switch (operation) {
			case OP_LIST:
			case OP_SEARCH_BY_TAGS:				
				showListView();
				break;
			case OP_GET_FILE:
				// Name and type are removed here, after run() has used them to build the cache
				// key.
				showFile((String) params.remove("name"),
						(String) params.remove("type"), file);
				break;
			case OP_GET_TAGS:
				// Tags are loaded before the first listing because the adapter needs them to draw
				// tag labels.
				this.startOperation(OP_LIST);
				break;
			case OP_RENAME:
			case OP_CREATE:
			case OP_DELETE:
				// Any change on the server is followed by a fresh listing of the current folder.
				this.startOperation(OP_LIST);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Start the process to call the web service, read the parameters from the
	 * params hash map
	 */
	void startOperation(int action) {
		// Set before startProcess so run() and onProcessFinished both see the same operation.
		this.operation = action;
		switch (action) {
		case OP_LIST:
			this.getListener().updateMessage(app.getConnectionInfo(),
					"Getting files of " + tool + " on path " + path);
			break;
		case OP_GET_FILE:
			String fileName = (String) params.get("name");
			this.getListener().updateMessage(app.getConnectionInfo(),
					"Getting data of " + fileName);
			break;
		case OP_RENAME:
			// These keys are read only for the progress message and stay in params.
			String oldPath = (String) params.get("path");
			String newName = (String) params.get("name");
			this.getListener().updateMessage(app.getConnectionInfo(), "Rename " + oldPath + " to " + newName);
			break;
		case OP_CREATE:
			String dirName = (String) params.get("name");
			this.getListener().updateMessage(app.getConnectionInfo(), "Mkdir " + dirName);
			break;
		case OP_DELETE:
			String deletedPath = (String) params.get("path");
			this.getListener().updateMessage(app.getConnectionInfo(), "Delete " + deletedPath);
			break;
		case OP_GET_TAGS:
			this.getListener().updateMessage(app.getConnectionInfo(), "Getting user tags ");
			break;
		case OP_SEARCH_BY_TAGS:
			this.getListener().updateMessage(app.getConnectionInfo(), "Finding files");
			break;
		default:
			break;
		}
		this.startProcess();
	}

	/**
	 * Build and display a listView with the data extracted during the run
	 * operation
	 */
	private void showListView() {

		// A new list and adapter are built on every call, and the adapter constructor reads
		// cursor, so cursor must already be set.
		adapter = new FileListAdapter();
		listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(adapter);
		listView.setLongClickable(true);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		this.setContentView(listView);
	}

	/**
	 * Start the intent for open the data
	 * 
	 * @param name
	 * @param type
	 * @param file
	 */
	private void showFile(String name, String type, File file) {
		try {
			// A null file gets an information dialog with the name instead of a viewer.
			if (file != null)
				app.runViewerOfFile(this, type, file);
			else
				LogUtils2.showInfoDialog(this, "Empty file", name, false);
		} catch (Exception e) {
			LogUtils2.showError(context, "__showFile", e, false);
		}
	}

	/**
	 * Shows a dialog for changing the name of a file, the creation of a new
	 * folder by entering the name or confirming the delete of a file
	 * 
	 * @param mode
	 */
	void showEntryDialog(final int mode, String title, String param) {
		EditText editText;
		// Uses the row recorded by the last long click, not a position passed in.
		int position = selectedPosition;
		final TextView textView = new TextView(context);
		// Folder creation shows the given prompt; rename and delete show the selected row's path.
		if (param != null)
			textView.setText(param);
		else {
			try {
				cursor.absolute(position + 1);
				textView.setText(cursor.getString("path"));
			} catch (SQLException e) {
				LogUtils2.showError(context, "__showEntryDialog", e, false);
			}
		}
		textView.setPadding(2, 2, 2, 2);

		LinearLayout editLayout = new LinearLayout(context);
		editLayout.setOrientation(LinearLayout.VERTICAL);
		editLayout.addView(textView);
		editText = new EditText(context);
		editText.setSingleLine();
		// Delete only confirms, so the edit field stays out of the layout but is still passed to
		// the listener.
		if (mode != REQ_DELETE)
			editLayout.addView(editText);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setCancelable(false);
		builder.setView(editLayout);
		// The click listener receives the mode, row position and edit field and performs the
		// action.
		builder.setPositiveButton("OK", new FileActionClickListener(this, mode,
				position, editText));
		builder.setNegativeButton("Cancel", new CancelDialogClickListener(this));
		builder.show();
	}

	/**
	 * Show the info of a file in a Dialog
	 * 
	 * @param position
	 */
	final void showFileInfo(int position) {
		try {
			cursor.absolute(position + 1);
			// Converts 2dp to pixels for the cell padding of the table.
			int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					2f, getResources().getDisplayMetrics());
			TableLayout table = new TableLayout(context);

			TableRow row = new TableRow(context);
			TextView label = new TextView(context);
			label.setText("Name");
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			label.setPadding(dp, dp, dp, dp);
			TextView data = new TextView(context);
			data.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			data.setText(cursor.getString("name"));
			data.setPadding(dp, dp, dp, dp);
			row.addView(label);
			row.addView(data);

			TableRow row1 = new TableRow(context);
			label = new TextView(context);
			label.setText("Mime type");
			label.setPadding(dp, dp, dp, dp);
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			data = new TextView(context);
			data.setText(cursor.getString("type"));
			data.setPadding(dp, dp, dp, dp);
			data.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

			row1.addView(label);
			row1.addView(data);

			TableRow row2 = new TableRow(context);
			label = new TextView(context);
			label.setText("Last Updated");
			label.setPadding(dp, dp, dp, dp);
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			data = new TextView(context);
			// Shows the update time with the same pattern the list rows use.
			data.setText(dateFormat.format(cursor.getTimestamp("dateUpdated")));
			data.setPadding(dp, dp, dp, dp);
			data.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			row2.addView(label);
			row2.addView(data);

			// Add the rows to the table
			table.addView(row);
			table.addView(row1);
			table.addView(row2);

			// show the dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("Show file infomation");
			builder.setCancelable(true);
			builder.setView(table);
			// Builds a three-row table of name, mime type and update time from the current cursor
			// row.
			builder.setNegativeButton("Close", new DismissDialogClickListener(this));
			builder.show();
		} catch (SQLException e) {
			LogUtils2.showError(context, "__showInfoFile", e, false);
		}
	}

	/**
	 * Display a dialog for choosing the tags to search files by
	 */
	private void showTagDialog() {
		// Needs tags to be non-null, which onCreate or OP_GET_TAGS guarantees before the menu is
		// used.
		int count = tags.size();
		String[] tagItems = new String[count];
		int[] itemCodes = new int[count];
		boolean[] checkedItems = new boolean[count];
		int key;
		FileTag tag;
		// The three arrays share index i, so itemCodes maps a checkbox index back to its tag code
		// for MultiChoiceListener.
		for (int i = 0; i < count; i++) {
			key = tags.keyAt(i);
			tag = (FileTag) tags.get(key);
			tagItems[i] = tag.getName();
			itemCodes[i] = tag.getTagCode();
			// The tag code is autoboxed to Integer, which matches the Integer codes stored in
			// selectedTags.
			checkedItems[i] = selectedTags.contains(tag.getTagCode());
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMultiChoiceItems(tagItems, checkedItems,
				new MultiChoiceListener(this, itemCodes)).setPositiveButton("OK",
				new ConfirmSelectionClickListener(this)).setNegativeButton(
				"Cancel", new NoOpDialogClickListener(this));
		AlertDialog dialog1 = dialog.create();
		ListView listView = dialog1.getListView();
		dialog1.show();
	}

	/**
	 * Adapter listing the files of the cursor
	 * 
	 */
	private class FileListAdapter extends BaseAdapter {
		// the inflater
		private LayoutInflater inflater;

		/**
		 * Constructor
		 */
		FileListAdapter() {
			// The subtitle shows the current path and the cursor's row count, refreshed each time
			// a listing is shown.
			context.getActionBar().setSubtitle(
					"File tool " + SOAPAPPDiskToolActivity.this.path + " - "
							+ SOAPAPPDiskToolActivity.this.cursor.getRowCount()
							+ " file(s)");
			inflater = LayoutInflater.from(context);
		}

		public boolean isEmpty() {
			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			// The row count comes straight from the cursor, so the list always matches the current
			// result.
			return SOAPAPPDiskToolActivity.this.cursor.getRowCount();
		}

		/*
		 * This always returns null (non-Javadoc)
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return null;
		}

		/*
		 * Returns the position (non-Javadoc)
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/*
		 * This returns the type of view (non-Javadoc)
		 * 
		 * @see android.widget.ListAdapter#getItemViewType(int)
		 */
		public int getItemViewType(int position) {
			return 1;
		}

		/*
		 * This returns the view that is used (non-Javadoc)
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					2f, getResources().getDisplayMetrics());
			// A recycled row view is reused, so every field below is overwritten for the new
			// position.
			RelativeLayout rl = (RelativeLayout) convertView;

			try {
				cursor.absolute(position + 1);
				if (rl == null) {
					rl = (RelativeLayout) inflater.inflate(
							R.layout.disktool_list_item, null);
				}
				TextView fileName = (TextView) rl
						.findViewById(R.id.disktool_list_item_name);
				LinearLayout tagsView = (LinearLayout) rl
						.findViewById(R.id.disktool_tags_container);
				TextView fileSize = (TextView) rl
						.findViewById(R.id.disktool_list_item_filesize);
				TextView fileDate = (TextView) rl
						.findViewById(R.id.disktool_list_item_filedate);
				ImageView icon = (ImageView) rl
						.findViewById(R.id.disktool_list_item_icon);

				String name = cursor.getString("name");
				// Folder icon checks run in order: attached, then shared, then broken, then a name
				// starting with ".Trash", else a closed folder.
				if (cursor.getBoolean("isDirectory") == true) {
					if (cursor.getBoolean("isAttached") == true) {
						icon.setImageResource(R.drawable.ic_list_disktool_folder_attached);
					} else if (cursor.getBoolean("isShared") == true) {
						icon.setImageResource(R.drawable.ic_list_disktool_folder_shared);
					} else if (cursor.getBoolean("isBroken") == true) {
						icon.setImageResource(R.drawable.ic_list_disktool_folder_broken);
					} else if (name.startsWith(".Trash")) {
						icon.setImageResource(R.drawable.ic_list_disktool_trash);
					} else {
						icon.setImageResource(R.drawable.ic_list_disktool_folder_closed);
					}
				} else {
					icon
							.setImageResource(MimeUtils.getIconResource(cursor
									.getString("type")));
					// Files get their mime type added after the name; folders show the bare name.
					name += " (" + cursor.getString("type") + ")";
				}

				// set text to each TextView
				fileName.setText(name);
				fileDate.setText(dateFormat.format(cursor
						.getTimestamp("dateUpdated")));
				String size;
				int fsize = cursor.getInt("size");
				// Integer division rounds down: 1536 bytes shows "1 KB" and 3,500,000 shows "3
				// MB".
				if (fsize < 1024)
					size = String.valueOf(fsize) + " bytes";
				else if (fsize < 1024 * 1024)
					size = fsize / 1024 + " KB";
				else
					size = fsize / 1024 / 1024 + " MB";
				fileSize.setText(size);
				// Utiliza esta fuente para el tamaño y fecha
				fileDate.setTypeface(FontUtils.loadTypeface(context, "Roboto-Light"));
				fileSize.setTypeface(FontUtils.loadTypeface(context, "Roboto-Light"));
				// Build the tags view
				TreeMap<Integer, FileTag> fileTags = FileTag.fromBitmask(cursor.getInt("fileTags"),
						tags);
				// Recycled rows still hold the previous row's labels, so they are removed first.
				tagsView.removeAllViews();
				FileTag tag;
				int colorValue;
				TextView tagItem;
				LinearLayout.LayoutParams layout;

				for (Map.Entry<Integer, FileTag> entry : fileTags.entrySet()) {
					tag = entry.getValue();
					colorValue = Color.parseColor(tag.getBgColor());
					tagItem = new TextView(context);
					tagItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					tagItem.setPadding(dp, dp, dp, dp);
					tagItem.setText(tag.getName());
					tagItem
							.setBackgroundResource(R.drawable.round_border_shape);
					GradientDrawable shapeDrawable = (GradientDrawable) tagItem
							.getBackground();
					// Alpha 200 of 255 makes the label background partly transparent, and the text
					// colour is chosen against that same colour.
					shapeDrawable.setColor(Color.argb(200, Color.red(colorValue),
							Color.green(colorValue), Color.blue(colorValue)));
					tagItem.setTextColor(ColorUtils.pickContrastColor(Color
							.argb(200, Color.red(colorValue), Color
									.green(colorValue), Color.blue(colorValue))));
					layout = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Each label gets a right margin of twice the padding, about 4dp.
					layout.rightMargin = dp * 2;
					tagsView.addView(tagItem, layout);
				}
			} catch (SQLException e) {
				LogUtils2.showError(context, "getView", e, true);
			}

			// this method must return the view corresponding to the data at the
			// specified position.
			return rl;
		}
	}

	/**
	 * 
	 * Information of a tag
	 * 
	 */
	public static class FileTag implements Parcelable {
		/**
		 * Code is both the key in the tag table and the bit position in a file's tag bitmask.
		 */
		private int tagCode;
		private String name;
		private String color;
		private String bgColor;

		/**
		 * The third argument is stored in color and the fourth in bgColor; fromCursor passes
		 * tag_color then tag_bgcolor in that order.
		 */
		public FileTag(int tcode, String tname, String tbc, String color) {
			this.tagCode = tcode;
			this.name = tname;
			this.color = tbc;
			this.bgColor = color;
		}

		/**
		 * Reads fields in the order writeToParcel writes them; changing one order breaks the
		 * other.
		 */
		FileTag(Parcel in) {
			tagCode = in.readInt();
			name = in.readString();
			color = in.readString();
			bgColor = in.readString();
		}

		/**
		 * Calculate the size of the bitmask and extract the tags
		 * 
		 * @param flags
		 * @return
		 */
		public static TreeMap fromBitmask(int flags, SparseArray tags) {
			// The leftmost character is the highest bit: flags 5 gives "101", max 2, so i = 0 maps
			// to bit 2 and i = 2 to bit 0.
			String binaryString = Integer.toBinaryString(flags);
			TreeMap list = new TreeMap();
			int max = binaryString.length() - 1;
			for (int i = 0; i <= max; i++) {
				if (binaryString.charAt(i) == '1') {
					// Looks the tag up by bit number, so every set bit needs a tag with that code
					// in the table.
					FileTag tag = (FileTag) tags.get(max - i);
					list.put(tag.getTagCode(), tag);
				}
			}
			return list;
		}

		/**
		 * Build the taglist from a result set
		 * 
		 * @param rs
		 * @return
		 * @throws SQLException
		 */
		public static SparseArray fromCursor(ExtendedResultSet rs) throws SQLException {
			// Keyed by tag_code, so a repeated code keeps the last row; a null result set gives an
			// empty table.
			SparseArray list = new SparseArray();
			if (rs != null) {
				while (rs.next()) {
					list.put(rs.getInt("tag_code"), new FileTag(rs
							.getInt("tag_code"), rs.getString("tag_name"), rs
							.getString("tag_color"), rs.getString("tag_bgcolor")));
				}
				// The result set is closed after reading, so callers cannot reuse it.
				rs.close();
			}
			return list;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Field order here must stay in step with the Parcel constructor.
			dest.writeInt(tagCode);
			dest.writeString(name);
			dest.writeString(color);
			dest.writeString(bgColor);
		}

		public int getTagCode() {
			return tagCode;
		}

		public String getName() {
			return name;
		}

		public String getBgColor() {
			return bgColor;
		}

		@Override
		public String toString() {
			return tagCode + " " + name;
		}

		/**
		 * Lets FileTag be read back from the parcelable array passed in the intent extras by
		 * start().
		 */
		public final static Parcelable.Creator CREATOR = new FileTagCreator();

	}
}
