/*
 * Hosts the point-of-sale cart screen that subclasses lay out: it reads the launch extras, keeps
 * the current ticket, its header bean and its document type bean, and starts LoadTicketTask to
 * fill them. Layout passes go through __displayCartViewLayout, which detaches tagged fragments and
 * rebuilds the search field, runs the subclass layout, then activates or offers a ticket. The
 * option menu is cleared and rebuilt on each prepare from the view mode, ticket number, open state
 * and user authorizations. Menu choices start other activities with request codes whose results
 * come back to onActivityResult, which resumes, clears or edits the ticket. An article scanned
 * before a document type is chosen is parked and replayed once the type list returns.
 */
package talverix.android.apps.modules.pos.cart;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import talverix.android.apps.Constants;
import talverix.android.apps.DbmsProvider;
import talverix.android.apps.IntentFactory;
import talverix.android.apps.R;
import talverix.android.apps.activity.user.UserAuthorizations;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.config.POSConfig;
import talverix.android.apps.hardware.sound.Beeper;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.characteristics.CharacteristicsAdapter;
import talverix.android.apps.modules.pos.characteristics.CharacteristicsFragment;
import talverix.android.apps.modules.pos.cart.adapter.CartCursorAdapter;
import talverix.android.apps.modules.pos.cart.adapter.CartPageController;
import talverix.android.apps.modules.pos.cart.item.CartPresenter;
import talverix.android.apps.modules.pos.cart.items.CartItemLoader;
import talverix.android.apps.modules.pos.cart.standardviews.StandardStyleCartAdapter;
import talverix.android.apps.modules.pos.cart.utils.CartTicketUtils;
import talverix.android.apps.modules.pos.stats.PosStatsActivity;
import talverix.android.apps.modules.pos.ticket.SerialNumberGenerator;
import talverix.android.apps.modules.pos.ticket.SyncTicketActivity;
import talverix.android.apps.modules.pos.ticket.TicketCart;
import talverix.android.apps.print.FormaterBuffers;
import talverix.android.apps.print.PrinterConfig;
import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.sql.SQLEditForm;
import talverix.android.apps.util.ImageLoader;
import talverix.android.apps.util.SystemInfo;
import talverix.android.apps.util.TempFiles;
import talverix.android.font.EscapeDecoder;
import talverix.android.font.StringUtils;

import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Base activity of the POS cart: ticket handling, option menu,
 * customers, cash drawer and insertion of articles into the cart.
 */
public abstract class CartActivity extends IdleExitCartActivity  {

	
	// Tags of the fragments removed when the cart view is rebuilt
	protected final String [] TAGS =new String []{
			 "CharacteristicsFragment"
			,"ItemsSingleImageCardFragment"
			,"FamilyListFragment"
			,"ItemsMultiImageGridFragment"
			,"ItemsTabsHorizontalFragment"
			
	};
	
	public static final int MIN_SCREEN_CART_LANDSCAPE_DPI = 800;
	
	// View modes
	public static final int VIEW_CART = 0;
	public static final int VIEW_GARTICUL_GALLERY_VERTICAL = 1;
	public static final int VIEW_GARTICUL_GALLERY_HORIZONTAL = 2;
    public static final int VIEW_GARTICUL_GALLERY_SINGLE = 3;
    public static final int VIEW_CHARACTERISTICS=4;  // view the char attrs only .
    
    public static final int MIN_IMAGE_WIDTH_DPI = 150;
	/**
	 * Static and written by every onCreate from MIN_IMAGE_WIDTH_DPI and the display density, so
	 * all instances share the last value; at density 2.0 the 150 dp become 300 px.
	 */
	public static int MIN_IMAGE_WIDTH_PX ;
	
	/**
	 * Current view mode, one of the VIEW_ constants; only VIEW_CART gets the cart entries in
	 * onPrepareOptionsMenu, and Back in any other mode returns to the cart instead of leaving the
	 * activity.
	 */
	protected int m_view_mode ;
    		
    // Option menu Ids
	public static final int ID_MENU_TICKET_RESUME = 1001;
	public static final int ID_MENU_TICKET_RECALL = 1002;
	public static final int ID_MENU_TICKET_PROCESS = 1003;
	public static final int ID_MENU_TICKET_CLOSE = 1004;
	public static final int ID_MENU_TICKET_CANCEL = 1005;
	public static final int ID_MENU_TICKET_PRINT = 1006;
	public static final int ID_MENU_TICKET_REPRINT = 1007;
	public static final int ID_MENU_ACTIVITY_MENU = 1008;
	public static final int ID_MENU_TICKET_SYNC_LIST = 1009;
	public static final int ID_MENU_GRID_ICON = 1010;
	public static final int ID_MENU_CHARACTERISTICS = 1011;
	public static final int ID_MENU_TICKET_HEADER = 1012;
	public static final int ID_MENU_SEARCH = 1013 ;
	public static final int ID_MENU_TOTAL = 1014;
	public static final int ID_MENU_LOGIN= 1015;
	public static final int ID_MENU_OPEN_CASHDRAWER= 1016;
	public static final int ID_MENU_POS_STATS = 1017;
	
	public static final int ID_MENU_POS_DEMO = 1018;
	
		
	/** Request codes for startActivityForResult */
	public static final int RESULT_NO_NEED = -1;
	public static final int RESULT_DONE_SELECT = 1;
	public static final int RESULT_DONE_PROCESS = 2;
	public static final int RESULT_DONE_CHECKOUT = 3;
	public static final int RESULT_DONE_BARCODE = 4;
	/**
	 * No case in onActivityResult handles this code, so a result from the sync list reaches the
	 * default branch and is only logged.
	 */
	public static final int RESULT_DONE_SYNC_TICKETS = 5;
    public static final int RESULT_DONE_LOGIN = 6;
    public static final int RESULT_DONE_OPEN_CASHDRAWER = 7;
	
    // Pending article insertion, retried once a document type is selected
    private InsertRequest m_insert_request;
    
    /**
     * Rebuilt on each layout pass by beforeDoCartViewLayout; onPrepareOptionsMenu uses it as the
     * search item's action view and dispatchTouchEvent checks its focus and screen bounds.
     */
    AutoCompleteTextView m_search_input;
    
    /**
     * Assigned only while the menu is prepared in cart mode; dispatchTouchEvent collapses it when
     * the search field loses focus.
     */
    private MenuItem m_search_item;
    
    /**
     * Taken from the "ask_code" extra; it filters the assigned-items query and is sent back to the
     * caller when a survey ticket is finished.
     */
    private String m_arg_askcode;

	/**
	 * Read with Bundle.getInt, so a missing "assign_number" extra gives 0, which then becomes the
	 * string "0" in the assigned-items query.
	 */
	private int m_arg_assign_number;

	private int m_arg_assign_type;

	/**
	 * When not null, its "ticketd_filter" column narrows the document types offered by
	 * selectDocumentType.
	 */
	protected SQLBean m_appuser;

	
    
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the window the base class creates is styled
		// with the cart theme.
		setTheme(R.style.Theme_Cart);
		// Request progress indicator, before Action bar
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// The base class gets an empty title and the cart icon.
		super.onCreate(savedInstanceState,"",R.drawable.ic_button_activity_cart);
		LogUtils.debug(this, "onCreate","started with " +getIntent().getExtras());
		// that view shows other actionbar info 
		ActionBarInfoView info_view = new ActionBarInfoView(this);
		// getActionBarInfoView casts the custom view back to ActionBarInfoView, so this view must
		// stay the one set here.
		getActionBar().setCustomView(info_view);		
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Keeps the soft keyboard hidden when the cart opens; the search field is reached through
		// the action bar item.
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// A loading layout fills the screen until a later layout pass replaces the content.
		setContentView(SystemInfo.createLoadingLayout(this));
		setProgressBarIndeterminateVisibility(false);
		setViewMode(VIEW_CART);
				
		m_sound = new Beeper (this);
		m_sys_utils = new SystemInfo(this);
		m_image_loader = new ImageLoader(this);
		Bundle extras = getIntent().getExtras();
		// Without extras the arguments keep their defaults, nulls and zeros, which the later
		// survey and assigned-items logic treats as a plain cart.
		if (extras != null) {
			m_arg_assign_number = extras.getInt("assign_number");
			m_arg_assign_type = extras.getInt("assign_type");
			m_arg_askcode = extras.getString("ask_code");
			m_arg_numero = extras.getString("numero");
			m_arg_serie = extras.getString("serie");
			m_arg_codcli = extras.getString("codcli");
			m_arg_tipdoc = extras.getString("tipdoc");
			m_arg_codalm = extras.getString("codalm") ;
			m_arg_docori = extras.getString("docori");
		}
	
		// When the caller names no document type, the last one saved for this user and login code
		// is used; saveTipdoc writes that value under the same key.
		if( m_arg_tipdoc==null ){

		    final String savedTipodc=getSavedTipdoc();
		    if (savedTipodc!=null) m_arg_tipdoc=savedTipodc;
		    
		}
		
		final Resources res = getResources(); 
		// Converts the minimum image width from dp to pixels; at density 1.5 the 150 dp give 225
		// px.
		MIN_IMAGE_WIDTH_PX=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MIN_IMAGE_WIDTH_DPI, res.getDisplayMetrics());
		
		
		LogUtils.debug(this, "onCreate","starting AsyncTask to load");
	
		// Ticket loading runs as an AsyncTask, so onCreate returns before the ticket object and
		// header beans are ready; onPrepareOptionsMenu copes with a null ticket object in the
		// meantime.
		new LoadTicketTask(this).execute();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reset the serial customer display and write the initial text
		final String reset_seq=EscapeDecoder.decodeEscapes("\\027\\064");
		final String reset_code= DICConfig.getLabel("serial_display_init");		
		
		
		Intent poundItemsUpdateSerialDisplay = new Intent("talverix.android.hardware.serial.ACTION_WRITE");
		String text = reset_seq +reset_code+"\n"; 
		poundItemsUpdateSerialDisplay.putExtra("talverix.android.hardware.serial.EXTA_TEXT", text);
		// A broadcast needs no receiver to be installed; with none, the display text is simply
		// dropped.
		sendBroadcast(poundItemsUpdateSerialDisplay);       
			
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	
		if(m_sound != null){
			// Sound resources are released and the reference cleared before fragments and the
			// ticket object are dropped.
			m_sound.release();   // release sound first
			m_sound = null;
		}		
		// Runs after super.onDestroy, which is why detachFragments commits with state loss
		// allowed.
		detachFragments();
		
		LogUtils.debug(this, "onDestroy","Clearing caches");			
		// After this the ticket object is null, so anything reaching m_tobject after destruction
		// finds no ticket.
		__closeCursors();
		System.gc();
		
	}

	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean handled = false;
		// Back outside cart mode is consumed: the mode returns to VIEW_CART and the layout is
		// rebuilt with initial=false, so afterDoCartViewLayout re-activates the current ticket
		// instead of running the start-up ticket choice.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (m_view_mode != VIEW_CART)) { //Back to cart
			m_view_mode=VIEW_CART;
	        __displayCartViewLayout(false);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
		
		 
	}
	
	 @Override
	public  void onBackPressed() {

        super.onBackPressed();
        // Set after the base has finished the activity, so the cart leaves with the right-push
        // animation.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 // Every branch runs inside this try, so a failure in any result handler ends in an error
		 // dialog instead of crashing the activity.
		 try{
             
		 switch(requestCode){
             case RESULT_DONE_CHECKOUT:
                   // On a completed checkout the returned print buffers are kept for the reprint
                   // entry, the ticket number is shown and a survey caller may get its result and
                   // finish.
                   if(resultCode== RESULT_OK){
                        FormaterBuffers r_buff =  data.getParcelableExtra("print_holder");
                        if(r_buff!=null){
                        	m_print_holder = r_buff;
                        }else{
                        	LogUtils.warn(this, "onActivityResult", "no print holder returned");
                        }
                        String msg = "Finished ticket #" + m_tobject.getTicketNumber();
                        ShowEmergentDialog(msg ,false);
                        
                        __assignTicketNumberIfCallingSurvey();
                        
                        // For an open ticket the cart is emptied, the item list is refreshed and
                        // the document type returned by checkout becomes the default for the next
                        // sale.
                        if( m_tobject .isOpenTicket()){
                            m_tobject.clearCart();
                            

                            CartCursorAdapter garticulAdapter = getGarticulAdapter();
							if (garticulAdapter != null) {
								garticulAdapter.notifyDataSetChanged();
							}

                            // m_arg_tipdoc takes the returned value even when it is null; the
                            // ticket's document type is only changed for a non-null value.
                            m_arg_tipdoc = data.getExtras().getString("tipdoc"); // update default tipdoc
                            
                            if(m_arg_tipdoc!=null){
                            	m_tobject.setDocumentType(m_arg_tipdoc);                    
                            }
                        }
                        
                        __clearFamilySelection();
                        
                    }else{
                            // Any result other than RESULT_OK deletes the open payment rows, so a
                            // later checkout does not start with payments from the abandoned one.
                            LogUtils.warn(this, "onActivityResult", "checkout not done - any payment in buffer is deleted");
                            
                            // clear payment buffer 
                            SQLBean paymt = new SQLBean(Constants.TABLE_TICKETC_OPEN);
                            paymt.delete(); // all deletes... 
                    }

    				break;
                // After the remote processing activity returns, the requested ticket is resumed;
                // resumeRequestedTicket returns null when it succeeds and a message otherwise.
                case RESULT_DONE_PROCESS:
                    boolean check_out= resultCode == RESULT_OK ;
                    LogUtils.warn(this, "onActivityResult", "Processing done, starting checkout " + check_out);
                    
                     String failed=m_tobject.resumeRequestedTicket();
                     int estado = m_ticketh.getInt("estado");
                     
                     // A resume without error but with a non-zero header state is still reported,
                     // as a warning that carries the state value.
                     if(failed==null && estado != 0){
                         failed="WARNING: Ticket state is set to "+estado;
                     }
                     
                     
                     // With no message both result codes lead to checkout.
                     if(failed==null ){
                        if(resultCode== RESULT_OK){
                            handleIntentCheckOut(false);
                        }else{
                        	handleIntentCheckOut(false);
                        }
                     }else{
                         AlertDialog.Builder builder =  new AlertDialog.Builder(this);
                         builder.setTitle(DICConfig.getLabel("title_process_message"));
                         builder.setCancelable(false);
                         // Continue is offered only when the state is 0, that is when resuming
                         // itself failed; a non-zero state leaves only Cancel.
                         if(estado==0)
                             builder.setPositiveButton(DICConfig.getLabel("action_process_continue"),new CheckOutConfirmListener(this));
                         builder.setNegativeButton(DICConfig.getLabel("action_cancel"),
                                 new CancelDialogListener(this));
                         
                         TextView msg_view=new TextView(this);
                         msg_view.setText(failed);
                         builder.setView(msg_view);                                      
                         
                         builder.show();
                                            
                     }
                     break;
                         
                // Two lists answer with this code: the document type list sends the ticket type
                // table as "tabname", and the EAN list from handleIntentSelectExists sends a
                // "selected-value".
                case RESULT_DONE_SELECT:
                    if(resultCode== RESULT_OK){
                        String tabname = data.getStringExtra("tabname");
                        String id =data.getStringExtra("id");
                        String row=data.getStringExtra("selected-value");
                        if(Constants.TABLE_POS_TICKETD.toString().equals(tabname)){
                            
                            m_tobject.setDocumentType(id);
                            
                            //if there is something to insert...
                             if(m_insert_request !=null ){
                                // The pending request is cleared before the replay, so if the
                                // replayed insert again finds no document type it can park a fresh
                                // request.
                                InsertRequest pending = m_insert_request;
                                m_insert_request = null;
                                __articleInsertOnCart(pending.text,pending.code,pending.isEan);
                             }
                        }else if(row!=null ){  
                            // An EAN picked from the list is inserted as an EAN with no input
                            // field to clear.
                            __articleInsertOnCart(null,row,true);
                        }else{
                            LogUtils.showConfirmationDialog(this, "Error", "No handler to process result of " + tabname, false);
                        }
                    }
                    
                    break;
                case RESULT_DONE_LOGIN:
                    if(resultCode== RESULT_OK){
                        String codigo = data.getStringExtra("login_code");
                        // The login activity returns both the code entered and the role that the
                        // requested edit needs.
                        String role = data.getStringExtra("EXTRA_CART_AUTH");
                        
                        UserAuthorizations auth = new UserAuthorizations(this, getUserCode(), codigo);
                        
                        if(auth.isAuthorized(role)){
    
                        	// Once authorized, the edit the user asked for is carried out: the
                        	// standard adapter reopens its field editor on the row whose view id
                        	// came back in the parcel, the presenter edits the line of the
                        	// returned article code.
                        	if (getCartAdapter() instanceof StandardStyleCartAdapter) {
	                        	StandardStyleCartAdapter cartAdapter = (StandardStyleCartAdapter)getCartAdapter();
                         		StandardStyleCartAdapter.FieldButtonEditorData fdb = 
                         				(StandardStyleCartAdapter.FieldButtonEditorData) data.getParcelableExtra("EXTRA_CART_DATA");
                         		cartAdapter.editField(this, findViewById(fdb.getRowId()), getTicketObject().getLineBean(), fdb);

                        	} else if (getCartAdapter() instanceof CartPresenter) {
                         		// Transform Activity result in action
                         		String codart = data.getStringExtra("EXTRA_CART_CODART");
                         		((CartPresenter)getCartAdapter()).editLine(codart);
                        	}
                        	
                        	
                        }else{
                            // The message shows both the code and the role so the cashier sees
                            // which authorization was missing.
                            Toast.makeText(this, "Login code [" + codigo +" ] requires role [" + role + "]", Toast.LENGTH_LONG).show();
                        }
                    }
                    
                    break;  
                case RESULT_DONE_OPEN_CASHDRAWER:
                    // The result code is not checked, so an open event is recorded whenever the
                    // printing activity returns.
                    __handleInsertOpencashdrawer();
                    break;  
                default:
                    LogUtils.warn(this, "onActivityResult",  "Unsupported return code " + requestCode);   
       
            }
		 }catch(Exception e){
			LogUtils.showErrorDialog(this, "onActivityResult", e, false); 
		 }
		
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    
		// The menu is rebuilt from nothing on each call, so it always reflects the current ticket;
		// setTotalCartView calls invalidateOptionsMenu to re-run this.
		menu.clear();
		
		boolean success =true;
		// Before LoadTicketTask has produced a ticket object only the base class items are shown.
		if(m_tobject==null) return super.onPrepareOptionsMenu(menu);
		
		
		
	    // Cart entries exist only in VIEW_CART; the characteristics and gallery modes get just
	    // what the base class adds.
	    if(m_view_mode == VIEW_CART){
			
	        m_search_item = menu.add(Menu.NONE, ID_MENU_SEARCH, Menu.NONE, DICConfig.getLabel("menu_ticket_search") )  
	                .setIcon(android.R.drawable.ic_menu_search);
	        m_search_item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
	        // The search field built during the layout pass becomes the expandable action view of
	        // this item.
	        m_search_item.setActionView(m_search_input);
	        m_search_item.setOnActionExpandListener(new SearchExpandListener(this));
	        // The total item's title is the text last passed to setTotalCartView, empty until
	        // then.
	        menu.add(Menu.NONE, ID_MENU_TOTAL, Menu.NONE, m_cart_total )
	                .setIcon(R.drawable.ic_menu_ticket_checkout).setShowAsAction(
	                 MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	        
	        // disabled when the document type comes from the survey
	        menu.add(Menu.NONE, ID_MENU_TICKET_HEADER, Menu.NONE, DICConfig.getLabel("menu_ticket_header"))
	        .setIcon(R.drawable.ic_menu_ticket_header)
	        .setEnabled(!isDocumentTypeDefinedFromSurvey())
	        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	        
    	    menu.add(Menu.NONE, ID_MENU_GRID_ICON, Menu.NONE, DICConfig.getLabel("menu_ticket_grid"))
    	    .setIcon(R.drawable.grid_icon)
    	    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM );
	        
	    	// The login item has no title and appears only when a login code is set.
	    	if(m_login_code != null){
	    		menu.add(Menu.NONE, ID_MENU_LOGIN, Menu.NONE, null)
	    		.setIcon(R.drawable.ic_menu_login)
	    		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    	}
	        
	   
	        // Characteristics are not offered in barcode mode; the icon turns on while the ticket
	        // has pending changes.
	        if(!isBarcodeMode() && m_tobject!=null)
    	        menu.add(Menu.NONE, ID_MENU_CHARACTERISTICS, Menu.NONE, DICConfig.getLabel("menu_ticket_characteristics"))
    	        
    	        .setIcon(m_tobject.hasPendingChanges() ? R.drawable.ic_icon_cart_characteristics_on:R.drawable.ic_icon_cart_characteristics_off)
    	        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM );
	        
	        // Ticket number 0 means no active ticket: resume and recall are offered. With an
	        // active ticket the same ID is added with the pause label, and the
	        // ID_MENU_TICKET_RESUME handler calls pauseTicket in both cases.
	        if(m_tobject!=null && m_tobject.getTicketNumber()==0){
			    if (UserAuthorizations.checkAuthorized(this, m_user_code, m_login_code, "cart_resume"))
    				menu.add(Menu.NONE, ID_MENU_TICKET_RESUME, Menu.NONE, DICConfig.getLabel("menu_ticket_resume"))
    				.setIcon(R.drawable.ic_menu_ticket_resume).setShowAsAction( MenuItem.SHOW_AS_ACTION_NEVER);
					
    			menu.add(Menu.NONE, ID_MENU_TICKET_RECALL, Menu.NONE, DICConfig.getLabel("menu_ticket_recall"))
				.setIcon(R.drawable.ic_menu_ticket_recall);
				    		
    		}else{
    			// resume or pause ticket
    	        if (UserAuthorizations.checkAuthorized(this, m_user_code, m_login_code, "cart_resume"))
    	              menu.add(Menu.NONE, ID_MENU_TICKET_RESUME, Menu.NONE, DICConfig.getLabel("menu_ticket_pause"))
    				.setIcon(R.drawable.ic_menu_ticket_pause).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    				    	
    		}
	        
	        // Only an active ticket with at least one line gets these: an open ticket offers
	        // process or close, depending on the document type, plus cancel; a closed ticket
	        // offers print.
	        if ( m_tobject!=null  && m_tobject.getTicketNumber() > 0 ){
	            if(getCartAdapter()!=null && getCartAdapter().getCount()>0){
        			if(m_tobject.isOpenTicket()){
        				if (ticketRequiresProcessing())
        					menu.add(Menu.NONE, ID_MENU_TICKET_PROCESS, Menu.NONE, DICConfig.getLabel("menu_ticket_process"))
        					.setIcon(R.drawable.ic_menu_ticket_process).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        				else
        					menu.add(Menu.NONE, ID_MENU_TICKET_CLOSE, Menu.NONE, DICConfig.getLabel("menu_ticket_close"))
        					.setIcon(R.drawable.ic_menu_ticket_close).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        				menu.add(Menu.NONE, ID_MENU_TICKET_CANCEL, Menu.NONE, DICConfig.getLabel("menu_ticket_cancel"))
        				.setIcon(R.drawable.ic_menu_ticket_cancel).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        			}else{
        				// PRINT
        				menu.add(Menu.NONE, ID_MENU_TICKET_PRINT, Menu.NONE, DICConfig.getLabel("menu_ticket_reprint"))
        				.setIcon(R.drawable.ic_menu_ticket_print).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        			}
                }
            }
	        
            if ( m_tobject!=null && m_tobject.getTicketNumber() == 0 ) { // no current ticket: reprint the last one
            	if (   m_print_holder != null && m_print_holder.hasContent()){
            		menu.add(Menu.NONE, ID_MENU_TICKET_REPRINT, Menu.NONE, DICConfig.getLabel("menu_ticket_reprint"))
    				.setIcon(R.drawable.ic_menu_ticket_print).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            	}
            }
    	        
            // Each of these entries depends on its own authorization for the current user and
            // login code.
            if(UserAuthorizations.checkAuthorized(this, m_user_code, m_login_code, "menu_core"))
                menu.add(Menu.NONE, ID_MENU_ACTIVITY_MENU, Menu.NONE, DICConfig.getLabel("menu_activity_menu"))
				.setIcon(R.drawable.ic_menu_activity_menu).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);      

            if(UserAuthorizations.checkAuthorized(this, m_user_code, m_login_code, "menu_sync"))
                menu.add(Menu.NONE, ID_MENU_TICKET_SYNC_LIST, Menu.NONE, DICConfig.getLabel("menu_activity_sync_list"))
		.setIcon(R.drawable.ic_menu_activity_sync).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    		
            if(UserAuthorizations.checkAuthorized(this, m_user_code, m_login_code, "cart_open_cashdrawer"))
                menu.add(Menu.NONE, ID_MENU_OPEN_CASHDRAWER, Menu.NONE, DICConfig.getLabel("menu_activity_open_cashdrawer"))
				.setIcon(null).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            
            
            if(UserAuthorizations.checkAuthorized(this, m_user_code, m_login_code, "cart_stats"))
                menu.add(Menu.NONE, ID_MENU_POS_STATS, Menu.NONE, DICConfig.getLabel("menu_activity_stats"))
				.setIcon(R.drawable.ic_action_av_equalizer).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            
	    }
	    
	    // The base class adds its items after the cart ones.
	    success = super.onPrepareOptionsMenu(menu);
        MenuItem close_ticket = menu.findItem(ID_MENU_TICKET_CLOSE);
        
        
        // The content description is set only when the close item has an action view.
        if(close_ticket != null && close_ticket.getActionView()!=null){
        	close_ticket.getActionView().setContentDescription("close_ticket_desc");
        }
	    
	    
		return success;		
	}
	
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Failures of any handler are shown in an error dialog; SQLException from the total item
		// is also caught inside its own case.
		try{
            
            switch(item.getItemId()){
                case ID_MENU_GRID_ICON:
                        // The EAN list opens only for an open ticket; its pick returns through
                        // RESULT_DONE_SELECT and is inserted as an EAN.
                        if(m_tobject.isOpenTicket())
                            handleIntentSelectExists();
                        break;
                    case ID_MENU_CHARACTERISTICS:
                        if(m_tobject.isOpenTicket())
                            displayCharacteristicsGallery();
                        break;
                case ID_MENU_TICKET_SYNC_LIST:
                            handleIntentSyncTickets();
                            break;
                	
                case ID_MENU_TICKET_RESUME:
                		// The same ID carries the resume and the pause label, so this handler
                		// serves both.
                		m_tobject.pauseTicket();
                		__clearFamilySelection();
                        break;
                case ID_MENU_TICKET_RECALL:   
                        m_tobject.recallTicket();
                        __clearFamilySelection();
                        break;
                case ID_MENU_TICKET_PROCESS:
                        // The header is validated first; a failing check leaves the ticket unsent.
                        if(CartTicketUtils.validateTicketHeader(this,m_ticketh))
                            handleIntentProcess();
                        break;
                case ID_MENU_TICKET_HEADER:
                            if(m_tobject.isOpenTicket()){
                            	// forceOpen asks the ticket object to show the header even when
                            	// one exists.
                            	final boolean forceOpen = true;
                                m_tobject.ensureTicketHeader(forceOpen,null);
                            }
                                break;
                case ID_MENU_TICKET_CLOSE:
                            if(CartTicketUtils.validateTicketHeader(this,m_ticketh))
                                handleIntentCheckOut(false);
                            break;
                case android.R.id.home:
                	         // Home acts as Back, and only this case and the total case can return
                	         // true.
                	         super.onBackPressed();
                	         return true;
				case ID_MENU_TICKET_CANCEL:
                            m_tobject.saveTicket(true);
                        break;
                case ID_MENU_TOTAL:                         
                            try {
                                // A ticket counts as empty when no header row is selected or its
                                // HAS_LINES attribute is not the string "true".
                                if(!m_ticketh.hasRowSelected() || !"true".equals(m_ticketh.getAttribute("HAS_LINES"))) {
                                    Toast.makeText(this, "Empty ticket", Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                                if(CartTicketUtils.validateTicketHeader(this,m_ticketh)){
                                    // Document types with a non-zero request column go through
                                    // remote processing first; the others go straight to checkout.
                                    if(ticketRequiresProcessing()){
                                        handleIntentProcess();
                                     }else{
                                         handleIntentCheckOut(false);
                                     }
                                }
                                return true;
                            } catch (SQLException e) {
                                LogUtils.showErrorDialog(this, "handling option ticket close", e, false);
                            }
                            break;
                 case ID_MENU_TICKET_PRINT:
                             handleIntentCheckOut(false);
                        break;
                 case ID_MENU_TICKET_REPRINT:
                            // Reprint sends the stored print buffers instead of the current
                            // ticket.
                            handleIntentCheckOut(true);
                           break;                         
                 case ID_MENU_ACTIVITY_MENU:
                            IntentFactory.openCoreMenu(this);
                         break;
                  case ID_MENU_LOGIN:
                             handleIntentLogin();
                             break;
             	 case ID_MENU_OPEN_CASHDRAWER:
					     __handleOpenCashDrawer();
                         break;
             	 case ID_MENU_POS_STATS:
                         Intent statsAct = new Intent(this, PosStatsActivity.class);
                         startActivity(statsAct);
                	break;
                default: 
            }
    	}catch(Exception e){
    		LogUtils.showErrorDialog(this, "handling option "+item.getItemId(), e,false);	
    	}
		
    	
		return false;
		 
	}
    
    

	// Collapses the search view when touching outside of it
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
			
	    // Only ACTION_DOWN is examined; the event is always passed on to super afterwards.
	    if(ev.getAction() == MotionEvent.ACTION_DOWN ){
	        if(m_search_input != null && m_search_input.isFocused() ){
                // The rectangle field is reused so no object is allocated per touch.
                Rect outR = m_out_rect;
                m_search_input.getGlobalVisibleRect(outR);
                // A touch inside the field's on-screen rectangle does nothing; one outside clears
                // focus and collapses the search item.
                if (outR.contains((int)ev.getRawX(), (int)ev.getRawY())) {}
                else { 
                    m_search_input.clearFocus();
                    m_search_item.collapseActionView();
                }
            }
	    }
	    return super.dispatchTouchEvent(ev);
	}
	
	
     public String getAppUser() {
        return m_user_code;
    }
    @Override
	public String getLoginCode() {
		return m_login_code;
	}
	
	
	
	public String getSavedTipdoc() {
        // Activity-private preferences keep the last document type per user and login.
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        
        return settings.getString(__getSharedPrefKey(), null);
	}

	public void saveTipdoc(final String tipdoc) {
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(__getSharedPrefKey(), tipdoc);
        editor.commit();
	}
	
	private String __getSharedPrefKey() {
		// Null parts are concatenated as "null": user "U1" with no login gives the key
		// "tipdoc_U1_null".
		return "tipdoc_" + m_user_code +"_"+m_login_code;
	}
	
	public String getHostId() {
	    // The phone line number wins when it is not blank; otherwise ANDROID_ID is used, and "0"
	    // when that is null too.
	    String hostId = StringUtils.nullIfBlank(SystemInfo.readLine1Number(this));
	    final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	    if (hostId == null) {
			if (deviceId != null)
				hostId = deviceId;
			else
				hostId = "0";
		}
		return hostId;
	}
	@Override
	public String getUserCode() {
	    // Reads the configured user code, not the m_user_code field that getAppUser returns.
	    return POSConfig.getString("user_code");
	}
	
	public String getTermId() {
		return POSConfig.getString("terminal_id");
	}
	
	
	
    public void playSound(int sound){
        
        m_sound.playSound(sound);
    }
    
	
    public void setViewWidth(int width){
        // Called from CartContentLayout.onSizeChanged with the measured width.
        m_width = width;
    }
    
    public void setViewHeight(int height){
        m_height = height;
    }
	
	private int m_width;
	private int m_height;
	

	
    
    public int getViewWidth() {
    	// The stored size is re-oriented with the device: stored 1200 wide by 800 high gives width
    	// 800 and height 1200 in portrait, 1200 and 800 in landscape.
    	return m_sys_utils.isPortrait() ? Math.min(m_height,m_width) : Math.max(m_height, m_width); 
    }
    
    public int getViewHeight() {
    	return m_sys_utils.isPortrait() ? Math.max(m_height,m_width) : Math.min(m_height, m_width);
    }
    
    public SystemInfo getSysUtils() {
        return m_sys_utils;
    }
    
    public void ShowEmergentDialog(final String msg,final boolean longDuration){
        
        // The application context is used for the toast instead of the activity.
        Context context = getApplicationContext();
        int duration = longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(context, msg, duration);
        toast.show();
        
    }
    
    
    
	public void handleIntentSelectExists() {
	    // The generic result-set activity is launched to list every EAN with its item description,
	    // variant and family.
	    Intent intent = IntentFactory.createIntent((Context) this ,"talverix.android.activity.renders.RenderResultSetActivityOfSQLITE");
	    
	    intent.putExtra("sql",
	    		"SELECT " + Constants.tableOf(Constants.TABLE_POS_EANS)+".codean, "  + "\n"
	    		+ "       " + Constants.tableOf(Constants.TABLE_POS_EANS)+".item_code, "  + "\n"
	    		+ "       " + Constants.tableOf(Constants.TABLE_POS_ITEMS)+".item_desc, "  +     "\n"
	    		+ "       " + Constants.tableOf(Constants.TABLE_POS_EANS)+".varlog, "  + "\n"
	    		+ "       " + Constants.tableOf(Constants.TABLE_POS_EANS)+".nomvar, "  + "\n"
	    		+ "       " + Constants.tableOf(Constants.TABLE_POS_FAMILIES)+".family_desc, "  +  "\n"
	    		+ "       " + Constants.tableOf(Constants.TABLE_POS_EANS)+".price, "  + "\n"
	    		+ "       " + Constants.tableOf(Constants.TABLE_POS_EANS)+".discount "  + " \n"
	    		+ " FROM  " + Constants.tableOf(Constants.TABLE_POS_EANS) + "\n "
	    		+ " LEFT JOIN "
	    		+ Constants.tableOf(Constants.TABLE_POS_ITEMS) +"\n"
	    		+ " ON    " + Constants.tableOf(Constants.TABLE_POS_EANS)+".item_code = "
	    		+ "       " + Constants.tableOf(Constants.TABLE_POS_ITEMS)+".item_code"
	    		+ "\n"
	    		+ " LEFT JOIN " + Constants.tableOf(Constants.TABLE_POS_FAMILIES) + "\n"
	    		+ " ON    " + Constants.tableOf(Constants.TABLE_POS_ITEMS)+".family_code = " + Constants.tableOf(Constants.TABLE_POS_FAMILIES)+".family_code"
	    		); 
	    
	    // "coldest" names codean as the value returned, which onActivityResult inserts as an EAN.
	    intent.putExtra("coldest","codean");
	    // The eight column names are in the same order as the eight selected columns.
	    intent.putExtra("sqlinfo", new String []{Constants.columnName(Constants.TABLE_POS_EANS,"codean"), Constants.columnName(Constants.TABLE_POS_EANS,"item_code"), Constants.columnName(Constants.TABLE_POS_ITEMS,"item_desc"), Constants.columnName(Constants.TABLE_POS_EANS,"varlog"), Constants.columnName(Constants.TABLE_POS_EANS,"nomvar"), Constants.columnName(Constants.TABLE_POS_FAMILIES,"family_desc"), Constants.columnName(Constants.TABLE_POS_EANS,"price"), Constants.columnName(Constants.TABLE_POS_EANS,"discount") } );
	    
	    	startActivityForResult(intent, RESULT_DONE_SELECT);
	}   
	
 
	public void handleIntentSelectTipdoc(final String title ,Uri table,String [] coldest , String whereclause,String [] whereargs, String orderby) {
	    Intent intent=new Intent(this,TipDocListActivity.class);
	    
	    // The dialog title comes from the cart_type_of_sale label.
	    intent.putExtra("title",DICConfig.getLabel("cart_type_of_sale"));
	    
	    // The table URI travels as a string; onActivityResult compares the returned "tabname"
	    // against the ticket type table to recognise this list.
	    intent.putExtra("tabname",table.toString());
	    intent.putExtra("columns",coldest);
	    intent.putExtra("selection",whereclause);
	    intent.putExtra("selection_args",whereargs);
	    intent.putExtra("sort_order",orderby);
	    
	    startActivityForResult(intent,RESULT_DONE_SELECT);        
	}
	

  
	public void handleIntentProcess() throws SQLException {
	    
	    	// The open ticket is copied into the request tables before the sync activity starts,
	    	// so the copy exists even when that activity cannot be found.
	    	m_tobject.copyOpenToRequest();
	    
	    	try{
	    	    Intent intent = IntentFactory.createIntent((Context) this,"talverix.android.activity.soap.SOAPAPPRunSyncGroup");
	    	    // Only the request header and line tables are synced, with the named server
	    	    // script; the result arrives as RESULT_DONE_PROCESS.
	    	    intent.putExtra("tables", new String[]{ Constants.tableOf(Constants.TABLE_TICKETH_REQUEST) , Constants.tableOf(Constants.TABLE_TICKETL_REQUEST) });
	            intent.putExtra("script", "apps_pos_ticketh_request_call");
	            
	            startActivityForResult(intent, RESULT_DONE_PROCESS);
	    	}catch(ActivityNotFoundException e){
	    		LogUtils.showConfirmationDialog(this, "handleIntentProcess", "Please, install AX Mobile core first", true);
	    	}

	}

	
	
	public void handleIntentCheckOut(final boolean reprint) {
	    try{
    		Intent intent = 
    		new Intent(this, CartCheckOutActivity.class);
    		                
                // Type, series and number identify the ticket for the checkout activity in both
                // modes.
                intent.putExtra("tipdoc",m_ticketh.getString("tipdoc"));
                intent.putExtra("serie",m_ticketh.getString("serie"));
                intent.putExtra("numero",m_ticketh.getString("numero"));
    	      
    	      if(reprint){
    	          // Reprint sends rowid 0 and the buffers of the last finished ticket.
    	          intent.putExtra("rowid",0);
    	          intent.putExtra("print_holder", m_print_holder);
    	          LogUtils.debug(this, "handleIntentCheckOut", "reprint");
    	      }else{
    	          // A normal checkout sends the header row, whether it may still be edited and
    	          // empty print buffers, which come back filled as "print_holder".
    	          intent.putExtra("rowid",m_ticketh.getRowid());
    	          intent.putExtra("editable",m_tobject.isOpenTicket());
    	          intent.putExtra("print_holder", new FormaterBuffers());
    	          LogUtils.debug(this, "handleIntentCheckOut", "rowid=" + m_ticketh.getRowid() + " editable=" + m_tobject.isOpenTicket() );
    	      }
    	      
			startActivityForResult(intent,RESULT_DONE_CHECKOUT);
	            
	    	
		}catch(Exception e){
			LogUtils.showErrorDialog(this, "handleIntentCheckOut", e,false);	
		}
	}
	
	public void handleIntentSyncTickets() {

	    try{
	
		    // The result code is handled by no case in onActivityResult.
		    startActivityForResult(new Intent( this, SyncTicketActivity.class), RESULT_DONE_SYNC_TICKETS);
			
		}catch(Exception e){
			LogUtils.showErrorDialog(this, "handleIntentCheckOut", e,false);	
		}
	}	
	
	    
	/**
	 * Builds a new customer ( in CUSTOMERS_NEW ) with a generated customer code
	 * and shows a dialog to edit it.
	 * @param customer_form
	 * @throws SQLException 
	 */
	public void handleNewCustomer(SQLEditForm customer_form) throws SQLException {
		// Customer serials are generated per app user against the new-customers table.
		final SerialNumberGenerator gen = new SerialNumberGenerator(getAppUser()
                ,Constants.tableOf(Constants.TABLE_CUSTOMERS_NEW));
		// The full customer table is optional; without it only the new table's code size counts.
		SQLBean cu_all  =Constants.existsTable(getContentResolver(), Constants.TABLE_CUSTOMERS)?
				new SQLBean(Constants.TABLE_CUSTOMERS):
					null;
		SQLBean cu_new =new CustomerSaveBean(this,Constants.TABLE_CUSTOMERS_NEW,cu_all, customer_form);
		int cu_new_id_length = cu_new.getColumnSize("customer_code");
		int cu_all_id_length = (cu_all!=null)? cu_all.getColumnSize("customer_code"):cu_new_id_length ;
		// The code column must have the same size in both tables; otherwise the error is reported
		// and no customer is created.
		if(cu_new_id_length!=cu_all_id_length){
			LogUtils.showConfirmationDialog(this, "Configuration error", "Customer id size not match new("+cu_new_id_length+") != all("+cu_all_id_length+")");
		}else{
			// customer code: user code, "-" and the serial number padded with zeros up to the column size
            StringBuilder cu_code =new StringBuilder(getUserCode()+"-") ;
            // Zeros go between the prefix and the serial up to the column size: user "U1", serial
            // 7 and size 8 give "U1-" plus "0000" plus "7", that is "U1-00007"; when prefix and
            // serial already reach the size no zeros are added.
            String serial = String.valueOf(gen.nextNumber("0"));
            while (cu_code.length() + serial.length() < cu_all_id_length) {
                cu_code.append("0");
            }
            cu_code.append(serial);
            
            Toast.makeText(this,"Customer " + cu_code, Toast.LENGTH_SHORT).show();
            cu_new.setString("user_code", getUserCode());
            cu_new.setString("customer_code",cu_code.toString());
			// New customers are saved with state "P", the same value handleEditCustomer uses when
			// it copies a customer.
			cu_new.setString("customer_state", "P");
	        
	        SQLEditForm form = new SQLEditForm(this, cu_new,false);
			// User, state and code are filled here, so their fields are hidden from the form.
			form.get("user_code").setVisible(false);
			form.get("customer_state").setVisible(false);
			form.get("customer_code").setVisible(false);
			
        	// The form is wrapped in a ScrollView and that wrapper replaces the dialog's view, so
        	// long forms can scroll.
        	ScrollView scroll = new ScrollView(this);
        	scroll.addView(form);
             
			AlertDialog dialog =form.buildDialog(true);

			
		
			dialog.setTitle(DICConfig.getLabel("action_new_customer"));
			
			dialog.setView(scroll);
			// Outside touches do not dismiss the dialog, so a half-typed customer is not lost by
			// accident.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();			
		}
	}

	public void handleEditCustomer() throws SQLException {
		// The customer edited is the one on the current ticket header.
		String codcli= m_ticketh.getString("codcli");
		SQLBean cu_all  =Constants.existsTable(getContentResolver(), Constants.TABLE_CUSTOMERS)?
				new SQLBean(Constants.TABLE_CUSTOMERS,new String []{"customer_code"}):
					null;
		
		SQLBean cu_new =new TicketCustomerSaveBean(this,Constants.TABLE_CUSTOMERS_NEW,new String []{"customer_code"},cu_all,codcli);
		// When the customer is missing from the new table but exists in the full one, it is copied
		// there with this user and state "P", so edits always land in the new-customers table.
		if(!cu_new.select(new String[]{codcli}) ){
			// add if exists in all before... 
			if(cu_all !=null && cu_all.select(new String[]{codcli})){
				cu_new.setString("user_code", getUserCode());
				cu_new.setString("customer_state", "P");
				cu_new.paste(cu_all);
				cu_new.insert();
			}
		
		}
		
		if(cu_new.select(new String[]{codcli})){		
			// User, code and state stay out of the editor; all other columns are editable.
			cu_new.edit(this,DICConfig.getLabel("action_edit_customer"), cu_new.getColumnsExcluding(new String[]{"user_code","customer_code","customer_state"}),true);
		}else{
			LogUtils.showConfirmationDialog(this, "Edit customer", "Customer '"+codcli+"' not found" );
		}
	}

	
	private  void __handleOpenCashDrawer(){
		PrinterConfig config = null;
		
		try {
			config = PrinterConfig.getInstance();
			
			
			// The configured open-drawer escape sequence is written as ISO-8859-1 bytes to a temp
			// file, which the printing intent receives as its only file, printed once.
			String filename = TempFiles.createTempFile(this, "ticket", ".txt", PrinterConfig.getInstance().getEscOpenCash().getBytes("ISO-8859-1"))
			.getAbsolutePath();
			
			final String files [] = new String[] {filename};
			
			final Intent intent =config.getPrintingIntent(this);
			intent.putExtra("files_name", files);
			intent.putExtra("num_copies", 1);
			// The drawer event is logged only when the printing activity returns, under
			// RESULT_DONE_OPEN_CASHDRAWER.
			startActivityForResult(intent, RESULT_DONE_OPEN_CASHDRAWER);
			
		} catch (ActivityNotFoundException e) {
			// The message depends on whether the printer configuration points to an external
			// printing intent.
			if(config.isExternal())
				LogUtils.showConfirmationDialog(this, "handleOpenCashDrawer", "Could not find external printing intent talverix.android.print.CUSTOM_PRINT", true);
			else
				LogUtils.showConfirmationDialog(this, "handleOpenCashDrawer", "Please, install WebStudio core first", true);
		}catch (Exception e) {
		    LogUtils.showErrorDialog(this, "__handleOpenCashDrawe", e, false);
		}
	}
	  	 
	private void __handleInsertOpencashdrawer(){
	    
	    
	    // Nothing is logged when the drawer log table does not exist.
	    boolean isTableOK=Constants.existsTable(getContentResolver(), Constants.TABLE_CASH_DRAWER_OPEN);
	    if(isTableOK){
		    try {
		        SQLBean bean = new SQLBean(Constants.TABLE_CASH_DRAWER_OPEN);
                // Each row records terminal, login code and the current time.
                bean.setString("terminal_id", getTermId());
                bean.setString("login_code", getLoginCode());
                bean.setTimestamp("open_date", new Timestamp(System.currentTimeMillis()));
                bean.insert();
                
            }catch (Exception e) {
                LogUtils.showErrorDialog(this, "__handleInsertOpencashdrawer", e, false);
            } 
	    }
	  
	  
	}
    
    
	public boolean isEditable() {
		// The cart is editable exactly while the ticket is open.
		return m_tobject.isOpenTicket();
	}

    protected abstract void __clearFamilySelection();
    

    public abstract void setEditable(boolean editable);
    
    
    
    public int getViewMode() {
    	return m_view_mode;
    }
    
    public abstract CartPageController getCartAdapter();
    public abstract String getCodfam();
    public abstract CharacteristicsAdapter getCharacteristicsAdapter() ;
  
    public abstract CartCursorAdapter getGarticulAdapter();
    public abstract int getImageWidth() ;
    
    
	
    public void setViewMode(final int mode) {
    	m_view_mode = mode;
    }

    /**
     * From the "codalm" extra; needed when the document type header requires a warehouse for
     * assigned items.
     */
    String m_arg_codalm;
    /**
     * From the "docori" extra; needed when the document type header requires an origin document
     * for assigned items.
     */
    String m_arg_docori;
    /**
     * Header bean of the current ticket; menu, checkout and customer code read its type, series,
     * number, customer and state.
     */
    protected SQLBean m_ticketh ;

	/**
	 * Bean of the current document type; its "request" and "flag_codcli" columns drive processing
	 * and the survey check.
	 */
	protected SQLBean m_ticketd;
	
	
	public boolean isFromSurvey() {
		// Only the presence of a customer argument marks a launch from a survey.
		return m_arg_codcli != null;
	}

	public boolean isDocumentTypeDefinedFromSurvey() {
		// Both a customer and a document type must come from the caller, and then the header menu
		// item is disabled.
		return m_arg_codcli != null && m_arg_tipdoc != null;
	}

	protected TicketCart m_tobject;

    /**
     * Item data handler handed out through getItemDataHandler.
     */
    CartItemLoader m_gdata;
	private Rect m_out_rect = new Rect();
	
	public TicketCart getTicketObject() {
		return m_tobject;
	}
	
	public CartItemLoader getItemDataHandler() {
		return m_gdata;
	}
	
	public ImageLoader getCartImageLoader() {
		return m_image_loader;
	}
	
	public void selectDocumentType() {
		// Columns shown by the document type list, including colours and the flags telling which
		// header fields the type needs.
		String [] coldest = new String[] { "codigo", "nomdoc" , "seqno" ,"bg_color","text_color","flag_codcli","flag_codalm","flag_docori"};
		String select_from = null;
		String [] args = null;
		
	   // Once the ticket has a non-zero number, only types in the same series as the current type
	   // are offered, found through a subquery on the type code.
	   if(!m_ticketh.isNull("numero") && m_ticketh.getInt("numero")!=0) {
           select_from = "serie = (SELECT serie FROM "+ Constants.tableOf(Constants.TABLE_POS_TICKETD)+ " WHERE codigo = ?)";
           args=new String[] {m_ticketh.getString("tipdoc") };
       }
	   
	   
	   // additional filter on the document type, configured for the user
	    if(m_appuser != null) {
	    	String additional_filter = m_appuser.getString("ticketd_filter");
	    	if (additional_filter != null) {
	    		// A filter starting with IN is used as the clause itself, so "IN ('A','B')" yields
	    		// "type IN ('A','B')"; anything else becomes a pattern, so "V%" yields "type LIKE
	    		// 'V%'". Both are joined to the series condition with AND.
	    		if(additional_filter.trim().toUpperCase().startsWith("IN")) {
	    			select_from = (select_from != null ? select_from + " AND " : "") + "type" + " "   +  additional_filter;
	    		} else {
	    			select_from = (select_from != null ? select_from + " AND " : "") + "type" + " LIKE '"  +  additional_filter + "'";
	    		}
	    	}
	    }
	   
		// Types are listed by seqno, and the choice returns through RESULT_DONE_SELECT.
		handleIntentSelectTipdoc(DICConfig.getLabel("cart_type_of_sale"),Constants.TABLE_POS_TICKETD,coldest, select_from, args,"seqno");
	}
	
	
	
	protected boolean __isRotated() {
		// Reads the orientation from the resource configuration, while isVertical asks SystemInfo.
		return getResources().getConfiguration()
			.orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	public boolean isVertical() {
		return m_sys_utils.isPortrait();
	}
	   
    /**
     * The cart_viewmode setting picks the mode: 0 grid, 1 barcode and 2 the third mode; any other
     * value matches none of these checks.
     */
    protected boolean __isGridMode(){
    	
        return POSConfig.getInt("cart_viewmode")==0;
    }
    

	protected boolean isBarcodeMode(){
        return  1 == POSConfig.getInt("cart_viewmode");
    }
	
    public boolean isNespressoViewMode(){
        return  2 == POSConfig.getInt("cart_viewmode");
    }
    
    /**
     * Buffers of the last finished ticket; starting empty keeps the reprint entry hidden until a
     * checkout returns content.
     */
    private FormaterBuffers m_print_holder =new FormaterBuffers();
    /**
     * Title of the total menu item, replaced through setTotalCartView.
     */
    private String m_cart_total = "";
    
    private Beeper m_sound;
    
    /** If called from a survey, returns the ticket number to it and finishes
     */
    private void __assignTicketNumberIfCallingSurvey(){
        // Runs only for survey launches with a selected header row.
        if(isFromSurvey() &&  m_ticketh.hasRowSelected()){
			String codcli = m_ticketh.getString("codcli");
            // The ticket is handed back when its customer equals the survey customer, or when it
            // has no customer and the document type does not flag one; survey "C1" with ticket
            // "C2" is only warned about and the cart stays open.
            if(!m_arg_codcli.equals(codcli) && !(codcli == null && m_ticketd.getInt("flag_codcli")==0)){
                final String msg = "Ticket #" + m_tobject.getTicketNumber() + " not assigned to " + m_arg_codcli;
                ShowEmergentDialog(msg,false);
                LogUtils.warn(this, "onActivityResult", "Ticket #" + m_tobject.getTicketNumber() + " should be assigned to user " + m_arg_codcli +" as required for SurveyActivity" );
			}else{

			 	// The caller receives its ask code with the ticket series and number, and the
			 	// activity finishes.
			 	final Intent data=new Intent();
				data.putExtra("ask_code",m_arg_askcode);
                data.putExtra("serie",m_ticketh.getString("serie"));
                data.putExtra("numero",m_ticketh.getInt("numero"));
                setResult(RESULT_OK,data);
         		finish();
			}
        }
    }
    
    
	
	String m_arg_numero;
	String m_arg_serie;
	String m_arg_codcli;
	String m_arg_tipdoc;
    private ImageLoader m_image_loader;

	public boolean ticketRequiresProcessing() {
		// A non-zero request column sends tickets of this type through remote processing before
		// checkout.
		final int ticketd_request = m_ticketd.getInt("request");
        return ticketd_request != 0 ;
	}	
	
    
	final void __refresh_view_added_assign_items () {
	    
	    try{
	        // Lines are loaded by terminal, series and ticket number, then the totals are
	        // recomputed.
	        String [] cols =  { getTermId() , m_tobject.getSeries(), String.valueOf(m_tobject.getTicketNumber())};
    	    getCartAdapter().loadItems(this, m_tobject.getLineBean(), cols);
    		m_tobject.refreshTotals(true);
	    }catch(Exception e){
            LogUtils.showErrorDialog(this, "__refresh_view_added_assign_items", e, false);
        }
	}
	
	final boolean __prepare_ticket_from_assign_items () {
	
	    boolean result = true;
        
	    Cursor added_items = null;
	    
	    String [] projection = new String [] { "*"};
        // Assigned items are matched on user, assignment type, assignment number and ask code, and
        // inserted in seqno order.
        String select =    "assign_user = ? AND assign_type = ? AND assign_number = ? AND ask_code = ? ";
        String [] selectargs = new String [] { m_user_code, String.valueOf(m_arg_assign_type),String.valueOf(m_arg_assign_number),m_arg_askcode};
        
        
        try{

        	added_items = getContentResolver().query(Constants.TABLE_SFA_TASK_ASSIGN_ITEMS,projection,select,
        			selectargs ,"seqno");
            
        	// No rows makes the result false; the loop then has nothing to insert.
        	result = added_items.getCount()>0;
        	// Rows need a document type, and a type requiring origin document or warehouse needs
        	// those arguments; a missing one throws, the catch shows the error and the result is
        	// false.
        	if(m_arg_tipdoc != null && result ){
	        	m_tobject.setDocumentType(m_arg_tipdoc);
        	
	        	if(	m_tobject.getHeaderBean().isColumnRequired("docori") && m_arg_docori == null ){ 
	        		throw new SQLException("Origin document not informed on POS question, skip assigned items..." );
	        	}
	        	
	        	if(	m_tobject.getHeaderBean().isColumnRequired("codalm") && m_arg_codalm == null ){ 
	        		throw new SQLException("Wharehouse not informed on POS question, skiping assigned items..." );
	        	}
        	}else if(result){
        		// Rows with no document type abort with a dialog; the finally block still closes
        		// the cursor.
        		LogUtils.showConfirmationDialog(this, "__prepare_ticket_from_assign_items", "TIPDOC is required ", true);
        		return false;
        	}
        	
	        while(added_items.moveToNext()){

	            final int seqno = added_items.getInt(added_items.getColumnIndexOrThrow("seqno"));
	            String codean = added_items.getString(added_items.getColumnIndexOrThrow("codean")); 
	            int cantidad = added_items.getInt(added_items.getColumnIndexOrThrow("cantid_1"));
	            double precio = added_items.getDouble(added_items.getColumnIndexOrThrow("precio"));
	            double descuen = added_items.getDouble(added_items.getColumnIndexOrThrow("descuen"));
	            
                // Each row becomes a ticket line from its EAN, quantity, price and discount.
                m_tobject.insertEanLineOnTicket(seqno,codean, cantidad, precio, descuen);
                
	        }
	            
        }catch(Exception e){
            LogUtils.showErrorDialog(this, "Loading assigned items...", e, false);
            result = false;
            
        }finally{
            // The cursor is closed on every exit, including the early return and an exception.
            if(added_items!=null) added_items.close();
            added_items = null;
        }
        
        return result;
    
	}
	
    protected void detachFragments() {
    	Fragment fragment;
    	for (String tag : TAGS) {
    		// Each tagged fragment is removed; commitAllowingStateLoss lets this run from
    		// onDestroy after the state has been saved.
    		if ((fragment = getFragmentManager().findFragmentByTag(tag)) != null) {
    			getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    		} 
    	}
	}
    
	
	    
	protected abstract void doCartViewLayout(boolean initial);
	
	/**
	 * The order is fixed: fragments go and the search field is rebuilt before the subclass layout,
	 * and a ticket is only activated once that layout exists.
	 */
	protected void __displayCartViewLayout(boolean initial) {
	    beforeDoCartViewLayout(initial);
		doCartViewLayout(initial);
		afterDoCartViewLayout(initial);
	}


	private void beforeDoCartViewLayout(boolean initial) {
		detachFragments();
		
		try {
			// The search field suggests items by code and description from the item table.
			m_search_input = new ArticleSuggestionListener(this,this,Constants.TABLE_POS_ITEMS,"item_code", "item_desc",null);
		} catch (SQLException e) {
			e.printStackTrace();
		};
		// Suggestions start after three typed characters.
		m_search_input.setThreshold(3);
		m_search_input.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// ENTER in the search field inserts the text as an article code, not an EAN.
		__addAcceptENTERKeyListener(m_search_input,false);
	}

	private void afterDoCartViewLayout(boolean initial) {
		    try {
				// On the first pass the launch arguments decide the ticket; later passes
				// re-activate the ticket already shown.
				if (initial) {
					if (isFromSurvey()) {
						if(m_arg_numero != null){
							// A survey with a ticket number activates that ticket; a non-numeric
							// number throws and ends in the error dialog.
							m_tobject.setActiveTicket(m_ticketh.getUri(), m_arg_serie, Integer.parseInt(m_arg_numero));
						}else if(m_arg_tipdoc!=null){
						    m_tobject.setDocumentType(m_arg_tipdoc);
						}else{
							m_tobject.showOpenTicketsIfAny(false);
						}				
					} else {
					    // Outside a survey a given document type is applied and open tickets are
					    // offered in any case.
					    if(m_arg_tipdoc!=null) { // if guided uses tipdoc to start
					        m_tobject.setDocumentType(m_arg_tipdoc);
        					}
						m_tobject.showOpenTicketsIfAny(false);
					}
				}else{
					m_tobject.setActiveTicket(m_ticketh.getUri(),m_tobject.getSeries(),m_tobject.getTicketNumber());
				}
			} catch (Exception e) {
	            LogUtils.showErrorDialog(this, "__displayCartViewLayout", e, true);
			}
	}
	
    
    protected void __addAcceptENTERKeyListener(final EditText input,final boolean isEan) {
        
        input.setOnKeyListener(new SearchKeyListener(this, input, isEan));
       
    }
            
    protected void __closeCursors(){
    	// Only the ticket object reference is dropped here.
    	LogUtils.debug(this, "__closeCursors", "Closing opened cursor and releasing references for optimum GC" );
    	m_tobject = null;
    }

    protected SystemInfo m_sys_utils;
   
    /** @return result code of the insertion, 1 when the article was not found */
    public int __articleInsertOnCart(EditText input, final String insert_code, final boolean is_ean) {
        int succeded = 1 ;
    	try{
    		// addArticle's result code decides what happens to the input field below.
    		succeded = m_tobject.addArticle(insert_code, is_ean) ;
    		// Without a document type the article waits for its selection, which replays it
    		if (m_tobject.getDocumentType() == null) {
    			// The request keeps field, code and EAN flag, and the RESULT_DONE_SELECT handler
    			// replays it once a type is chosen.
    			m_insert_request = new InsertRequest();
    			m_insert_request.text = input;
    			m_insert_request.code = insert_code;
    			m_insert_request.isEan = is_ean;
    			return succeded;
    		}
    		
    		System.err.println("__articleInsertOnCart . CODIGO " +insert_code +"  isEAN " + is_ean+"   succeded "+succeded);
    		
    		// Codes 0 and 2 clear the field and its error, 1 clears it and shows the not-found
    		// label, and any other code leaves the field untouched.
    		switch(succeded){
    		case 0:
    		case 2:
    		    if(input !=null){              
                    input.setText("");
                    input.setError(null);
                }
                break;
    		case 1:// NOT FOUND
    		    if(input !=null){              
                    input.setText("");
                    input.setError(DICConfig.getLabel("cart_codart_notfound"));
                }
                break;
    		}
    			    	
    	}catch(Exception e){
    		// On an exception the dialog names the code and its kind; the method then returns the
    		// last result, 1 when addArticle never returned.
    		LogUtils.showErrorDialog(this, "handling insert of article "+(is_ean?"EAN":"CODE")+" '"+insert_code+"'", e,false);	
    	}
    	 return succeded;
    	
    }
    
	/**
	 * Article insertion parked while no document type is set.
	 */
	static class InsertRequest {
        protected EditText text;
        protected String code;
        protected boolean isEan;
    }
	
	public void displayCharacteristicsGallery(){
        try{
            // The gallery opens only when the subclass has an item adapter.
            if(getGarticulAdapter() != null){
            	m_view_mode = VIEW_CHARACTERISTICS; 
            	
            	String codfam 	= getCodfam();             	
            	// The content is replaced by an empty layout first, then the fragment takes
            	// android.R.id.content under TAGS[0], so detachFragments removes it on the next
            	// layout pass.
            	setContentView(new LinearLayout(this));
                CharacteristicsFragment characteristics_fragment = CharacteristicsFragment.newInstance(codfam);                    
                
                getFragmentManager().beginTransaction()
                .replace(android.R.id.content, characteristics_fragment,TAGS[0])
                .commit();
        	}        
        }catch (Exception e) {
            LogUtils.showErrorDialog(this, "displayCharacteristicsGallery", e, true);
        }
    }
	   
	
    // Counts the open tickets without login code or of the current login code
	public static CursorLoader getOpenTickets(final Context context) {
		final String loginCode = DbmsProvider.getLoginCode(context);
		final String selection;
		final String [] args;

		// Without a login code only unowned open tickets count; with one, unowned tickets and the
		// login's own are counted together.
		if (loginCode == null) {
			selection = "login_code IS NULL ";
			args = null;
		} else {
			selection = "login_code IS NULL OR login_code = ? ";
			args =  new String[] { loginCode };
		}
		// The COUNT(*) projection makes the loader's cursor a single row holding the count.
		return new CursorLoader(context, Constants.TABLE_TICKETH_OPEN, 
				new String [] {"COUNT(*)"}, 
				selection, 
				args, 
				null); 
		
	}
	
	// Action bar view showing customer, warehouse and origin document
	static class ActionBarInfoView extends LinearLayout {
		
		public TextView codcliView ;
		public TextView codalmView ;
		public TextView docoriView ;
		
		public ActionBarInfoView(Context context) {
			super(context);
			// Three lines stacked from the top left: customer at 16 sp, warehouse and origin
			// document at 12 sp.
			setPadding(4, 4, 4, 4);
			setOrientation(LinearLayout.VERTICAL);
			setGravity( Gravity.START | Gravity.TOP );
			
			codcliView = new TextView(context);
			codcliView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			LinearLayout.LayoutParams codcliParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
			
			codalmView = new TextView(context);
			codalmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			LinearLayout.LayoutParams codalmParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);							
			
			
			docoriView = new TextView(context);
			docoriView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);			
			
			LinearLayout.LayoutParams docoriParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);							
			
			
			addView(codcliView,codcliParams);
			addView(codalmView,codalmParams);
			addView(docoriView,docoriParams);
			setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		}
		
		
	}
	
	public ActionBarInfoView getActionBarInfoView() {
		// Works only while the action bar's custom view is the one set in onCreate.
		return  (ActionBarInfoView) getActionBar().getCustomView();
	}
	
	
	public TextView getCodcliView() {
		return getActionBarInfoView().codcliView;
	}

	public TextView getCodalmView() {
		return getActionBarInfoView().codalmView;
	}
	
	
	public TextView getDocoriView() {
		return getActionBarInfoView().docoriView;
	}
	
	
	
			
	public void setTotalCartView(String total) {
		m_cart_total = total;
		// Invalidating the menu makes onPrepareOptionsMenu rebuild the total item with the new
		// title.
		invalidateOptionsMenu();
	}
	
	/** Vertical LinearLayout holding the ticket view; reports its size to the activity.
	 */
	protected class CartContentLayout extends LinearLayout {
		
		private CartActivity activity;

		public CartContentLayout(CartActivity a, TicketCart tcart) {
			super(a);
			this.activity = a;
			setOrientation(VERTICAL);
			// The ticket object's header view is detached from its old parent and becomes the
			// first child.
			addView(tcart.detachHeaderView());
		}
		
	    @Override
	    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    	// Every size change is forwarded, so getViewWidth and getViewHeight follow the
	    	// laid-out area.
	    	activity.setViewWidth(w);
	    	activity.setViewHeight(h);
	    	requestLayout();
	    }
	}
}
