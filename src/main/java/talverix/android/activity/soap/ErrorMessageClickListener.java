package talverix.android.activity.soap;

import android.view.View;

import talverix.android.log.LogUtils2;
import talverix.android.model.UserBox;

/**
 * Listen to a click on a model and show its error
 */
class ErrorMessageClickListener implements View.OnClickListener {

    final UserBox model;
    
    /**
     * {@link SOAPAPPChannelsActivity.ChannelAdapter.ChannelItemView} aware of this {@link View.OnClickListener}
     */
    final SOAPAPPChannelsActivity.ChannelAdapter.ChannelItemView holder;
    
    /**
     * Constructor
     * 
     * @param holder {@link SOAPAPPChannelsActivity.ChannelAdapter.ChannelItemView} aware of this {@link View.OnClickListener}
     * @param model {@link UserBox} with the error
     */
    ErrorMessageClickListener(SOAPAPPChannelsActivity.ChannelAdapter.ChannelItemView holder,UserBox model) {
        this.holder = holder;
        this.model = model;
    }
    
    @Override
    public void onClick(View view) {
        // The message is read at click time, so it shows the model's current GPS helper error, not
        // the one from when the view was bound.
        LogUtils2.showToast(holder.adapter.activity,
                "Error: "+model.getGpsHelper().getText());                    
    }
}
