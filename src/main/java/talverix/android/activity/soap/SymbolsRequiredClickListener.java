package talverix.android.activity.soap;

import android.view.View;

import talverix.android.log.LogUtils2;

/**
 * Listen to a click event if symbols are required
 */
class SymbolsRequiredClickListener implements View.OnClickListener {

    /**
     * {@link SOAPAPPChannelsActivity.ChannelAdapter.ChannelItemView} aware of this {@link View.OnClickListener}
     */
    final SOAPAPPChannelsActivity.ChannelAdapter.ChannelItemView holder;
    
    /**
     * Constructor
     * 
     * @param holder {@link SOAPAPPChannelsActivity.ChannelAdapter.ChannelItemView} aware of this {@link View.OnClickListener}
     */
    SymbolsRequiredClickListener(SOAPAPPChannelsActivity.ChannelAdapter.ChannelItemView holder) {
        this.holder = holder;
    }
    
    @Override
    public void onClick(View view) {
        // Only shows a toast in the adapter's activity; the click opens nothing.
        LogUtils2.showToast(holder.adapter.activity,"Requieres symbols");                    
    }
}
