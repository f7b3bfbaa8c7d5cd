package talverix.android.activity.soap;

import android.view.View;
import android.widget.ImageView;

import talverix.android.log.LogUtils2;
import talverix.android.market.R;

/**
 * Previous button click listener
 */
class PrevClickListener implements View.OnClickListener {
    
    /**
     * {@link SOAPOBJFormActivity} aware of this {@link View.OnClickListener}
     */
    final SOAPOBJFormActivity activity;

    /**
     * Tracking of the {@link ImageView} Previous button
     */
    final ImageView prevButton;
    
    /**
     * Tracking of the {@link ImageView} Next button
     */
    final ImageView nextButton;

    /**
     * Constructor
     * 
     * @param prevButton tracking of the prev {@link ImageView} 
     * @param nextButton tracking of the next {@link ImageView} 
     */
    PrevClickListener(SOAPOBJFormActivity activity,
            ImageView prevButton,ImageView nextButton) {
        this.activity = activity;
        this.prevButton = prevButton;
        this.nextButton = nextButton;
    }
    
    /**
     * Execute the listener
     * 
     * @param v {@link View} clicked view
     */
    @Override
    public void onClick(View v) {
        LogUtils2.logDebug(this,"onClick","View "+v);
        // Both buttons are refreshed after each move, because one step back can re-enable Next as
        // well as disable Previous.
        activity.form.goPrevious();
        // The _off images only change the look; the listener stays attached, so a click at the
        // first record still calls movePrevious.
        prevButton.setImageResource(
                activity.form.hasPrevious()?R.drawable.sqlform_prev:R.drawable.sqlform_prev_off);
        nextButton.setImageResource(
                activity.form.hasNext()?R.drawable.sqlform_next:R.drawable.sqlform_next_off);
    }
}
