package talverix.android.apps.modules.pos.cart.payment;

import android.view.View;
import android.widget.AdapterView;

import talverix.android.apps.log.LogUtils;

/**
 * Deletes the tapped payment line. Any failure is shown in an error dialog and does not propagate.
 */
class PaymentItemClickListener implements AdapterView.OnItemClickListener{

	final PaymentsListView paymentsList;
	
	PaymentItemClickListener(PaymentsListView paymentsList){
		this.paymentsList = paymentsList;
	}

	@Override
	public void onItemClick( AdapterView parentView , View view, int index, long id) {
		// Index 0 is the header row
		if(index!=0){
			try {
				// The header is not counted, so deletePayment gets the adapter position.
				paymentsList.paymentsAdapter.deletePayment(index - 1);
			} catch (Exception e) {
				LogUtils.showErrorDialog(paymentsList.activity , "deletePayment" , e, false);
			}
		}		
	}
	
}
