/*
 * Switches the error dialog's shared detail area to show the command that showError passed in.
 * Each click loads that text, flips the area between hidden and visible, and relabels this button
 * as view or hide. It enables the error-detail button only while the area is hidden, so only one
 * of the two contents can be open at once.
 */
package talverix.android.log;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import talverix.android.market.R;

final class ToggleCommandDetailListener implements View.OnClickListener
{
  final EditText detailText;
  final String detailMessage;
  final ScrollView detailView;
  final Button  cmdDetailButton;
  final Button  errDetailButton;

  ToggleCommandDetailListener(EditText detailText,
      String detailMessage, ScrollView detailView,
      Button cmdDetailButton, Button errDetailButton)
  {
    super();
    this.detailText=detailText;
    this.detailMessage = detailMessage;
    this.detailView = detailView;
    this.cmdDetailButton = cmdDetailButton;
    this.errDetailButton = errDetailButton;
  }

  @Override
  public void onClick(View v)
  {
    // The text is reloaded on every click because the error toggle writes to the same field.
    detailText.setText(detailMessage);
    if (detailView.getVisibility() == View.GONE) {
      detailView.setVisibility(View.VISIBLE);
      cmdDetailButton.setText(R.string.action_hide_command_detail);
    } else {
      detailView.setVisibility(View.GONE);
      cmdDetailButton.setText(R.string.action_view_command_detail);
    }
    errDetailButton.setEnabled(detailView.getVisibility()==View.GONE);
  }
}
