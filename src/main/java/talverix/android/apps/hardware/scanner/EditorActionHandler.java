/*
 * On the done action or Enter, non-empty text goes to the callback with a newline appended. In
 * every case the watcher is re-armed 50 ms later.
 */
package talverix.android.apps.hardware.scanner;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import talverix.android.apps.util.TextCallback;

class EditorActionHandler implements TextView.OnEditorActionListener {
    final TextCallback callback;
    final BarcodeEditText owner;

    EditorActionHandler(BarcodeEditText owner, TextCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
        String tag = v.getText().toString();
        if (!TextUtils.isEmpty(tag)){
            // The || short-circuits, so event is only read when the action is not IME_ACTION_DONE.
            if (actionId == EditorInfo.IME_ACTION_DONE || event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                callback.onTextReady(v, tag + "\n");
            }
        }
        owner.postDelayed(new ResetRunnable(this), 50);
        return true;
    }
}
