/*
 * Opens the full-text dialog of the trimmed view it was built for; TrimmedTextView attaches it
 * only after cutting text to fit, and only when showFullOnClick is set.
 */
package talverix.android.blobview;

import android.view.View;

/**
 * Click listener for trimmed text views
 */
class TrimTextClickListener implements View.OnClickListener
{
	final TrimmedTextView owner;
	
	TrimTextClickListener(TrimmedTextView owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v) 
	{
		owner.showFullTextDialog();
	}
}
