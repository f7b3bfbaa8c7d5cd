/*
 * Lets a form read and write each widget's value as a string keyed by column name.
 */
package talverix.android.util.form;

import android.content.Context;
import android.view.View;

public interface FormField {

	void setValue(String string);

	String getValue();

	String getColumnName();

	View createLabel(Context returnContext);

	View getEditView();

}
