/*
 * Shows a warning dialog with a given message and a tappable contact link. showWarning removes any
 * warning already shown under the same tag, adds the transaction to the back stack and shows a new
 * instance; newInstance passes the message in the arguments bundle under "text", onCreate reads it
 * back, and onViewCreated puts it into the layout with a bundled typeface.
 */
package talverix.android.apps;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import talverix.android.font.FontUtils;

public class WarnDialogFragment extends DialogFragment {

	public static final String TAG = WarnDialogFragment.class.getName();

	private String message;

	public static WarnDialogFragment newInstance(String message) {

		// Passing the message through arguments instead of a constructor lets the framework
		// restore it when it recreates the fragment.
		Bundle args = new Bundle();
		args.putString("text", message);

		WarnDialogFragment f = new WarnDialogFragment();
		f.setArguments(args);

		return f;
	}

	public static void showWarning(Activity parent, String message) {

		FragmentManager fragMan = parent.getFragmentManager();
		FragmentTransaction ft = fragMan.beginTransaction();
		Fragment prev = fragMan.findFragmentByTag(WarnDialogFragment.TAG);
		if (prev != null) ft.remove(prev);
		ft.addToBackStack(null);

		WarnDialogFragment.newInstance(message).show(ft, WarnDialogFragment.TAG);
	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// With no arguments or no text key, message stays null and the message view shows empty
		// text.
		if(getArguments() != null)
			if(getArguments().containsKey("text"))
				message = getArguments().getString("text");
	}

	public int getTheme() {
		return R.style.Theme_AboutTheme;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.demo_warn_feature, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// getView returns the view just created, the same object as the view parameter.
		View v = getView();

		TextView textMessage = (TextView) v.findViewById(R.id.warn_message);
		TextView textFeedback = (TextView) v.findViewById(R.id.warn_contact);

		textMessage.setTypeface(FontUtils.loadTypeface(getActivity(), "Roboto-Light"));
		textFeedback.setTypeface(FontUtils.loadTypeface(getActivity(), "Roboto-Light"));
		textMessage.setText(message);
		textFeedback.setText(Html.fromHtml("<a href=\"http://www.vendor.example/en/solutions/mobility/ax-pos/\">Contact</a>"));
		textFeedback.setMovementMethod(LinkMovementMethod.getInstance());
	}

}
