/*
 * Makes Observable's protected setChanged public, so callers can flag a change before notifying.
 */
package talverix.android.form.view;

import java.util.Observable;

public class ChangeNotifier extends Observable {
    @Override
    public void setChanged() {
        super.setChanged();
    }
}
