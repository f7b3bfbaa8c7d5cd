package talverix.android.apps;

import android.app.DialogFragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import talverix.android.font.FontUtils;

public class AboutDialogFragment extends DialogFragment {

	public static final String TAG = AboutDialogFragment.class.getName();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Overridden so the dialog uses the app's about theme instead of the default dialog theme.
	 */
	public int getTheme() {
		return R.style.Theme_AboutTheme;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.demo_about, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		View v = getView();

		TextView textApp = (TextView) v.findViewById(R.id.about_image);
		TextView textVersion = (TextView) v.findViewById(R.id.about_version);
		TextView textCopyright = (TextView) v.findViewById(R.id.about_copyright);
		TextView textFeedback = (TextView) v.findViewById(R.id.about_feedback);
		PackageInfo pInfo;
		try {
			// The version code comes from the package manager for this app's own package; if that
			// lookup throws, the trace is printed and every text and typeface set below is
			// skipped, leaving the layout's defaults.
			pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			textApp.setText("Axional POS - Shop Assistant");
			textVersion.setText("Version " + pInfo.versionCode + " Demo ");
			textCopyright.setText("\u00a9 2015 Example Corp");
			textFeedback.setText(Html.fromHtml("<a href=\"http://www.vendor.example/en/solutions/mobility/ax-pos/\">Contact</a>"));
			// Without a link movement method, the anchor from Html.fromHtml is drawn but does not
			// respond to taps.
			textFeedback.setMovementMethod(LinkMovementMethod.getInstance());

			textApp.setTypeface(FontUtils.loadTypeface(getActivity(), "Roboto-Bold"));
			textVersion.setTypeface(FontUtils.loadTypeface(getActivity(), "Roboto-Light"));
			textCopyright.setTypeface(FontUtils.loadTypeface(getActivity(), "Roboto-Light"));
			textFeedback.setTypeface(FontUtils.loadTypeface(getActivity(), "Roboto-Light"));

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static AboutDialogFragment newInstance() {
		return new AboutDialogFragment();
	}
}
