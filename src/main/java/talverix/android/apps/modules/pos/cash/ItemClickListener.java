/*
 * Reacts to a tap on a payment mode in the cash close screen. For the CASH mode with
 * m_cash_input_calc set, it opens a money-count dialog whose OK adds the counted total. Any other
 * mode opens a single-amount dialog handled by AmountOkListener. Both paths add payments to the
 * shared PaymentsAdapter.
 */
package talverix.android.apps.modules.pos.cash;

import android.app.AlertDialog;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;

import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;

/**
 * Opens the amount dialog for the selected payment mode.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
	final CashCloseActivity activity;
	final CashCloseActivity.PaymentModeAdapter itemAdapter;
	final CashCloseActivity.PaymentsAdapter moneyAdapter;
	
	ItemClickListener(CashCloseActivity activity, CashCloseActivity.PaymentModeAdapter itemAdapter,CashCloseActivity.PaymentsAdapter moneyAdapter) {
		this.activity = activity;
		this.itemAdapter = itemAdapter;
		this.moneyAdapter = moneyAdapter;
	}

	public void onItemClick(final AdapterView listView, View v,final int position, final long id) {
		
		// The tapped mode is read from the payment-mode adapter at the clicked position.
		CashCloseActivity.PaymentMode pi = (CashCloseActivity.PaymentMode) itemAdapter.getItem(position);
		// Built on every tap, though only the single-amount branch uses it.
		final CashCloseActivity.DenominationRow denominationRow = activity.new DenominationRow(activity.m_act,pi);
		
		if(pi.code.equals("CASH") && activity.m_cash_input_calc){
			
			// The running cash total is reset before a new count, so MoneyOkListener's recount
			// starts from zero.
			activity.m_total_cash = 0;
			
			final CashCloseActivity.MoneyCountView moneyCountView = activity.new MoneyCountView(activity.m_act);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity.m_act);
			builder.setView(moneyCountView);
			builder.setPositiveButton(DICConfig.getLabel("action_ok"), new MoneyOkListener(this));
			builder.setNegativeButton(DICConfig.getLabel("action_cancel"),new ItemCancelListener(this));
			AlertDialog dialog = builder.create();
			dialog.show();
			// Each setSoftInputMode call sets the whole mode, so the window ends with
			// SOFT_INPUT_STATE_ALWAYS_VISIBLE.
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			// Clearing these flags lets the count fields in the dialog receive the soft keyboard.
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}else {
			// The input and position are handed to AmountOkListener so it can read the text and
			// look up the same mode on OK.
			final EditText amountInput = denominationRow.getAmountInput();
			AlertDialog dlg = new AlertDialog.Builder(activity.m_act).setView(denominationRow)
					.setPositiveButton(DICConfig.getLabel("action_ok"),new AmountOkListener(this,amountInput,listView,position))
					.setNegativeButton(DICConfig.getLabel("action_cancel"),new DialogCancelListener(this))
					.create();
			
			dlg.show();
			// BUTTON1 and BUTTON2 are the positive and negative buttons. They are tinted after
			// show(), because AlertDialog creates its buttons only when shown.
			dlg.getButton(AlertDialog.BUTTON1).getBackground().setColorFilter(activity.m_act.getResources().getColor(R.color.dialog_ok_button),PorterDuff.Mode.MULTIPLY);
			dlg.getButton(AlertDialog.BUTTON2).getBackground().setColorFilter(activity.m_act.getResources().getColor(R.color.dialog_cancel_button),PorterDuff.Mode.MULTIPLY);
		}
		
	}

}
