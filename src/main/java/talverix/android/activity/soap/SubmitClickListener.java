/*
 * On submit, checks that the form is complete and then opens the results view. With an original
 * column it calls startWithMaps, passing the original and destination columns. Otherwise it calls
 * startFromForm with the activity's condition and the format of the render option selected in the
 * spinner. When the form is incomplete, the field reported by findIncomplete gets an error and
 * focus if it has a text input, and an info dialog shows its caption and current text.
 */
package talverix.android.activity.soap;

import android.view.View;
import android.widget.Spinner;

import talverix.android.log.LogUtils2;
import talverix.android.soap.parsers.objects.query.QueryField;

/**
 * Submit button click listener
 */
class SubmitClickListener implements View.OnClickListener {
    
    /**
     * {@link SOAPOBJFormActivity} aware of this {@link View.OnClickListener}
     */
    final SOAPOBJFormActivity activity;

    /**
     * {@link Spinner} with render options
     */
    final Spinner spinner;
    
    /**
     * Constructor
     * 
     * @param spinner {@link Spinner} with render options
     */
    SubmitClickListener(SOAPOBJFormActivity activity,
            Spinner spinner) {
        this.activity = activity;
        this.spinner = spinner;
    }
    
    /**
     * Execute the listener
     * 
     * @param v {@link View} clicked view
     */
    @Override
    public void onClick(View v) {
        
        if (activity.form.isComplete()) {
            
            // The spinner's render option is read only on the startFromForm path.
            if (activity.hasOriginalColumn()) {
                SOAPOBJViewActivity.startWithMaps(activity.activity,
                        activity.formName,activity.form.getCode(),activity.form.getColumnValues(),
                        activity.form.getVariableValues(),activity.originalColumn,
                        activity.destinationColumn);                        
                
            } else {
                SOAPOBJViewActivity.startFromForm(activity.activity,
                        activity.formName,activity.form.getCode(),
                        activity.condition,activity.form.getColumnValues(),
                        activity.form.getVariableValues(),
                        ((SOAPOBJFormActivity.RenderOption)spinner.getSelectedItem()).getFormat()                        
                );                        
            }
        
        } else {
            QueryField invalid = activity.form.findIncomplete();
            if (invalid.getTextInput()!=null) {
                // The field's validation pattern itself is shown as the error text.
                invalid.getTextInput().setError(invalid.getValidationPattern());
                invalid.getTextInput().requestFocus();
            }
            // A field without a text input shows only its caption in the dialog.
            String message = (invalid.getTextInput()!=null)?invalid.getTextInput().getText().toString():"";
            // An empty field gets the title Data required; a filled field that failed gets Invalid
            // format.
            String messageTitle = (invalid.isEmpty())?"Data required":"Invalid format";
            
            LogUtils2.showInfoDialog(activity.activity,messageTitle,invalid.getCaption()+"\n"+message
                    ,false);
        }
    }
}
