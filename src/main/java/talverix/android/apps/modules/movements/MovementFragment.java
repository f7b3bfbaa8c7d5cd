/*
 * Shows one stock movement, with its header and lines, and lets the user fill it by scanning
 * barcodes, editing or deleting lines, locking all lines, confirming quantities, closing,
 * cancelling and printing. The host MovesActivity supplies the header bean, and this fragment
 * selects the movement's definition row and keeps one line bean that it reuses for every insert,
 * update and delete. Every change to the lines restarts loader 5, and onLoadFinished hands the new
 * cursor to the list adapter. The same pass recomputes the flags that onPrepareOptionsMenu uses to
 * show or hide each action. Lifecycle order matters: onAttach reads the arguments, onCreateView
 * builds the scan row, onActivityCreated loads the beans and appends the header and the list, and
 * onStart starts the loader.
 */
package talverix.android.apps.modules.movements;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import talverix.android.apps.Constants;
import talverix.android.apps.DbmsProvider;
import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.config.POSConfig;
import talverix.android.apps.hardware.scanner.BarcodeEditText;
import talverix.android.apps.hardware.sound.Beeper;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.print.FormaterBuffers;
import talverix.android.apps.print.FormaterHolder;
import talverix.android.apps.print.PrintColumn;
import talverix.android.apps.print.PrinterConfig;
import talverix.android.apps.script.ScriptRunner;
import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.util.ImageLoader;
import talverix.android.font.StringUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;

public class MovementFragment extends Fragment implements LoaderManager.LoaderCallbacks{



	/**
	 * SHOW_MENU_ACTION is the group id, and the OPTION_ values are item ids inside that group, so
	 * OPTION_SAVE sharing 0 with the group id causes no clash; the item ids only need to differ
	 * from each other.
	 */
	private static final int SHOW_MENU_ACTION    = 0;
	private static final int OPTION_SAVE         = 0;
	private static final int OPTION_CLOSE        = 1;
	private static final int OPTION_ADD_LINE     = 2;

	private static final int OPTION_PRINT        = 7;
	private static final int OPTION_CANCEL       = 6;


	private static final int OPTION_TOGGLE_LOCK  = 4;


	/**
	 * True only when the loaded lines are non-empty and every one has movel_state 4; it decides
	 * whether the close and print actions are shown.
	 */
	private boolean allConfirmed;
	protected Object payload;
	
	/**
	 * Row position in the adapter cursor used by editLine and deleteLine; -1 means no row is
	 * selected, and both methods then do nothing.
	 */
	public int selectedPosition = -1;

	MovesActivity activity;
	public static final String TAG = MovementFragment.class.getName();

	/**
	 * Header row bean taken from the activity; later re-selected by terminal, type and number, and
	 * by rowId when its state is written.
	 */
	private SQLBean moveHeader;
	/**
	 * Movement definition row whose codigo matches the header's moveh_tipdoc; its "type" column
	 * drives getDefType.
	 */
	private SQLBean moveDef;
	/**
	 * One line bean reused for inserts, selects, updates and deletes, so each use first clears or
	 * re-selects its row.
	 */
	private SQLBean moveLines;

	private ListView linesList;


	private MoveHeaderView headerView;

	private ContentResolver resolver;
	private String terminalId;
	private String moveType;
	private String moveNumber;

	BarcodeEditText barcodeInput;
	private ImageView barcodeButton;
	private LinesAdapter linesAdapter;
	private Beeper beeper;
	
	private String relativeDate;
	
	/**
	 * Passed to setLinesLocked before it is flipped: while true, the next toggle sets every line
	 * to state 4 and then turns this false.
	 */
	private boolean secureMode = true;
	/**
	 * Printer width in characters; below 80 the print uses the narrow text-only layout instead of
	 * the grid.
	 */
	private int columns = 40;
	private int totalProposed=0;
	private int totalConfirmed=0;
	/**
	 * True while the header state is MOVEH_STATE_CONFIRMED or MOVEH_STATE_DEVICE; despite the
	 * name, it only controls whether the cancel action is visible.
	 */
	private boolean canAddLines;
	private String cssStyle;
	private ImageLoader settings;
	private String whsName;
	/**
	 * Rowid of the header row, used by setMoveState to select that row before writing moveh_state.
	 */
	private int rowId;
	

	/**
	 * Packs the movement key into the arguments bundle so the values survive fragment re-creation;
	 * onAttach reads them back.
	 */
	public static MovementFragment newInstance(int rowid, String terminalId, int type, int docno, String whsName){
		Bundle b = new Bundle();
		b.putInt("rowid"       , rowid);
		b.putString("terminal_id", terminalId);
		b.putInt("moveh_type"  , type);
		b.putInt("moveh_number", docno);
		b.putString("whs_name"  , whsName);

		
		MovementFragment f = new MovementFragment();
		f.setArguments(b);
		return f;
	}

	

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		// The host must be a MovesActivity; any other activity makes this cast throw
		// ClassCastException.
		this.activity = (MovesActivity) context;
		resolver = activity.getApplicationContext().getContentResolver();
		rowId =getArguments().getInt("rowid");
		terminalId = getArguments().getString("terminal_id");
		// Type and number are kept as strings because every query below passes them as selection
		// arguments.
		moveType = String.valueOf(getArguments().getInt("moveh_type"));
		moveNumber = String.valueOf(getArguments().getInt("moveh_number"));
		whsName = getArguments().getString("whs_name");
		// Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu would never be
		// called.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the scan row is added here; the header, a spacer and the list are appended in
		// onActivityCreated once the beans are loaded.
		LinearLayout ll = new LinearLayout(activity);
		ll.setOrientation(LinearLayout.VERTICAL);

		// Converts 8 dp to pixels; at a density of 2.0 this gives 16 px, and the list's top
		// padding below becomes 24 px.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8, activity.getResources().getDisplayMetrics());
		cssStyle =  activity.getString(R.string.cart_css_style);				

		linesList = new ListView(activity);
		linesList.setPadding(pad, (int) (pad*1.5), pad, pad);
		linesList.setLongClickable(true);
		linesList.setBackgroundResource(R.drawable.round_border_black);
		
		
		// ScanListener receives the scanned text from the input and leads to onBarcodeScanned.
		barcodeInput = new BarcodeEditText(activity, true,false, 400L, new ScanListener(this));
		barcodeInput.requestFocus();
		barcodeInput.setPadding(10, 0, 0, 0);
		barcodeButton = new ImageView(activity);
		barcodeButton.setImageResource(R.drawable.form_imput_barcode);
		// The image button has its own tap and long-press handlers, separate from the text input.
		barcodeButton.setOnClickListener(new ScanClickListener(this));
		barcodeButton.setOnLongClickListener(new ScanLongClickListener(this));
		
		LinearLayout inputContainer = new LinearLayout(activity);
		inputContainer.setOrientation(LinearLayout.HORIZONTAL);
		// A width of 0 with weight 1 makes the input take all the width the wrap-content button
		// leaves free.
		inputContainer.addView(barcodeInput , new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT, 1));
		inputContainer.addView(barcodeButton,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		
		ll.addView(inputContainer,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT ));
		ll.setBackgroundColor(MovesActivity.DARK_BACKGROUND_COLOR);
		ll.setPadding(pad, 0, pad, pad);
		return ll;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View border = new View(activity);

		int bpad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10, activity.getResources().getDisplayMetrics());
		
		// Stored only so that each MovementRowView created by the adapter receives it.
		settings = activity.getTaskRunner();


		moveHeader = activity.getMoveHeaderBean();
		
		try {
			moveDef = new SQLBean(Constants.TABLE_MOVED);
			 // Relative time with one-minute resolution (60000 ms), abbreviated, for example "5
			 // min. ago"; it is computed once and reused on every header rebind.
			 relativeDate = DateUtils.getRelativeTimeSpanString(moveHeader.getLong("moveh_date")  , System.currentTimeMillis(), 60000l,DateUtils.FORMAT_ABBREV_RELATIVE ).toString();
			
			// Loads the definition row for the header's document type; getDefType and the
			// adapter's read-only flag depend on this select.
			moveDef.select("codigo = ?", new String[]{moveHeader.getString("moveh_tipdoc")}, false);
			moveLines = new SQLBean(Constants.TABLE_MOVEL);
			headerView = new MoveHeaderView(activity, moveHeader);
		} catch (SQLException e) {
			e.printStackTrace();

		}

		try {
			// Re-reads the header row by its composite key so the values shown below are current.
			moveHeader.select("terminal_id = ? AND moveh_type = ? AND moveh_number = ?", new String[]{terminalId,moveType,moveNumber},false );
		} catch (SQLException e1) {
			LogUtils.showErrorDialog(activity, "Error while setting date in MoveAdapter", e1,true);
		}
		headerView.setMoveh(moveHeader);
		
		try {
			// If the printer config fails, the default of 40 columns stays in effect and printing
			// uses the thermal layout.
			columns = PrinterConfig.getInstance().getColumns();
		} catch (SQLException e2) {
			e2.printStackTrace();
		}
		
		try {

			headerView.bindData( moveHeader.getInt("moveh_type"),
									 moveHeader.getColumnUserValue("moveh_tipdoc"),
									 moveDef.getColumnUserValue("nommov"),
									 moveHeader.getColumnUserValue("moveh_origin"),
									 whsName,
									 moveHeader.getColumnUserValue("moveh_docori"),
									 moveHeader.getColumnUserValue("moveh_note"),
									 moveHeader.getInt("moveh_state"),
									 relativeDate
									);
			

			// Loads the header's quantity totals after its static fields are bound.
			refreshHeader();

			
		} catch (SQLException e) {
			e.printStackTrace();
		}

		
		
		// Created after moveDef is selected because the adapter constructor reads getDefType to
		// set readOnly.
		linesAdapter = new LinesAdapter(activity);

		linesList.setAdapter(linesAdapter);
		linesList.setOnItemLongClickListener( new LineLongClickListener(this));

		// Ended or cancelled movements open with the scan input, scan button and list disabled, so
		// they cannot be changed.
		int state = moveHeader.getInt("moveh_state");
		if(state==Constants.MOVEH_STATE_CANCELED || state==Constants.MOVEH_STATE_ENDED){
			barcodeInput.setEnabled(false);
			barcodeButton.setEnabled(false);
			linesList.setEnabled(false);
		}
		
		((ViewGroup)getView()).addView(headerView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		((ViewGroup)getView()).addView(border,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bpad));
		((ViewGroup)getView()).addView(linesList,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,1));
		
		// Rebuilds the menu now that moveHeader is loaded, so onPrepareOptionsMenu no longer takes
		// its null branch.
		activity.invalidateOptionsMenu();
		// Applied here and again on each configuration change, because the screen height can
		// differ.
		updateHeaderVisibility();

	}

	/**
	 * Built once, when the fragment is constructed, around this fragment.
	 */
	ActionMode.Callback actionCallback = new ActionCallback(this);
	
	@Override
	public void onPause() {
		super.onPause();
		// Releases the sound player while the fragment is paused; playSound creates a new one on
		// the next scan.
		if (beeper != null) {
			beeper.release();
			beeper = null;
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// initLoader reuses loader 5 if it already exists, so returning to the fragment does not
		// force a second query.
		getLoaderManager().initLoader(5, null, this);
		refreshHeader();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so that items the activity added are not shown twice; all six items are
		// always added, and visibility is decided later in onPrepareOptionsMenu.
		menu.clear();
		menu.add(SHOW_MENU_ACTION, OPTION_CLOSE,
				0,DICConfig.getLabel("menu_movel_close")).setIcon(R.drawable.ic_menu_sfa_close2).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		menu.add(SHOW_MENU_ACTION, OPTION_PRINT,
				0,DICConfig.getLabel("action_print")).setIcon(R.drawable.ic_menu_ticket_print).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		menu.add(SHOW_MENU_ACTION, OPTION_CANCEL,
				0,DICConfig.getLabel("action_cancel")).setIcon(R.drawable.ic_menu_cancel).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		
		menu.add(SHOW_MENU_ACTION, OPTION_TOGGLE_LOCK,
				0,DICConfig.getLabel("menu_movel_toggle_lock_all")).setIcon(android.R.drawable.ic_menu_mapmode).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		menu.add(SHOW_MENU_ACTION, OPTION_SAVE,
				0,DICConfig.getLabel("menu_movel_confirm_all")).setIcon(R.drawable.ic_menu_ticket_close3).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		menu.add(SHOW_MENU_ACTION, OPTION_ADD_LINE,
				0,DICConfig.getLabel("menu_movel_new")).setIcon(R.drawable.ic_action_new).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		super.onCreateOptionsMenu(menu, inflater);

	}

	/**
	 * Header type 0 hides the confirm-all action and is one of the cases that allow adding lines.
	 */
	final  boolean isTypeZero(){
		return  moveHeader.getInt("moveh_type")==0 ;
	}
	
	final  boolean isClosed(){
		return moveHeader.getInt("moveh_state")==Constants.MOVEH_STATE_ENDED || moveHeader.getInt("moveh_state")==Constants.MOVEH_STATE_CANCELED;
	}
	
	/**
	 * True for an open movement when the header type is 0 or the definition type is 0, 3 or 4; it
	 * only controls whether the add-line item is visible.
	 */
	private  boolean  canToggleLock(){
		int defType = getDefType();
		return !isClosed() && (isTypeZero() || defType==3 ||defType==0 || defType==4);
	}
	
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		MenuItem closeItem  	= menu.findItem(OPTION_CLOSE);
		MenuItem printItem  	= menu.findItem(OPTION_PRINT);
		MenuItem cancelItem  	= menu.findItem(OPTION_CANCEL);
		
		MenuItem toggleLock  	= menu.findItem(OPTION_TOGGLE_LOCK);
		MenuItem addItem  		= menu.findItem(OPTION_ADD_LINE);
		MenuItem saveItem  		= menu.findItem(OPTION_SAVE);


		// A missing header or a closed movement hides every action.
		if ( moveHeader ==null ){
			
			closeItem.setVisible(false);
			printItem.setVisible(false);
			cancelItem.setVisible(false);
			toggleLock.setVisible(false);
			addItem.setVisible(false);
			saveItem.setVisible(false);
		}else if (isClosed()){
			closeItem.setVisible(false);
			printItem.setVisible(false);
			cancelItem.setVisible(false);
			toggleLock.setVisible(false);
			addItem.setVisible(false);
			saveItem.setVisible(false);
		}else{
			// Close and print appear only after every line has reached state 4, for example after
			// the lock toggle.
			closeItem.setVisible(allConfirmed);
			printItem.setVisible(allConfirmed);
			cancelItem.setVisible(canAddLines);
			
			toggleLock.setVisible(true);
			addItem.setVisible(canToggleLock());
			saveItem.setVisible(isTypeZero()? false:true);
		}
		
		// The lock icon follows secureMode whatever branch ran above, even when the item itself is
		// hidden.
		if (secureMode) {
			toggleLock.setIcon(R.drawable.ic_action_secure);
		} else {
			toggleLock.setIcon(R.drawable.ic_action_not_secure);
		}
		
		
	}
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = true;
		// Returns true for items handled here; the toggle, home and unknown ids return false.
		switch (item.getItemId()) {
	
		case OPTION_TOGGLE_LOCK:
		
			// Writes state 4 to all lines when secureMode is true and state 2 when it is false,
			// then flips the flag and refreshes the icon.
			setLinesLocked(secureMode);
			if (secureMode) {
				secureMode = false;
			} else {
				secureMode = true;
			}
			activity.invalidateOptionsMenu();
			b = false;
			break;
		case OPTION_CLOSE:
			setMoveState(Constants.MOVEH_STATE_ENDED);
			break;
		case OPTION_CANCEL:
			// Cancelling goes through a yes/no dialog; its listeners receive this fragment and
			// perform the change.
			new AlertDialog.Builder(activity)
			.setTitle(DICConfig.getLabel("cancel_movement"))
			.setPositiveButton(DICConfig.getLabel("action_yes"), new CancelYesListener(this))
			.setNegativeButton(DICConfig.getLabel("action_no"), new CancelNoListener(this))
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
			break;
		case OPTION_PRINT:
			// Printing first closes the movement with state 3, which also runs validation; a
			// refused close prints nothing.
			setMoveState(Constants.MOVEH_STATE_ENDED);
			try {
				if (isClosed())
					printMovement();
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.showErrorDialog(activity, "Error while printing movement", e, false);
			}
			break;
			
		case OPTION_SAVE:
			
			// Quantities are copied only while the movement is not ENDED.
			if( moveHeader.getInt("moveh_state") != Constants.MOVEH_STATE_ENDED){
				confirmAllLines();
			}
			break;

		case OPTION_ADD_LINE:
			addNewLine();
			break;
			
		// The home button clears the activity's intent first and then goes back.
		case android.R.id.home:
			activity.resetIntent();
			activity.onBackPressed();
			b = false;
			break;

		default:
			b = false;
			break;
		}

		return b;
	}

	/**
	 * Request code 8 is handled in onActivityResult, which leaves this screen once the print
	 * activity returns.
	 */
	private void printMovement() throws IOException, SQLException {
		FormaterBuffers buffers = buildPrintBuffers();
		Intent intent = new Intent(activity, MovementPrintActivity.class);
		intent.putExtra("print_buffers", buffers);
		activity.startActivityForResult(intent,8);

	}
	
	/**
	 * Builds the ticket text: store block, terminal and user, movement and print dates, type and
	 * warehouse, one entry per line, and two footer totals. A print script then receives the same
	 * buffers.
	 */
	private FormaterBuffers buildPrintBuffers() throws IOException, SQLException {
		// The footer totals are summed anew for every print.
		totalProposed = 0;
		totalConfirmed = 0;
		SQLBean eanBean = new SQLBean(Constants.TABLE_POS_EANS);
		SQLBean userBean = new SQLBean(Constants.TABLE_SYS_USERS_LOGIN_CODES);
		boolean isThermal = columns < 80;
		// The user line is printed only when a login code exists and that user row has a
		// login_name.
		String loginCode = DbmsProvider.getLoginCode(activity);
		if (loginCode != null)
			userBean.select("login_code = ?", new String[] { loginCode }, false);

		// This local shadows the field: isThermal above uses the field read when the view was
		// created, while the single-column width here comes from a fresh config read.
		int columns = PrinterConfig.getInstance().getColumns();
		FormaterBuffers buffers = new FormaterBuffers();
		FormaterHolder holder = new FormaterHolder();
		holder.initBuffers(buffers);
		holder.open("", "");
		// One full-width column for the store and document block before the line table.
		holder.setColumns(new PrintColumn[] { new PrintColumn("", "", columns,
				true) });
		holder.println(StringUtils.trimOrEmpty(POSConfig.getString("store_name")));
		holder.println(StringUtils.trimOrEmpty(POSConfig.getString("store_direcc")));
		holder.println(StringUtils.trimOrEmpty(POSConfig.getString("store_zipcode")) + " "
				+ StringUtils.trimOrEmpty(POSConfig.getString("store_state")));
		holder.println(StringUtils.trimOrEmpty(POSConfig.getString("store_city")));
		holder.println(StringUtils.trimOrEmpty(POSConfig.getString("store_cif")));
		holder.println(StringUtils.trimOrEmpty(POSConfig.getString("store_telef1")));
		holder.println(StringUtils.trimOrEmpty(POSConfig.getString("store_web")));
		
		holder.printLine(0);
		holder.println(DICConfig.getLabel("lbl_terminal_id") + ": "
				+ POSConfig.getString("terminal_id"));
		if (loginCode != null && userBean.getString("login_name") != null) {
			holder.println(userBean.getColumnLabel("login_name") + ": "
					+ userBean.getString("login_name"));
		}
		String moveDate = SQLBean.getUserDateTimeFormat().format(moveHeader.getTimestamp("moveh_date"));
		String printDate = SQLBean.getUserDateTimeFormat().format(new Date());
		
		holder.println(moveDate);
		holder.println(printDate);
		
		holder.printLine(0);

		int typeI = moveHeader.getInt("moveh_type");
		
		// Maps the numeric header type to its display label through the column's choice list.
		String type = MoveHeaderView.labelFor(moveHeader.getColumnChoices("moveh_type"), String.valueOf(typeI));
		
		Cursor c = activity.getContentResolver().query(Constants.TABLE_MOVED, 
				new String[] { "type" , "nommov"}  , 
				"codigo =? ", 
				new String[] { moveHeader.getString("moveh_tipdoc") } , 
				null);
		// Only the first matching row is read, for the definition name and then for the warehouse
		// name.
		c.moveToFirst();		
		String move = c.getString(c.getColumnIndexOrThrow("nommov"));
		c.close();

		c = activity.getContentResolver().query(Constants.TABLE_POS_WAREHOUSE, 
				new String[] { "whs_code" , "whs_name"}  , 
				"whs_code =? ", 
				new String[] { moveHeader.getString("moveh_origin") } , 
				null);
		c.moveToFirst();		
		String warehouse = c.getString(c.getColumnIndexOrThrow("whs_name"));
		c.close();
		
		holder.println(type );
		holder.println(move+" - "+warehouse );
	
		String qtyProp = moveLines.getColumnLabel("movel_qty");
		String qtyConf = moveLines.getColumnLabel("movel_qty_conf");
		
		
		Cursor moveItemCursor = Constants.getMoveItemCursor(resolver, moveLines.getUri(), new String[]{terminalId,moveNumber,moveType} );
		
		// The wide layout uses a five-column grid, 13+15+21+8+17 = 74 characters plus separators.
		// The thermal layout keeps the single column and prints each line as three text lines and
		// a blank one.
		if (!isThermal){
			holder.setColumns(new PrintColumn[] {
					new PrintColumn("codean", moveLines.getColumnLabel("codean") , 13, false),
					new PrintColumn("item_code", eanBean.getColumnLabel("item_code") , 15, false),
					new PrintColumn("item_desc", eanBean.getColumnLabel("item_desc") , 21, false),
					new PrintColumn("movel_qty", moveLines.getColumnLabel("movel_qty") , 8, true),
					new PrintColumn("movel_qty_conf", moveLines.getColumnLabel("movel_qty_conf") , 17, true),
			});
		}

		holder.setLeftMargin(1);
		holder.setGrid(!isThermal);
		holder.printHead(" ");
		while(moveItemCursor.moveToNext()){
			if (isThermal) {
				holder.println(moveItemCursor.getString(moveItemCursor.getColumnIndexOrThrow("item_code")) +" - " +moveItemCursor.getString(moveItemCursor.getColumnIndex("codean")) );
				holder.println(moveItemCursor.getString(moveItemCursor.getColumnIndexOrThrow("item_desc")) );
				// Prints, for example, "Qty: 10 - Conf: 7", using the column labels read above.
				holder.println(qtyProp + ": "+ moveItemCursor.getString(moveItemCursor.getColumnIndex("movel_qty")) + " - " +qtyConf + ": "+ moveItemCursor.getString(moveItemCursor.getColumnIndex("movel_qty_conf")) );
				holder.println("");
			}else{
			holder.printData(new String[]{ 
					moveItemCursor.getString(moveItemCursor.getColumnIndexOrThrow("codean")),
					moveItemCursor.getString(moveItemCursor.getColumnIndexOrThrow("item_code")),
					moveItemCursor.getString(moveItemCursor.getColumnIndexOrThrow("item_desc")),
					moveItemCursor.getString(moveItemCursor.getColumnIndexOrThrow("movel_qty")),
					moveItemCursor.getString(moveItemCursor.getColumnIndexOrThrow("movel_qty_conf"))
			});			
			}
			// Totals sum the integer quantities of all printed lines; for lines with 10/7 and 5/5
			// the footer shows 15 proposed and 12 confirmed.
			totalProposed+= moveItemCursor.getInt(moveItemCursor.getColumnIndexOrThrow("movel_qty"));
			totalConfirmed+= moveItemCursor.getInt(moveItemCursor.getColumnIndexOrThrow("movel_qty_conf"));
			
		}
		moveItemCursor.close();
		holder.printFoot(" "+ DICConfig.getLabel("print_movel_proposed_qty"),SQLBean.getNumberFormat().format(totalProposed, 2,2 )+" ");
		holder.printFoot_2(" "+DICConfig.getLabel("print_movel_confirmation_qty"),SQLBean.getNumberFormat().format(totalConfirmed, 2,2 )+" ");
		moveItemCursor.close();

		ScriptRunner scriptRunner = ScriptRunner.getInstance(activity);
		// An optional "apps_pos_movement.print" script gets the ticket text and the buffers map,
		// so it can change the buffers before they are returned.
		if (scriptRunner.hasScript("apps_pos_movement.print")) {
			HashMap<String, Object> scriptModel = new HashMap<String, Object>();
			scriptModel.put("buffers", buffers);
			scriptRunner.execute(activity, holder.getText(), "apps_pos_movement.print", scriptModel);
		}
		return buffers;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		// Request 8 is the print activity; when it returns, the fragment goes back whatever the
		// result.
		case 8:
			activity.onBackPressed();
			break;
		// Request 4 is an external scan; only RESULT_OK is handled, and its SCAN_RESULT is fed
		// into the input.
		case 4:
			if (resultCode == Activity.RESULT_OK) {

				String barcode = data.getStringExtra("SCAN_RESULT");
				barcodeInput.setTextFromBarCode(barcode);
				
				// Auto submit
				barcodeInput.onKeyDown(KeyEvent.KEYCODE_ENTER,
						new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)
						);
			}
			
		}
		
	}
		

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Removing and reattaching the same adapter makes the list throw away its row views and
		// inflate them again for the new configuration.
		BaseAdapter adapter = (BaseAdapter) linesList.getAdapter();
		linesList.setAdapter(null);
		linesList.setAdapter(adapter);
		updateHeaderVisibility();
	}
	
	private void updateHeaderVisibility() {
		// Screens shorter than 512 hide the header to leave room for the list.
		if (activity.getScreenSize().y < 512) {
			headerView.setVisibility(View.GONE);
		} else {
			headerView.setVisibility(View.VISIBLE);
		}
	}
	
	private void playSound(int soundId) {
		if (beeper == null) {
			beeper = new Beeper(activity);
		}
		beeper.playSound(soundId);
	}
	
	

	/**
	 * Looks for a line of this movement with the scanned barcode. If there is none, it inserts a
	 * new line with confirmed quantity 1. Otherwise it adds 1 to the existing confirmed quantity.
	 * It then reloads the list and the header totals.
	 */
	void onBarcodeScanned(String barcode) throws SQLException {
		Cursor c = activity.getContentResolver().query(Constants.TABLE_MOVEL,
				new String[] { Constants.columnName(Constants.TABLE_MOVEL,"rowid _id"), Constants.columnName(Constants.TABLE_MOVEL,"movel_qty_conf") }, 
				"terminal_id = ?  AND moveh_type = ?\t AND moveh_number = ?  AND  codean = ? ", 
				new String[] {terminalId, moveType, moveNumber, barcode }, null);
		
		if (c.getCount()==0){
			
			int nextSeqNo = nextSeqNo();
			// Clears the shared bean's current row so that insert creates a new line instead of
			// writing over the last selected one.
			moveLines.clearSelection();
			moveLines.setString("terminal_id"  , terminalId);
			moveLines.setInt("moveh_type"      , Integer.parseInt(moveType) );
			moveLines.setInt("moveh_number"      , Integer.parseInt(moveNumber) );

			moveLines.setInt("movel_seqno"     ,nextSeqNo);
			moveLines.setString("codean"        , barcode);

			// New lines start in state 2, which confirmAllLines copies quantities into and the
			// lock toggle switches with 4.
			moveLines.setInt("movel_state"     ,2);
			moveLines.setLong("date_to_sync"     , System.currentTimeMillis());
			moveLines.setInt("movel_qty_conf"     , 1);
			moveLines.setInt("movel_qty"     , 0);
			moveLines.setString("movel_note"      , null);

			moveLines.insert();
			barcodeInput.setText("");
			barcodeInput.setError(null);
			playSound(R.raw.checkout);
		
		}else{
			incrementLine(barcode, c);
		}
		c.close();
		// Loader 5 is restarted after every change so the list and the allConfirmed and
		// canAddLines flags are recomputed.
		getLoaderManager().restartLoader(5, null, this);
		refreshHeader();
		

	}

	/**
	 * Adds 1 to the confirmed quantity read from the first matching row and writes it to every row
	 * of the movement with that barcode. It returns the number of rows updated, or 0 when the
	 * cursor is empty.
	 */
	private int incrementLine(String barcode, Cursor c) {
		int rowid =0;
		if(c.moveToNext()){
			ContentValues updateValues = new ContentValues();
			updateValues.put("movel_qty_conf",c.getInt(c.getColumnIndexOrThrow("movel_qty_conf"))+1);
			rowid =  activity.getContentResolver().update(
					Constants.TABLE_MOVEL, updateValues, 
					"terminal_id = ?  AND moveh_type = ?\t AND moveh_number = ?  AND  codean = ? ", 
					new String[] { terminalId, moveType, moveNumber, barcode } );
					
			// A count of 0 clears the input and marks it with the not-found label; the checkout
			// sound plays in both cases.
			if(rowid >0){
				
				barcodeInput.setText("");
				barcodeInput.setError(null);

			}else{
				barcodeInput.setText("");
				barcodeInput.setError(DICConfig.getLabel("cart_codart_notfound"));
			}
			playSound(R.raw.checkout);
			LogUtils.debug(activity, "__newEan", " No rows inserted !");
		}
		return rowid;
	}

	 /**
	  * Sets one state on every listed line and on the header, then rebinds the header and menu. An
	  * ENDED request must first pass runValidation, otherwise it returns early with nothing
	  * written and no reload.
	  */
	 final void setMoveState(int state) {

		// Inputs are disabled before validation runs and are enabled again only if the validation
		// refuses the close.
		if (state == Constants.MOVEH_STATE_ENDED || state==Constants.MOVEH_STATE_CANCELED) {
			barcodeButton.setEnabled(false);
			barcodeInput.setEnabled(false);
			linesList.setEnabled(false);
		}

		try {
			
			if (state==Constants.MOVEH_STATE_ENDED ){
				boolean valid = runValidation();
				if (!valid) {
					barcodeButton.setEnabled(true);
					barcodeInput.setEnabled(true);
					linesList.setEnabled(true);
					return;
				}
			}
			
			int lineRowId;
			int i;

			// Walks the adapter's current cursor, so only the lines the list has loaded get the
			// new state.
			Cursor newCursor = linesAdapter.getCursor();
			newCursor.moveToFirst();
			
			if (newCursor.getCount() > 0) {
				for (i = 0; i < newCursor.getCount(); i++) {
					lineRowId = newCursor.getInt(newCursor.getColumnIndexOrThrow("_id"));

					moveLines.selectRowid(lineRowId);
					
					moveLines.updateInt("movel_state" , state);
					newCursor.moveToNext();
				}
			}
			

			// The header is selected by its rowid, not by its composite key, before its state is
			// written.
			moveHeader.selectRowid(rowId );
			moveHeader.updateInt("moveh_state", state);


			// Rebinds with the new moveh_state so the header shows the change at once.
			headerView.bindData( moveHeader.getInt("moveh_type"),
									 moveHeader.getColumnUserValue("moveh_tipdoc"),
									 moveDef.getColumnUserValue("nommov"),
									 moveHeader.getColumnUserValue("moveh_origin"),
									 whsName,
									 moveHeader.getColumnUserValue("moveh_docori"),
									 moveHeader.getColumnUserValue("moveh_note"),
									 moveHeader.getInt("moveh_state"),
									 relativeDate
									
									);

			refreshHeader();
			activity.invalidateOptionsMenu();
			
				

		} catch (SQLException e) {
			LogUtils.showErrorDialog(activity, "Error while confirming quantities", e,true);

		}
		
		getLoaderManager().restartLoader(5, null, this);
		refreshHeader();

	}
	 
	/**
	 * For each listed line still in state 2, copies the proposed quantity into the confirmed one;
	 * lines in any other state keep their value. For example, state 2 with 10 proposed and 3
	 * confirmed becomes 10 confirmed.
	 */
	private void confirmAllLines() {

		try {

			int lineRowId;
			int i;

			Cursor newCursor = linesAdapter.getCursor();
			newCursor.moveToFirst();

			for (i = 0; i < newCursor.getCount(); i++) {
				lineRowId = newCursor.getInt(newCursor.getColumnIndexOrThrow("_id"));

				moveLines.selectRowid(lineRowId);
				if (moveLines.getInt("movel_state") == 2) {
					int qty = moveLines.getInt("movel_qty");
					moveLines.updateInt("movel_qty_conf" , qty);
				}
				newCursor.moveToNext();
			}
					

			activity.invalidateOptionsMenu();
			
				

		} catch (SQLException e) {
			LogUtils.showErrorDialog(activity, "Error while confirming quantities", e,true);

		}
		
		getLoaderManager().restartLoader(5, null, this);
		refreshHeader();
	}
	
	

	/**
	 * Binds loader rows to MovementRowView views. Its cursor is null until onLoadFinished swaps
	 * one in.
	 */
	private class LinesAdapter extends CursorAdapter {

		private boolean readOnly=false;
		public LinesAdapter(Context context) {
			super(context, null, FLAG_AUTO_REQUERY);
			// Decided once, when the adapter is built: definition type 4 makes every row
			// read-only.
			readOnly= getDefType()==4;
		}


		@Override
		public void bindView (View view, Context context, Cursor cursor) {
			MovementRowView row = (MovementRowView) view;
			try {
				String codean = cursor.getString(cursor.getColumnIndexOrThrow("codean"));	
				
				// Inside this inner class getTag() resolves to the fragment's own tag; when it
				// equals the row's codean, the row is left unbound.
				if (getTag() != null && getTag().equals(codean) ) {
					return;
				}else{
					// Stores the barcode on the row view before binding its fields.
					view.setTag(codean);
					row.bind(
								 cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
								,String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("movel_seqno")))
								,cursor.getString(cursor.getColumnIndexOrThrow("codean"))
								,cursor.getString(cursor.getColumnIndexOrThrow("item_code"))
								,cursor.getString(cursor.getColumnIndexOrThrow("item_desc"))
								,cursor.getString(cursor.getColumnIndexOrThrow("codubi"))
								,cursor.getInt(cursor.getColumnIndexOrThrow("movel_qty"))
								,cursor.getInt(cursor.getColumnIndexOrThrow("movel_qty_conf"))
								,SQLBean.getColumnUserValue(moveHeader,"movel_note", cursor)
								,cursor.getInt(cursor.getColumnIndexOrThrow("movel_state"))
								,cursor.getString(cursor.getColumnIndexOrThrow("nomvar"))
						);
				}
			
				

			} catch (SQLException e1) {
				LogUtils.showErrorDialog(activity, "Error while setting date in MoveLinesAdapter", e1,false);
			}
		}

		@Override
		public View newView (Context context, Cursor cursor, ViewGroup viewGroup) {
			// Every row shares the fragment's moveLines bean, which row actions select before they
			// use it.
			return new MovementRowView(MovementFragment.this,moveLines, settings,readOnly);
		}

	}

	/**
	 * Prepares an unsaved line in the shared bean (next seqno, state 2, zero quantities, no
	 * barcode) and opens an editor for barcode, location, confirmed quantity and note.
	 * NewLineListener is attached to that edit.
	 */
	private void addNewLine() {
		try {
			
			int nextSeqNo = nextSeqNo();
			moveLines.clearSelection();
			moveLines.setString("terminal_id"  , terminalId);
			moveLines.setInt("moveh_type"      , Integer.parseInt(moveType) );
			moveLines.setInt("moveh_number"    , Integer.parseInt(moveNumber) );
			moveLines.setInt("movel_seqno"     ,nextSeqNo);
			moveLines.setInt("movel_state"     ,2);
			moveLines.setLong("date_to_sync"   , System.currentTimeMillis());
			moveLines.setString("codean"       , null);
			moveLines.setString("codubi"       , null);
			moveLines.setInt("movel_qty_conf"  , 0);
			moveLines.setInt("movel_qty"       , 0);
			moveLines.setString("movel_note"   ,null);

			
			moveLines.edit(activity, "New",new String[]{"codean", "codubi","movel_qty_conf","movel_note"}, true)
					.addTransactionListener(new NewLineListener(this));
			
		} catch (SQLException e) {
			LogUtils.showErrorDialog(activity,"Error while editing line",e,false);
		}

	}
	
	
	/**
	 * Opens the selected row in an editor titled with its barcode; only confirmed quantity and
	 * note can be changed.
	 */
	final void editLine() {
		if (selectedPosition != -1) {
			Cursor c = linesAdapter.getCursor();
			// Positions are those of the adapter cursor, which is sorted by seqno descending.
			c.moveToPosition(selectedPosition);
			int rowid = c.getInt(c.getColumnIndexOrThrow("_id"));

			try {
				moveLines.selectRowid(rowid);
				moveLines.edit(activity, moveLines.getString("codean"), new String[]{"movel_qty_conf","movel_note"}, true)
						.addTransactionListener(new EditLineListener(this));
			
			} catch (SQLException e) {
				LogUtils.showErrorDialog(activity,"Error while editing line",e,false);
			}
		}
	}
	

	/**
	 * Deletes the selected line, then reloads the list, the header totals and the menu.
	 */
	final void deleteLine() {
		if (selectedPosition != -1) {
			try {
				int lineRowId;
				Cursor c = linesAdapter.getCursor();
				c.moveToPosition(selectedPosition);
				lineRowId = c.getInt(c.getColumnIndexOrThrow("_id"));

				moveLines.selectRowid(lineRowId);
				moveLines.delete();

				getLoaderManager().restartLoader(5, null, this);
				refreshHeader();
				activity.invalidateOptionsMenu();
				
			} catch (SQLException e) {
				LogUtils.showErrorDialog(activity,"Error while editing line",e,false);
			}
		}
	}

	
	
	/**
	 * Returns one more than the highest seqno among this movement's lines, for example 8 when the
	 * maximum is 7; if the query yields no row it returns 0.
	 */
	private int nextSeqNo() {
		int newSeqNo;
		Cursor c = activity.getContentResolver().query(Constants.TABLE_MOVEL, 
				new String[] { "MAX(movel_seqno)" }, 
				"terminal_id = ?  AND moveh_type = ?\t AND moveh_number = ? ",
				new String[] { terminalId, moveType, moveNumber	}, 
				null);
		if (c.moveToNext())
			newSeqNo = c.getInt(0) + 1;
		else
			newSeqNo = 0;
		c.close();
		return newSeqNo;
	}

	/**
	 * Sets every line of this movement to state 4 (true) or 2 (false), whatever state each line
	 * had. After the reload, all lines at 4 make allConfirmed true and show close and print.
	 */
	private void setLinesLocked(boolean secureMode) {
		ContentValues updateValues = new ContentValues();
		updateValues.put("movel_state", secureMode ? 4 : 2);
		activity.getContentResolver().update(
				Constants.TABLE_MOVEL, 
				updateValues, 
				"terminal_id = ?  AND moveh_type = ?\t AND moveh_number = ? ", 
				new String[] { terminalId, moveType, moveNumber });

		getLoaderManager().restartLoader(5, null, this);
	}
	
	/**
	 * Runs the header table's ".validate" script when one exists. Only an explicit Boolean false
	 * refuses; no script or any other result counts as valid.
	 */
	private boolean runValidation(){
		String scriptName = Constants.tableOf(Constants.TABLE_MOVEH) + ".validate";
		ScriptRunner runner = ScriptRunner.getInstance(activity);
		if (runner.hasScript(scriptName)) {
			Object script = runner.execute(activity, this, scriptName, null);
			if (script instanceof Boolean && ((Boolean) script) == false)
				return false;
		}
		return true;
		
	}

	/**
	 * Passes the header's terminal id, type and number to the header view, which loads the
	 * quantity totals.
	 */
	public void refreshHeader() {
		String move_num = moveHeader.getString("terminal_id");
		int move_type = moveHeader.getInt("moveh_type");
		int move_designation =  moveHeader.getInt("moveh_number");

		headerView.loadQuantities(activity,move_num,move_type,move_designation);
	}


	/**
	 * The id and args are ignored; this fragment only uses loader 5 for its lines.
	 */
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
        // Line columns come with the EAN and item columns of the join. rowid is aliased as _id
        // because CursorAdapter needs that column, and seqno descending puts the newest lines
        // first.
        return new CursorLoader(activity,
                Constants.JOIN_ITEMS_MOVE_LEFT,
                new String[] {
                        Constants.columnName(Constants.TABLE_MOVEL,"rowid _id"),
                        Constants.columnName(Constants.TABLE_MOVEL,"movel_seqno"),
                        Constants.columnName(Constants.TABLE_MOVEL,"codean"),
                        Constants.columnName(Constants.TABLE_MOVEL,"codubi"),
                        Constants.columnName(Constants.TABLE_POS_EANS,"item_code"),
                        Constants.columnName(Constants.TABLE_POS_ITEMS,"item_desc"),
                        Constants.columnName(Constants.TABLE_MOVEL,"movel_qty"),
                        Constants.columnName(Constants.TABLE_MOVEL,"movel_qty_conf"),
                        Constants.columnName(Constants.TABLE_MOVEL,"movel_note"),
                        Constants.columnName(Constants.TABLE_MOVEL, "movel_state"),
                        Constants.columnName(Constants.TABLE_POS_EANS, "nomvar")
                },
                "terminal_id = ?  AND moveh_type = ?\t AND moveh_number = ? ",
                new String[] {terminalId, moveType, moveNumber },
                Constants.columnName(Constants.TABLE_MOVEL,"movel_seqno") + " DESC");
	}


	@Override
	public void onLoadFinished(Loader loader, Object newCursor) {
		updateLines(loader, (Cursor) newCursor);

	}
	
	/**
	 * Recomputes canAddLines from the header state, swaps the new cursor in, and scans the lines
	 * for allConfirmed. For example, states 4, 4, 2 give false at the third row, and an empty
	 * result also gives false.
	 */
	public void updateLines(Loader loader, Cursor newCursor) {

		canAddLines  = moveHeader.getInt("moveh_state") ==Constants.MOVEH_STATE_CONFIRMED || moveHeader.getInt("moveh_state") ==Constants.MOVEH_STATE_DEVICE;
		
		linesAdapter.swapCursor(newCursor);

		allConfirmed = true;
		int isConfirmed;
		if (newCursor.getCount() > 0) {
			newCursor.moveToFirst();
			do {
				isConfirmed = newCursor.getInt(newCursor.getColumnIndexOrThrow("movel_state"));
				if (isConfirmed != 4) {
					allConfirmed = false;
					break;
				}
			} while (newCursor.moveToNext());
		} else {
			allConfirmed = false;
		}
		
		// The menu is rebuilt after every load because its visibility depends on the flags just
		// computed.
		activity.invalidateOptionsMenu();
	}	

	
	@Override
	public void onLoaderReset(Loader loader) {
		// Drops the cursor so the adapter never reads one the loader has released.
		linesAdapter.swapCursor(null);

	}

	public int getMoveType() {
		return moveHeader.getInt("moveh_type");
	}
	
	/**
	 * Read from the definition row selected in onActivityCreated; canToggleLock and the adapter's
	 * readOnly flag depend on it.
	 */
	public int getDefType() {
		return moveDef.getInt("type");
	}
	


}
