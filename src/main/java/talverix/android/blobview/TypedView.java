package talverix.android.blobview;

import android.view.View;

import talverix.android.jdbc.data.ExtendedResultSet;

import java.sql.SQLException;

/**
 * Contract of a cell view bound to one column; setValue is called with the result set positioned
 * on the row to show.
 */
public interface TypedView
{
	/**
	 * used in form mode to display a validation error
	 * @param error message to show
	 * @return  true if the error is shown by the view
	 */
	public boolean showError(String error);
	
	public void setWidth(int w);

	public void setEnabled(boolean b);

	/**
	 * sets the view from the current row of the result set
	 */
	public void setValue(ExtendedResultSet resultSet) throws SQLException;
	
	public View getView();
}
