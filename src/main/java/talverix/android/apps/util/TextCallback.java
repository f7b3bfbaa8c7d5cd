/*
 * Receives the text of a TextView once it is ready.
 */
package talverix.android.apps.util;

import android.widget.TextView;

public interface TextCallback {
  void onTextReady(TextView textView, CharSequence value);
}
