/*
 * Callbacks through which long-running work reports text and progress against a maximum, and polls
 * for cancellation.
 */
package talverix.android.progress;

public interface ProgressListener {
    void setIconResource (int iconId);
    void updateMessage(String title, String text);
    void setIndeterminate(boolean b);
    void setMax(int max);
    void setHint(String hint);
    void showStatus(String title, String text);
    void setProgress(int progress);
    boolean isCancelled();
    void dismiss();
    void hide();
    void reset();    
}
