/*
 * Mirrors progress into one Android notification identified by notificationId; every change
 * updates the shared builder and reposts it. setMax stores the total that setProgress reuses, so
 * progress before setMax is drawn against 0. Hints, icons, dismiss, hide and reset are ignored.
 * isCancelled always returns false, so callers polling it never stop.
 */
package talverix.android.progress;

import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationProgressListener implements ProgressListener {
    
    private NotificationManagerCompat notifyManager;
    private NotificationCompat.Builder builder;
    private int notificationId;
    private int total;
    
    public NotificationProgressListener (Context context, NotificationCompat.Builder builder
            , int notificationId) {
        this.notifyManager = NotificationManagerCompat.from(context);
        this.builder = builder;
        this.notificationId = notificationId;
    }

    
    @Override
    public void updateMessage (String title, String text) {
        // The title argument is ignored; only the text is shown.
        this.builder.setContentText(text);
        notifyManager.notify(notificationId, builder.build());
    }

    @Override
    public void setIconResource (int res) {

    }

    @Override
    public void setIndeterminate (boolean indeterminate) {
        // A maximum and progress of 0 with the flag, so a determinate bar set this way shows
        // empty.
        builder.setProgress (0, 0, indeterminate);
        notifyManager.notify(notificationId, builder.build());
    }

    @Override
    public void showStatus (String title, String text) {
        this.builder.setContentText(text);
        notifyManager.notify(notificationId, builder.build());
    }

    @Override
    public void setMax (int max) {
        total = max;
        builder.setProgress (total, 0, false);
        notifyManager.notify(notificationId, builder.build());
    }

    @Override
    public void setHint (String text) {
    }

    @Override
    public void setProgress (int progress) {
        builder.setProgress (total, progress, false);
        notifyManager.notify(notificationId, builder.build());
    }

    @Override
    public boolean isCancelled () {
        return false;
    }

    @Override
    public void dismiss () {
    }

    @Override
    public void hide () {
        // do nothing
    }

    @Override
    public void reset () {
        // do nothing
    }
}
