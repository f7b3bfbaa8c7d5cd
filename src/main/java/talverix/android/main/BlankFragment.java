/*
 * Subclass of ErrorFragment that overrides its view setup, run, error-text, mail and finish hooks
 * with no-ops, so it shows nothing and buildErrorText yields null.
 */
package talverix.android.main;

import android.os.Bundle;
import android.view.View;

public class BlankFragment extends ErrorFragment
{
	/**
	 * Creates the fragment and attaches the caller's Bundle unchanged as its arguments.
	 */
	public static BlankFragment newInstance(Bundle args)
    {
        BlankFragment fragment = new BlankFragment();
        fragment.setArguments(args);
        return fragment;
    }
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Dummy override
    }

    @Override
    public void run()
    {
        // Dummy override
    }

    @Override
    public String buildErrorText()
    {
        return null;
    }

    @Override
    public void sendErrorMail()
    {
    }

    @Override
    public void onProcessFinished()
    {
    }
}
