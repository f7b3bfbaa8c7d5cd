/*
 * Refills the spinners of dependent form columns when the selection changes in the column named
 * columnName. The form lists the columns that filter on that column. For each one, the spinner's
 * adapter is emptied and, unless the chosen item is blank, reloaded with id/value rows. Those rows
 * come from the activity's soapLoader, using the column's include and its expanded filter
 * condition.
 */
package talverix.android.activity.soap;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.sql.ResultSet;

import talverix.android.log.LogUtils2;
import talverix.android.soap.parsers.objects.query.ChoiceItem;
import talverix.android.soap.parsers.objects.query.QueryColumn;

/**
 * Listen to selection changes on columns and reload the options of the
 * dependent columns
 */
class ColumnSelectionListener implements AdapterView.OnItemSelectedListener {
   
    /**
     * {@link SOAPOBJFormActivity} holding the form
     */
    final SOAPOBJFormActivity activity;
    
    /**
     * Name of the target column
     */
    final String columnName;
    
    /**
     * Constructor
     * 
     * @param activity {@link SOAPOBJFormActivity} holding the form
     * @param columnName Name of the target column
     */
    ColumnSelectionListener(SOAPOBJFormActivity activity,String columnName) {
        this.activity=activity;
        this.columnName=columnName;
    }

    @Override
    public void onItemSelected(AdapterView parent,View view,
            int pos,long id) {
        LogUtils2.logDebug(this,"onItemSelected","view "+view+" pos="+pos+" colname="+columnName);
        // Returns the columns whose filter depends on columnName; an empty array leaves nothing to
        // do.
        QueryColumn[] columns = activity.form.getColumnsByFilterColumn(columnName);
        for (int j=0;j<columns.length;j++) {
            ArrayAdapter adapter = (ArrayAdapter)columns[j].getSpinner().getAdapter();
            // The adapter is cleared even when the new selection is blank, so a blank choice
            // leaves every dependent spinner empty.
            adapter.clear(); 
            ChoiceItem item = (ChoiceItem)parent.getItemAtPosition(pos);
            if (!item.isBlank()) {
                String include = columns[j].getFilterInclude();
        		// The filter condition is expanded by the form's expandTemplate before it is sent
        		// along with the include name and the form's dbms.
        		String filter = activity.form.expandTemplate(columns[j].getFilterCondition());
        		LogUtils2.logDebug(this,"__display","getting include " +include+" with condition "+filter);
            	try {
            		ResultSet rs = activity.soapLoader.getInclude(activity.form.getDbms(),include,filter).getResult();
            		// Each result row gives the item id in column 1 and its displayed text in
            		// column 2, wrapped in a ChoiceItem tagged combo.
            		while (rs.next()) {
            			String id_item=rs.getString(1);
            			String value=rs.getString(2);
            			adapter.add(new ChoiceItem("combo",id_item,value,false));
            		}
            	} catch (Exception e) {
            		LogUtils2.showError(activity.activity,"GET INCLUDE " +include,e,false);
            	}
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }    
}
