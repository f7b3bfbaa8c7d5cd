/*
 * Lists the closed tickets for the logged-in user, or those with no login code when nobody is
 * logged in. A long press starts a table sync for that ticket. loadTickets builds a new adapter
 * from a query each time; onCreate installs it, and onActivityResult reloads it, finishing with
 * RESULT_OK once no tickets remain. TicketAdapter builds each row in code and caches its text
 * views in a TicketViewHolder stored as the row's tag.
 */
package talverix.android.apps.modules.pos.ticket;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talverix.android.apps.Constants;
import talverix.android.apps.DbmsProvider;
import talverix.android.apps.IntentFactory;
import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.BaseActivity;
import talverix.android.apps.sql.SQLBean;
import talverix.android.font.ListViewUtils;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

public class SyncTicketActivity extends BaseActivity {

	/**
	 * Given a new adapter each time the tickets are reloaded.
	 */
	private ListView listView;
	
	/**
	 * Null when nobody is logged in; it decides which query branch loadTickets runs.
	 */
	private String loginCode;
	
	
	/**
	 * Holds one row's text views so a recycled row can be refilled without rebuilding its layout.
	 */
	class TicketViewHolder {
		public TextView terminalView;
		public TextView serieView;
		public TextView numberView;
		public TextView dateView;
		public TextView typeView;
		public TextView customerView;
		public TextView statusView;
	}
	
	/**
	 * One closed ticket as read by loadTickets. number and date are already formatted text, and
	 * status 0 is shown as valid while any other value is shown as cancelled.
	 */
	class TicketItem {
	
		public String terminalId;
		public String serie;	
		public String number;
		public String customerCode;
		public String customerName;
		public String date;
		public String docType;
		public int status;
		
		@Override
		public String toString() {
			return "termid :" + this.terminalId + "\n"
				  +"serieh :" + this.serie + "\n"
			      +"numero :" + this.number + "\n"
		          +"codcli :" + this.customerCode + "\n"
		          +"nomcli :" + this.customerName + "\n"
		          +"tipdoc :" + this.docType + "\n";
		}
	
	}
	
	/**
	 * Untyped ArrayAdapter over TicketItem objects. getView builds rows itself and never calls
	 * super, so the resource and field ids passed to the constructor do not shape the rows.
	 */
	class TicketAdapter extends ArrayAdapter {
	
		public TicketAdapter(Context c, int res, int id, ArrayList items) {
			super(c, res, id, items);
		}
	
	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {
	
		     // convertView is either null or a row this adapter built earlier, so the cast to
		     // RelativeLayout holds.
		     RelativeLayout row = (RelativeLayout) convertView;
		     // This holder is filled only for new rows; in both cases it is replaced by the row's
		     // tag below.
		     TicketViewHolder holder = new TicketViewHolder();
	
	         if (row == null) {
	
			     row = new RelativeLayout(SyncTicketActivity.this);
		
			     TextView typeView = new TextView(SyncTicketActivity.this);
	             TextView terminalView = new TextView(SyncTicketActivity.this);
	             TextView serieView = new TextView(SyncTicketActivity.this);
	             TextView numberView = new TextView(SyncTicketActivity.this);
	             TextView statusView = new TextView(SyncTicketActivity.this);
	             TextView customerView = new TextView(SyncTicketActivity.this);
	             TextView dateView = new TextView(SyncTicketActivity.this);
	
				// Generated ids are needed because the RelativeLayout rules below refer to sibling
				// views by id.
				terminalView.setId(ListViewUtils.generateViewId());
				serieView.setId(ListViewUtils.generateViewId());
				numberView.setId(ListViewUtils.generateViewId());
				statusView.setId(ListViewUtils.generateViewId());
				dateView.setId(ListViewUtils.generateViewId());
				customerView.setId(ListViewUtils.generateViewId());
				typeView.setId(ListViewUtils.generateViewId());
	                              
				terminalView.setPadding(2, 4, 5, 2);
				serieView.setPadding(2, 4, 5, 2);
				numberView.setPadding(2, 4, 5, 2);
				statusView.setPadding(2, 4, 5, 2);
				typeView.setPadding(2, 4, 5, 2);
				customerView.setPadding(2, 4, 5, 2);
				dateView.setPadding(2, 4, 5, 2);
	
				// The document type heads the row, so it uses a larger text size than the detail
				// fields.
				typeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				
				terminalView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				serieView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				numberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				customerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	            
	             RelativeLayout.LayoutParams typeParams = 
	            	 new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	             RelativeLayout.LayoutParams terminalParams = 
	            	 new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                 RelativeLayout.LayoutParams serieParams = 
                	 new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                 RelativeLayout.LayoutParams numberParams = 
                	 new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                 RelativeLayout.LayoutParams statusParams = 
                	 new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                 RelativeLayout.LayoutParams customerParams = 
                	 new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                 RelativeLayout.LayoutParams dateParams = 
                	 new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	
	             // Layout: the type and then the customer run across the top; terminal, series and
	             // number sit in a row under the type; the status is at the top right with the
	             // date beneath it.
	             typeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	             customerParams.addRule(RelativeLayout.RIGHT_OF, typeView.getId());
	             terminalParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	             terminalParams.addRule(RelativeLayout.BELOW, typeView.getId());
	             serieParams.addRule(RelativeLayout.RIGHT_OF, terminalView.getId());
	             serieParams.addRule(RelativeLayout.BELOW, typeView.getId());
	             numberParams.addRule(RelativeLayout.RIGHT_OF, serieView.getId());
	             numberParams.addRule(RelativeLayout.BELOW, typeView.getId());
	             statusParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	             dateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	             dateParams.addRule(RelativeLayout.BELOW, statusView.getId());
	             
	             row.addView(typeView, typeParams);
	             row.addView(customerView, customerParams);
	             row.addView(terminalView, terminalParams);
	             row.addView(serieView, serieParams);
	             row.addView(numberView, numberParams);
	             row.addView(statusView, statusParams);
	             row.addView(dateView, dateParams);
	
	             holder.terminalView = terminalView;
	             holder.serieView = serieView;
	             holder.numberView = numberView;
	             holder.statusView = statusView;
	             holder.typeView = typeView;
	             holder.customerView = customerView;
	             holder.dateView = dateView;
	             	    
	             row.setTag(holder);
	
	         }
	     
	         holder = (TicketViewHolder) row.getTag();
	         TicketItem ticket = (TicketItem) getItem(position);
	         
		     holder.terminalView.setText(ticket.terminalId);
		     holder.serieView.setText(ticket.serie);
		     holder.numberView.setText(ticket.number);
	
		     holder.statusView.setText(String.valueOf(ticket.status));
		     
		     // Status 0 shows a green VALID; any other value shows a red CANCEL.
		     if (ticket.status == 0) {
		    	 holder.statusView.setTextColor(Color.GREEN);
		    	 holder.statusView.setText("VALID");
		     } else {
		    	 holder.statusView.setTextColor(Color.RED);
		    	 holder.statusView.setText("CANCEL");
		     }
		     
	         holder.dateView.setText(ticket.date);
	         holder.numberView.setText(ticket.number);
		     // The whole document type text is set in bold.
		     SpannableString ss = new SpannableString(ticket.docType);
		     ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), 0);
		     holder.typeView.setText(ss);		    
		     // Falls back to the customer code when no name was found for it.
		     String customer = ticket.customerName != null ? ticket.customerName : ticket.customerCode;
	
		     holder.customerView.setText(customer);
	
		     return row;
		}
	}
	
	/**
	 * Starts a table sync limited to this ticket's closed header row, matched by terminal, series
	 * and number. When the stock table exists it is added with a null condition, and tables and
	 * conditions are paired by position in the two arrays.
	 */
	public void deleteTicket(TicketItem ticket) {
	
		String tables[];
		String whereClause[];
		// Quotes are doubled so the values stay inside their SQL literals
		String terminalId = ticket.terminalId != null ? ticket.terminalId.replace("'", "''") : null;
		String serie = ticket.serie != null ? ticket.serie.replace("'", "''") : null;
		
		if (Constants.existsTable(getContentResolver(), Constants.TABLE_POS_STOCK)) {
			tables = new String[] {	Constants.tableOf(Constants.TABLE_TICKETH_CLOSE), 
					                Constants.tableOf(Constants.TABLE_POS_STOCK)};
			// numero is inserted without quotes; it comes from cursor.getInt in loadTickets, so it
			// is always an integer's text.
			whereClause = new String[] {"terminal_id = '" + terminalId + "' AND " + 
    	                                "serie = '" + serie + "' AND " +
			                            "numero = " + ticket.number, null};
		} else {
			tables = new String[] {	Constants.tableOf(Constants.TABLE_TICKETH_CLOSE)}; 
			whereClause = new String[] {"terminal_id = '" + terminalId + "' AND " + 
					                     "serie = '" + serie + "' AND " +
			                             "numero = " + ticket.number};
		}
		
		IntentFactory.startSyncTablesWithConditions(this,
		                                 0,
		                                 tables, 
				                         whereClause, 
				                         true,
				                         true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		// The BaseActivity variant also takes a title label and an icon.
		super.onCreate(savedInstanceState, DICConfig.getLabel("sync_tickets_title"), R.drawable.ic_button_activity_cart);

		// Must be set before the first loadTickets call, because the query branch depends on it.
		loginCode = DbmsProvider.getLoginCode(this);
		
		LinearLayout layerView = new LinearLayout(this);
		layerView.setGravity(Gravity.CENTER);
		
		listView = new ListView(this);
		// Both the list and the empty view are added to the layout; ListView itself switches which
		// one is visible depending on whether the adapter is empty.
		View emptyView = getEmptyView(this, DICConfig.getLabel("sync_tickets_empty_text"));
		
		listView.setEmptyView(emptyView);
		listView.setAdapter(loadTickets());
		listView.setOnItemLongClickListener(new TicketLongClickListener(this));
	
		layerView.addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layerView.addView(emptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		setContentView(layerView);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.debug(this, "onActivityResult", "requestCode=" + requestCode + " resultCode=" + resultCode);
		// Runs for any request code, so the list is queried again whenever another screen returns
		// here.
		listView.setAdapter(loadTickets());
		
		// Runs the query a second time only to count the rows; an empty list closes the activity
		// with RESULT_OK.
		if (loadTickets().getCount() == 0) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	public TicketAdapter loadTickets() {
		
		Cursor cursor;
		
		// Tickets are filtered by the current login code, or by a null login code when nobody is
		// logged in; both branches sort by numero.
		if (loginCode != null) {
			
			cursor = this.getContentResolver().query(Constants.TABLE_TICKETH_CLOSE,
			                                         new String[]{"rowid _id", 
											                      "terminal_id", 
											                      "serie",
											                      "numero", 
											                      "codcli",
											                      "tipdoc",
											                      "fecfin",
											                      "estado",
												                },
											     "login_code = ? ",
											     new String[] {loginCode},
											     "numero");
			
		} else {
			
			cursor = this.getContentResolver().query(Constants.TABLE_TICKETH_CLOSE,
		                                             new String[]{"rowid _id", 
						                                          "terminal_id", 
		                                                          "serie",
		                                                          "numero", 
		                                                          "codcli",
		                                                          "tipdoc",
		                                                          "fecfin",
		                                                          "estado",
			                                                 },
		                                     "login_code IS NULL ",
		                                     null,        
		                                     "numero");
			
		}
		
		ArrayList<TicketItem> items = new ArrayList<TicketItem>(cursor.getCount());
		// The open-ticket header bean is used only to look up customer names. If it cannot be
		// created, names stay null and the codes are shown instead.
		SQLBean beanOhead = null;
		
		try {
			beanOhead = new SQLBean(Constants.TABLE_TICKETH_OPEN);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		while (cursor.moveToNext()) {
		
			TicketItem ticket = new TicketItem();
		
			ticket.terminalId = cursor.getString(cursor.getColumnIndexOrThrow("terminal_id"));
			ticket.serie = cursor.getString(cursor.getColumnIndexOrThrow("serie"));
			ticket.number = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("numero")));
			ticket.customerCode = cursor.getString(cursor.getColumnIndexOrThrow("codcli"));
			ticket.docType = cursor.getString(cursor.getColumnIndexOrThrow("tipdoc"));
			// estado and fecfin are read as strings and parsed. fecfin holds epoch milliseconds,
			// formatted with the user's date-time format. A non-numeric value throws
			// NumberFormatException out of loadTickets.
			ticket.status  = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("estado")));
			ticket.date = SQLBean.getUserDateTimeFormat().format(new Date(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("fecfin")))));
			ticket.customerName = null;	
					
			if (ticket.customerCode != null && beanOhead != null) {
				
				try {
					// A failed lookup is printed and leaves the name null for this ticket only.
					ticket.customerName = beanOhead.getSoftReferenceDescription("codcli", ticket.customerCode);	
				} catch (SQLException e) {
				    e.printStackTrace();
				}

			}
			
			items.add(ticket);
		}
		
		cursor.close();
		
		return new TicketAdapter(this, 1, 1, items);
		
	}
	
}
