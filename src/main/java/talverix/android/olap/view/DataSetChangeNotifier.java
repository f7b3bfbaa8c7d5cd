package talverix.android.olap.view;

import talverix.android.log.LogUtils2;

/**
 * Notifies the adapter that its data changed.
 * 
 */
class DataSetChangeNotifier implements Runnable
{
    
    final ResultSetAdapter adapter;

    DataSetChangeNotifier( ResultSetAdapter p_adapter )
    {
        adapter = p_adapter;
    }

    
    /**
     * {@inheritDoc}
     * bubble changes to observers
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run()
    {
		LogUtils2.logDebug(this, "update", "calling notifyDataSetChanged()");
		// Asks the adapter to refresh every view it currently shows.
		adapter.notifyDataSetChanged();
    }

}
