/*
 * Shows one point-of-sale ticket and lets the user close, print, reprint, gift-print or mail it.
 * The intent extras supply the row id, series, number, document type, editable flag and a shared
 * print buffer. A row id of 0 shows only a print preview. Otherwise the ticket is loaded and shown
 * in two tabs, with a payments pane when the ticket has payments. Each menu action saves the
 * ticket, may run a table sync or a sync-group activity for result, then calls tryFinalize, which
 * can hand off to a payment gateway. When the flow completes, the ticket is printed, mailed or
 * returned to the caller through formatAndFinish.
 */
package talverix.android.apps.modules.pos.cart;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.Toast;

import talverix.android.apps.Constants;
import talverix.android.apps.IntentFactory;
import talverix.android.apps.R;
import talverix.android.apps.activity.user.UserAuthorizations;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.config.POSConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.mail.MailUtils;
import talverix.android.apps.modules.pos.cart.checkout.CartItemsFragment;
import talverix.android.apps.modules.pos.cart.checkout.PrintPreviewFragment;
import talverix.android.apps.modules.pos.cart.payment.PaymentAdapter;
import talverix.android.apps.modules.pos.cart.payment.PaymentLinesAdapter;
import talverix.android.apps.modules.pos.cart.payment.PaymentsListView;
import talverix.android.apps.modules.pos.cart.utils.CartPrintFormat;
import talverix.android.apps.modules.pos.cart.utils.CartTicketUtils;
import talverix.android.apps.print.FormaterBuffers;
import talverix.android.apps.print.PrinterConfig;
import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.util.TempFiles;
import talverix.android.apps.widget.FragmentTabListener;
import talverix.android.font.EscapeDecoder;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Activity handling cart checkout (showing cart and payments). This activity
 * can handle also printing (and re-printing) the ticket. User may come to this
 * activity in these modes:
 * <ul>
 * <li><b>checkout</b> - ticket is editable, the cart and its payments are shown
 * and the ticket can be closed, printed or mailed
 * <li><b>view / re-print</b> - ticket is not editable, or no ticket row is given
 * and only the print preview is shown
 * </ul>
 */
public abstract class CartCheckoutActivity extends IdleExitCartActivity {

	/**
	 * FragmentTabListener places both tab fragments into the FrameLayout built in onCreate with
	 * this id.
	 */
	protected static final int TABS_CONTAINER_ID = R.id.cart_checkout_tabs_container;
	protected static final int GALLERY_ID = R.id.cart_checkout_gallery;

	// menu item ids
	private static final int CLOSE = 21;
	/**
	 * Like CLOSE, these ids are also stored in finalizeAction and mapped to matching request codes
	 * in startSyncForAction and startSyncGroup.
	 */
	private static final int PRINT = 22;
	private static final int MAIL = 23;
	private static final int GIFT = 24;

	// request codes
	private static final int REQUEST_SYNC_GROUP_CLOSE = 2;
	/**
	 * Each action gets its own group and tables request code, so onActivityResult can resume the
	 * same action after the sync activity returns.
	 */
	private static final int REQUEST_SYNC_GROUP_PRINT = 3;
	private static final int REQUEST_SYNC_GROUP_MAIL = 4;
	private static final int REQUEST_SYNC_TABLES_CLOSE = 5;
	private static final int REQUEST_SYNC_TABLES_PRINT = 6;
	private static final int REQUEST_SYNC_TABLES_MAIL = 7;
	/**
	 * A single code serves all gateway launches; which action to resume is read from
	 * finalizeAction instead.
	 */
	private static final int REQUEST_PAYMENT_GATEWAY = 10;
	/**
	 * Used only when printing during checkout, so the print result leads to formatAndFinish.
	 */
	private static final int REQUEST_PRINT = 9461905;

	/**
	 * Self reference used as the context for the gift dialog and for error dialogs in
	 * onActivityResult.
	 */
	Activity activity;

	/** terminal id, part of primary key for all relevant objects */
	String terminalId;

	/** FormaterBuffers instance - used for printing and displaying contents in HTML */
	FormaterBuffers printHolder;

	/** ticket data - it is null if PRINT-only (re-print) */
	CartPrintFormat printFormat;
	
	/**
	 * Together with terminalId, series and number form the ticket key built by ticketKey;
	 * switchToPrintTables parses number as an int.
	 */
	private String series;
	private String number;
	private String docType;
	
	/**
	 *  this is strictly a re-print - there is no checkout option ever
	 *  (printFormat will be null)
	 */
	private boolean reprintOnly = false;
	
	/**
	 * 2 modes: 	editable == true - checkout
	 *              editable = false - view/re-print
	 *              
	 * This is used to hide unneeded options. 
	 * 
	 * It is also used to check if finalizing activity could be started 
	 */
	private boolean editable = false; 	

	/**
	 * Created in createPaymentsGallery, so it is only set when the ticket has payments.
	 */
	PaymentAdapter galleryAdapter;

	/**
	 * set through setPaymentComplete() once the ticket payments are resolved
	 */
	private boolean paymentComplete = false;

	/**
	 * menu action (CLOSE, PRINT or MAIL) to complete once the ticket is finalized
	 */
	private int finalizeAction = CLOSE;

	/**
	 * whether the ticket has payments (taken from "indpag")
	 */
	private boolean hasPayments = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "", R.drawable.ic_button_activity_cart);
		// This stays the result on back or home; only formatAndFinish replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);
		
		activity = this;
		
		// These reads sit outside the try block, so the intent must carry an extras bundle.
		printHolder = (FormaterBuffers) getIntent().getExtras().get("print_holder");
		// An absent "editable" extra reads as false, which opens the view or reprint mode.
		editable = getIntent().getExtras().getBoolean("editable");

		docType = getIntent().getExtras().getString("tipdoc");
		
		// An absent "rowid" reads as 0, which also selects reprint-only mode.
		int rowId = getIntent().getExtras().getInt("rowid");
		terminalId = POSConfig.getString("terminal_id");
		series = getIntent().getExtras().getString("serie");
		number = getIntent().getExtras().getString("numero");

		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		try {
			
			if (rowId == 0) {
				reprintOnly = true;
			}
			else {
				// The ticket is formatted into printHolder right away, so both preview tabs have
				// content when they are first shown.
				printFormat = new CartPrintFormat(this, rowId, editable);
				printFormat.format(printHolder);
				// hasPayments is read only when editable; in view mode it stays false, so
				// isPaymentComplete returns true and no payments pane is built.
				if (editable)
					hasPayments = printFormat.getTicketd().getBoolean("indpag");
			}
			
			if (reprintOnly) {
				this.setTitle(DICConfig.getLabel("cart_reprint"));
				// After recreation the fragment manager restores the preview fragment itself, so
				// it is only added on a fresh start.
				if (savedInstanceState == null)
					getFragmentManager().beginTransaction().replace(android.R.id.content, new PrintPreviewFragment()).commit();
			}
			else 
			{				
				this.setTitle(editable? DICConfig.getLabel("cart_pay_checkout") : DICConfig.getLabel("cart_reprint"));
		
				// Built in code rather than inflated, so it needs an explicit id for the tab
				// listeners to find it.
				FrameLayout tabsContainer = new FrameLayout(this);
				tabsContainer.setId(TABS_CONTAINER_ID);
				tabsContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
				ActionBar.Tab viewTab;
		
				viewTab = actionBar.newTab().setIcon(R.drawable.ic_tab_cart_as_view);
				viewTab.setTag("AS_VIEW");
				viewTab.setTabListener(new FragmentTabListener(this, "AS_VIEW", CartItemsFragment.class, null, tabsContainer.getId()));
				actionBar.addTab(viewTab);
		
				// Only the text tab receives the print buffer as an argument; the items tab gets
				// null arguments.
				Bundle rawArgs = new Bundle();
				rawArgs.putParcelable("print_holder", printHolder);
		
				viewTab = actionBar.newTab().setIcon(R.drawable.ic_tab_cart_as_text);
				viewTab.setTag("AS_TEXT");
				viewTab.setTabListener(new FragmentTabListener(this, "AS_TEXT", PrintPreviewFragment.class, rawArgs, tabsContainer.getId()));
				actionBar.addTab(viewTab);
				
				// Vertical split with zero heights and weights: tabs 0.60, payments list 0.25,
				// gallery 0.15, separated by 10-pixel dark gray bars.
				if (hasPayments) {
			
					PaymentsListView payments = new PaymentsListView(this, printFormat.getTicketh(), printFormat.getTotal());
					payments.setId(R.id.payments_list_id);
			
					Gallery gallery = createPaymentsGallery(payments.getPaymentsAdapter());
					gallery.setId(GALLERY_ID);
			
					LinearLayout line1 = new LinearLayout(this); line1.setBackgroundColor(Color.DKGRAY);
					LinearLayout line2 = new LinearLayout(this); line2.setBackgroundColor(Color.DKGRAY);
			
					LinearLayout tablayout = new LinearLayout(this);
					tablayout.setOrientation(LinearLayout.VERTICAL);
			
					tablayout.addView(tabsContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.60f));
					tablayout.addView(line1, LinearLayout.LayoutParams.MATCH_PARENT, 10);
					tablayout.addView(payments, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.25f));
					tablayout.addView(line2, LinearLayout.LayoutParams.MATCH_PARENT, 10);
					tablayout.addView(gallery, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.15f));
					
					setContentView(tablayout);
				}
				else 	
					setContentView(tabsContainer);
			}
		} catch (Exception e) {
			// Any failure while loading or laying out the ticket is reported in an error dialog
			// instead of crashing.
			LogUtils.showErrorDialog(this, "onCreate", e, true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	
		// Reprint-only mode has no printFormat and so no total to show.
		if (!reprintOnly) {
			// Builds two display lines for a serial device: an escape prefix with the checkout
			// label, then an escape move and the total with the configured currency, e.g. " 12.50
			// " followed by currency_money.
			String escape = EscapeDecoder.decodeEscapes("\\027\\064");
			// Line 1
			String textLine1 = escape + DICConfig.getLabel("serial_display_checkout");
			// Line 2
			String moveLine2 = EscapeDecoder.decodeEscapes("\\013");
			String textLine2 = " " + printFormat.getTotal().toString() + " " + POSConfig.getString("currency_money");
			Intent serial = new Intent("talverix.android.hardware.serial.ACTION_WRITE");
			serial.putExtra("talverix.android.hardware.serial.EXTA_TEXT", textLine1 + "\n" + moveLine2 + textLine2);
			sendBroadcast(serial);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	
		// Runs on every stop, in all modes, and writes the idle label to the serial display.
		String escape = EscapeDecoder.decodeEscapes("\\027\\064");
		String textLine1 = DICConfig.getLabel("serial_display_init") + "\n";
		Intent serial = new Intent("talverix.android.hardware.serial.ACTION_WRITE");
		serial.putExtra("talverix.android.hardware.serial.EXTA_TEXT", escape + textLine1);
		sendBroadcast(serial);
	}

	@Override
	public void onAttachedToWindow() {
		// Rebuilds the menu once the window is attached, so onPrepareOptionsMenu applies the
		// payment and authorization rules.
		super.onAttachedToWindow();
		// rebuild the menu when there are no payments or they are already complete
		if (!hasPayments || isPaymentComplete())
			invalidateOptionsMenu();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Buttons on screen
		
		MenuItem item;
		// All four items are always added; onPrepareOptionsMenu decides which of them are visible.
		item = menu.add(0, CLOSE, 0, DICConfig.getLabel("menu_ticket_close")); item.setIcon(R.drawable.ic_menu_ticket_close3); item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		item = menu.add(0, PRINT, 0, isReprint() ? DICConfig.getLabel("menu_ticket_reprint") : DICConfig.getLabel("menu_ticket_print")); item.setIcon(R.drawable.ic_menu_ticket_print); item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		item = menu.add(0, GIFT, 0, DICConfig.getLabel("menu_ticket_gift")); item.setIcon(R.drawable.ic_menu_ticket_gift); item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		item = menu.add(0, MAIL, 0, DICConfig.getLabel("menu_ticket_mail"));  item.setIcon(R.drawable.ic_menu_ticket_mail); item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// check payment, ticket and authorization
		MenuItem close = menu.findItem(CLOSE);
		MenuItem print = menu.findItem(PRINT);
		MenuItem gift = menu.findItem(GIFT);
		MenuItem mail = menu.findItem(MAIL);

		// Everything starts hidden and is shown only when the rules below allow it.
		close.setVisible(false);
		print.setVisible(false);
		gift.setVisible(false);
		mail.setVisible(false);

		// printFormat is null only in reprint-only mode, where printing is the one offered action.
		if (printFormat != null) {

			if (isPaymentComplete()) {

				// If the ticket cannot be closed, every item stays hidden even though payment is
				// complete.
				if (CartTicketUtils.canCloseTicket(this, printFormat.getTicketh())) {
					if (!isReprint() && UserAuthorizations.checkAuthorized(this, m_user_code, m_login_code, "cart_close"))
						close.setVisible(true);

					// Print needs no authorization check, unlike close, gift and mail.
					print.setVisible(true); //printer is always authorized
					print.setTitle(isReprint() ? DICConfig.getLabel("menu_ticket_reprint") : DICConfig.getLabel("menu_ticket_print"));
					print.setIcon(R.drawable.ic_menu_ticket_print);

					// Gift printing is offered only when viewing or reprinting, never during
					// checkout.
					if (isReprint() && UserAuthorizations.checkAuthorized(this, m_user_code, m_login_code, "cart_gift")) {
						gift.setVisible(true);
					}

					if (UserAuthorizations.checkAuthorized(this, m_user_code, m_login_code, "cart_email"))
						mail.setVisible(true);
				}
			} else {
				// Shown every time the menu is prepared while payments are still pending.
				Toast.makeText(this, DICConfig.getLabel("cart_ticket_payments_required"), Toast.LENGTH_SHORT).show();
			}
		} else {
			// re-print only
			print.setVisible(true);
			print.setTitle(DICConfig.getLabel("menu_ticket_reprint"));
			print.setIcon(R.drawable.ic_menu_ticket_print);
		}

		return super.onPrepareOptionsMenu(menu); 
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try{
			// Stored for every item, including GIFT and home; after a gateway payment, any value
			// other than PRINT or MAIL ends in formatAndFinish.
			finalizeAction = item.getItemId();
			switch (item.getItemId()) {
			case CLOSE: {
				// The invoice number is assigned before any sync, so the copied open rows already
				// carry it.
				saveTicket();
			
				// Unlike PRINT and MAIL, this branch does not check editable.
				if (printFormat != null && CartTicketUtils.shouldPrintInvoice(printFormat.getTicketh())) {
					// Tables are synced first; their result then starts the sync group, or
					// finalizes locally if the sync failed.
					if (CartTicketUtils.hasUnsignedClosedTickets(this))
						startSyncForAction(CLOSE);
					else
						startSyncGroup(CLOSE);
					return true;
				}
			
				// A false result means a payment gateway was launched; the flow resumes in
				// onActivityResult under REQUEST_PAYMENT_GATEWAY.
				if (editable && !tryFinalize()) return true;
			
				formatAndFinish();
			}
			break;
			case PRINT: {
				saveTicket();
			
				if (printFormat != null && editable && CartTicketUtils.shouldPrintInvoice(printFormat.getTicketh())) {
					if (CartTicketUtils.hasUnsignedClosedTickets(this))
						startSyncForAction(PRINT);
					else
						startSyncGroup(PRINT);
					return true;
				}
			
				if (editable && !tryFinalize()) return true;
			
				printTicket();
			}
			break;
			case MAIL: {
				saveTicket();
			
				if (printFormat != null && editable && CartTicketUtils.shouldPrintInvoice(printFormat.getTicketh())) {
					if (CartTicketUtils.hasUnsignedClosedTickets(this))
						startSyncForAction(MAIL);
					else
						startSyncGroup(MAIL);
					return true;
				}
			
				if (editable && !tryFinalize()) return true;
			
				sendTicketByEmail();
			}
			break;
			case GIFT: {
				// prompt user
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(R.drawable.alert_info)
						.setTitle(DICConfig.getLabel("cart_print_gift")).setCancelable(true)
						.setPositiveButton(DICConfig.getLabel("cart_ticket"), new GiftPrintListener(this))
						.setNeutralButton(DICConfig.getLabel("cart_print_gift_units"), new GiftUnitsPrintListener(this))
						.setNegativeButton(DICConfig.getLabel("action_cancel"),	 new CartDismissListener(this));
				AlertDialog myOptionalDialog = builder.create();
				// Touching outside does not dismiss the dialog, so the user must choose a button
				// or press back.
				myOptionalDialog.setCanceledOnTouchOutside(false);
				myOptionalDialog.show();
			}
			break;
			case android.R.id.home: {
				// The action bar home button behaves like the back key.
				super.onBackPressed();
			}
			return true;
			}
		}
		catch (Exception e) {
			LogUtils.showErrorDialog(this, "Error handling menu option", e, false);
		}
	
		// Also reached after the CLOSE, PRINT, MAIL and GIFT breaks and after an exception, so
		// those paths return false.
		return false;
	}

	/**
	 * Handles the results of the sync, payment gateway and printing activities
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		try {
			switch (requestCode) {
			case REQUEST_SYNC_GROUP_CLOSE:
			case REQUEST_SYNC_GROUP_PRINT:
			case REQUEST_SYNC_GROUP_MAIL: {
				
				// The result code is only logged; processing continues whether or not the sync
				// succeeded.
				LogUtils.warn(this, "onActivityResult", "Processing done, starting checkout " + (resultCode == Activity.RESULT_OK));
				// The request rows returned by the sync replace the ticket's open rows before the
				// header is re-read.
				moveRequestToOpen();
				
				// if signing is used - move hash for storage in print data
				if (printFormat != null) {
					// Re-reads the open header by ticket key to copy any sign_hash into the
					// in-memory header used for printing.
					SQLBean ticketh = new SQLBean(Constants.TABLE_TICKETH_OPEN,Constants.TABLE_TICKET_NUMBER_MATCH);
					if (ticketh.select(ticketKey(), false)) {
						String hash = ticketh.getString("sign_hash");
						if (hash != null)
							CartTicketUtils.setSignHash(printFormat.getTicketh(), hash);
					}
				}
				
				// If a gateway is launched here, its result later resumes the action through
				// finalizeAction.
				if (editable && !tryFinalize()) return;
			
				// Same steps as printTicket with ticket data: no gift mode, reformat, then print
				// the configured number of copies.
				if (requestCode == REQUEST_SYNC_GROUP_PRINT) {
					// do print
					if (printFormat != null) {
						printFormat.setGiftMode(CartPrintFormat.GIFT_NONE);
						printFormat.format(printHolder);
						int nCopies = printFormat.getNumberOfCopies();
						printContent(printHolder.getAsPCL().toString(), nCopies);
					}
					return;
				}
				else if (requestCode == REQUEST_SYNC_GROUP_CLOSE) {
					formatAndFinish();
					return;
				}
				else if (requestCode == REQUEST_SYNC_GROUP_MAIL) {
					sendTicketByEmail();
				}
			
			}
			return;
			case REQUEST_SYNC_TABLES_CLOSE: {
				// On success the sync group runs for the same action; otherwise the ticket is
				// finalized locally and the action runs without it.
				if (resultCode == Activity.RESULT_OK) // If closing with soap was ok
					startSyncGroup(CLOSE);
				else if (tryFinalize())
					formatAndFinish();
			}
			return;
			case REQUEST_SYNC_TABLES_PRINT: {
				if (resultCode == Activity.RESULT_OK) // If closing with soap was ok
					startSyncGroup(PRINT);
				else if (tryFinalize())
					printTicket();
			}
			return;
			case REQUEST_SYNC_TABLES_MAIL: {
				if (resultCode == Activity.RESULT_OK) // If closing with soap was ok
					startSyncGroup(MAIL);
				else if (tryFinalize())
					sendTicketByEmail();
			}
			return;
			case REQUEST_PAYMENT_GATEWAY: {
				// A null result, for example after a back press in the gateway, leaves the
				// activity open with nothing changed.
				if (data != null) {
					boolean pay_status = data.getBooleanExtra("extra_payment_status", false);
					if (pay_status) {
						// Payment succeeded, so the ticket is closed and moved to the print tables
						// before resuming the remembered action.
						switchToPrintTables();
						if (finalizeAction == PRINT)
							printTicket();
						else if (finalizeAction == MAIL)
							sendTicketByEmail();
						else
							formatAndFinish();
					} else {
						LogUtils.showConfirmationDialog(this, "Payment not successful", "Payment was not successful");
					}
				}
			}
			return;
			case REQUEST_PRINT: {
				// Printing during checkout has returned, so the formatted ticket is passed back to
				// the caller and the activity finishes.
				formatAndFinish();
			}
			break;
			}
		}
		catch (SQLException e) {
			// Database errors and any other errors get separate dialog titles; the activity stays
			// open in both cases.
			LogUtils.showErrorDialog(activity, "Saft process", e, false);
		}
		catch (Exception e2) {
			LogUtils.showErrorDialog(activity, "Formating Print Ticket", e2, false);
		}
	}

	private void saveTicket() throws SQLException {
		// An invoice number is assigned only when the ticket's document row has a "serfac" value.
		if (printFormat != null && printFormat.getTicketd().getString("serfac") != null)
			CartTicketUtils.assignInvoiceNumber(m_user_code, printFormat.getTicketh(), printFormat.getTicketd());
	}

	private boolean tryFinalize() throws SQLException {
		// Returns true after closing the ticket and switching to the print tables, or false when a
		// gateway was launched and the flow must wait for its result.
		if (!launchPaymentGateway())
			switchToPrintTables();
		else
			return false;
		return true;
	}

	private void switchToPrintTables() throws SQLException {
		// A non-numeric number extra makes Integer.parseInt throw NumberFormatException.
		CartTicketUtils.closeTicket(null, terminalId, series, Integer.parseInt(number), false);
		if (printFormat != null) {
			// Points the header, line and payment beans at the print tables, so later formatting
			// reads the closed ticket.
			printFormat.getTicketh().setUri(Constants.TABLE_TICKETH_PRINT);
			printFormat.getTicketl().setUri(Constants.TABLE_TICKETL_PRINT);
			printFormat.getTicketc().setUri(Constants.TABLE_TICKETC_PRINT);
		}
	}

	/**
	 * @return
	 * 		true if the ticket is only viewed or re-printed, not checked out
	 */
	private boolean isReprint() {
		// Covers both reprint-only mode and view mode; in either case close is hidden and gift is
		// allowed.
		return reprintOnly || !editable;
	}
	
	/**
	 * Payment status - true if there were no payments or they have been resolved so we can continue to finalize
	 */
	protected boolean isPaymentComplete() {
		// When there are no payments, the ticket counts as paid; for example, a view-mode ticket
		// always returns true.
		return hasPayments ? paymentComplete : true;
	}

	/**
	 * Sets whether the ticket payments have been resolved
	 * @param paymentComplete
	 */
	public void setPaymentComplete(boolean paymentComplete) {
		this.paymentComplete = paymentComplete;
	}
	
	private String[] ticketKey() {
		// Key order terminal, series, number; it matches the TABLE_TICKET_NUMBER_MATCH selection
		// used with the open and request tables.
		return new String[] {terminalId, series, String.valueOf(number)};
	}

	private void formatAndFinish() throws IOException, SQLException {
		// return the formatted ticket to the caller
		Intent result = new Intent();
		// Requires printFormat; it is reformatted so the returned buffer reflects the sign hash
		// and print-table switch applied since onCreate.
		printFormat.format(printHolder);
		result.putExtra("print_holder", printHolder);
		result.putExtra("tipdoc", docType);
		setResult(RESULT_OK, result);
		this.finish();		
	}

	private void startSyncForAction(int action) {
		// Asks the sync-tables activity for the three closed-ticket tables; its result code picks
		// the next step in onActivityResult.
		Intent synctable = IntentFactory.createIntent((Context)this, "talverix.android.activity.soap.SOAPAPPGetSyncTables");
		synctable.putExtra("tables", new String[] {
				Constants.tableOf(Constants.TABLE_TICKETH_CLOSE),
				Constants.tableOf(Constants.TABLE_TICKETL_CLOSE),
				Constants.tableOf(Constants.TABLE_TICKETC_CLOSE), });
		
		switch (action) {
		case CLOSE:
			startActivityForResult(synctable, REQUEST_SYNC_TABLES_CLOSE);
			break;
		case PRINT:
			startActivityForResult(synctable, REQUEST_SYNC_TABLES_PRINT);
			break;
		case MAIL:
			startActivityForResult(synctable, REQUEST_SYNC_TABLES_MAIL);
			break;
		}
	}

	/**
	 * Copy rows from open to request and start soap activity
	 */
	private void startSyncGroup(int action) throws SQLException {
		
		// delete any existing rows in request tables
		copyOpenToRequest();

		try {
			// The sync group receives the two request tables holding the copied rows and the name
			// of the script to run on them.
			Intent sync = IntentFactory.createIntent((Context)this, "talverix.android.activity.soap.SOAPAPPRunSyncGroup");
			sync.putExtra("tables", new String[] {
					Constants.tableOf(Constants.TABLE_TICKETH_REQUEST),
					Constants.tableOf(Constants.TABLE_TICKETL_REQUEST), });
			sync.putExtra("script", "apps_pos_ticketh_request_saft");
		
			switch (action) {
			case CLOSE:
				startActivityForResult(sync, REQUEST_SYNC_GROUP_CLOSE);
				break;
			case PRINT:
				startActivityForResult(sync, REQUEST_SYNC_GROUP_PRINT);
				break;
			case MAIL:
				startActivityForResult(sync, REQUEST_SYNC_GROUP_MAIL);
				break;
			}
		
		} catch (ActivityNotFoundException e) {
			// Without the sync activity installed the action stops here, and only a confirmation
			// dialog is shown.
			LogUtils.showConfirmationDialog(this, "handleIntentProcess", "Please, install AX Mobile core first", true);
		}
	}

	/**
	 * payment gateways must be registered in POS module as <b>talverix.android.pay.PAYMENT_GATEWAY</b>;
	 * the first payment of this ticket whose type has a gateway is sent to it
	 */
	private boolean launchPaymentGateway() {

		// Reads this ticket's payment rows ordered by seqno, joined with the payment types to get
		// each row's pay_gateway flag.
		Cursor payments = getContentResolver()
				.query(Constants.JOIN_PAYMENT,
						new String[] {Constants.columnName(Constants.TABLE_TICKETC_OPEN, "pay_amount"),
								Constants.columnName(Constants.TABLE_TICKETC_OPEN, "pay_type"),
								Constants.columnName(Constants.TABLE_TICKETC_OPEN,"pay_auth"),
								Constants.columnName(Constants.TABLE_TICKETC_OPEN,"seqno"),
								Constants.columnName(Constants.TABLE_POS_PAYMENTS,"pay_gateway") },
						"terminal_id = ? AND serie = ? AND numero = ?",
						new String[] {String.valueOf(printFormat.getTicketh().getString("terminal_id")),
								String.valueOf(printFormat.getTicketh().getString("serie")),
								String.valueOf(printFormat.getTicketh().getInt("numero")) }, "seqno");
		
		while (payments.moveToNext()) {
			// A pay_gateway value of 0 means the payment type needs no gateway.
			if (payments.getInt(payments.getColumnIndexOrThrow("pay_gateway")) == 0) continue;

			// Looks up the payments list view that exists only when hasPayments built it.
			PaymentLinesAdapter list = ((PaymentsListView)findViewById(R.id.payments_list_id)).getPaymentsAdapter();

			SQLBean ticketHeader = printFormat.getTicketh();
			// The amount still owed; for example, a total of 30.00 with 10.00 paid sends 20.00 as
			// a double.
			BigDecimal to_pay = printFormat.getTotal().subtract(list.getPaid());
			boolean isAbono = printFormat.getTicketd().getInt("abono") == 1;
			String pagarcode = payments.getString(payments.getColumnIndexOrThrow("pay_type"));

			Intent extPayment = new Intent();
			extPayment.setAction("talverix.android.pay.PAYMENT_GATEWAY");
			extPayment.putExtra("terminal_id", ticketHeader.getString("terminal_id"));
			extPayment.putExtra("serie", ticketHeader.getString("serie"));
			extPayment.putExtra("numero", ticketHeader.getInt("numero"));
			extPayment.putExtra("seqno", payments.getInt(payments.getColumnIndexOrThrow("seqno")));
			extPayment.putExtra("abono", isAbono);
			extPayment.putExtra("pay_amount", to_pay.doubleValue());
			extPayment.putExtra("pay_code", pagarcode);
			extPayment.putExtra("codigo", printFormat.getTicketd().getString("codigo"));
			extPayment.putExtra("currency_money", POSConfig.getString("currency_money"));

			// The cursor is closed before returning, because the loop exits on the first gateway
			// payment.
			payments.close();

			extPayment.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivityForResult(extPayment, REQUEST_PAYMENT_GATEWAY);
			// Only the first gateway payment in seqno order is sent; the gateway's result resumes
			// the flow.
			return true;
		}
		payments.close();
		return false;
	}

	/**
	 * Read multiplicand from ean table
	 */
	int getEanMultiplier(String codean) throws SQLException {
		
		// Returns the EAN's "canmul" multiplier, or 1 when no row exists or canmul is 0; for
		// example, canmul 6 gives 6.
		SQLBean pos_ean = new SQLBean(Constants.TABLE_POS_EANS, "codean = ?");
		if (pos_ean.select(new String[] { codean }, false)) {
			int units = pos_ean.getInt("canmul");
			if (units != 0)
				return units;
		}
		
		return 1;
	}

	private Gallery createPaymentsGallery(PaymentLinesAdapter adapter) {
		Gallery galleryPayment = new Gallery(this);
		// Unselected payment items are drawn at 30% opacity, with 50 pixels between items.
		galleryPayment.setUnselectedAlpha(0.30f);
		galleryPayment.setSpacing(50);
	
		galleryAdapter = new PaymentAdapter(this);
		galleryPayment.setAdapter(galleryAdapter);
	
		// Clicks on the gallery act on the payment lines adapter of the list above it.
		galleryPayment.setOnItemClickListener(new CartItemClickListener(this, adapter));
	
		return galleryPayment;
	}

	/**
	 * Print the ticket; without ticket data the existing print buffer is printed once
	 */
	private void printTicket() throws IOException, SQLException {
		if (printFormat != null) {
			printFormat.setGiftMode(CartPrintFormat.GIFT_NONE);
			printFormat.format(printHolder);
			int nCopies = printFormat.getNumberOfCopies();
			printContent(printHolder.getAsPCL().toString(), nCopies);
		} else {
			// Reprint-only has no ticket data, so the buffer passed in through the intent is
			// printed as a single copy.
			printContent(printHolder.getAsPCL().toString(), 1);
		}
	}

	private void sendTicketByEmail() throws IOException, SQLException {
		// The ticket is reformatted so the HTML body and the mail address and subject come from
		// current data.
		printFormat.format(printHolder);
	
		try {
			MailUtils.startMailChooser(this, 
				MailUtils.buildMailIntent(this, 
						printHolder.getAsHtml().toString(),
						printHolder.getMailTo(), printHolder.getMailSubject(),
						null, true), 
							!reprintOnly);
			
		} catch (Exception e) {
			LogUtils.showErrorDialog(this, "Could not email log", e, false);
		}
	
		// The activity finishes whether the mail chooser opened or failed; this needs printFormat,
		// which is why mail is hidden in reprint-only mode.
		formatAndFinish();
	}

	void printContent(String printTxtA, int nCopies) {
		printFiles(new String[] { printTxtA }, nCopies);
	}

	void printFiles(String[] contentArray, int nCopies) {

		PrinterConfig config = null;
		try {
			config = PrinterConfig.getInstance();
		
			String[] files = new String[contentArray.length];
			for(int i=0;i<contentArray.length;i++) {
				// Each content string is written to a temp file as ISO-8859-1 bytes; characters
				// outside that charset become '?'.
				File print = TempFiles.createTempFile(this, "ticket", ".txt", contentArray[i].getBytes("ISO-8859-1"));
				files[i] = print.getAbsolutePath();
			}
			
			Intent sending = config.getPrintingIntent(this);
			sending.putExtra("files_name", files);
			sending.putExtra("num_copies", nCopies);

			// reprintOnly already implies isReprint; in checkout the print result is awaited so
			// formatAndFinish can run.
			if (reprintOnly || isReprint())
				startActivity(sending);
			else
				startActivityForResult(sending, REQUEST_PRINT); 
		
		} catch (ActivityNotFoundException e) {
			// The message depends on whether the configured printer uses an external printing
			// intent.
			if (config.isExternal()) LogUtils.showConfirmationDialog(this, "handleIntentPrint",
					"Could not find external printing intent talverix.android.print.CUSTOM_PRINT", true);
			else
				LogUtils.showConfirmationDialog(this, "handleIntentPrint",
					"Please, install WebStudio core first", true);
		} catch (Exception e) {
			LogUtils.showErrorDialog(this, "__doPrint", e, false);
		}
	}

	public FormaterBuffers getPrintHolder() {
		return printHolder;
	}

	public CartPrintFormat getPrintFormat() {
		return printFormat;
	}

	public String getTerminalId() {
		return terminalId;
	}

	/**
	 * Clean up left over request data and copy open to request 
	 */
	public void copyOpenToRequest() throws SQLException {
		
		// Both request tables are emptied entirely, not only this ticket's rows, before the copy.
		SQLBean tableRequestH = new SQLBean(Constants.TABLE_TICKETH_REQUEST);
		tableRequestH.delete();
		SQLBean tableRequestL = new SQLBean(Constants.TABLE_TICKETL_REQUEST);
		tableRequestL.delete();

		// Copies only this ticket's open header and lines, matched by ticketKey, into the request
		// tables.
		new SQLBean(Constants.TABLE_TICKETH_OPEN,Constants.TABLE_TICKET_NUMBER_MATCH).
			copyTo(Constants.TABLE_TICKETH_REQUEST, ticketKey());
		new SQLBean(Constants.TABLE_TICKETL_OPEN,Constants.TABLE_TICKET_NUMBER_MATCH).
			copyTo(Constants.TABLE_TICKETL_REQUEST, ticketKey());
	}

	/**
	 * Delete open variable table, update it from request and delete request records 
	 */
	public void moveRequestToOpen() throws SQLException {
		// This ticket's open rows are removed first, so the copy from the request tables does not
		// leave duplicates.
		new SQLBean(Constants.TABLE_TICKETH_OPEN,Constants.TABLE_TICKET_NUMBER_MATCH).delete(ticketKey());
		new SQLBean(Constants.TABLE_TICKETL_OPEN,Constants.TABLE_TICKET_NUMBER_MATCH).delete(ticketKey());
	
		SQLBean tempBean = new SQLBean(Constants.TABLE_TICKETH_REQUEST, Constants.TABLE_TICKET_NUMBER_MATCH);
		tempBean.copyTo(Constants.TABLE_TICKETH_OPEN, ticketKey());
		// The request tables are cleared after their rows are copied back to open.
		tempBean.delete();
		
		tempBean = new SQLBean(Constants.TABLE_TICKETL_REQUEST, Constants.TABLE_TICKET_NUMBER_MATCH);
		tempBean.copyTo(Constants.TABLE_TICKETL_OPEN, ticketKey());
		tempBean.delete();
	}


}
