package talverix.android.apps.hardware.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import talverix.android.apps.util.DelayedTextWatcher;
import talverix.android.apps.util.TextCallback;

public class BarcodeEditText extends EditText {

    long delay;
    private ScanCallback validator;
    private BroadcastReceiver receiver;
    TextWatcher watcher;
    boolean watching = false;

    /**
     *
     * Creates a new BarcodeEditText
     *
     * @param context
     * @param onlyReadNumbers : if hardware sends also some kind of letters, input will only accept numbers
     * @param onlyWhenFocused : if input will only receive barcode data when focused
     * @param noDelayedBetween : a value above 0 enables buffering of the barcode chars.
     * Value 0 disables buffering (an event is sent directly)
     * @param callback will be called when the buffered text is complete or the editor action is done
     */
    public BarcodeEditText(Context context, final boolean onlyReadNumbers, boolean onlyWhenFocused,
                           long noDelayedBetween, final TextCallback callback) {
        super(context);
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        setSingleLine();
        delay = noDelayedBetween;
        if (onlyReadNumbers) {
            setKeyListener(new DigitsKeyListener(false, false));
        }

        receiver = new ScanReceiver(this, onlyWhenFocused);
        watcher = new DelayedTextWatcher(this, 500, "\n", callback);
        armWatcher();
        if (callback != null) {
            setOnEditorActionListener(new EditorActionHandler(this, callback));
        }

        setOnClickListener(new ClickHandler(this));
    }

    public BarcodeEditText(Context context, final boolean onlyReadNumbers, boolean onlyWhenFocused) {
        this(context, onlyReadNumbers, onlyWhenFocused, 0, (TextCallback)null);
    }

    public void setTextFromBarCode(String et) {
        if (!et.endsWith("\n")) {
            setText(et + "\n");
        } else {
            setText(et);
        }
        setSelection(getText().toString().length());
    }

    public void setValidator(ScanCallback callback) {
        validator = callback;
    }

    public ScanCallback getValidator() {
        return validator;
    }

    public void onValidate() {
        if (validator == null) {
            throw new IllegalStateException("Validator not set!");
        }
        validator.onValidate();
    }

    public void validate() {
        onValidate();
    }

    public void submit() {
        onValidate();
    }

    /**
     * Empties the field and re-arms the barcode watcher for the next scan.
     */
    public void clear() {
        setText("");
        armWatcher();
    }

    /**
     * This is called before IME to give us change to notify the text that will be sent
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // back key released: re-arm the barcode watcher
        if (event.getKeyCode() == 4 && event.getAction() == KeyEvent.ACTION_UP) {
            armWatcher();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getContext().registerReceiver(receiver, new IntentFilter("talverix.android.hardware.barcode.DATA_READ"));
        armWatcher();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(receiver);
        removeTextChangedListener(watcher);
        watching = false;
    }

    public void armWatcher() {
        if (delay > 0) {
            if (!watching) {
                addTextChangedListener(watcher);
                watching = true;
            }
            setCursorVisible(false);
        }

    }

    public static abstract class ScanCallback {

        public abstract void onValidate();

    }

}
