/*
 * Holds the result of a startup load. Fluent setters fix a StatusCode along with its message,
 * error or table list. show then picks the dialog for that code and wires its buttons to this
 * package's listener classes, which read syncTables back when clicked.
 */
package talverix.android.apps.startup;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import talverix.android.apps.MainActivityBase;
import talverix.android.apps.activity.user.UserAuthorizations;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.log.LogUtils;

import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class StartupStatus {

	public enum StatusCode {
		SUCCEED,				// all OK
		CORE_NOT_INIT,			// core not initialized
		SYNC_REQUIRED,			// a sync is required before continuing initialization
		SYNC_ERROR,				// a sync error has been detected
		LOCAL_INTENT,			// a local intent has been started
	};

	public StatusCode status;
	public String message;
	/**
	 * Tables handed to the sync dialogs' buttons; it stays the one-element array {"*"} unless
	 * syncRequiredWithTables or the NOTFOUND case in showSyncErrorDialog replaces it.
	 */
	String[] syncTables={"*"};
	public Exception error;
	/**
	 * A raw TreeMap, so keys come out in sorted order; showSyncChoice lists them and needs them to
	 * be Strings.
	 */
	public TreeMap pendingTables= new TreeMap();

	/**
	 * Each setter returns this so a loader can write return status.syncRequired(msg); none of them
	 * clears fields set earlier.
	 */
	public StartupStatus succeed() {
		status= StatusCode.SUCCEED;
		return this;
	}

	public StartupStatus coreNotInit(String error) {
		status= StatusCode.CORE_NOT_INIT;
		message=error;
		return this;
	}

	public StartupStatus syncError(Exception error) {
		status= StatusCode.SYNC_ERROR;
		this.error=error;
		return this;
	}

	public StartupStatus syncRequired(String message) {
		status= StatusCode.SYNC_REQUIRED;
		this.message=message;
		return this;
	}

	public StartupStatus syncRequiredWithTables(String message, String[] tables) {
		status = StatusCode.SYNC_REQUIRED;
		this.message = message;
		syncTables=tables;
		return this;
	}

	/**
	 * putAll overwrites the value of a key that is already present, so a table added twice appears
	 * once in the choice list.
	 */
	public void addPendingTables(TreeMap pendingTables) {
		this.pendingTables.putAll(pendingTables);
	}
	
	/**
	 * Returns true when a dialog was shown, and false only for SUCCEED with no pending tables.
	 * status must be set first, because a switch on a null enum throws NullPointerException.
	 */
	public boolean show(MainActivityBase core) {
		boolean result=true;

		switch (status) {
		case CORE_NOT_INIT:
			LogUtils.showConfirmationDialog(core,"Core not init", message, true);
			break;
		case SYNC_REQUIRED:
			showStartDialog((Activity)core);
			break;
		case SYNC_ERROR:
			showSyncErrorDialog((Activity)core);
			break;
		case LOCAL_INTENT:
			core.ShowEmergentDialog("Local intent started for "+message, true);
			break;
		case SUCCEED:
			// A success that still has pending tables asks the user what to do and keeps result
			// true.
			if (pendingTables.size()>0) {
				showSyncChoice(core);
				break;
			}
			result=false;
		}

		return result;
	}

	private void showSyncChoice(MainActivityBase core) {		
		
		// toArray into a String[] throws ArrayStoreException if any key is not a String.
		String[] items=(String[])(pendingTables.keySet().toArray(new String[pendingTables.size()]));
		
		// create dialog
		
	    AlertDialog.Builder alertDialog = new AlertDialog.Builder(core);
	    alertDialog.setTitle(DICConfig.getLabel("title_warning"));
        alertDialog.setTitle(DICConfig.getLabel("title_sync_errors"));
        alertDialog.setCancelable(false);
        alertDialog.setSingleChoiceItems(items, -1, new NoOpClickListener(this));
        // The sync button is offered only when the user is authorized for menu_sync; otherwise the
        // user can only ignore or exit.
        if (UserAuthorizations.checkAuthorized(core, core.getConfiguration().getUserCode(), core.getLoginCode(), "menu_sync")) {
        	alertDialog.setPositiveButton(DICConfig.getLabel("action_sync_start"), new SyncStartListener(this, core, items));
        }
        
        alertDialog.setNegativeButton(DICConfig.getLabel("action_sync_ignore"), new StartAppListener(this,core));
		alertDialog.setNeutralButton(DICConfig.getLabel("action_exit"),new ExitListener(this,core));
        alertDialog.show();
	}

    private void showStartDialog(Activity core) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(core);
        alertDialog.setTitle("Start synchronization ?");
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(DICConfig.getLabel("action_ok"), new StartSyncListener(this,core));
        alertDialog.setNegativeButton(DICConfig.getLabel("action_cancel"), new CancelActivityListener(this, core));
        alertDialog.show();
    }

    /**
     * Builds an explanation by scanning the error text for a table and a column name, then offers
     * automatic, manual or no sync, with a collapsible stack trace.
     */
    private void showSyncErrorDialog(Activity core) {

        String table=null;
        String column=null;
        String message=error.getMessage();
        // Falls back to toString when the exception has no message, so the tokenizer never gets
        // null.
        if (message==null)
        	message=error.toString();
        String sqlState=null;

		if (error instanceof SQLException){
			SQLException sqle = (SQLException) error;
			sqlState = sqle.getSQLState();
		}

        // check the message for a hint
        StringTokenizer st = new StringTokenizer(message, " ,:\t\n\r");
        if (message.startsWith("no such")) {
            while (st.hasMoreTokens() && ((table == null) || (column == null))) {
            	String token = st.nextToken();
            	if (token.equalsIgnoreCase("column"))
            		column = st.nextToken();
            	if (token.equalsIgnoreCase("table") || token.equalsIgnoreCase("from"))
            		table = st.nextToken();
            }
        } else { // SELECT queries
            boolean afterSelect = false;
            while (st.hasMoreTokens() && ((table == null) || (column == null))) {
            	String token = st.nextToken();
            	if (token.equalsIgnoreCase("SELECT"))
            		afterSelect = true;
            	if (afterSelect) {
	            	if (token.equalsIgnoreCase("column"))
	            		column = st.nextToken();
	            	if (token.equalsIgnoreCase("table") || token.equalsIgnoreCase("from"))
	            		table = st.nextToken();
            	}
            }
        }
        
        final EditText detailText = new EditText(core);
        detailText.setText(LogUtils.getStackTrace(error,false));
        // The stack trace starts hidden; ToggleDetailListener shows it on demand.
        detailText.setVisibility(LinearLayout.GONE);
        detailText.setFocusable(false);
        detailText.setHorizontallyScrolling(true);
    	
        final Button showDetailButton=new Button(core);
        showDetailButton.setOnClickListener(new ToggleDetailListener(this,detailText,showDetailButton));
        showDetailButton.setText(DICConfig.getLabel("action_view_detail"));
        
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(core);
        alertDialog.setTitle(DICConfig.getLabel("title_sync_start"));
        if (table!=null) {
        	// With SQL state NOTFOUND the sync is narrowed to that one table, and AutoSyncListener
        	// then uses the narrowed list.
        	if ("NOTFOUND".equals(sqlState)) {
            	alertDialog.setMessage("No rows on '"+table+"'");
            	syncTables=new String[] {table};
        	} else if (column!=null)
        		alertDialog.setMessage("Missing column '"+column+"' on table '"+table+"'");
        	else
        		alertDialog.setMessage("Missing table '"+table+"'");
        } else
        	alertDialog.setMessage("Missing or inconsistent local tables: "+error.toString());
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(DICConfig.getLabel("action_sync_auto"), new AutoSyncListener(this,core));
        alertDialog.setNeutralButton(DICConfig.getLabel("action_sync_manual"), new ManualSyncListener(this,core));
        alertDialog.setNegativeButton(DICConfig.getLabel("action_cancel"), new CancelFinishListener(this,core));

        LinearLayout bar=new LinearLayout(core);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.addView(showDetailButton,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        LinearLayout vl=new LinearLayout(core);
        vl.setOrientation(LinearLayout.VERTICAL);
        vl.addView(bar,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        vl.addView(detailText,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        
        
        // The scroll view lets a long stack trace be read inside the dialog.
        ScrollView scroller=new ScrollView(core);
        scroller.addView(vl);
        
        alertDialog.setView(scroller);
        alertDialog.show();
    }

}
