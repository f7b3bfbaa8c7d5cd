/*
 * Checks in the background whether a reference column's value exists, behind a spinner titled with
 * the column name and showing its current value. loadSoftReference stores the check in
 * softRefFound, which finishTask reads on the UI thread. A found reference runs the form's
 * after-change evaluation for the column; a missing one opens the SOAP view for it. The form is
 * refreshed in both cases, including after an error dialog.
 */
package talverix.android.apps.modules.wms.form;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.WindowManager;

import talverix.android.apps.log.LogUtils;

public class SoftReferenceTask extends AsyncTask<Void, UiMessage, Exception>{

	private RFColumn reference;
	private SqlFormAction form;
	private ProgressDialog dialog;
	/**
	 * Meaningful only when loadSoftReference returned without an exception; otherwise it keeps its
	 * default false and finishTask does not read it.
	 */
	private boolean softRefFound;
	
	@Override
    protected Exception doInBackground(Void... params) {
    	return loadSoftReference(params);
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
    	
    public SoftReferenceTask(SqlFormAction form, RFColumn item) {
    	this.form = form;
    	this.reference = item;
    	
		this.dialog = new ProgressDialog(this.form.getActivity());
		this.dialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		this.dialog.setIndeterminate(false);
		this.dialog.setTitle(this.reference.getDisplayName());
		this.dialog.setMessage(this.reference.getValue());
		this.dialog.show();
    }
    
    // update progress in active component
    public void updateProgress(UiMessage... values) {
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
        			"Error getting softreference", ex, false);
        } else { // find reference or query soap
			if(this.softRefFound)
				this.form.evalAfterFieldChange(this.reference);
			else
				// find or query soap service for possible UI
				this.form.getActivity().startSoapView(this.reference);
        }
        
		// notify of changes at UI
		this.form.refreshForm();
    }
    
    protected Exception loadSoftReference(Void... params) {
        try {
        	this.softRefFound = this.reference.checkExists();
        } catch(Exception e) {
            // The exception is returned rather than thrown so onPostExecute can show it on the UI
            // thread.
            return e;
        }
        return null;
    }
    
}
