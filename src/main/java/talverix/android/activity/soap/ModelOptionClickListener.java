package talverix.android.activity.soap;

import android.view.View;

import talverix.android.model.UserBox;

/**
 * Opens the channel of the selected tab
 */
class ModelOptionClickListener implements View.OnClickListener {

    final UserBox model;
    
    /**
     * {@link SOAPAPPChannelsActivity.ChannelAdapter.MultiDbItemView} aware of this {@link View.OnClickListener}
     */
    final SOAPAPPChannelsActivity.ChannelAdapter.MultiDbItemView holder;
    
    final UserBox.BoxTab[] options;
    
    /**
     * Index of the tab on tab list
     */
    final int index;
    
    /**
     * Constructor
     * 
     * @param holder {@link SOAPAPPChannelsActivity.ChannelAdapter.MultiDbItemView} aware of this {@link View.OnClickListener}
     */
    ModelOptionClickListener(SOAPAPPChannelsActivity.ChannelAdapter.MultiDbItemView holder,UserBox model,UserBox.BoxTab[] options,int index) {
        this.holder = holder;
        this.model = model;
        this.options = options;
        this.index = index;
    }
    
    /**
     * On click open the channel of the tab
     */
    @Override
    public void onClick(View view) {
        // index must be a valid position in options; the tab id is read at click time and the
        // channel opens with the adapter's app and activity.
        model.openChannel(holder.adapter.app,holder.adapter.activity,options[index].getTabId());
    }
}
