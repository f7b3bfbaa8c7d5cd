/*
 * OK handler for the location-name dialog: passes the typed text to the map activity's
 * findLocation, then cancels the dialog.
 */
package talverix.android.activity.renders;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * listener of the location name input field
 */
class TextInputOkListener implements DialogInterface.OnClickListener {

    final RenderChannelMapActivity activity;
    final EditText text;

    TextInputOkListener(final RenderChannelMapActivity context, final EditText txt) {
        activity = context;
        text = txt;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The text is read at click time, so it holds whatever was typed; an empty field passes an
        // empty string.
        activity.findLocation(text.getText().toString());
        dialog.cancel();
    }
}
