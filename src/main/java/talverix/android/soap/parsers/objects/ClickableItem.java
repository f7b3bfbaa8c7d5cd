/*
 * Contract for list entries that can be opened from an activity: they are resolved against a
 * result-set row, opened at a row, and tracked as visited.
 */
package talverix.android.soap.parsers.objects;

import android.app.Activity;

import talverix.android.jdbc.data.ExtendedResultSet;

public interface ClickableItem extends CharSequence
{

    public ClickableItem resolveWith(ExtendedResultSet results, int row);

    public  void open(Activity activity, String cachePath);

    public  void openAt(Activity activity, String cachePath, int rowIndex);

    public void markVisited();
    
    public boolean isVisited();


}
