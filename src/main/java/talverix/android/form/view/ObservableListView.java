/*
 * A ListView that publishes scroll-state changes through its ChangeNotifier; the constructor
 * disables the scrolling cache and installs a ScrollStateListener, which notifies the notifier's
 * observers.
 */
package talverix.android.form.view;

import android.widget.ListView;

/**
 * A listview with observable scroll status.
 * 
 */
public class ObservableListView extends ListView
{

    protected ChangeNotifier observable;

    public ObservableListView( android.content.Context p_context )
    {
        super(p_context);
        setScrollingCacheEnabled(false);
        observable = new ChangeNotifier();
        setOnScrollListener(new ScrollStateListener(this));
            
    }
    
    public ChangeNotifier getObservable()
    {
        return observable;
    }

}
