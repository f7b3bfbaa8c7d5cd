/*
 * Shows the cash screen: a numeric keypad, an amount field filled from the stored cash-open row,
 * and two buttons. The open button saves the amount and finishes the screen. The close button also
 * saves the amount. It then checks the closed-ticket table: with rows, it opens a dialog offering
 * sync, continue or exit; with none, it starts CashCloseActivity directly. Returning from
 * CashCloseActivity (request 2) finishes this screen. Listener classes in the package call back
 * into the package-private members here.
 */
package talverix.android.apps.modules.pos.cash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import talverix.android.apps.Constants;
import talverix.android.apps.IntentFactory;
import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.config.POSConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.BaseActivity;
import talverix.android.apps.modules.pos.ticket.SerialNumberGenerator;
import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.widget.AutoResizeButton;

import java.sql.SQLException;

/**
 * Implements cash area.
 */
public class CashActivity extends BaseActivity {
	/**
	 * Points at this activity; listeners such as FinishListener finish the screen through it.
	 */
	Activity activity;
	/**
	 * Size in sp for the buttons and the amount field; keypad keys use this plus 6, i.e. 36.
	 */
	private int textSize = 30;
	private SQLBean ticketCloseBean;
	private SerialNumberGenerator ticketSequence;
    /**
     * The Id of this agent/TPV.
     */
	private String terminalId;
	/**
	 * isOpen replaces this bean with a fresh one on each call, so saveOpen writes through the bean
	 * isOpen just created.
	 */
	private SQLBean openBean;
	/**
	 * Stays 0.0 when the cash-open table has no row to select.
	 */
	private Double openAmount;
	/**
	 * Package-private so the keypad, open and close listeners can read and change it.
	 */
	EditText amountInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState, "cashAudith_cash_title",R.drawable.ic_button_activity_cash);
		activity = this;
		// Read before buildLayout because saveOpen stores it on a newly inserted row.
		terminalId = POSConfig.getString("terminal_id");
		try {
			buildLayout();
		} catch (Exception e) {
			LogUtils.showErrorDialog(this, "Unable to start CashActivity", e, true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 2 is handled, and the result code is ignored: any return from the close
		// screen finishes this one. A return from sync (request 1) does nothing here.
		switch (requestCode) {
		case 2: { // returning from CashCloseActivity
			try {
				activity.finish();
			} catch (Exception e) {
				LogUtils.showErrorDialog(this, "onActivityResult", e, false);
			}
			break;
		}
		}
	}

	/** Calls soap module to sync Close tickets talbes (th, tl and tc) **/
	public void syncTables() {
		try {
			// The sync screen is started by component name; if no activity matches,
			// ActivityNotFoundException leads to the confirmation dialog below.
			Intent intent = IntentFactory.createComponentIntent(this, "talverix.android.activity.soap.SOAPAPPGetSyncTables");
			intent.putExtra("tables", new String[] { Constants.tableOf(Constants.TABLE_TICKETH_CLOSE),
					Constants.tableOf(Constants.TABLE_TICKETL_CLOSE), Constants.tableOf(Constants.TABLE_TICKETC_CLOSE) });
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException ex) {
			LogUtils.showConfirmationDialog(this, "handleIntentProcess", "An error ocurred during the verifying", true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		// Any key press closes this screen
		activity.finish();
		// The screen is finished before the key reaches super, so every key, not just Back, leaves
		// it.
		return super.onKeyDown(keyCode, e);
	}

	/**
	 * Builds the keypad screen.
	 */
	private void buildLayout() throws SQLException {

		openBean = new SQLBean(Constants.TABLE_CAJAH_OPEN);

		// When a row exists, its open_amount fills the field; otherwise 0.0 is used.
		if (openBean.select(false)) {
			openAmount = openBean.getDouble("open_amount");
		} else {
			openAmount = 0.0;
		}

		// Texts, ids, colours and click handlers are added by setupButtons, which queries the
		// table through isOpen.
		Button open = new AutoResizeButton(activity, 2,textSize); /* For cash open */
		Button audits = new AutoResizeButton(activity, 2,textSize);/* For cash audits */

		setupButtons(open, audits);

		amountInput = new EditText(this);
		amountInput.setTypeface(null, Typeface.BOLD);
		amountInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		amountInput.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// TYPE_NULL keeps the soft keyboard away, so the keypad buttons are the only way to type.
		amountInput.setInputType(InputType.TYPE_NULL);
		// Zero is shown as empty so the first key press does not append to "0.0". A stored 150
		// shows as "150.0".
		amountInput.setText(openAmount.doubleValue() == 0.0 ? "" : String.valueOf(openAmount));

		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// Weight 1 on every row and button shares the space evenly.
		rowParams.weight = 1;

		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		textParams.weight = 1;

		LinearLayout main = new LinearLayout(this);
		main.setOrientation(LinearLayout.VERTICAL);
		main.setPadding(10, 10, 10, 10);

		// Twelve labels fill four rows of three; "CE" clears the field in KeypadListener.
		String keys[] = { "7", "8", "9", "4", "5", "6", "1", "2", "3", "0", ".", "CE" };

		LinearLayout keyRow = null;

		for (int i = 0; i < keys.length; i++) {
			// Starts a new row when none exists yet or the current one is full. For example, keys
			// 0, 3, 6 and 9 each open a row.
			if (keyRow == null || keyRow.getChildCount() == 3) {
				keyRow = new LinearLayout(activity);
				keyRow.setOrientation(LinearLayout.HORIZONTAL);
				main.addView(keyRow, rowParams);
			}
			keyRow.addView(createKeyButton(keys[i]), rowParams);
		}

		// The amount field goes below the keypad and above the buttons.
		main.addView(amountInput, textParams);

		/*
		 * ------------ Buttons
		 */
		LinearLayout buttonsPanel = new LinearLayout(activity);
		buttonsPanel.setOrientation(LinearLayout.HORIZONTAL);
		buttonsPanel.addView(open, rowParams);
		buttonsPanel.addView(audits, rowParams);
		main.addView(buttonsPanel, rowParams);

		setContentView(main);
	}

	/**
	 * 
	 * @param open
	 * @param audits
	 * @throws SQLException
	 */
	private void setupButtons(Button open, Button audits) throws SQLException {

		/* Open cash button */
		if (!isOpen()) {
			// The open button says "update" once a cash-open row exists.
			open.setText(DICConfig.getLabel("cashAudith_cash_open"));
		} else {
			open.setText(DICConfig.getLabel("cashAudith_cash_update"));
		}
		audits.setText(DICConfig.getLabel("cashAudith_cash_close"));

		open.setId(R.id.pos_cash_open);
		audits.setId(R.id.pos_cash_close);

		/* Simple buttons */
		open.setBackgroundResource(R.drawable.btn_light);
		open.getBackground().setColorFilter(activity.getResources().getColor(R.color.dialog_ok_button),PorterDuff.Mode.MULTIPLY);

		audits.setBackgroundResource(R.drawable.btn_light);
		audits.getBackground().setColorFilter(activity.getResources().getColor(R.color.dialog_cancel_button),PorterDuff.Mode.MULTIPLY);

		// The open listener saves with finish=true; the close listener saves with finish=false and
		// continues to the close flow.
		open.setOnClickListener(new CashOpenListener(this));
		audits.setOnClickListener(new CashCloseListener(this));
	}

	private Button createKeyButton(final String label) {

		// Keys are 6 sp larger than textSize.
		Button k = new AutoResizeButton(this, 2,textSize+6);
		k.setTypeface(null, Typeface.BOLD);
		k.setText(label);
		k.setTextColor(Color.BLACK);
		k.setPadding(0, 0, 0, 0);
		k.setBackgroundResource(R.drawable.btn_light);
		k.setBackgroundResource(R.drawable.btn_light);
		k.getBackground().setColorFilter(activity.getResources().getColor(R.color.keypad_numeric_button),PorterDuff.Mode.MULTIPLY);
		k.setOnClickListener(new KeypadListener(this, label));

		return k;
	}

	/**
	 * Validates and stores the typed amount.
	 * 
	 * @param value
	 * @param finish
	 */
	boolean saveAmount(String value, boolean finish) {
		// Returns true once the value parses and is non-empty. A failure inside saveOpen is
		// reported only through the error dialog.
		boolean cashAmountSaved = false;
		if (isValidAmount(value)) {
			if (value.length() == 0) {
				amountInput.setError(DICConfig.getLabel("cashAudith_cash_correct_amount"));
				amountInput.requestFocus();
			} else {
				try {
					saveOpen(Double.valueOf(value).doubleValue(), finish);
				} catch (Exception e) {
					LogUtils.showErrorDialog(this, "CashOpenConfirm Error", e, true);
				}
				cashAmountSaved = true;
			}
		} else {
			amountInput.setError(DICConfig.getLabel("cashAudith_cash_correct_amount"));
			amountInput.requestFocus();
		}

		return cashAmountSaved;

	}

	/**
	 * Accepts anything Double.parseDouble accepts. Empty text or "1.2.3" is rejected.
	 */
	private boolean isValidAmount(String value) {
		try {
			Double.parseDouble(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 
	 * @param amount
	 */
	private void saveOpen(double amount, boolean finish) throws SQLException {
		// On update, only login_code and open_amount are set; terminal_id, numseq and date_open
		// are left unchanged.
		if (isOpen()) {
			/* Update open cash */
			openBean.setString("login_code", m_login_code);
			openBean.setDouble("open_amount", amount);
			openBean.update();
			if (finish)
				finish();
		} else {
			/* Insert open cash */
			ticketSequence = new SerialNumberGenerator(m_user_code, "pos_cajah");
			// The sequence number comes from the generator keyed by the user code and "pos_cajah".
			int numseq = ticketSequence.nextNumber("0");
			openBean.setString("terminal_id", terminalId);
			openBean.setInt("numseq", numseq);
			openBean.setString("login_code", m_login_code);
			// Opening time is stored as epoch milliseconds.
			openBean.setLong("date_open", System.currentTimeMillis());
			openBean.setDouble("open_amount", amount);
			openBean.insert();
			if (finish)
				finish();
		}
	}

	final void openCloseActivity() {
		Intent intent = new Intent(this, CashCloseActivity.class);
		/* Send open amount to CashCloseActivity */
		intent.putExtra("amount", amountInput.getText().toString().trim());
		// Request code 2 matches the case in onActivityResult that finishes this screen.
		startActivityForResult(intent, 2);
	}

	/**
	 * 
	 * @return
	 * @throws SQLException
	 */
	private boolean isOpen() throws SQLException {
		openBean = new SQLBean(Constants.TABLE_CAJAH_OPEN);
		// Any row at all counts as open.
		return openBean.selectInt("COUNT(*)", null, null) > 0;
	}

	final void showCloseDialog() {
		// Starts the audit cash process
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setIcon(R.drawable.alert_info);
		alertDialog.setTitle(DICConfig.getLabel("cashAudith_cash_audit"));
		// Positive syncs the closed-ticket tables, neutral goes on to the close screen, negative
		// leaves. The dialog cannot be cancelled, so one of these must be chosen.
		alertDialog.setMessage(DICConfig.getLabel("cashAudith_cash_verify_close_tickets")).setCancelable(false)
				.setPositiveButton(DICConfig.getLabel("menu_activity_sync_scripts"), new SyncListener(this))
				.setNeutralButton(DICConfig.getLabel("cashAudith_continue"), new ContinueListener(this))
				.setNegativeButton(DICConfig.getLabel("action_exit"), new FinishListener(this));
		AlertDialog alerta = alertDialog.create();
		alerta.show();
	}

	/** Checks whether the closed ticket table has any row. */
	final boolean hasClosedTickets() throws SQLException {
		// Counts rows in TABLE_TICKETC_CLOSE, one of the three tables syncTables sends.
		ticketCloseBean = new SQLBean(Constants.TABLE_TICKETC_CLOSE);
		return ticketCloseBean.selectInt("COUNT(*)", null, null) > 0;

	}
}
