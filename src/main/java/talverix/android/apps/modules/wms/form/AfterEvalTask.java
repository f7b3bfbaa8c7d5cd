/*
 * Runs one column's follow-up query off the UI thread while a spinner dialog is shown, then hands
 * the returned rows back to the form. The constructor builds and shows the dialog, so the task
 * must be created on the UI thread. executeTask runs on the worker thread and stores the result
 * set in a field. finishTask reads that field later on the UI thread through onPostExecute. A
 * failed query is reported twice: its text is set on the column through a progress message, and an
 * error dialog is shown.
 */
package talverix.android.apps.modules.wms.form;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.WindowManager;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.wms.columns.FormColumn;

import java.sql.ResultSet;

class AfterEvalTask extends AsyncTask<Void, UiMessage, Exception>{

	private FormColumn item;
	private SqlFormAction form;
	private ProgressDialog dialog;
	/**
	 * Written by executeTask on the worker thread and read by finishTask only on the success path;
	 * it stays null when the query throws.
	 */
	private ResultSet resultSet;
	
	@Override
    protected Exception doInBackground(Void... params) {
    	return executeTask(params);
	}

    // at the end of doInBackground
    @Override
	protected void onPostExecute(Exception result) {
    	finishTask(result);
	}

    // on every update of doInBackground
    @Override
	public void onProgressUpdate(UiMessage... values) {
    	updateProgress(values);
	}
    	
    public AfterEvalTask(final SqlFormAction form, final FormColumn item) {
    	this.form = form;
    	this.item = item;
    	
		this.dialog = new ProgressDialog(form.getActivity());
		this.dialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		this.dialog.setIndeterminate(false);
		this.dialog.setTitle("Processing after " + this.item.getDisplayName());
		this.dialog.setMessage("Wait ...");
		this.dialog.show();
    }
    
    // update progress in active component
    public void updateProgress(UiMessage... values) {
    	// Only the first message is read; executeTask publishes one at a time. hasTarget is true
    	// when no column is attached, so column messages go to apply instead of the dialog.
    	UiMessage msg = values[0];
    	if(msg.hasTarget()) {
	        this.dialog.setProgress(msg.getProgress());
	        this.dialog.setMessage(msg.getText());
    	} else msg.apply();
    }
    
    protected void finishTask(Exception ex) {
    	this.dialog.dismiss();
        // signal error if needed
        if(ex != null) {
        	LogUtils.showErrorDialog(this.form.getActivity(),
        			"Error evaluating after", ex, false);
        } else {
        	// accept default value and post-process
        	this.item.acceptDefault();
        	try {
            	this.form.processReturningCursor(this.resultSet);
        	} catch(Exception e) {
            	LogUtils.showErrorDialog(this.form.getActivity(),
            	    			"Error evaluating cursor", e, false);
        	}
        }
        
		// notify of changes at UI
		this.form.refreshForm();
    }
    
    protected Exception executeTask(Void... params) {
        try {
        	this.resultSet = this.form.queryForField(item);
        } catch(Exception e) {
        	// This column message is applied on the UI thread before onPostExecute, so the column
        	// shows the error text under the error dialog.
        	publishProgress(new UiMessage(this.item, e));	
        	
            return e;
        }
        return null;
    }
    
}
