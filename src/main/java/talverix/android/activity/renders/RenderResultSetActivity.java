/*
 * Shows a result set either as a scrolling grid or as a one-row card with first, previous, next
 * and last navigation, and lets the user insert, update, delete, reload, sort and filter its rows.
 * loadResultSet takes the set from the application, setResultSetForView wraps it in a
 * ResultSetAdapter, and buildDisplay assembles the header, navigation row and list into the
 * content view. Each operation goes through runEditCommand, which stores editMode and starts the
 * process. run then does the work on the local set or through SOAP calls, and onProcessFinished
 * reads the same editMode, the recorded error and soapResult to update the screen before resetting
 * both modes. Media editors and row pickers are launched for a result, and the column and view
 * they edit are kept in fields until onActivityResult writes the returned value back through
 * updateColumn.
 */
package talverix.android.activity.renders;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import talverix.android.activity.BaseActivity;
import talverix.android.font.BitmapUtils;
import talverix.android.barcode.BarcodeScanner;
import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.soap.SoapClient;
import talverix.android.soap.SoapServerClient;
import talverix.android.soap.parsers.ObjectResponseParser;
import talverix.android.soap.parsers.SqlResponseParser;
import talverix.android.soap.parsers.objects.definition.ObjectDefinition;
import talverix.android.olap.view.ResultSetAdapter;
import talverix.android.form.view.ChangeNotifier;
import talverix.android.form.view.ObservableListView;
import talverix.android.form.view.RecordView;
import talverix.android.trends.dialog.TrendsMenus;
import talverix.android.blobview.BlobImageView;
import talverix.android.blobview.DataEditText;
import talverix.android.util.DialogHelper;
import talverix.android.util.file.FileUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.HashMap;

public class RenderResultSetActivity extends BaseActivity {

	protected RenderResultSetActivity activity;
	ObservableListView listView;
	ResultSetAdapter adapter;
	ExtendedResultSet resultSet;
	ColumnMetadata resultSetMeta;
	/**
	 * Where the cursor goes after a pending save completes. confirmSaveChanges sets it, and
	 * applyNavigation and onProcessFinished read it; it holds one of the mode constants and is
	 * reset to modeNone after each finished operation.
	 */
	private int navMode;
	/**
	 * The operation being run, set by runEditCommand or setEditMode; run and onProcessFinished
	 * both branch on it, so it must not change between them.
	 */
	private int editMode;
	/**
	 * Column pair from the colorig and coldest extras. A non-null destColumn turns grid clicks
	 * into row selection, and a non-null origColumn is passed to the adapter as a flag.
	 */
	String destColumn, origColumn;
	private String title;
	/**
	 * editView, editColumn and editImageWidth record which field and column an external editor was
	 * opened for; onActivityResult reads them when that editor returns.
	 */
	private View editView;
	private int editColumn;
	private int editImageWidth;
	/**
	 * File URI handed to the camera as its output target and read back when request 2 returns.
	 */
	private Uri photoUri;
	private TextView positionLabel;
	private ImageView firstButton;
	private ImageView prevButton;
	private ImageView nextButton;
	private ImageView lastButton;
	private ImageView statusIcon;
	private ViewGroup rootView;
	private LinearLayout content;
	/**
	 * Map from column name to new value, built by collectChangedColumns and sent with server
	 * inserts and updates.
	 */
	private HashMap changedValues;
	/**
	 * Server response from the last run; it stays null for locally loaded sets and for sort and
	 * query.
	 */
	private SqlResponseParser soapResult;
	/**
	 * Field that receives the value chosen when request 1 returns; it is cleared after use.
	 */
	private EditText pendingEditText;
	/**
	 * Whether the parsed metadata declares range styles; the adapter constructor receives this
	 * flag.
	 */
	private boolean hasRanges;
	protected mainApplication app;
	
	private int sortColumn;
	
	/**
	 * Menu item ids. Only the first three are matched by name in onOptionsItemSelected, and the
	 * other items use literal ids.
	 */
	private final int idNone = 0;
	private final int idInsert = 1;
	private final int idDelete = 2;
	private final int idUpdate = 3;
	private final int idReload = 4;
	private final int idSort = 5;

	/**
	 * Operation codes stored in editMode; navMode reuses them to name a navigation target.
	 */
	protected final int modeNone = 0;
	protected final int modeInsert = 1;
	protected final int modeDelete = 2;
	protected final int modeUpdate = 3;
	protected final int modeReload = 4;
	protected final int modeSort = 5;
	protected final int modeQuery = 6;
	
	@Override
	protected void onCreate(Bundle icicle){
		super.onCreate(icicle);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Keeps the soft keyboard hidden when the screen opens; buildDisplay later switches to pan
		// mode.
		this.getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
		);
		activity=this;
		app=(mainApplication)getApplicationContext();
		// Reads the title and the optional column pair; without extras all three stay null.
		if(this.getIntent().getExtras()!=null){
			title=this.getIntent().getExtras().getString("title");
			origColumn=this.getIntent().getExtras().getString("colorig");
			destColumn=this.getIntent().getExtras().getString("coldest");
			// colorig and coldest must be given together
			if(origColumn!=null||destColumn!=null){
				if(origColumn==null||destColumn==null){
					LogUtils2.logWarning(this, "onCreate", "Illegal arguments, colorig=" +origColumn+" coldest="+destColumn);		
				}
			}
		}else{
			LogUtils2.logWarning(this, "onCreate", "Starting without extras");
		}
	}
	

	protected void loadResultSet(){
		// After a cold restart there is no result set to show, so the activity closes at once.
		if(app.isColdRestart()){
			finish();
			return;
		}
		ActionBar bar=getActionBar();
		if(bar!=null){
			bar.setTitle(title);
		}
		try {
			// The set is peeked, not removed; onDestroy pops it from the application when this
			// screen goes away.
			final ExtendedResultSet rs=app.peekResultSet();
			// This must be set before setResultSetForView, because the adapter constructor takes
			// this flag. Sets without a parser have no range styles.
			hasRanges=rs.getParser()!=null?rs.getMetaInfo().hasRangeStyles():false;
			// View mode 2 is used for card sets and 1 for grid sets. A set reporting
			// isParsedCardMode while shown as a grid loses insert, update and delete.
			if(rs.isCardMode()){
				rs.setViewMode(2);
			}else{
				rs.setViewMode(1);
				if(rs.isParsedCardMode()){
					rs.setInsertAllowed(false);
					rs.setUpdateAllowed(false);
					rs.setDeleteAllowed(false);
				}
			}
			// The adapter has to exist before buildDisplay, which asks it for the header and
			// filter rows.
			setResultSetForView(rs);
			buildDisplay();
			return;
		} catch (Exception cause) {
			LogUtils2.showError(this, "onCreate",cause, true);
		}
	}
	

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// A cold restart skips loadResultSet, so there is nothing to pop or close.
		if(app.isColdRestart()) return;
		app.popResultSetAndCloseIfNeed(this);
		if(adapter!=null){
			adapter.close();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg){
		// Pressing back with an unsaved insert or update asks whether to save instead of leaving.
		// Passing modeSort as the target makes onProcessFinished finish the activity once the
		// update is saved. The key is consumed even if the prompt fails.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(resultSet!=null){
				if(resultSet.isInserting()||resultSet.isUpdating()){
					try {
						confirmSaveChanges(true, modeSort);
					} catch (Exception e) {
						LogUtils2.showError(this, "onKeyDown", e, false);
					}
					return true;
				}
			}else{
				LogUtils2.logWarning(this, "onKeyDown", "ResultSet is null");
			}
		}
		return super.onKeyDown(keyCode, msg);
	}	
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus){
	}

	@Override
	public void onConfigurationChanged(Configuration conf){
		super.onConfigurationChanged(conf);
		// The whole view tree is rebuilt for the new configuration, including a new list view.
		buildDisplay();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem mi ;
		boolean showMenu=false;
		// The menu is rebuilt from scratch on every prepare, so its items follow the current edit
		// state.
		menu.clear();
		if(resultSet!=null){
			// While inserting or updating, only the matching save item is offered.
			if(resultSet.isInserting()){
				mi=menu.add(Menu.NONE, idInsert, Menu.NONE, R.string.menu_resultset_do_insert);
				mi.setIcon(R.drawable.ic_menu_resultset_insert);
				showMenu=super.onPrepareOptionsMenu(menu);
			}else if(resultSet.isUpdating()){
				mi=menu.add(Menu.NONE, idUpdate, Menu.NONE, R.string.menu_resultset_do_update);
				mi.setIcon(R.drawable.ic_menu_resultset_update);
				showMenu=super.onPrepareOptionsMenu(menu);				
			}else{
				if(resultSet.canInsert(app.getPolicy().hasRole("sqlite"))){
					mi=menu.add(Menu.NONE, idInsert, Menu.NONE, R.string.menu_resultset_insert);
					mi.setIcon(R.drawable.ic_menu_resultset_insert);
				}
				// Delete needs at least one row, card mode, update rights and a current row that
				// is not already deleted. If checking the deleted flag fails, the row counts as
				// not deleted.
				if(resultSet.getRowCount()>0){
					boolean rowDeleted;
					try {
						rowDeleted=resultSet.rowDeleted();
					} catch (SQLException ignore) {
						LogUtils2.log("E", this, "onPrepareOptionsMenu", "isRowDeleted", ignore);
						rowDeleted=false;
					}
					if(resultSet.canUpdate(app.getPolicy().hasRole("sqlite"))&&resultSet.isCardMode()&&!rowDeleted){
						mi=menu.add(Menu.NONE, idDelete, Menu.NONE, R.string.menu_resultset_delete);
						mi.setIcon(R.drawable.ic_menu_resultset_delete);
					}
				}
				// By Java precedence this reads as (online and parser present) or loaded.
				if(!app.isOffline()&&resultSet.getParser()!=null||resultSet.isLoaded()){
					String rowLimit="";
					// A positive row limit is appended to the query label; for example, a limit of
					// 500 gives the suffix (500).
					if(resultSet.getRowLimit()>0){
						rowLimit="("+resultSet.getRowLimit()+")";
					}
					mi=menu.add(Menu.NONE, 6, Menu.NONE, R.string.menu_resultset_reload);
					mi.setIcon(R.drawable.ic_menu_resultset_reload);
					mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
					if(resultSet.isReadOnly()){
						mi=menu.add(Menu.NONE, 13, Menu.NONE, getString(R.string.menu_resultset_query)+rowLimit);
						mi.setIcon(R.drawable.ic_menu_resultset_filter);
						mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
					}
				}
				if(resultSet.hasParser()){
					final ObjectDefinition lang = resultSet.getParser().getResultMeta();
					if(lang.hasOptions()){
						mi=menu.add(Menu.NONE, 4, Menu.NONE, R.string.menu_resultset_form_tabs);
						mi.setIcon(R.drawable.ic_menu_resultset_form_tabs);
					}
					if(lang.hasOptions()){
						mi=menu.add(Menu.NONE, 5, Menu.NONE, R.string.menu_resultset_form_buttons);
						mi.setIcon(R.drawable.ic_menu_resultset_form_buttons);
					}					
				}
				menu.add(Menu.NONE,7,Menu.NONE,R.string.menu_resultset_sql).setIcon(R.drawable.ic_menu_resultset_info);
				if(hasAnyRange()){
					menu.add(Menu.NONE,8,Menu.NONE,R.string.menu_resultset_ranges).setIcon(R.drawable.ic_menu_resultset_ranges);
				}
				// The period, fitting and compare items appear together, and only for sets with
				// time series.
				final boolean hasTimeSeries=resultSet.hasTimeSeries();
				if(hasTimeSeries){
					menu.add(Menu.NONE,19,Menu.NONE,R.string.menu_resultset_tperiod).setIcon(R.drawable.ic_menu_resultset_tperiod);
					menu.add(Menu.NONE,11,Menu.NONE,R.string.menu_resultset_tfitting).setIcon(R.drawable.ic_menu_resultset_tfitting);
					menu.add(Menu.NONE,12,Menu.NONE,R.string.menu_resultset_tcompare).setIcon(R.drawable.ic_menu_resultset_tcompare);
				}
				showMenu=super.onPrepareOptionsMenu(menu);
			}
		}
		// Stays false when no result set is present, which keeps the menu hidden.
		return showMenu;		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Ids 1 to 3 are the named id constants; the rest match the literal ids used in
		// onPrepareOptionsMenu.
		final int menuId=item.getItemId();
		boolean finish=false;
		switch(menuId){
		case idInsert:
			// The insert id doubles as the save action while a row is being inserted.
			if(resultSet.isInserting()){
				try{
					updateRows();
				}catch(Exception cause){
					LogUtils2.showError(activity, "onOptionsItemSelected-insert", cause,false);				
				}				
			}else if(resultSet.isUpdating()){
				DialogHelper.showToast(activity, R.string.transaction_already_in_update);
			}else{
				switchToInsertMode();
			}
			break;
		case idDelete:
			if(resultSet.isInserting()){
				DialogHelper.showToast(activity, R.string.transaction_already_in_insert);								
			}else if(resultSet.isUpdating()){
				DialogHelper.showToast(activity, R.string.transaction_already_in_update);
			}else{
				confirmDelete();
			}
			break;
		case idUpdate:
			if(resultSet.isUpdating()){
				try{
					applyUpdates();
				}catch(Exception cause){
					LogUtils2.showError(activity, "onOptionsItemSelected-update", cause,false);				
				}
			}
			break;
		case 6:
			reloadResults();
			break;
		case 7:
			DialogHelper.showSqlInfoDialog(activity, "SQL", resultSet);
			break;
		case 8:
			TrendsMenus.showAllColumnLegends(this,resultSet);
			break;
		case 11:
			TrendsMenus.showFittingModePicker(this,resultSet);
			break;
		case 12:
			TrendsMenus.showCompareDialog(this,resultSet);
			break;
		case 19:
			TrendsMenus.showPeriodPicker(this,resultSet);
			break;
		case 13:
			try{
				runQuery();
			}catch(Exception cause){
				LogUtils2.showError(activity, "onOptionsItemSelected-doQuery", cause,false);
			}
			break;
		case 4:
			resultSet.getParser().getResultMeta().showRelationDialog(app,this,resultSet);
			break;
		case 5:
			resultSet.getParser().getResultMeta().showOptionDialog(app,this,resultSet);
			break;			
		// Only the home item reports the event as handled; every other item returns false.
		case android.R.id.home:
			finish=true;
			onBackPressed();
			break;	
		default:						
		}
		return finish;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		LogUtils2.log("D", this, "onActivityResult","requestCode="+requestCode+" resultCode="+resultCode+" ok="+(resultCode==RESULT_OK)+" intent="+(data!=null?data.getExtras():null));
		switch(requestCode){
		case 1:// returning from a row selection
			if(resultCode==RESULT_OK){
				final int rowSelected=data.getIntExtra("selected-row", 0);
				final String tabDest=data.getStringExtra("selected-tabdest");
				final String colDest=data.getStringExtra("selected-coldest");
				final String colOrig=data.getStringExtra("selected-colorig");
				final String value= data.getStringExtra("selected-value");
				final Bundle rowset= data.getBundleExtra("selected-rowset");
				LogUtils2.logDebug(this, "onActivityResult","INTENT_DO_CHECK_EXIST rowSelected="+rowSelected+" tabdest="+tabDest+" coldest="+colDest+" colorig="+colOrig+" value="+value);
				pendingEditText.setText(value);
				if(pendingEditText instanceof DataEditText){
					final DataEditText deepEditText=(DataEditText)pendingEditText;
					deepEditText.commitChanges();
				}
				// For sets reporting isParsedCardMode, every string in the returned rowset is
				// copied into a map and handed to the definition for the destination table.
				if(resultSet.isParsedCardMode()){
					final HashMap<String,String> response=new HashMap<String, String>();
					for(String key: rowset.keySet()){
						response.put(key, rowset.getString(key));
					}
					final ObjectDefinition lang = resultSet.getParser().getResultMeta();
					lang.setColumnValues(tabDest, response);
				}else{
					System.err.println("*** TODO HOW TO SET DATA RELATED ON ROW/FORM MODIFIED");
				}
				pendingEditText=null;
			}
			break;
		case 2:// returning from Camera Application
			if(resultCode==RESULT_OK){
				try{
					// The camera wrote the photo to photoUri, which startIntentCamera set. The
					// bytes are stored in the column first and then shown scaled to
					// editImageWidth.
					final byte[] payload=FileUtils.readBytesChunked(getContentResolver().openInputStream(photoUri));
					updateColumn(resultSetMeta.getColumnName(editColumn), payload);
					final Bitmap bitMap=BitmapFactory.decodeByteArray(payload, 0, payload.length);
					((BlobImageView)editView).setImageBitmap(BitmapUtils.scaleToSize(bitMap, editImageWidth));
					bitMap.recycle();
				}catch(Exception cause){
					LogUtils2.showError(this, "onActivityResult - INTENT_CAMERA", cause, false);
				}
			}			
			break;
		case 3:// returning from sound recorder
			if(resultCode==RESULT_OK){
				try{
					// The recorder returns the location of the recording as the intent data.
					Uri soundLocation = data.getData();
					byte[] payLoad = FileUtils.readBytes(getContentResolver().openInputStream(soundLocation));
					updateColumn(resultSetMeta.getColumnName(editColumn),payLoad);
				}catch(Exception cause){
					LogUtils2.showError(this, "onActivityResult - INTENT_SOUND_RECORD", cause,false);
				}
			}
			break;
		case 4:// returning from Barcode Application
			if(resultCode==RESULT_OK){
				// The scanned text goes both into the column and into the field that started the
				// scan.
				String scanTextCode = data.getStringExtra("SCAN_RESULT");
				try{
					updateColumn(resultSetMeta.getColumnName(editColumn),scanTextCode);
					((DataEditText)editView).setText(scanTextCode);
					editView.setNextFocusDownId(View.NO_ID);
				}catch(Exception cause){
					LogUtils2.showError(this, "onActivityResult - INTENT_BARCODE",cause,false);					
				}				
			}
			break;
		case 5:// returning from Canvas Activity
			if(resultCode==RESULT_OK){
				try{
					// The canvas returns the path of the edited image; a missing path leaves the
					// column unchanged.
					final String imageFileName=data.getStringExtra("filename");
					if(imageFileName!=null){
						final byte[] payLoad = FileUtils.readFileBytes(new File(imageFileName));
						updateColumn(resultSetMeta.getColumnName(editColumn),payLoad);
						final Bitmap bitMap=BitmapFactory.decodeByteArray(payLoad, 0, payLoad.length);
						((BlobImageView)editView).setImageBitmap(BitmapUtils.scaleToSize(bitMap, editImageWidth));
					}
				}catch(Exception cause){
					LogUtils2.showError(this, "onActivityResult - INTENT_CANVAS",cause,false);					
				}				
			}
			break;
		default:			
		}
	}


	final void runEditCommand(int cmd){
		editMode=cmd;
		// The status line names the source as Database for locally loaded sets and shows the
		// connection otherwise. Sort shows a toast naming the column instead.
		switch(editMode){
		case modeInsert:
			getListener().showStatus(resultSet.isLoaded()?"Database":app.getConnectionInfo(),getString(R.string.transaction_doing_insert));
			break;
		case modeDelete:
			getListener().showStatus(resultSet.isLoaded()?"Database":app.getConnectionInfo(),getString(R.string.transaction_doing_delete));
			break;
		case modeUpdate:
			getListener().showStatus(resultSet.isLoaded()?"Database":app.getConnectionInfo(), getString(R.string.transaction_doing_update));
			break;
		case modeReload:
			getListener().showStatus(resultSet.isLoaded()?"Database":app.getConnectionInfo(), getString(R.string.transaction_doing_reload));
			break;
		case  modeSort:
			try {
				DialogHelper.showToast(this,getString(R.string.message_sorting)+" "+resultSetMeta.getColumnName(sortColumn));
			} catch (Exception cause) {
				cause.printStackTrace();				
			}
			break;
		case  modeQuery:
			getListener().showStatus(resultSet.isLoaded()?"Database":app.getConnectionInfo(), getString(R.string.transaction_doing_query));
			break;
		}
		// startProcess is reached for every code, including ones with no status case, so run's
		// default branch reports an invalid value.
		startProcess();		
	}

	@Override
	public void run(){
		SoapServerClient soapQuery = null;
		String database = null;
		String forRowId = null;
		try{
			// Cleared first so onProcessFinished never sees a response from an earlier run.
			soapResult=null;
			// Server-backed sets need a SOAP client. Insert, delete and update also need the
			// database and the table owning the rowid column to address the row. Locally loaded
			// sets skip all of this.
			if(!resultSet.isLoaded()){
				switch(editMode){
				case modeInsert:
				case modeDelete:
				case modeUpdate:					
					database=resultSet.getParser().getDbms();
					soapQuery=new SoapServerClient(app,getListener());
					forRowId=resultSetMeta.getTableName(resultSet.findColumn("rowid"));
					break;
				case modeReload:
					soapQuery=new SoapServerClient(app,getListener());
					break;
				}
			}
			switch(editMode){
			case modeInsert:
				// For a loaded set the row is written locally, and the reload is placed between
				// pushRow and popRow for the current row.
				if(resultSet.isLoaded()){
					resultSet.insertRow();
					resultSet.pushRow();
					resultSet.reload();
					resultSet.popRow();					
				}else{
					// The server insert sends only the collected changes. The serial number it may
					// return is used afterwards to seek to the new row.
					soapResult=soapQuery.insertRow(resultSet,database,forRowId,changedValues);
				}
				break;
			case modeDelete:
				if(resultSet.isLoaded()){
					resultSet.deleteRow();
				}else{
					// Server deletes address the row by the parser's key columns.
					soapResult=soapQuery.deleteRows(resultSet,database,forRowId,resultSet.getParser().getKeyColumns());										
				}
				break;
			case modeUpdate:
				if(resultSet.isLoaded()){
					resultSet.updateRow();
					resultSet.pushRow();
					resultSet.reload();
					resultSet.popRow();
				}else{
					soapResult=soapQuery.updateRows(resultSet,database,forRowId,resultSet.getParser().getKeyColumns(),changedValues);										
				}
				break;
			case modeReload:
				if(resultSet.isLoaded()){
					resultSet.reload();
					resultSet.next();
				}else{
					// The reload path depends on the parser type. rawsql reruns the query by
					// namespace, objsql re-executes the object code as xml and keeps its
					// sub-parser, and any other type throws.
					final String subParser=resultSet.getParser().getType();
					if("rawsql".equals(subParser)){
						soapResult=soapQuery.executeQuery(resultSet.getParser().getDbms(), resultSet.getParser().getNamespace(), false);
					}else if("objsql".equals(subParser)){
						final SoapClient client=new SoapClient(app,getListener());
						final ObjectResponseParser parser=client.execute(resultSet.getParser().getDbms(),resultSet.getParser().getCode(),null,null,null,"xml",true);
						soapResult=parser.getSubParser();
					}else{
						throw new IllegalArgumentException("unssuported operation reload of sqlca type '"+subParser+"'");								
					}
				}
				break;
			case modeSort:
				// Sorts on the chosen column, passing the direction that isSortDescending reports
				// for its name.
				final String column=resultSetMeta.getColumnName(sortColumn);
				resultSet.setColumnSortOrder(sortColumn, resultSet.isSortDescending(column));
				break;
			case modeQuery:
				// Query mode only schedules a refresh on the UI thread; no data work happens here.
				runOnUiThread(new ResultSetRefreshRunnable(this));
				break;
			default:
				throw new IllegalArgumentException("invalid edit command "+editMode);
			}
			// An error reported inside the response is recorded like an exception, so
			// onProcessFinished takes its error branch.
			if(soapResult!=null&&soapResult.hasFault()){
				setError(soapResult.getFault());
			}
		}catch(Exception cause){
			setError(cause);
		}finally{
			// endProcess runs on every path, including after an exception.
			endProcess();
		}
	}

	@Override
	public void onProcessFinished(){
		try{
			// On error, nothing from the operation is applied. A failed grid update also cancels
			// its pending row edits.
			if(getError()!=null){
				DialogHelper.showErrorDialog(this, "end", getError(), 1);
				if(editMode==modeUpdate&&resultSet.isGridMode()){
					resultSet.cancelRowUpdates();
				}
			}else{
				switch(editMode){
				case modeInsert:
					// After a server insert, the cursor seeks to the serial the server returned;
					// without a result it stays where it is.
					if(!resultSet.isLoaded()){
						final Long luid;
						if(soapResult.hasResult()){
							luid=soapResult.getSqlSerial();
						}else{
							luid=null;
						}
						if(luid!=null){
							resultSet.seekTo(luid.longValue());
						}
					}
					// Restores the grid or card view in case the insert page replaced it, then
					// opens a fresh insert row for the next entry.
					setContentView(rootView);
					switchToInsertMode();
					refreshStatus();
					break;
				case modeDelete:
					if(resultSet.isLoaded()){
						redisplay(false);
					}else if(soapResult.hasResult()&&soapResult.getSqlCount()==0){
						DialogHelper.showToast(this, "Delete failed, 0 rows affected",true);
					}else{
						if(soapResult.hasResult()){
							DialogHelper.showToast(this, soapResult.getSqlCount() + " row(s) deleted");
						}
						resultSet.deleteRow();
					}
					refreshStatus();
					break;
				case modeUpdate:
					if(!resultSet.isLoaded()){
						// Updates follow the same rule: zero affected rows cancels the local
						// edits, and any other outcome commits them locally with updateRow.
						if(soapResult.hasResult()&&soapResult.getSqlCount()==0){
							DialogHelper.showToast(this, "Update failed, 0 rows affected",true);
							resultSet.cancelRowUpdates();
						}else{
							if(soapResult.hasResult()){
								DialogHelper.showToast(this, soapResult.getSqlCount() + " row(s) updated");
							}
							resultSet.updateRow();
						}
					}
					// navMode is modeSort only when the back key triggered the save, so the
					// activity closes after a successful update.
					if(navMode==modeSort){
						finish();						
					}
					// The cursor then moves to the target the user picked before the save prompt.
					applyNavigation();
					refreshStatus();
					break;
				case modeReload:
					if(resultSet.isLoaded()){
						redisplay(true);
					}else if(soapResult!=null){
						setResultSetForView(soapResult.getResult());
						buildDisplay();
					}
					break;
				case modeSort:
					redisplay(false);
					break;
				case modeQuery:
					redisplay(false);
					break;
				}
			}
		}catch(Exception cause){
			LogUtils2.showError(this, "end", cause, false);
		}finally{
			// Reset even after a failure, so the next operation does not inherit this one's mode
			// or navigation target.
			navMode=modeNone;
			editMode=modeNone;
		}
	}

	public void reloadResults() {
		runEditCommand(modeReload);
	}
	

	public void runQuery() {
		if(resultSet.isLoaded()){
			final AlertDialog.Builder builder=new AlertDialog.Builder(activity);
			final String rowCount;
			// The dialog title carries the row limit when there is one, for example Run query
			// (200). The dialog body is built by the adapter for row 1.
			if(resultSet.getRowLimit()>0){
				rowCount="("+resultSet.getRowLimit()+")";
			}else{
				rowCount="";
			}
			builder.setTitle("Run query "+rowCount);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.action_ok, new FilterResultSetClickListener(this));
			builder.setNegativeButton(R.string.action_cancel,new CancelDialogClickListener(this));
			builder.setView(adapter.createRow(1));
			builder.show();			
		}else{
			// For a server-backed set, this item only closes a read-only screen.
			if(resultSet.isReadOnly()){
				finish();				
			}
		}
	}


	/**
	 * Defaults are applied and changes collected before the required-column check, so the row
	 * already holds the defaults when it is checked. A failed check starts no command.
	 */
	void updateRows()throws IOException,SQLException,ParseException{
		changedValues=collectChangedColumns();
		if(RenderUtils.checkRequiredColumns(this,resultSet)){
			runEditCommand(modeInsert);
		}
	}

	/**
	 * Updates get the same check, but an update with no changed or defaulted columns only shows a
	 * toast.
	 */
	public void applyUpdates()throws IOException,SQLException,ParseException{
		changedValues=collectChangedColumns();
		if(RenderUtils.checkRequiredColumns(this,resultSet)){
			if(changedValues.size()==0){
				DialogHelper.showToast(this, R.string.transaction_no_changes_pending);
			}else{
				runEditCommand(modeUpdate);
			}
		}
	}


	/**
	 * Nothing is deleted until the user confirms; the positive button's listener takes it from
	 * there.
	 */
	public void confirmDelete(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle(R.string.transaction_delete_title);
		builder.setMessage(R.string.transaction_delete_confirm);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.action_ok,new SetModeClickListener(this));
		builder.setNegativeButton(R.string.action_cancel,new DismissDialogClickListener(this));
		builder.show();
	}

	/**
	 * Sorting goes through the same process path as edits, and onProcessFinished then redraws
	 * without recomputing widths.
	 */
	public void sortByColumn(int column){
		sortColumn=column;
		runEditCommand(modeSort);	
	}
	
	final void cancelEditing() throws SQLException{
		// The insert flag is captured first, because the later steps depend on whether an insert
		// was in progress before cancelling.
		boolean doInserting = false;
		if(resultSet.isInserting()){
			doInserting=true;
		}
		if(resultSet.isInserting()||resultSet.isUpdating()){
			resultSet.cancelRowUpdates();
			listView.invalidateViews();
		}
		// With no rows left there is nothing to show, so the screen closes.
		if(resultSet.getRowCount()==0){
			finish();
		}else{
			// A grid insert had replaced the content view with its edit page, so the saved
			// rootView is put back.
			if(doInserting){
				setContentView(rootView);
			}
			if(resultSet.isCardMode()){
				refreshPosition();				
			}
		}
	}

	protected void setEditMode(int mode){
		editMode=mode;
	}

	public void setPendingEditText(EditText editText){
		pendingEditText=editText;
	}

	public ChangeNotifier getListObservable(){
		return listView.getObservable();
	}

	public void updateColumn(String column ,Object value) throws IOException,SQLException,ParseException{
		// Records whether an insert or update was already in progress before this value is
		// written.
		boolean wasInUpdate=true;
		if(!(resultSet.isUpdating()||resultSet.isInserting())){
			wasInUpdate=false;
		}
		resultSet.updateObject(column, value);
		// In card mode, the first edit of an unmodified row changes the status icon. In grid mode,
		// a column change made while updating is saved at once through applyUpdates.
		if(resultSet.isCardMode()){
			if(!wasInUpdate&&resultSet.isCardMode()){
				updateRowStatusIcon();
			}
		}else if(resultSet.isUpdating()){
			LogUtils2.logDebug(this, "updateColumn","column '"+column+"' set to "+(value!=null?"'"+value+"'":"null")+" fires autoupdate");
			applyUpdates();
		}
	}


	/**
	 * Pass true when the data or row count changed, so the adapter is invalidated first. Child 0
	 * of content is replaced with a fresh header, and child 1 with a fresh filter row where the
	 * header holds none (grid), child 0 with a fresh navigation row (card).
	 */
	public void redisplay(boolean rebuildPositionRow){
		try{
			LogUtils2.logDebug(this, "redisplay", "dataOrSizeChanged="+rebuildPositionRow);
			if(rebuildPositionRow){
				// Widths are recomputed only when the data changed; sort and query redraws skip
				// this step.
				adapter.recomputeWidths("redisplay cause dataOrSizeChanged");				
			}
			// Index 0 holds the header in grid mode and the navigation row in card mode, as
			// buildDisplay laid them out.
			content.removeViewAt(0);
			if(resultSet.isCardMode()){
				final TableRow navigationRow=buildNavigationRow();
				content.addView(navigationRow,0);
			}else{
				// Without a footer, the filter row sits at index 0 once the header is gone. It is
				// replaced there, and the new header is then inserted ahead of it, giving header,
				// filter row and list again.
				if(!adapter.isShowFooter()){
					content.removeViewAt(0);
					content.addView(adapter.createHorizontalRow(),0);
				}
				content.addView(adapter.buildHeaderView(),0);
			}
			// The adapter is notified after the layout change so the list rows redraw against the
			// new header.
			adapter.notifyDataSetChanged();
			listView.invalidateViews();
		}catch(Exception cause){
			LogUtils2.showError(this, "redisplay",cause, true);
		}
	}
	
	public void startIntentBarcode(int column,DataEditText view,String barcodeType){
		LogUtils2.log("D", this, "startIntentBarcode", "column="+column+" mode="+barcodeType);
		editView=view;
		editColumn=column;
		// onActivityResult matches request 4 to receive the scan result.
		BarcodeScanner.startScan(this, 4, barcodeType);
	}
	
	public void startIntentCamera(int column,BlobImageView view,int width){
		LogUtils2.log("D", this, "startIntentCamera", "column="+column+" width="+width);
		try{
			// The camera writes the full image into this file, which is passed as EXTRA_OUTPUT;
			// request 2 reads it back through photoUri.
			File imageFile = app.getFileManager().saveToActivityFile(this,"photo",".jpg",null);
			photoUri = Uri.fromFile(imageFile);
			final Intent cameraIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,photoUri);
			// The target view, column and width are stored before launching, because the result
			// arrives in a later callback.
			editImageWidth=width;
			editView=view;
			editColumn=column;
			startActivityForResult(cameraIntent,2);
		}catch(Exception cause){
			LogUtils2.showError(activity, "startCamera", cause, true);
		}
	}


	public void startIntentCanvas(int column,BlobImageView view,int width){
		LogUtils2.log("D", this, "startIntentCanvas", "column="+column+" width="+width);
		Intent intent=new Intent("talverix.android.activity.media.canvasEditorActivity");
		try{
			File file=null;
			// An existing image is copied into a private temp file so the canvas opens on it, and
			// an empty column gets an empty temp file. The path travels in the filename extra and
			// comes back with request 5.
			if(resultSet.getBytes(column)!=null){
				file=app.getFileManager().createPrivateTempFile("canvas_"+column, ".jpg", resultSet.getBytes(column),false);
			}else{
				file=app.getFileManager().createTempFile("canvas_"+column, ".jpg");
			}
			intent.putExtra("filename",file.getAbsolutePath());
			editImageWidth=width;
			editView=view;
			editColumn=column;
			startActivityForResult(intent,5);
		}catch(Exception cause){
			LogUtils2.showError(activity, "startIntentCanvas", cause, true);				
		}
	}

	
	public void startIntentAudio(int column){
		try{
			// An empty audio column starts a recording; a filled one plays the stored bytes.
			if(resultSet.getBytes(column)==null){
				startAudioRecord(column);
			}else{
				playAudio(column);
			}
		}catch(Exception cause){
			LogUtils2.showError(activity, "startIntentAudio", cause, true);
		}
	}

	private void startAudioRecord(int column){
		try{
			Intent intent = new Intent("talverix.android.activity.media.soundRecordActivity");
			// Only the column is stored; request 3 reads it when the recorder returns.
			editColumn=column;
			startActivityForResult(intent,3);
		}catch(Exception cause){
			LogUtils2.showError(activity, "__startIntentAudioRecord", cause, false);
		}		
	}
	
	private void playAudio(int column){
		try{
			// The stored bytes are passed to a viewer as audio/mp3.
			app.runViewerOfData(this,"audio/mp3",resultSet.getBytes(column),false);		
		}catch(Exception cause){
			LogUtils2.showError(activity, "__startIntentAudioPlay", cause, false);
		}
	}
	
	final void noop(){
	}
	
	final void clearListFocus(){
		listView.clearFocus();
	}
	
    private void buildDisplay(){
    	if(resultSet.isEditable()){
    		DialogHelper.showToast(this, "Has more rows in server");
    	}
		// A new list view is created on each call, so a rebuild drops the old one and its
		// listeners.
		listView=new ObservableListView(this);
		listView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		// Pan mode keeps the focused field visible above the keyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		try{
			// A destination column switches grid clicks to row selection. Otherwise regular click
			// handling is installed, with long click only for sets that are not built.
			if(resultSet.isGridMode()){
				if(destColumn!=null){
					LogUtils2.logDebug(this, "__display", "type objsql softreference on '"+destColumn+"'"+", installing listView setOnItemClickListener to return when row selected");
					listView.setOnItemClickListener(new RowSelectedClickListener(this));
				}else{
					LogUtils2.logDebug(this, "__display", "type regular report (non headers, non groups)");
					listView.setOnItemClickListener(new RowClickListener(this));
					if(!(resultSet.isBuilt())){
						listView.setLongClickable(true);
						listView.setOnItemLongClickListener(new RowLongClickListener(this));						
					}					
				}
			}
			// redisplay depends on this child order. A grid holds header, optional filter row and
			// list; a card holds the navigation row (except for special views) and the list.
			content=new LinearLayout(this);
			content.setOrientation(LinearLayout.VERTICAL);
			if(!resultSet.isCardMode()){
				content.addView(adapter.buildHeaderView());
				if(!adapter.isShowFooter()){
					content.addView(adapter.createHorizontalRow());
				}
			}
			if((!resultSet.isSpecialView())&&resultSet.isCardMode()){
				content.addView(buildNavigationRow());
			}
			content.addView(listView,LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
			// Only plain grids are wrapped in a HorizontalScrollView for sideways scrolling; card,
			// built and time-series sets use the layout directly. rootView keeps the result so
			// later code can swap it back in.
			if((!resultSet.isCardMode())&&(!resultSet.isBuilt())&&(!resultSet.hasTimeSeries())){
				rootView=new HorizontalScrollView(this);
				rootView.addView(content);
			}else{
				rootView=content;
			}
			setContentView(rootView);
			listView.setAdapter(adapter);
		}catch(Exception cause){
			LogUtils2.showError(this, "__display", cause, false);
		}
    }
    
    private void updateRowStatusIcon() throws SQLException{
    	// Live states take precedence over stored ones: inserting, then updating, then the current
    	// row's inserted, updated or deleted flags, else unmodified. Row flags are read only when
    	// the cursor is on a row, meaning getRow is above 0.
    	if(resultSet.isInserting()){
    		statusIcon.setImageResource(R.drawable.ic_menu_adapter_row_inserting);
    	}else if(resultSet.isUpdating()){
    		statusIcon.setImageResource(R.drawable.ic_menu_adapter_row_updating);
    	}else if(resultSet.getRow()>0&&resultSet.rowInserted()){
			statusIcon.setImageResource(R.drawable.ic_menu_adapter_row_inserted);
		}else if(resultSet.getRow()>0&&resultSet.rowUpdated()){
			statusIcon.setImageResource(R.drawable.ic_menu_adapter_row_updated);
		}else if(resultSet.getRow()>0&&resultSet.rowDeleted()){
			statusIcon.setImageResource(R.drawable.ic_menu_adapter_row_deleted);
		}else{
			statusIcon.setImageResource(R.drawable.ic_menu_adapter_row_notmodified);
		}
    }
    
    private void switchToInsertMode(){
		try{
			// The cursor moves to the insert row first, and card mode then shows it in place.
			resultSet.moveToInsertRow();
			if(resultSet.isCardMode()){
				LogUtils2.logDebug(this, "__doSwitchToInsertMode", "refreshStatusBarAndListView");
				refreshStatus();				
			}else{
				// Grid mode builds a separate scrolling page with a navigation row and a
				// RecordView of the insert row at the zero-based index getRow minus 1. rootView is
				// left untouched so it can be restored.
				LogUtils2.logDebug(this, "__doSwitchToInsertMode", "generating edit page in scrollview");
				LinearLayout panel=new LinearLayout(this);
				panel.setOrientation(LinearLayout.VERTICAL);
				panel.addView(buildNavigationRow(),-1,-2);
				panel.addView(new RecordView(this, adapter, (resultSet.getRow()-1)),-1,-2);
				final ScrollView scrollable=new ScrollView(this);
				scrollable.addView(panel);
				setContentView(scrollable);
				refreshStatus();
			}
		}catch(Exception cause){
			LogUtils2.showError(this, "__doSwitchToInsertMode", cause, false);					
		}
    }

    
    void confirmSaveChanges(boolean closePanelAfterSave,int whatPageReach) throws SQLException{
		// The target is stored before any prompt, because the save path finishes later and reads
		// it in onProcessFinished.
		navMode=whatPageReach;
		// An untouched insert row is dropped without asking, and the cursor moves to the target at
		// once.
		if(resultSet.isInserting()&&resultSet.isEmptyRow()){
			cancelEditing();
			applyNavigation();
			if(resultSet.isCardMode()){
				refreshPosition();
			}else{
				redisplay(false);
			}
		}else{
			// Otherwise a three-way prompt decides; cancelling the dialog is handled by its own
			// listener.
			new AlertDialog.Builder(this)
			.setTitle(R.string.transaction_save_changes_t)
			.setMessage(R.string.transaction_save_changes_q)
			.setCancelable(true)
			.setPositiveButton(R.string.action_yes,new ConfirmExitClickListener(this))
			.setNegativeButton(R.string.action_no,new SaveAndExitClickListener(this, closePanelAfterSave))
			.setNeutralButton(R.string.action_cancel,new EmptyDialogClickListener(this))
			.setOnCancelListener(new CancelListener(this))
			.show();
		}
	}
    
    private TableRow buildNavigationRow() throws SQLException{
		// Fresh views replace the fields on each call, so refreshPosition and updateRowStatusIcon
		// act on the most recently built row.
		statusIcon=new ImageView(activity);
		statusIcon.setOnClickListener(new UpdateClickListener(this));
		firstButton=new ImageView(activity);
		firstButton.setOnClickListener(new FirstRecordClickListener(this));
		prevButton=new ImageView(activity);
		prevButton.setOnClickListener(new PreviousRecordClickListener(this));
		nextButton=new ImageView(activity);
		nextButton.setOnClickListener(new NextRecordClickListener(this));
		lastButton=new ImageView(activity);
		lastButton.setOnClickListener(new LastRecordClickListener(this));
		firstButton.setPadding(1, 4, 4, 1);
		prevButton.setPadding(1, 4, 4, 1);
		nextButton.setPadding(1, 4, 4, 1);
		lastButton.setPadding(1, 4, 4, 1);
		
		positionLabel=new TextView(activity);
		positionLabel.setTextColor(Color.WHITE);
		positionLabel.setGravity(Gravity.CENTER);
		positionLabel.setPadding(1, 4, 4, 1);
		// Filling the label and icons here only sets text and images, which works before the views
		// are attached.
		refreshPosition();
		// anchors refer to the view ids assigned below
		RelativeLayout.LayoutParams statusIconParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams positionLabelParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The buttons chain from the right: last at the parent's right edge, next left of last,
		// previous left of next, first left of previous, and the label left of first. The status
		// icon has no rule and stays at the top left.
		positionLabelParams.addRule(RelativeLayout.LEFT_OF,3);
		positionLabelParams.addRule(RelativeLayout.CENTER_VERTICAL,3);
		RelativeLayout.LayoutParams firstButtonParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		firstButtonParams.addRule(RelativeLayout.LEFT_OF,4);
		RelativeLayout.LayoutParams prevButtonParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		prevButtonParams.addRule(RelativeLayout.LEFT_OF,5);
		RelativeLayout.LayoutParams nextButtonParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		nextButtonParams.addRule(RelativeLayout.LEFT_OF,6);
		RelativeLayout.LayoutParams lastButtonParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lastButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		statusIcon.setId(1);
		positionLabel.setId(2);
		firstButton.setId(3);
		prevButton.setId(4);
		nextButton.setId(5);
		lastButton.setId(6);
		RelativeLayout nagivationRelative=new RelativeLayout(activity);
		nagivationRelative.addView(statusIcon,statusIconParams);
		nagivationRelative.addView(positionLabel,positionLabelParams);
		nagivationRelative.addView(firstButton,firstButtonParams);
		nagivationRelative.addView(prevButton,prevButtonParams);
		nagivationRelative.addView(nextButton,nextButtonParams);
		nagivationRelative.addView(lastButton,lastButtonParams);
		
		TableRow navigationRow=new TableRow(activity);
		navigationRow.addView(nagivationRelative,-1,-1);
		return navigationRow;		
	}
	
	
	final void refreshStatus() throws SQLException{
		// Grid mode only redraws the list; card mode also updates the label, arrows and status
		// icon.
		listView.invalidateViews();
		if(resultSet.isCardMode()){
			refreshPosition();
		}
	}

	
	private void setBaseResultSet(ExtendedResultSet rs) throws SQLException{
		// Swaps in another set and rebinds the new adapter to the existing list, then redraws with
		// widths recomputed.
		setResultSetForView(rs);
		listView.setAdapter(adapter);
		redisplay(true);
	}
	
	private void setResultSetForView(ExtendedResultSet rs) throws SQLException{
		LogUtils2.logDebug(this, "__setBaseResultSet", "ResultSet is "+rs);
		resultSet=rs;
		resultSetMeta=resultSet.getMetaInfo();
		// The previous adapter is closed before it is replaced.
		if(adapter!=null){
			adapter.close();
		}
		// The adapter gets the range flag from loadResultSet and whether a source column was
		// given.
		adapter=new ResultSetAdapter(
				app,
				this,
				resultSet,
				false,
				hasRanges,
				(origColumn!=null),
				false);
		if(ExtendedResultSet.isDebugLogging()){
			LogUtils2.logDebug(this, "__setBaseResultSet", "rows="+rs.getRowCount()+" vertical(aka singlerow)="+rs.isCardMode());
		}
	}
	
	
	final void applyNavigation() throws SQLException{
		// Mode constants double as targets: insert goes to first, delete to previous, update to
		// next and reload to last. Any other value, including modeSort and modeNone, leaves the
		// cursor where it is.
		switch(navMode){
		case modeInsert:
			resultSet.first();
			return;
		case modeDelete:
			resultSet.previous();
			return;
		case modeUpdate:
			resultSet.next();
			return;
		case modeReload:
			resultSet.last();		
			return;
		}
	}
	
	private boolean hasAnyRange(){
		boolean hasRanges=false;
		try{
			// Column indexes are 1-based. The loop stops at the first range style, and a failure
			// counts as no ranges after the error is shown.
			final int columnCount=resultSetMeta.getColumnCount();
			for(int index=0;index<columnCount;index++){
				final int column=index+1;
				if(resultSetMeta.hasRangeStyle(column)){
					hasRanges=true;
					break;
				}	
			}			
		}catch(Exception cause){
			LogUtils2.showError(this, "__hasRange", cause, false);
		}
		return hasRanges;
	}
	
	private HashMap collectChangedColumns() throws IOException,SQLException,ParseException{
		final HashMap<String, Object> changes= new HashMap<String, Object>();
		boolean invalidate=false;
		final int columnCount=resultSetMeta.getColumnCount();
		for(int index=0;index<columnCount;index++){
			final int column=index+1;
			final String columnName=resultSetMeta.getColumnName(column);
			// Columns the user changed are taken as they are; unchanged columns with a default may
			// receive it.
			if(resultSet.isColumnChanged(column)){
				changes.put(columnName, resultSet.getObject(column));
				LogUtils2.logDebug(this, "__getColumnsChangedAndSetDefaults", "column "+columnName+" set to '"+resultSet.getObject(column)+"'");
			}else{
				final String attrDefault=resultSetMeta.getAttrDefault(column);
				if(attrDefault!=null){
					boolean applyChanges=false;
					final int columnType=resultSetMeta.getColumnType(column);
					final Object value=RenderUtils.resolveValue(app,activity,resultSet,column,columnType,attrDefault);
					Object preValue;
					// getObject must come before wasNull, which reports on the last value read.
					final Object valueFromRow=resultSet.getObject(column);
					if(resultSet.wasNull()){
						preValue=null;
					}else{
						preValue=valueFromRow;
					}
					// A numeric zero counts as empty, so an integer 0 or a decimal 0.0 lets an
					// only-when-empty default apply.
					if(preValue instanceof Number&&((Number)preValue).doubleValue()==0){
						preValue=null;
					}
					// Mode 1 always applies the default, mode 0 applies it only when the current
					// value is empty, and any other value applies it only while inserting.
					switch(resultSetMeta.getAttrAlways(column)){
					case 1:// always
						applyChanges=true;
						break;
					case 0:// only when empty
						if(preValue==null){
							applyChanges=true;
						}
						break;
					default:
						if(resultSet.isInserting()){
							applyChanges=true;
						}
					}
					if(applyChanges){
						changes.put(columnName,value);
					}
					// An applied default is also written into the row itself, not just into the
					// change map.
					if(changes.containsKey(columnName)){
						invalidate=true;
						resultSet.updateObject(column,value);
						LogUtils2.logDebug(this, "__getColumnsChangedAndSetDefaults", "column "+columnName+" APPLIED '"+value+"'");
					}
				}
			}
		}
		// The list is redrawn once after the loop rather than once per column.
		if(invalidate){
			listView.invalidateViews();
		}
		return changes;
	}

	private void refreshPosition() throws SQLException{
		final boolean last;
		final boolean first;
		final int rows;
		final int position;
		updateRowStatusIcon();
		position=resultSet.getRow();
		rows=resultSet.getRowCount();
		// An empty set counts as first, so the back arrows are turned off.
		if(resultSet.isFirst()||rows==0){
			first=true;
		}else{
			first=false;
		}
		if(resultSet.isLast()){
			last=true;
		}else{
			last=false;
		}
		if(ExtendedResultSet.isDebugLogging()){
			LogUtils2.logDebug(this, "__setRecordPosition", "position="+position+" rows="+rows+" first="+first+" last="+last);
		}
		final String positionLabelStr;
		// Shown as position/rows, for example 3/10 for the third of ten rows.
		positionLabelStr=position+"/"+rows;
		positionLabel.setText(positionLabelStr);
		// Being on the first row disables first and previous; being on the last row disables last
		// and next.
		if(first){
			firstButton.setImageResource(R.drawable.ic_menu_adapter_first_off);
			prevButton.setImageResource(R.drawable.ic_menu_adapter_prev_off);
		}else{
			firstButton.setImageResource(R.drawable.ic_menu_adapter_first_on);
			prevButton.setImageResource(R.drawable.ic_menu_adapter_prev_on);
		}
		if(last){
			lastButton.setImageResource(R.drawable.ic_menu_adapter_last_off);
			nextButton.setImageResource(R.drawable.ic_menu_adapter_next_off);
		}else{
			lastButton.setImageResource(R.drawable.ic_menu_adapter_last_on);
			nextButton.setImageResource(R.drawable.ic_menu_adapter_next_on);
		}
	}
}
