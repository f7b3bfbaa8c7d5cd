/*
 * Switches the error dialog's shared detail area to show the formatted stack trace. Each click
 * loads that text, flips the area between hidden and visible, and relabels this button as view or
 * hide. It enables the command-detail button only while the area is hidden, so only one of the two
 * contents can be open at once.
 */
package talverix.android.log;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import talverix.android.market.R;

final class ToggleErrorDetailListener implements View.OnClickListener
{
  final EditText detailText;
  final String detailMessage;
  final ScrollView detailView;
  final Button  errDetailButton;
  final Button  cmdDetailButton;

  ToggleErrorDetailListener(EditText detailText,
      String detailMessage, ScrollView detailView,
      Button errDetailButton, Button cmdDetailButton)
  {
    super();
    this.detailText=detailText;
    this.detailMessage = detailMessage;
    this.detailView = detailView;
    this.errDetailButton = errDetailButton;
    this.cmdDetailButton = cmdDetailButton;
  }

  @Override
  public void onClick(View v)
  {
    // The text is reloaded on every click because the command toggle writes to the same field.
    detailText.setText(detailMessage);
    if (detailView.getVisibility() == View.GONE) {
      detailView.setVisibility(View.VISIBLE);
      errDetailButton.setText(R.string.action_hide_error_detail);
    } else {
      detailView.setVisibility(View.GONE);
      errDetailButton.setText(R.string.action_view_error_detail);
    }
    cmdDetailButton.setEnabled(detailView.getVisibility()==View.GONE);
  }
}
