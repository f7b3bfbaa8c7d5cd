/*
 * Dialog button handler that clears the owning chart's dialogOpen flag, then cancels the dialog.
 */
package talverix.android.chart;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener
{

    final ChartBase owner;
    
    DialogCancelListener( ChartBase m)
    {
        this.owner = m;
    }
    
    @Override
    public void onClick( DialogInterface dialog, int which)
    {
        owner.dialogOpen = false;
        dialog.cancel();
    }
    
}
