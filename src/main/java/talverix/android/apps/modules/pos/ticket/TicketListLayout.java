/*
 * Builds a vertical list of tickets read from a content provider table and shows it in a
 * scrollable AlertDialog. The constructor reads the ticket headers. For each header it reads the
 * cart items and builds one row: a number button, a document-type button and a spinner of customer
 * and item labels. Both buttons get listeners that make that ticket active in the TicketCart and
 * then cancel dialog, so show must run before any click.
 */
package talverix.android.apps.modules.pos.ticket;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import talverix.android.apps.Constants;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.modules.pos.cart.CartActivity;
import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.widget.AutoResizeButton;

import java.sql.SQLException;
import java.util.ArrayList;

public class TicketListLayout extends LinearLayout{
	
	/**
	 * Both lists are filled in row order, so index i of each belongs to the same ticket; getSize
	 * reads only numbers.
	 */
	private ArrayList numbers=new ArrayList(),series=new ArrayList();
	/**
	 * Set by show and cancelled by the click listeners in this package.
	 */
	AlertDialog dialog;
	private boolean open;
	
	public TicketListLayout(CartActivity activity,TicketCart ticketCart,Uri uriTable,Uri uriTableItems) throws SQLException {
		super(activity);
		
		setOrientation(LinearLayout.VERTICAL);
		// This compares references, so open is true only for that exact Uri object; it picks the
		// dialog title.
		open=uriTable==Constants.TABLE_TICKETH_OPEN;
		
		// Tickets of the current login (or without login) whose state is not 1
		Cursor items;
		
		// With a login code, tickets of that login and tickets with no login are listed; without
		// one, only tickets with no login are listed, newest fecini first.
		if(activity.getLoginCode()!=null){
			items=activity.getContentResolver().query(uriTable,new String[]{"terminal_id","serie","numero","codcli","tipdoc"},"(login_code IS NULL OR login_code = ?) AND estado != 1",new String[]{activity.getLoginCode()},"fecini DESC");
		}else{
			items=activity.getContentResolver().query(uriTable,new String[]{"terminal_id","serie","numero","codcli","tipdoc"},"login_code IS NULL AND estado != 1",null,"fecini DESC");
		}
		
		while (items.moveToNext()) {
			
			String terminalId=items.getString(items.getColumnIndexOrThrow("terminal_id"));
			String serie=items.getString(items.getColumnIndexOrThrow("serie"));
			int number=items.getInt(items.getColumnIndexOrThrow("numero"));
			String customerCode=items.getString(items.getColumnIndexOrThrow("codcli"));
			String typeDoc=items.getString(items.getColumnIndexOrThrow("tipdoc"));
			
			this.numbers.add(number);
			this.series.add(serie);
			
			// Items are matched on the ticket's terminal_id, serie and numero.
			Cursor ticketItems=Constants.getCartItemsCursor(activity.getContentResolver(),uriTableItems,new String[]{terminalId,serie,String.valueOf(number)});
			ArrayList itemsNames=new ArrayList();
			
			// A customer's code, or its description when the customers table exists, becomes the
			// spinner's first entry.
			if(customerCode!=null){
				if(Constants.existsTable(activity.getContentResolver(),Constants.TABLE_CUSTOMERS)){
					SQLBean bean=new SQLBean(Constants.TABLE_TICKETH_OPEN);
					customerCode=bean.getSoftReferenceDescription("codcli",customerCode);
				}
				itemsNames.add(customerCode);
			}
			
			while (ticketItems.moveToNext()) {
				String itemCode=ticketItems.getString(ticketItems.getColumnIndexOrThrow("item_code"));
				String eanCode=ticketItems.getString(ticketItems.getColumnIndexOrThrow("codean"));
				String itemDesc=ticketItems.getString(ticketItems.getColumnIndexOrThrow("item_desc"));
				String variantDesc=ticketItems.getString(ticketItems.getColumnIndexOrThrow("nomvar"));
				// The label uses the description, else the item code, else the EAN, plus the
				// variant in parentheses; "Shirt" with "Red" gives "Shirt (Red)", without a
				// variant "Shirt ".
				itemsNames.add((itemDesc==null?(itemCode!=null?itemCode:eanCode):itemDesc)+" "+(variantDesc!=null?"("+variantDesc+")":""));
			}
			ticketItems.close();
			
			ArrayAdapter spinnerAdapter=new ArrayAdapter(activity, android.R.layout.simple_spinner_item, itemsNames);
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Spinner spinner=new Spinner(activity);
			spinner.setAdapter(spinnerAdapter);

			
			AutoResizeButton numberButton=new AutoResizeButton(activity);
			numberButton.setOnClickListener(new TicketNumberClickListener(this, ticketCart, uriTable, serie, number, activity));
			numberButton.setText(String.valueOf(number));
			
			AutoResizeButton typeDocButton=new AutoResizeButton(activity);
			typeDocButton.setOnClickListener(new TicketTypeClickListener(this, ticketCart, uriTable, serie, number, activity));
			typeDocButton.setText(typeDoc);
			
			LinearLayout horizontalLayout=new LinearLayout(activity);
			horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
			// Zero widths with weights 0.2, 0.2 and 0.6 give the spinner three fifths of the row.
			horizontalLayout.addView(numberButton, new LayoutParams(0,LayoutParams.WRAP_CONTENT,0.2F));
			horizontalLayout.addView(typeDocButton, new LayoutParams(0,LayoutParams.WRAP_CONTENT,0.2F));
			horizontalLayout.addView(spinner, new LayoutParams(0,LayoutParams.WRAP_CONTENT,0.6F));
			addView(horizontalLayout);
		}
		items.close();
	}
	
	public int getSize(){
		return this.numbers.size();
	}
	
	public void show(Activity activity){
		ScrollView scrollView=new ScrollView(activity);
		// The layout becomes the scroll view's child, so a second call fails because it already
		// has a parent.
		scrollView.addView(this,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);		
		dialog=new AlertDialog.Builder(activity).create();
		dialog.setTitle(open?DICConfig.getLabel("title_tickets_open"):DICConfig.getLabel("title_tickets_close"));
		dialog.setView(scrollView);
		dialog.show();
		
	}

}
