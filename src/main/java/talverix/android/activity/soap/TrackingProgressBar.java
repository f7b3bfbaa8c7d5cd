package talverix.android.activity.soap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Progress bar that mirrors each new value into the holder's progress text.
 */
class TrackingProgressBar extends ProgressBar {
    final SOAPAPPGetSyncTables.TableSyncItem holder;
    final SOAPAPPGetSyncTables tables;

    TrackingProgressBar( SOAPAPPGetSyncTables.TableSyncItem holder, Context context, AttributeSet attrs, int defStyle, SOAPAPPGetSyncTables tables ) {
        super(context, attrs, defStyle);
        this.holder = holder;
        this.tables = tables;
    }

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        // The ProgressBar constructor sets a first value before holder is assigned; progressText
        // may be null too. In both cases only the bar updates.
        if ( holder != null && holder.progressText != null ) {
            holder.progressText.setText( String.valueOf( progress ) );
        }
        // force recalculation of drawable progress
        onSizeChanged( getWidth() , getHeight() , 0 , 0 );
    }
}
