/*
 * Builds the checkout payments list: a ListView whose header stacks a cart-total row above a
 * change-to-return row, followed by the payment lines from PaymentLinesAdapter. The return amount
 * view is created in the constructor and handed both to the header row and to the adapter, so the
 * adapter can update the shown change as payments change. A tap on a line goes through
 * PaymentItemClickListener, which reads the adapter and activity fields directly. The constructor
 * casts its context to CartCheckOutActivity, so the view must be created from that activity.
 */
package talverix.android.apps.modules.pos.cart.payment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.modules.pos.cart.CartCheckOutActivity;
import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.widget.AutoResizeTextView;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;

public class PaymentsListView extends ListView {

	PaymentLinesAdapter paymentsAdapter;
	CartCheckOutActivity activity;
	
	public PaymentsListView(Context context, SQLBean bean, BigDecimal cartTotal) throws IOException, SQLException{
		super(context);
		// The cast throws ClassCastException for any other context; the activity is then used to
		// build the header rows and, in the click listener, to show error dialogs.
		activity = ((CartCheckOutActivity) context);
		
		
		// The return amount view, shared with the adapter
		AmountView retAmtView = new AmountView(context);
		
		
		// The header view
		LinearLayout headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.VERTICAL);

		headerView.addView(createTotalRow(cartTotal) , ListView.LayoutParams.MATCH_PARENT , ListView.LayoutParams.MATCH_PARENT);
		headerView.addView(createReturnRow(retAmtView) , ListView.LayoutParams.MATCH_PARENT , ListView.LayoutParams.WRAP_CONTENT);
		// The header takes list position 0, so adapter positions are one less than list positions.
		// Older platform versions reject addHeaderView once an adapter is set, which is why the
		// header is added before setAdapter.
		this.addHeaderView(headerView);
		
		
		// The adapter
		paymentsAdapter = new PaymentLinesAdapter(context , bean,  cartTotal , retAmtView);
		this.setAdapter(paymentsAdapter);
		
		
		this.setBackgroundColor(Color.BLACK);

		
		// On click listener
		this.setOnItemClickListener( new PaymentItemClickListener(this) );

	}

	
	/**
	 * The click listener reads the package-private field directly; this getter gives the same
	 * adapter to code outside the package.
	 */
	public PaymentLinesAdapter getPaymentsAdapter(){
		return paymentsAdapter;
	}
	
	
	/**
	 * Builds the row with the total caption and the total amount
	 */
	private View createTotalRow(BigDecimal total){

		// The caption wraps its text and the amount fills the rest of the row width, per the
		// layout params used when both are added below.
		LinearLayout retView  = new LinearLayout(activity);
		retView.setOrientation(LinearLayout.HORIZONTAL);
		retView.setPadding(5, 0, 5, 0);

		// The text caption total
		TextView totalCaption = new AutoResizeTextView(activity);
		totalCaption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		totalCaption.setText(DICConfig.getLabel("cart_pay_total"));
		totalCaption.setTypeface(Typeface.DEFAULT_BOLD);

		
		// The actual total 
		AmountView totalView = new AmountView(activity);
		// The fixed resource id lets the total amount be looked up by id anywhere in the view
		// tree.
		totalView.setId(R.id.pos_cart_checkout_total_value);
		totalView.setValue(total);
		
		retView.addView(totalCaption , LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.MATCH_PARENT);
		retView.addView(totalView , LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.MATCH_PARENT);

		return retView;
	}

	
	
	/**
	 * Builds the row with the return caption and the given amount view
	 */
	private View createReturnRow(TextView amountView){

		LinearLayout retView  = new LinearLayout(activity);
		retView.setId(R.id.return_row_id);
		retView.setOrientation(LinearLayout.HORIZONTAL);
		retView.setPadding(5, 0, 5, 0);

		// The text caption return
		AutoResizeTextView returnCaption = new AutoResizeTextView(activity);
		returnCaption.setId(R.id.total_return_id);
		returnCaption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		returnCaption.setText(DICConfig.getLabel("cart_pay_return"));
		returnCaption.setTypeface(Typeface.DEFAULT_BOLD);

		retView.addView(returnCaption , LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.MATCH_PARENT);
		// The passed view is the same instance the adapter holds, and a view can have only one
		// parent, so it must not be added to any other layout.
		retView.addView(amountView , LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.MATCH_PARENT);

		return retView;
	}

	
	
	
}
