package talverix.android.activity.soap;

import android.view.View;

import talverix.android.model.UserBox;

/**
 * Opens the channel of a value
 */
class ModelValueClickListener implements View.OnClickListener {

    final UserBox model;
    
    /**
     * {@link SOAPAPPChannelsActivity.ChannelAdapter.SingleDbItemView} aware of this {@link View.OnClickListener}
     */
    final SOAPAPPChannelsActivity.ChannelAdapter.SingleDbItemView holder;
    
    final String value;
    
    /**
     * Constructor
     * 
     * @param holder {@link SOAPAPPChannelsActivity.ChannelAdapter.SingleDbItemView} aware of this {@link View.OnClickListener}
     * @param model {@link UserBox} owning the channel
     * @param value value passed when opening the channel
     */
    ModelValueClickListener(SOAPAPPChannelsActivity.ChannelAdapter.SingleDbItemView holder,UserBox model,String value) {
        this.holder = holder;
        this.model = model;
        this.value = value;
    }
    
    /**
     * On click open the channel with the value
     */
    @Override
    public void onClick(View view) {
        // The value is fixed when the listener is created; the channel opens with it, using the
        // adapter's app and activity.
        model.openChannel(holder.adapter.app,holder.adapter.activity,value);
    }
}
