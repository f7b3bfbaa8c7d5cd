/*
 * Debounces edits of an EditText. Each change restarts a timer, and only after delayMillis pass
 * with no further edits does the handler read the text, add the suffix if needed and pass the
 * result to the TextCallback. The handler holds the view and the watcher through weak references,
 * so a pending message does not keep them alive. The constructor does not register the watcher;
 * the caller attaches it to the EditText.
 */
package talverix.android.apps.util;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class DelayedTextWatcher implements TextWatcher {

  /**
   * Built with Handler's no-argument constructor, so it runs on the Looper of the thread that
   * created the watcher.
   */
  private static class DelayHandler extends Handler {
    private final WeakReference textRef;
    private final WeakReference watcherRef;

    public DelayHandler(EditText text, DelayedTextWatcher watcher) {
      this.textRef = new WeakReference(text);
      this.watcherRef = new WeakReference(watcher);
    }
    
    @Override
    public void handleMessage(Message msg) {
      final EditText text = (EditText) this.textRef.get();
      // If either referent has been garbage-collected, the pending message is dropped and no
      // callback fires.
      if (text == null || watcherRef.get() == null) {
        return;
      }
      String value = text.getText().toString();
      // Example with suffix " kg": "12" is delivered as "12 kg", "12 kg" is delivered unchanged,
      // and empty text is delivered as empty with no suffix.
      if (TextUtils.isEmpty(value) || ((DelayedTextWatcher)watcherRef.get()).getSuffix() == null) { 
        ((DelayedTextWatcher)watcherRef.get()).getCallback().onTextReady((TextView)textRef.get(), value);
      } else if (value.endsWith(((DelayedTextWatcher)watcherRef.get()).getSuffix())) {
        ((DelayedTextWatcher)watcherRef.get()).getCallback().onTextReady((TextView)textRef.get(), value);
      } else {
        ((DelayedTextWatcher)watcherRef.get()).getCallback().onTextReady((TextView)textRef.get(), value + ((DelayedTextWatcher)watcherRef.get()).getSuffix());
      }
    }
  }
  
  private Handler handler;
  private long delayMillis;
  private String suffix; 
  private TextCallback callback;
  
  public DelayedTextWatcher(EditText editView, long delayMillis, String suffix, TextCallback callback) {
    this.delayMillis = delayMillis;
    this.suffix = suffix;
    this.callback = callback;
    this.handler = new DelayHandler(editView, this);
  }
  
  @Override
  public void afterTextChanged(Editable s) {
    synchronized(this) {
      if (handler != null) {
        // Removing the pending message 1 before posting a new one means only the last edit in a
        // burst reaches the callback.
        handler.removeMessages(1);
      }
      handler.sendEmptyMessageDelayed(1, delayMillis);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count,
      int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  public String getSuffix() {
    return suffix;
  }

  public TextCallback getCallback() {
    return callback;
  }

}
