package talverix.android.apps.modules.sfa;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import talverix.android.apps.config.DICConfig;
import talverix.android.apps.hardware.nfc.NfcHelper;

/**
 * NFC questions of a survey. Started with CODE_NFC it writes that code to the next approached
 * tag; without it, it reads the code of the next approached tag and returns it as RESULT_NFC.
 */
public class SurveyNfcActivity extends Activity implements NfcHelper.TagReadCallback {

	/**
	 * URI scheme of the tag records written and read by surveys.
	 */
	public static final String NFC_SCHEME = "survey";

	private NfcHelper tagHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String code = getIntent().getStringExtra("CODE_NFC");
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
		if (adapter == null) {
			Toast.makeText(this, "This device doesn't support NFC.", Toast.LENGTH_LONG).show();
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}
		if (!adapter.isEnabled()) {
			Toast.makeText(this, "NFC is disabled.", Toast.LENGTH_LONG).show();
		}

		TextView text = new TextView(this);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		text.setGravity(Gravity.CENTER);
		text.setText(code == null ? DICConfig.getLabel("nfc_tag_actions")
				: DICConfig.getLabel("nfc_write_tag") + " [" + code + "]");
		FrameLayout frame = new FrameLayout(this);
		frame.addView(text, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		setContentView(frame);

		// A null path reads tags, a path writes it.
		tagHandler = new NfcHelper(this, NFC_SCHEME, this, code, false);
		tagHandler.handleIntent(getIntent());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (tagHandler != null)
			tagHandler.enableForeground();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (tagHandler != null)
			tagHandler.disableForeground();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		tagHandler.handleIntent(intent);
	}

	@Override
	public void onTagRead(String tagCode) {
		Intent result = new Intent();
		result.putExtra("RESULT_NFC", tagCode);
		setResult(Activity.RESULT_OK, result);
		finish();
	}
}
