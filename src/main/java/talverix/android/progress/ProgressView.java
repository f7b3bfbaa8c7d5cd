/*
 * Drives a progress bar that is either standalone with its TextView or the standard progress and
 * message views inside a ProgressDialog. start shows an orange bar and a countdown timer that
 * lowers the progress once per second toward zero. advance, startDeterminate, updateText and stop
 * each cancel that timer, so real progress replaces the countdown. Progress and maximum go to the
 * dialog when one is set, otherwise to the bar. dismiss clears the dialog reference, so later
 * calls fall back to the bar.
 */
package talverix.android.progress;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.CountDownTimer;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressView {
    
    /**
     * SRC_ATOP tints only the visible pixels of the bar's progress drawable.
     */
    private static final PorterDuffColorFilter orangeFilter
        = new PorterDuffColorFilter (Color.parseColor("#F28500"), PorterDuff.Mode.SRC_ATOP);
    private static final PorterDuffColorFilter blueFilter
            = new PorterDuffColorFilter (Color.parseColor("#0091EA"), PorterDuff.Mode.SRC_ATOP);
    private static final PorterDuffColorFilter greenFilter 
            = new PorterDuffColorFilter (Color.parseColor("#4CAF50"), PorterDuff.Mode.SRC_ATOP);
//*****************************************************************************
//* private classes
//*****************************************************************************
    private class ProgressCountdown extends CountDownTimer {
        public ProgressCountdown (long millisInFuture, long countDownInterval) {
            super (millisInFuture, countDownInterval);
        }
 
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows seconds remaining; for example, 30 seconds started with 5 elapsed gives
            // progress 25 against a maximum of 30.
            setProgress ((int) (millisUntilFinished/1000));
        }
 
        @Override
        public void onFinish() {
            // Stops the timer once the countdown ends.
            cancel();
        }
    }
    
    private ProgressCountdown timer;
    private ProgressDialog dialog = null;
    private ProgressBar progressBar;
    private TextView messageView;

    public ProgressView (ProgressBar progressBar, TextView messageView) {
        dialog = null;
        this.progressBar = progressBar;
        this.messageView = messageView;
    }
    
    public ProgressView (ProgressDialog dialog) {
        this.dialog = dialog;
        // Reuses the dialog's own views through the platform ids for its progress bar and message.
        progressBar = (ProgressBar) dialog.findViewById (android.R.id.progress);
        messageView = (TextView) dialog.findViewById (android.R.id.message);
    }

    public void start (int maxSeconds) {
        setIndeterminate (false);
        setColorFilter2 (orangeFilter);
        // Sets the maximum to maxSeconds and cancels any earlier timer before the new one is
        // created.
        startDeterminate (maxSeconds);
        setProgress (0);
        setMessage ("Connecting..");
        timer = new ProgressCountdown (maxSeconds * 1000, 1000);
        timer.start();        
    } 

    public void stop () {
        cancelTimer();
    }

    public void advance (int progress) {
        cancelTimer();
        // Ignored while nothing is visible; also switches an indeterminate bar back to determinate
        // before setting the value.
        if (isVisible()) {
            if (isIndeterminate()) setIndeterminate (false);
            setProgress (progress);
        }
    }

    public void startDeterminate (int max) {
        cancelTimer();
        if (isVisible()) {
            setIndeterminate (false);
            setProgress (0);
            setMax (max);
        }
    }

    public void updateText (String title, String message) {
        cancelTimer();
        setTitle (title);
        setMessage (message);
    }

    public void setColorFilter2 (PorterDuffColorFilter filter) {
        // Tints the bar's progress drawable directly, whether or not a dialog is set.
        progressBar.getProgressDrawable().setColorFilter (filter);
    }

    public void setIndeterminate (boolean b) {
        if (progressBar != null) {
            progressBar.setIndeterminate (b);
        }
    }
    
    public void applyBlueTint () {
        setColorFilter2 (blueFilter);
    }
    
    public void applyGreenTint () {
        setColorFilter2 (greenFilter);
    }
  
    public void dismiss () {
        // Cancels the timer but keeps the reference, unlike cancelTimer.
        if (timer != null) timer.cancel();
        if (dialog != null && dialog.isShowing()) {
            // An IllegalArgumentException from dismissing the dialog is swallowed, and the
            // reference is still cleared.
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // dont care
            }
            dialog = null;
        }        
    }

    private void setTitle (String txt) {
        // The title is applied only to a dialog that is showing.
        if (dialog != null && dialog.isShowing() && txt != null) {
            dialog.setTitle (txt);
        }
    }

    private void setMessage (String txt) {
        if (messageView != null && txt != null) {
            messageView.setText (txt);
       }
    }

    private void setProgress (int progress) {
        if (dialog != null) {
            dialog.setProgress (progress);
        } else if (progressBar != null){
            progressBar.setProgress (progress);
        }
    }

    private void cancelTimer() {
        if (timer != null) timer.cancel();
        timer = null;        
    }

    private boolean isVisible() {
        // With a dialog, visible means it is showing; without one, it only requires a bar.
        return dialog != null ? dialog.isShowing() : progressBar != null;
    }

    private boolean isIndeterminate() {
        return progressBar != null ? progressBar.isIndeterminate() : false;
    }

    private void setMax(int max) {
        if (dialog != null) {
            dialog.setMax (max);
        } else if (progressBar != null){
            progressBar.setMax (max);
        }
    }
}
