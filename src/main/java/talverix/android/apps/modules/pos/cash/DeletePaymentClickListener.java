/*
 * Handles taps on a payments list by asking the payments adapter to delete the row at the tapped
 * position. Any failure is shown in an error dialog through the owning activity instead of
 * propagating.
 */
package talverix.android.apps.modules.pos.cash;

import android.view.View;
import android.widget.AdapterView;

import talverix.android.apps.log.LogUtils;

class DeletePaymentClickListener implements AdapterView.OnItemClickListener 
{
    final CashCloseActivity.PaymentsAdapter entryHandler; 
    final CashCloseActivity.PaymentsListView holder;
    final CashCloseActivity activity;
   
    DeletePaymentClickListener(CashCloseActivity.PaymentsListView holder, CashCloseActivity activity, CashCloseActivity.PaymentsAdapter entryHandler)
    {
        this.holder = holder;
        this.activity = activity;
        this.entryHandler = entryHandler;
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int position,
            long id)
    {
        try 
        {    
            // The list position goes straight to the adapter, so it must equal the adapter's row
            // index.
            entryHandler.deleteRow(position);
        }
        catch (Exception e)
        { 
            LogUtils.showErrorDialog(activity.m_act, "deletePayment",e, false);
        }
    }
}
