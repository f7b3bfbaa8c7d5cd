/*
 * Keeps a TextView's visibility in step with its content: every setText call re-checks the stored
 * text and collapses the view to GONE when it is null, empty or whitespace only, otherwise shows
 * it.
 */
package talverix.android.apps.modules.pos.cart.sharedviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView that hides itself (GONE) while its text is empty or blank
 */
public class AutoHideTextView extends TextView  {

	public AutoHideTextView(Context context) {
		super(context);
	}

    public AutoHideTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoHideTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// Reads back getText() rather than the argument, so the check sees the text as the base
		// class stored it.
		int targetVisibility =
			  (getText() == null || TextUtils.getTrimmedLength(getText()) == 0) 
				  ? View.GONE : View.VISIBLE;
		// Visibility is set only when it actually changes, which avoids needless layout requests.
		if (getVisibility() != targetVisibility) {
	      setVisibility(targetVisibility);
	    }
	}

}
