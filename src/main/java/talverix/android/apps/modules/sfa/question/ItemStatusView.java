/*
 * Pairs a status icon with a button and keeps them in step with an ok flag. In the ok state the
 * icon is a check and the button text is struck through; in the warning state the icon is a
 * warning and the strike-through is removed.
 */
package talverix.android.apps.modules.sfa.question;

import android.graphics.Paint;
import android.widget.Button;
import android.widget.ImageView;

import talverix.android.apps.R;

class ItemStatusView {
    ImageView icon;
    Button button;
    boolean ok;

    ItemStatusView(ImageView icon, Button button, boolean ok) {
        this.icon = icon;
        this.button = button;
        this.ok = ok;
        // When constructed with ok false, only the icon is set and the button's paint flags are
        // left as they are.
        if (this.ok)
            showOk();
        else
            icon.setImageResource(R.drawable.ic_icon_survey_package_warning);
    }

    public void showOk() {
        this.icon.setImageResource(R.drawable.ic_icon_survey_package_ok);
        this.ok = true;
        // OR-ing the flag adds the strike-through and keeps every other paint flag the button
        // already had.
        button.setPaintFlags(button.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public void showWarning() {
        this.icon.setImageResource(R.drawable.ic_icon_survey_package_warning);
        this.ok = false;
        // AND with the inverted flag clears only the strike-through bit.
        button.setPaintFlags(button.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
