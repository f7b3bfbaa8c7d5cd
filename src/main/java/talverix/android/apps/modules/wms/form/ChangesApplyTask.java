/*
 * Recomputes the default values of a list of form columns in the background behind a horizontal
 * progress bar whose maximum is the column count. For each column with a default query,
 * applyChanges resolves field references, publishes a position message, evaluates the SQL and
 * publishes the value. The UI thread then applies that value to the column. The first failing
 * column stops the loop: its error text is set on that column and an error dialog follows when the
 * task ends.
 */
package talverix.android.apps.modules.wms.form;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.WindowManager;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.wms.columns.FormColumn;

import java.util.ArrayList;

public class ChangesApplyTask extends AsyncTask<Void, UiMessage, Exception>{

	private SqlFormAction form;
	private ProgressDialog dialog;
	/**
	 * The initial empty list is replaced by the constructor's argument, which must be non-null
	 * because its size sets the dialog maximum.
	 */
	private ArrayList items = new ArrayList();
	
	@Override
    protected Exception doInBackground(Void... params) {
    	return applyChanges(params);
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
    	
    public ChangesApplyTask(SqlFormAction form, String reference, ArrayList items) {
    	this.form = form;
    	this.items = items;
    	
		dialog = new ProgressDialog(this.form.getActivity());
		dialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setIndeterminate(false);
		dialog.setTitle("Processing changes on " + reference);
		dialog.setMessage("Wait ...");
		dialog.setProgress(0);
		// Progress values are loop indexes, so with 3 columns the bar moves to 0, 1 and 2 as each
		// query starts.
		dialog.setMax(this.items.size());
		dialog.show();
    }
    

    public void updateProgress(UiMessage... values) {
    	UiMessage msg = values[0];
    	if(msg.hasTarget()) {
	        dialog.setProgress(msg.getProgress());
	        dialog.setMessage(msg.getText());
    	} else msg.apply();
    }
    
    protected void finishTask(Exception ex) {
    	dialog.dismiss();
        // signal error if needed
        if(ex != null)
        	LogUtils.showErrorDialog(form.getActivity(), "Error evaluating form", ex, false);
    }
    
    protected Exception applyChanges(Void... params) {
    	// get current value and update
        for(int i = 0; i < items.size(); i++) {
        	FormColumn f = (FormColumn) items.get(i);
        	try {
	        	// Columns without a default query are skipped and publish nothing, though their
	        	// index is still consumed.
	        	if(f.getDefaultQuery() != null) {
	        		String sql = form.parseFieldReferences(f.getDefaultQuery());
	        		// A position message has no column, so updateProgress moves the bar to i and
	        		// shows the resolved SQL as the dialog message.
	        		publishProgress(new UiMessage(i, sql));
	        		String value = f.evalDefaultSql(sql, f.getJdbcType());
	        		// A column message, applied on the UI thread, sets the column's value and then
	        		// the evaluated text as its default.
	        		publishProgress(new UiMessage(f, value));
	        	}
        	} catch(Exception e) {
            	publishProgress(new UiMessage(f, e));
            	// Returning here leaves the remaining columns unevaluated.
            	return e;
        	}
        }
    	
    	return null;
    }
    
}
