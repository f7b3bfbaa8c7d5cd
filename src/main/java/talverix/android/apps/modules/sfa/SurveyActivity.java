/*
 * Shows one survey assignment as a scrollable form, lets the user fill it in or review it, and
 * stores the answers. onCreate reads the task extras and primes the shared SQLBean rows for the
 * assignment, its response header and its response lines. LoaderTask then queries attributes, EAN
 * groups and questions off the UI thread and builds the group blocks on it, ending with a full
 * condition evaluation. Widgets call back into evalGroupsOrQuestions, the location and sound
 * helpers and the setIntent methods, so onActivityResult can route external results to the right
 * question. SaveTask writes the header, the lines and chunked binary answers and moves the
 * assignment state, while the static helpers answer a question from an action URI and build
 * intents that open an assignment.
 */
package talverix.android.apps.modules.sfa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatro.navapp.NavAppClient;

import talverix.android.apps.Constants;
import talverix.android.apps.DbmsProvider;
import talverix.android.apps.IntentFactory;
import talverix.android.apps.R;
import talverix.android.apps.actions.types.AbstractAction;
import talverix.android.apps.activity.media.MediaCanvasActivity;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.config.POSConfig;
import talverix.android.apps.hardware.scanner.BarcodeEditText;
import talverix.android.apps.hardware.sound.Beeper;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.mail.MailUtils;
import talverix.android.apps.modules.BaseActivity;
import talverix.android.apps.modules.pos.cart.utils.CartPrintFormat;
import talverix.android.apps.modules.sfa.calendar.CalendarEventItem;
import talverix.android.apps.modules.sfa.question.Question;
import talverix.android.apps.modules.sfa.question.QuestionGroup;
import talverix.android.apps.modules.sfa.question.QuestionMediaHandler;
import talverix.android.apps.modules.sfa.question.QuestionWidget;
import talverix.android.apps.print.FormaterBuffers;
import talverix.android.apps.print.FormaterHolder;
import talverix.android.apps.print.PrintColumn;
import talverix.android.apps.print.PrinterConfig;
import talverix.android.apps.script.ScriptRunner;
import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.util.ParcelableHashMap;
import talverix.android.apps.util.SystemInfo;
import talverix.android.apps.util.expr.ExpressionException;
import talverix.android.apps.util.expr.ExpressionParser;
import talverix.android.font.FontUtils;
import talverix.android.font.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Fields set in onCreate and LoaderTask are shared by every inner task and listener. m_questions
 * keeps questions in creation order: within each group the originals come first and their repeated
 * copies follow right after. The seqno-based evaluation and printing below rely on that order.
 */
public class SurveyActivity extends BaseActivity {
	/**
	 * Values of task_label_layout in the task header. onCreate resolves AUTO from the screen
	 * width.
	 */
	public static final int LABEL_LAYOUT_AUTO = 0;
	public static final int LABEL_LAYOUT_VERTICAL = 1;
	public static final int LABEL_LAYOUT_HORIZONTAL = 2;
	
	/**
	 * Request codes that onActivityResult dispatches on. Most of them apply the returned data to
	 * m_the_question.
	 */
	public static final int INTENT_RESULT_TYPE_PHOTO = 1;
	public static final int INTENT_RESULT_TYPE_VIDEO = 2;
	public static final int INTENT_RESULT_TYPE_VIDEO_EXT = 3;
	public static final int INTENT_RESULT_TYPE_AUDIO = 4;
	public static final int INTENT_RESULT_TYPE_CANVAS = 5;
	public static final int INTENT_RESULT_TYPE_FILE = 6;
	public static final int INTENT_RESULT_TYPE_ORDER = 7;
	public static final int INTENT_RESULT_TYPE_SYNC = 8;
	public static final int INTENT_RESULT_TYPE_NFC = 9;
	public static final int RESULT_DONE_BARCODE = 10;
	public static final int RESULT_DONE_SOFTREF = 11;
	
	/**
	 * Menu item ids. The two group ids let onPrepareOptionsMenu show the editable set or the
	 * read-only set as a whole.
	 */
	private final static int ID_MENU_TASK_CLOSE = 1;
	private final static int ID_MENU_TASK_CANCEL = 2;
	private final static int ID_MENU_TASK_PRINT = 3;
	private final static int ID_MENU_TASK_MAIL = 4;
	private final static int ID_MENU_TASK_SYNC = 5;
	private final static int ID_MENU_TASK_PRINT_AND_CLOSE = 6;
	private final static int ID_MENU_TASK_EXPAND_COLLAPSE = 7;
	private final static int ID_MENU_TASK_RELOAD_ACT = 8;
	private final static int ID_MENU_GROUP_CLOSE = 131073;
	private final static int ID_MENU_GROUP_PRINT = 131074;

	/**
	 * Density-scaled paddings in pixels, assigned in onCreate before any view is built. They are
	 * static, so the display metrics of the most recently created activity apply to all instances.
	 */
	private static int PADDING_10;
	private static int PADDING_5;
	private static int PADDING_2;
	
	private static final int FONT_COLOR = Color.parseColor("#EEEEEE");
	public static final int COLOR_GRAY = Color.parseColor("#626262");
	
	/**
	 * Source of view ids for the group toggle icons, incremented once per group block, so a copy
	 * or discard icon can be placed LEFT_OF its toggle.
	 */
	private int m_id_counter;
	private String m_dbms;
	/**
	 * Location listeners queued while the form is built, from goto: actions and GPS questions.
	 * They are registered after loading and on resume, and removed on stop.
	 */
	private ArrayList m_location_listeners = new ArrayList();
	private LocationManager m_location_manager;
	
	private ArrayList m_attributes = new ArrayList();
	private ArrayList m_questions = new ArrayList();
	/**
	 * QuestionGroup objects only for groups with a non-blank group_cond. evalGroupsOrQuestions
	 * evaluates them.
	 */
	private ArrayList m_groups2eval = new ArrayList();
	/**
	 * Shared expand state for all group bodies, toggled by the expand/collapse item, whose icon
	 * reflects it.
	 */
	private boolean m_tasks_expanded = true;

	/**
	 * One TaskContainer per group block in creation order. It serves expand/collapse and lets a
	 * repeated group's copies find their original.
	 */
	private ArrayList m_tasks_containers = new ArrayList();
	
	/**
	 * m_resh is the response header row, m_resl the reusable response line row, m_resl_bytes the
	 * binary chunk row and m_assign the assignment row. Their key columns are set in onCreate and
	 * reused by loading and saving.
	 */
	private SQLBean m_resh;
	/**
	 * Group lookups. Task-specific groups give the name, condition and repeat flag; global groups
	 * are the fallback for names.
	 */
	private SQLBean m_ask_groups;
	private SQLBean m_resl;
	private SQLBean m_resl_bytes;
	private SQLBean m_assign;
	private String m_task_code;
	private int m_task_label_layout_orientation;
	/**
	 * True only when the assignment row has assign_state 1. It drives widget enabling, the menus
	 * and whether back saves first.
	 */
	boolean m_editable;
	/**
	 * Time the activity opened. It becomes response_date_start on the first save that carries an
	 * answer.
	 */
	private Timestamp m_date_start;
	private String m_assign_user;
	private int m_assign_type;
	private int m_assign_number;
	private String m_assign_docori;
	String m_assign_customer;
	String m_assign_custname;
    private Date m_assign_date;
	private boolean m_task_cancel;
	private String m_task_check_msg;
	/**
	 * Optional completion rule and message from the task header, applied by __isSurveyValid.
	 */
	private String m_task_check_exp;
	
	private SQLBean m_global_groups;
	
	/**
	 * Must be set through setIntentQuestion before the external activity starts, otherwise
	 * onActivityResult has no target.
	 */
	private Question m_the_question; //link to question for processing external intents
	/**
	 * Target field for RESULT_DONE_BARCODE, set through setIntentBarcode.
	 */
	private BarcodeEditText m_the_barcode;
	/**
	 * Set only by __startMailTask. Its files are deleted when request code 9461905 returns.
	 */
	private AttachedFiles m_attached_files;
	
	/**
	 * Created lazily by playSound and released in onPause.
	 */
	private Beeper m_sound;
	
	NavAppClient m_nav_client;
	
	/**
	 * Any failure while reading extras or rows is caught and shown below, and then no LoaderTask
	 * is started. assign_type and assign_number must parse as integers, and assign_date must parse
	 * as a long holding epoch milliseconds.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "", R.drawable.ic_button_activity_calendar);
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    
    	try {
	    	ParcelableHashMap task = (ParcelableHashMap)getIntent().getExtras().get("task");
	    	
	    	m_dbms = DbmsProvider.getDbms(this);
	    	
	    	m_assign_user = task.getString("assign_user");
	    	m_assign_type = Integer.parseInt(task.getString("assign_type"));
	    	m_assign_number = Integer.parseInt(task.getString("assign_number"));
	    	m_assign_docori = task.getString("assign_docori");
	    	m_assign_customer= task.getString("assign_customer");
	    	String assign_custname = task.getString("customer_name");
	    	m_assign_custname= task.getString("customer_name");
	    	m_assign_date= new Date(Long.parseLong(task.getString("assign_date")));
	    	m_task_code= task.getString("task_code");
	    	String assign_fmtdate= SQLBean.getUserDateTimeFormat().format(m_assign_date);
	    	String assign_comment= task.getString("assign_coment");
	    	m_date_start= new Timestamp(System.currentTimeMillis());

	    	// Task header row: cancel permission, completion check, label and label layout.
	    	SQLBean t= new SQLBean(Constants.TABLE_SFA_TASK_ASKH, new String[] {"task_code"});
	    	t.select(new String[] {m_task_code}, true);
	    	m_task_cancel=(t.getInt("task_cancel")==0 ? false : true);
	    	m_task_check_exp=t.getString("task_check_exp");
	    	m_task_check_msg=t.getString("task_check_msg");
	    	String task_label= t.getString("task_name");
	    	int layout = t.getInt("task_label_layout");
	        // AUTO becomes HORIZONTAL on displays at least 600 wide and VERTICAL otherwise. In the
	        // next step only VERTICAL maps to a vertical LinearLayout; every other stored value,
	        // for example 2 or an unknown 5, gives horizontal.
	        if(layout == LABEL_LAYOUT_AUTO) {
	            if(SystemInfo.isDisplayWidthAtLeast(getWindowManager(), 600))
	            	layout = LABEL_LAYOUT_HORIZONTAL;
	            else
	            	layout = LABEL_LAYOUT_VERTICAL;
	        }
	        
	        m_task_label_layout_orientation = layout == LABEL_LAYOUT_VERTICAL ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL;
	        
	        setTitle(task_label);
	        
	    	m_ask_groups = new SQLBean(Constants.TABLE_SFA_TASK_ASKG, new String[] {"task_code", "group_code"});
	    	m_global_groups = new SQLBean(Constants.TABLE_SFA_TASK_GROUPS, new String[] {"group_code"});
	    	
	    	// Assignment row keyed by user, type, number and customer. Its assign_state decides
	    	// editability, and SaveTask later updates its state and progress.
	    	m_assign = new SQLBean(Constants.TABLE_SFA_TASK_ASSIGN,
	    			new String[] {"assign_user", "assign_type", "assign_number", "assign_customer"});
	    	
			m_assign.setString("assign_user", m_assign_user);
			m_assign.setInt("assign_type", m_assign_type);
			m_assign.setInt("assign_number", m_assign_number);
			m_assign.setString("assign_customer", m_assign_customer);
			m_assign.select(true);
			
	    	int asign_state = m_assign.getInt("assign_state");
	    	m_editable = (asign_state == 1);
	    	
	        // The header select may find no row. saveAll then inserts instead of updating, based
	        // on hasRowSelected.
	        m_resh = new SQLBean(Constants.TABLE_SFA_TASK_RESH,
	        		new String[] {"assign_user", "assign_type", "assign_number"});
	        
			m_resh.setString("assign_user", m_assign_user);
			m_resh.setInt("assign_type", m_assign_type);
			m_resh.setInt("assign_number", m_assign_number);
			m_resh.setString("assign_customer", m_assign_customer);
			m_resh.select(false);
	        
	    	// Only the assignment part of the line key is preset here. saveAll fills task_code,
	    	// ask_code and ask_seqno per question.
	    	m_resl = new SQLBean(Constants.TABLE_SFA_TASK_RESL,
	    			new String[] {"assign_user", "assign_type", "assign_number", "task_code", "ask_code", "ask_seqno"});

			m_resl.setString("assign_user", m_assign_user);
			m_resl.setInt("assign_type", m_assign_type);
			m_resl.setInt("assign_number", m_assign_number);
			
	    	m_resl_bytes = new SQLBean(Constants.TABLE_SFA_TASK_RESL_BYTES,
	    			new String[] {"assign_user", "assign_type", "assign_number", "task_code", "ask_code", "response_chunk"});
	    	m_resl_bytes.setString("assign_user", m_assign_user);
	    	m_resl_bytes.setInt("assign_type", m_assign_type);
	    	m_resl_bytes.setInt("assign_number", m_assign_number);
			
	    	ScrollView scroll = new TasksView(this, this);
			
			// Every view builder reads these statics, so they must be computed before LoaderTask
			// runs.
			PADDING_10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			PADDING_5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
			PADDING_2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		
			RelativeLayout head= (RelativeLayout)((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
			.inflate(R.layout.sfa_survey_head, null);

			TextView  tx_head_nombre= ((TextView)head.findViewById(R.id.sfa_survey_name));
			TextView  tx_head_desc= ((TextView)head.findViewById(R.id.sfa_survey_desc));
			TextView  tx_head_date= ((TextView)head.findViewById(R.id.sfa_survey_date));
			tx_head_nombre.setText(m_assign_custname);
			tx_head_desc.setText(assign_custname);
			tx_head_date.setText(assign_fmtdate);
			
			head.setOnClickListener(
					new HeadClickListener(SurveyActivity.this)
					);
			
			LinearLayout linear = new LinearLayout(this);
			linear.setOrientation(LinearLayout.VERTICAL);
			linear.addView(head, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linear.addView(scroll);
			
			setContentView(linear);
			
	    	// Loading starts after setContentView, so the header and the progress dialog appear
	    	// while the cursors are queried.
	    	LoaderTask l = new LoaderTask(task_label, assign_comment, scroll, m_tasks_containers);
	    	l.execute(new Integer[0]);
    	}
    	catch(Exception err) {
    		LogUtils.showErrorDialog(this, "Unable to start SurveyActivity", err, true);
    	}
	}
	
	public void onDestroy() {
		if(m_nav_client!=null)
			m_nav_client.close();
		
		super.onDestroy();
	}
	
	/**
	 * Stops all location updates and clears the manager. onResume uses the null manager as its
	 * signal to register again.
	 */
	public void onStop() {
    	super.onStop();
		if(m_location_manager != null) {
			LogUtils.debug(this, "onStop", "Removing " + m_location_listeners.size() + " location listener(s)");
			for(Iterator it = m_location_listeners.iterator(); it.hasNext(); ) {
				LocationListener listener = (LocationListener)it.next();
				m_location_manager.removeUpdates(listener);
			}
			m_location_manager = null;
		}
	}
	
    public void onPause() {
        super.onPause();
        if(m_sound != null) {
        	m_sound.release();
        	m_sound = null;
        }
        
    }
    
    private static boolean m_nfc_data_changed=false;
    
    /**
     * m_nfc_data_changed is static and is set by answerQuestionAction, so any live SurveyActivity
     * rebuilds itself on its next resume to show answers written outside it. The flag is cleared
     * first, so only one recreate happens.
     */
    protected void onResume() {
        super.onResume();
        if (m_nfc_data_changed){
        	m_nfc_data_changed=false;
        	recreate();
        }
        else if(m_location_manager == null && !m_location_listeners.isEmpty()) {
        	__registerLocationListeners();
        }
    }

    /**
     * Picks the best enabled provider asking for fine accuracy and low power. Each listener gets
     * the last known fix at once and then every update (0 ms, 0 m). When no provider is found
     * nothing is registered, yet m_location_manager stays set, so onResume does not retry until
     * onStop clears it.
     */
    private void __registerLocationListeners() {
		m_location_manager = (LocationManager)getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		String provider = m_location_manager.getBestProvider(criteria, true);
		LogUtils.debug(this, "__registerLocationListeners", "Location provider is " + provider);
		if(provider != null) {
			for(Iterator it = m_location_listeners.iterator(); it.hasNext(); ) {
				LocationListener listener = (LocationListener)it.next();
				Location location = m_location_manager.getLastKnownLocation(provider);
				if(location != null)
					listener.onLocationChanged(location);
				m_location_manager.requestLocationUpdates(provider, 0, 0, listener);
			}
		}
    }

	
	/**
	 * In edit mode back saves first: SaveTask runs with state 1, the value that marks an
	 * assignment editable on load, and then finishes with RESULT_OK. Read-only forms close
	 * directly with the slide animation.
	 */
	public void onBackPressed() {
		if(m_editable) {
			(new SaveTask(false)).execute(1);
		}
		else {
			super.onBackPressed();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
	
	/**
	 * Every item is added once here; onPrepareOptionsMenu decides which ones show.
	 */
	public boolean onCreateOptionsMenu(Menu options_menu) {
		//menu editable
        MenuItem item = options_menu.add(ID_MENU_GROUP_CLOSE, ID_MENU_TASK_CLOSE, 1, DICConfig.getLabel("menu_ticket_close"));
    	item.setIcon(R.drawable.ic_menu_sfa_close2);
    	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	
    	item = options_menu.add(ID_MENU_GROUP_CLOSE, ID_MENU_TASK_PRINT_AND_CLOSE, 2, DICConfig.getLabel("menu_ticket_print"));
    	item.setIcon(R.drawable.ic_menu_sfa_print);
    	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	
		item = options_menu.add(Menu.NONE, ID_MENU_TASK_CANCEL, 3, DICConfig.getLabel("menu_ticket_cancel"));
		item.setIcon(R.drawable.ic_menu_cancel);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

    	//menu readonly
    	item = options_menu.add(ID_MENU_GROUP_PRINT, ID_MENU_TASK_PRINT, 4, DICConfig.getLabel("menu_ticket_print"));
		item.setIcon(R.drawable.ic_menu_sfa_print);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
    	item = options_menu.add(ID_MENU_GROUP_PRINT, ID_MENU_TASK_MAIL, 5, DICConfig.getLabel("menu_ticket_mail"));
    	item.setIcon(R.drawable.ic_menu_sfa_mail);
    	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    	
    	item = options_menu.add(ID_MENU_GROUP_PRINT, ID_MENU_TASK_SYNC, 6, DICConfig.getLabel("menu_activity_synchronize"));
    	item.setIcon(R.drawable.ic_menu_sync_sync);
    	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

    	item = options_menu.add(Menu.NONE, ID_MENU_TASK_EXPAND_COLLAPSE, 7, DICConfig.getLabel("menu_activity_synchronize"));
    	item.setIcon(R.drawable.ic_menu_sfa_collapse);
    	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	
    	item = options_menu.add(Menu.NONE, ID_MENU_TASK_RELOAD_ACT, 8, DICConfig.getLabel("menu_activity_sfa_reload"));
		item.setIcon(R.drawable.ic_menu_sfa_reload);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(options_menu);
	}
	
	public boolean onPrepareOptionsMenu(Menu options_menu) {
    	// Close and print-and-close appear only while editable and when __isCompleted passes; that
    	// check also flags the first missing required answer. Read-only forms show print, mail and
    	// sync instead.
    	options_menu.setGroupVisible(ID_MENU_GROUP_CLOSE, m_editable && __isCompleted());
    	options_menu.setGroupVisible(ID_MENU_GROUP_PRINT, !m_editable);
    	// Cancel needs both edit mode and task_cancel set in the task header.
    	options_menu.findItem(ID_MENU_TASK_CANCEL).setVisible(m_editable && m_task_cancel);

    	options_menu.findItem(ID_MENU_TASK_EXPAND_COLLAPSE).setIcon(m_tasks_expanded ?
				R.drawable.ic_menu_sfa_collapse : R.drawable.ic_menu_sfa_expand);
    	
		options_menu.findItem(ID_MENU_TASK_RELOAD_ACT).setVisible(true);
		
		return super.onPrepareOptionsMenu(options_menu);
	}

	
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		
		try {
			switch(item.getItemId()) {
        	// Close saves with state 2 only after __isSurveyValid passes. SaveTask then finishes
        	// with RESULT_OK.
        	case ID_MENU_TASK_CLOSE:
        		//validate mandatory
				if(this.__isSurveyValid()){
					(new SaveTask(false)).execute(2);
				}
        		break;
    			
        	case ID_MENU_TASK_CANCEL:
	        	new AlertDialog.Builder(this)
        			.setIcon(android.R.drawable.ic_dialog_alert)
        			.setTitle(DICConfig.getLabel("action_cancel"))
			       	.setMessage(DICConfig.getLabel("survey_message_cancel"))
			       	.setPositiveButton(DICConfig.getLabel("action_yes"),new CancelConfirmListener(this)
			       	)
			       	.setNegativeButton(DICConfig.getLabel("action_no"), null).show();
        		break;
        		
			case ID_MENU_TASK_PRINT:
				__startPrintTask();
				break;
				
			case ID_MENU_TASK_MAIL:
	            __startMailTask();
				break;
    			
			// Sync is limited to this assignment's rows in the assignment and response header
			// tables. Its result arrives as INTENT_RESULT_TYPE_SYNC, which finishes this activity
			// with RESULT_OK.
			case ID_MENU_TASK_SYNC: {
				IntentFactory.startSyncTablesWithConditions(this, INTENT_RESULT_TYPE_SYNC, new String[] {
						Constants.tableOf(Constants.TABLE_SFA_TASK_ASSIGN),
						Constants.tableOf(Constants.TABLE_SFA_TASK_RESH),
						}, new String[] {
						"assign_user = '" + m_assign_user + "' AND " +
		    			"assign_type = '" + m_assign_type + "' AND " +
		    			"assign_number = " + m_assign_number,
						"assign_user = '" + m_assign_user + "' AND " +
		    			"assign_type = '" + m_assign_type + "' AND " +
		    			"assign_number = " + m_assign_number
						},
						true, true);

				break;
			}
			
			// The extra true makes SaveTask lock the form and start printing after closing,
			// instead of finishing.
			case ID_MENU_TASK_PRINT_AND_CLOSE: //menu editable close + print
				if(__isSurveyValid()){
					(new SaveTask(false)).execute(2, true);
				}
				break;
				
				
			// Applies the new state to every group body and toggle icon, then invalidates the menu
			// so onPrepareOptionsMenu swaps the expand/collapse icon.
			case ID_MENU_TASK_EXPAND_COLLAPSE: {
				m_tasks_expanded = !m_tasks_expanded;

				for(Iterator it = m_tasks_containers.iterator(); it.hasNext(); ) {
					TaskContainer container = (TaskContainer)it.next();
					container.getLayout().setVisibility(m_tasks_expanded ? View.VISIBLE : View.GONE);
					container.getImageView().setImageResource(m_tasks_expanded ?
							R.drawable.ic_icon_survey_group_close : R.drawable.ic_icon_survey_group_open);
				}
				this.invalidateOptionsMenu();
				break;
			}
			
			// recreate runs onCreate again, which reloads the form from the database.
			case ID_MENU_TASK_RELOAD_ACT: {
				recreate();
				break;
			}
			
			default: break;
			}
		} catch (Exception e) {
			LogUtils.showErrorDialog(this, "handling option " + item.getItemId(), e, false);
		}
		
		return false;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		LogUtils.debug(this, "onActivityResult", "requestCode=" + requestCode + " resultCode=" + resultCode);
		
  		try {
	        switch (requestCode) {
	        // Media results share one pattern. The media handler takes the new content, its
	        // toString becomes the question value, and valueChanged(true) notifies the question. A
	        // result other than RESULT_OK only shows a toast.
	        case INTENT_RESULT_TYPE_PHOTO: {
		        if (resultCode == Activity.RESULT_OK) {
		        	m_the_question.getMediaHandler().setJpegImage();
		        	m_the_question.setValue(m_the_question.getMediaHandler().toString());
		        	m_the_question.valueChanged(true);
		        } else {
		            Toast.makeText(this, "Photo capture cancelled", Toast.LENGTH_LONG).show();
		        }
		        break;
	        }
					
			case INTENT_RESULT_TYPE_VIDEO: {
				if (resultCode == Activity.RESULT_OK) {
					m_the_question.getMediaHandler().setVideoUri(data.getData());
					m_the_question.setValue(m_the_question.getMediaHandler().toString());
					m_the_question.valueChanged(true);
				} else {
					Toast.makeText(this, "Video capture cancelled", Toast.LENGTH_LONG).show();
				}
				break;
			}

			case INTENT_RESULT_TYPE_VIDEO_EXT: {
				if (resultCode == Activity.RESULT_OK) {
					m_the_question.getMediaHandler().setVideoUri(data.getData());
					m_the_question.setValue(m_the_question.getMediaHandler().toString());
					m_the_question.valueChanged(true);
				} else {
					Toast.makeText(this, "Video capture cancelled", Toast.LENGTH_LONG).show();
				}
				break;
			}

			case INTENT_RESULT_TYPE_AUDIO: {
	
				if (resultCode == Activity.RESULT_OK) {
					m_the_question.getMediaHandler().setAudioUri(data.getData());
					m_the_question.setValue(m_the_question.getMediaHandler().toString());
					m_the_question.valueChanged(true);
				} else {
					Toast.makeText(this, "Audio capture cancelled", Toast.LENGTH_LONG).show();
				}
				break;
			}

			// An empty or missing canvas byte array resets the question instead of storing an
			// image.
			case INTENT_RESULT_TYPE_CANVAS: {
				if (resultCode == Activity.RESULT_OK) {
					byte[] content = data.getByteArrayExtra(MediaCanvasActivity.EXTRA_CANVAS);
					if (content!= null && content.length!=0){
						m_the_question.getMediaHandler().setImageBytes(data.getByteArrayExtra(MediaCanvasActivity.EXTRA_CANVAS));
						m_the_question.setValue(m_the_question.getMediaHandler().toString());
						m_the_question.valueChanged(true);
					}else{
						// save empty means delete handler
						m_the_question.resetUIData();
					}
				} else {
					Toast.makeText(this, "Draw canvas cancelled", Toast.LENGTH_LONG).show();
				}
				break;
			}

			case INTENT_RESULT_TYPE_FILE: {
				if (resultCode == Activity.RESULT_OK) {
					Uri uri = data.getData();
	
					m_the_question.getMediaHandler().setFileUri(uri);
					m_the_question.setValue(m_the_question.getMediaHandler().toString());
					m_the_question.valueChanged(true);
				} else {
					Toast.makeText(this, "File selection cancelled", Toast.LENGTH_LONG).show();
				}
				break;
			}

			// Every START_POS question with the returned ask_code gets terminal|serie|number as
			// its value; for example terminal T1, serie A and numero 42 give T1|A|42. A missing
			// ask_code or serie shows the toast, and a cancelled result does nothing.
			case INTENT_RESULT_TYPE_ORDER: {
				if (resultCode == Activity.RESULT_OK) {
					String ask_code = data.getStringExtra("ask_code");
					String order_serie = data.getStringExtra("serie");
					int order_number = data.getIntExtra("numero", 0);
					
					if(ask_code != null && order_serie != null) {
						for(Iterator it = m_questions.iterator(); it.hasNext(); ) {
							Question question = (Question)it.next();
							if((question.getAskType() == Question.TYPE_START_POS) &&
									question.getAskCode().equals(ask_code)) {
	
								question.setValue(POSConfig.getString("terminal_id") + "|" + order_serie + "|" + order_number);
								TextView tv= question.getTextView();
								tv.setText(question.getValue());
								question.setPOSOrderIcon();
							}
						}
					} else {
						Toast.makeText(this, "Order not completed", Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
			
			case INTENT_RESULT_TYPE_SYNC: {
				setResult(Activity.RESULT_OK, new Intent());
				finish();
				break;
			}
			
			// A blank NFC result stores null. The button label only changes for a non-null
			// reference. The widget must be a LinearLayout whose first child is the button,
			// otherwise the cast fails into the catch below.
			case INTENT_RESULT_TYPE_NFC: {
				if (resultCode == Activity.RESULT_OK) {
					String softRef=StringUtils.nullIfBlank(
							 data.getStringExtra("RESULT_NFC"));
					m_the_question.setValue(softRef);
					
					Button b = (Button)((LinearLayout)m_the_question.getUIWidget().view).getChildAt(0);// button
					// update button label
					if (softRef!=null){
						b.setText(DICConfig.getLabel("sfa_nfc_button_not_empty"));
					}
				}
				break;
			}
			
			case RESULT_DONE_BARCODE: {
				if (resultCode == Activity.RESULT_OK) {
					String contents= data.getStringExtra("SCAN_RESULT");
	            	m_the_barcode.setText(contents+"\n");
				}
				break;
			}
			
			
			// The picker's selected-value goes into the first child of the question's widget,
			// which must be an EditText. A missing key leaves the field unchanged.
			case RESULT_DONE_SOFTREF: {
				if (resultCode == Activity.RESULT_OK) {
					
					EditText inputText= (EditText) ((LinearLayout)m_the_question.getUIWidget().view)
		                     .getChildAt(0);

				   Bundle bundle = data.getExtras();
					if (bundle!=null && bundle.containsKey("selected-value")){
					    inputText.setText(bundle.getString("selected-value"));
						
				    }
				}
				break;
			}
			
			// Only __startMailTask sets m_attached_files, so this removes the files prepared for
			// the last mail.
			case 9461905:
				if(m_attached_files != null)
					m_attached_files.deleteFiles();
				break;

			default: {
				LogUtils.warn(this, "onActivityResult", "unssupported return code " + requestCode);
				break;
			}
    	}		
	} catch (Exception e) {
		LogUtils.showErrorDialog(SurveyActivity.this, "onActivityResult", e, false);
	}
}
	
	public boolean isEditable() {
		return m_editable;
	}
	
	public String getSurveyDbms() {
		return m_dbms;
	}
	
	public int getAssignType() {
		return m_assign_type;
	}
	
	public int getAssignNumber() {
		return m_assign_number;
	}
	
	public String getAssignUser() {
		return m_assign_user;
	}
	
	public String getSurveyDocori() {
		return m_assign_docori;
	}
	
	public String getSurveyCustomer() {
		return m_assign_customer;
	}
	
	/**
	 * Only one pending target is kept, so a later call replaces an earlier one before its result
	 * arrives.
	 */
	public void setIntentQuestion(Question q) {
		m_the_question = q;
	}
	
	public void setIntentBarcode(BarcodeEditText b) {
		m_the_barcode = b;
	}
	
    /**
     * Recreates the beeper if onPause released it.
     */
    public void playSound(int count) {
    	if(m_sound == null)
    		m_sound = new Beeper(this);
    	m_sound.playSound(count);
    }

    public void startPOSOrder(Intent launchIntent) {
    	(new StartPosOrderTask(this, false, launchIntent)).execute(1);
    }
    
    /**
     * Location counts as available when GPS or network location is enabled. Then only a listener
     * bound to the question and its text view is queued, and it receives fixes once
     * __registerLocationListeners runs. Otherwise the location settings screen opens and this
     * activity finishes.
     */
    public void startGPS(Question question, TextView tv) {
		LogUtils.info(this, "__startGPS", "Starting GPS..");
		boolean available = false;
 
		SystemInfo si = new SystemInfo(this);
		
		if(si.isGpsEnabled() || si.isNetworkLocationEnabled()) {
			available = true;
		}

		if(available) {
			LogUtils.debug(this, "__startGPS", "Location listener set for field " + question.getAskText());
			m_location_listeners.add(new GpsLocationListener(question, tv));
		} else {
	        try {
	            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(intent);
				finish();
	        }
	        catch(Exception err) {
	        	LogUtils.showErrorDialog(this, "Unable to start GPS Settings", err, true);
	        }
		}
    }


	/**
	 * Removes every stored chunk of this question's binary answer for the assignment, across all
	 * seqnos, since ask_seqno is not in the filter. saveAll calls it before writing new chunks.
	 */
	public void deleteQuestionBytes(Question question) {
		this.getContentResolver().delete(Constants.TABLE_SFA_TASK_RESL_BYTES,
				"assign_user = ? AND assign_type = ? AND assign_number = ? AND ask_code = ?", new String[] {
				m_assign_user, String.valueOf(m_assign_type), String.valueOf(m_assign_number), question.getAskCode()
				});
	}
	
	/**
	 * Removes every EAN response row of this assignment.
	 */
	public void deleteQuestionEans(Question question){
		this.getContentResolver().delete(Constants.TABLE_SFA_TASK_RESL_EANS,
				"assign_user = ? AND assign_type = ? AND assign_number = ?", new String[] {
				m_assign_user, String.valueOf(m_assign_type), String.valueOf(m_assign_number)
				});
	}
    
	public void evalGroupsOrQuestions(Question trigger_question) {
		// A locked trigger means this call came from a value change made while that same question
		// was being evaluated. Returning stops the recursion.
		if(trigger_question != null && trigger_question.isLocked()) {
			LogUtils.debug(this, "__evalGroupsOrQuestions", "recursive evaluation of question " + trigger_question);
			return;
		}
		
		//to evaluate a target, ALL values must be filled, even not visible questions.
    	HashMap assoc = __getColumnValues(0); 

    	if(trigger_question != null) {
    		//prevent recursion if the value of a field is changed during evaluation
    		trigger_question.lock();
    	}
    	// Groups are evaluated only against the seqno 0 value map, while the trigger question
    	// stays locked.
    	for(Iterator it = m_groups2eval.iterator(); it.hasNext(); ) {
    		QuestionGroup group = (QuestionGroup)it.next();
    		if(group.hasEvaluableCondition(trigger_question))
    			group.eval(true, assoc);
    	}
    	if(trigger_question != null)
    		trigger_question.unlock();
	
		// Questions are visited in m_questions order, and the value map is rebuilt only when the
		// seqno changes. Originals therefore use the seqno 0 map and each run of copies uses its
		// own map; for example the order 0,0,1,1,2 builds maps for 0, then 1, then 2. Each
		// question is locked while it evaluates, so value changes it makes cannot re-enter it.
		int curr_seqno = 0;
    	for(Iterator it = m_questions.iterator(); it.hasNext(); ) {
    		Question question = (Question)it.next();
    		if(question.hasEvaluableCondition(trigger_question)) {
    			if(curr_seqno != question.getAskSeqno()) {
    				curr_seqno = question.getAskSeqno();
    				assoc = __getColumnValues(curr_seqno);
    			}
    			
    	    	question.lock();
    	    	
    	    	question.eval(false, assoc);

    	    	question.unlock();
    		}
    	}
		
	}
    
    /**
     * Maps ask_code to the current value for each non-virtual question that belongsToSeqno(seqno)
     * or has seqno 0. When a copy shares its original's ask code, the copy comes later in
     * m_questions and overwrites the original's entry.
     */
    private HashMap __getColumnValues(int seqno) {
    	//to evaluate a target, ALL values must be filled, even not visible questions
    	HashMap assoc = new HashMap();
    	
		for(Iterator it = m_questions.iterator(); it.hasNext(); ) {
			Question q = (Question)it.next();
    		
			if(!q.isVirtual() && (q.belongsToSeqno(seqno) || q.getAskSeqno() == 0)) {
				assoc.put(q.getAskCode(), q.getValue());
			}
		}
		
		return assoc;
    }

	/**
	 * Returns the live list, so callers see and affect later additions.
	 */
	public ArrayList getQuestions() {
		return m_questions;
	}
	
	public String getTaskCode() {
		return m_task_code;
	}
	
	/**
	 * Builds the read-only attribute blocks. Rows come ordered by attr_order, and a new block
	 * starts whenever group_code differs from the previous row, so a group interrupted by another
	 * one shows as two blocks. Each row is also recorded in m_attributes for printing. The cursor
	 * is closed here.
	 */
	private void __addFormAssignAttr(Cursor attr_cursor, 
			LinearLayout parent_linear_layout,
			String assign_comment,
			ArrayList containers) {
		
    	LinearLayout linear_layout = new LinearLayout(SurveyActivity.this);
    	linear_layout.setOrientation(LinearLayout.VERTICAL);

		// A non-blank assignment comment becomes the first, italic entry of the first block.
		if(assign_comment != null && assign_comment.trim().length() > 0) {
			TextView attr_text = new TextView(SurveyActivity.this);
			attr_text.setText(assign_comment);
			attr_text.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
			attr_text.setPadding(PADDING_5, PADDING_5, PADDING_5, PADDING_5);
			attr_text.setBackgroundResource(R.drawable.round_border_darkgray);
			linear_layout.addView(attr_text);
		}
		
		String curr_group = null;
		while(attr_cursor.moveToNext()) {
			String attr_group = StringUtils.trimOrEmpty(attr_cursor.getString(attr_cursor.getColumnIndexOrThrow("group_code")));
			
			if(curr_group != null && !curr_group.equals(attr_group)) {
				__addQuestionGroup2Layout(true, parent_linear_layout, linear_layout, curr_group, null, containers);

				linear_layout = new LinearLayout(SurveyActivity.this);
		    	linear_layout.setOrientation(LinearLayout.VERTICAL);
			}
			
	    	LinearLayout line = new LinearLayout(SurveyActivity.this);
	    	line.setOrientation(m_task_label_layout_orientation);
	    	
			TextView attr_label = new TextView(SurveyActivity.this);
			TextView attr_value = new TextView(SurveyActivity.this);
			
			String label = StringUtils.trimOrEmpty(attr_cursor.getString(attr_cursor.getColumnIndexOrThrow("attr_label")));
			String value = StringUtils.trimOrEmpty(attr_cursor.getString(attr_cursor.getColumnIndexOrThrow("attr_value")));
			boolean print = (attr_cursor.getInt(attr_cursor.getColumnIndexOrThrow("attr_print"))==0 ? false : true);
			
			attr_label.setText(label);
			
			// Values that start with an action prefix become tappable commands. Plain values get a
			// bordered box.
			if(!__colorizeLabelActionOrSetText(attr_value, value)) {
				attr_value.setBackgroundResource(R.drawable.round_border_darkgray);
			}
			
			AttributeItem item = new AttributeItem(label, value, print);
			m_attributes.add(item);
			
			attr_label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
			attr_label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			attr_label.setPadding(PADDING_5, PADDING_5, PADDING_5, PADDING_5);
			attr_value.setPadding(PADDING_5, PADDING_5, PADDING_5, PADDING_5);
	    	
	    	if(m_task_label_layout_orientation == LinearLayout.HORIZONTAL) {
	    		attr_label.setGravity(Gravity.RIGHT);
	    		line.addView(attr_label, new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.30f));
	    		line.addView(attr_value, new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.7f));
	    	}
	    	else {
	    		line.addView(attr_label);
	    		line.addView(attr_value);
	    	}
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = PADDING_5;
			linear_layout.addView(line, params);
			
			curr_group = attr_group;
		}
		attr_cursor.close();
		
		// Flushes the last block. With a comment but no attribute rows, this block holds only the
		// comment and has an empty title.
		if(linear_layout.getChildCount() > 0) {
			__addQuestionGroup2Layout(true, parent_linear_layout, linear_layout, curr_group, null, containers);
		}
	}
	
	/**
	 * Only the distinct group codes of the EAN rows are used here. Each code becomes one EAN-list
	 * question, added to m_questions, in its own block. The cursor order group_code, ean_code
	 * keeps the blocks in group order.
	 */
	private void __addFormAssignEans(Cursor eans_cursor,
			LinearLayout parent_linear_layout,
	        ArrayList containers) throws SQLException {
			
		ArrayList groups = new ArrayList();
		while(eans_cursor.moveToNext()) {
			String group_code = eans_cursor.getString(eans_cursor.getColumnIndexOrThrow("group_code"));
			
			if(!groups.contains(group_code))
				groups.add(group_code);
		}
		
		for(Iterator it = groups.iterator(); it.hasNext(); ) {
			String group_code = (String)it.next();
			
			Question question = new Question(this);
			m_questions.add(question);
			
	    	LinearLayout linear_layout = new LinearLayout(SurveyActivity.this);
	    	linear_layout.setOrientation(LinearLayout.VERTICAL);
	    	
			QuestionWidget qw = QuestionWidget.createEanList(question, group_code, m_assign_user, m_assign_type, m_assign_number);
			linear_layout.addView(qw.view);
			
			question.setUIWidget(qw);
			
			ArrayList eans_questions = new ArrayList();
			eans_questions.add(question);
			
			__addQuestionGroup2Layout(false, parent_linear_layout, linear_layout, group_code, eans_questions, containers);
		}
		eans_cursor.close();
	}
	
	/**
	 * Groups consecutive question rows with the same group_code into one block. When the group
	 * changes, the finished block is added and, if it repeats, its saved copies are rebuilt before
	 * the next block starts. This keeps copies right after their original both on screen and in
	 * m_questions.
	 */
	private void __addFormQuestions(Cursor lines_cursor,
    		LinearLayout parent_linear_layout,
    		ArrayList containers) throws ParseException {
		
		String curr_group = null;
		boolean group_repeat = false;
		ArrayList curr_questions = new ArrayList();
		LinearLayout linear_layout = null;
		
	   	while(lines_cursor.moveToNext()) {
    		String ask_group = StringUtils.trimOrEmpty(lines_cursor.getString(lines_cursor.getColumnIndex("group_code")));
    		boolean ask_repeat = (lines_cursor.getInt(lines_cursor.getColumnIndex("group_repeat")) == 0 ? false : true);
    		
	   		// curr_group starts as null, so the first row always opens a block.
	   		if(curr_group == null || !curr_group.equals(ask_group)) {
		   		if(linear_layout != null) {
		   			__addQuestionGroup2Layout(false, parent_linear_layout, linear_layout, curr_group, curr_questions, containers);

		   			if(group_repeat)
		    			__duplicateQuestionsInGroup(parent_linear_layout,
		    					curr_group, curr_questions, containers);
		    		
		    		curr_questions.clear();
		    	}
		    	
		    	linear_layout = new LinearLayout(SurveyActivity.this);
		    	linear_layout.setOrientation(LinearLayout.VERTICAL);
		    	
		    	curr_group = ask_group;
	    	}
	   		else {
	   			// inside a group the repeat flag of its first question applies
	   			ask_repeat = group_repeat;
	   		}
	   		
		    	// Each question gets its index in m_questions and seqno 0, then load is called
		    	// with the shared line and byte rows.
		    	Question question = new Question(SurveyActivity.this, m_questions.size(), m_task_code, 0, lines_cursor);
		    	
		    	question.load(m_resl, m_resl_bytes);
				m_questions.add(question);
	    		curr_questions.add(question);

	    		__addQuestionItem2Layout(question, linear_layout);
	    		
	    		//group_repeat
	    		group_repeat = ask_repeat;
	    	}
	    	
			lines_cursor.close();
			
			// Flushes the last group the same way, including its copies.
			if(linear_layout != null) {
				if(linear_layout.getChildCount() > 0) {
					__addQuestionGroup2Layout(false, parent_linear_layout, linear_layout, curr_group, curr_questions, containers);
					if(group_repeat)
		    			__duplicateQuestionsInGroup(parent_linear_layout, curr_group, curr_questions, containers);
				}
			}
	}

	/**
	 * Finds each seqno above 0 that has saved responses for a question of this group, in ascending
	 * order. For each one it copies the whole group with that seqno, loads the answers and adds
	 * the copy as its own block. A copy therefore only reappears once a row with its seqno exists,
	 * such as one written by __insertRepeatedResponses.
	 */
	private void __duplicateQuestionsInGroup(LinearLayout parent_linear_layout,
			String curr_group, ArrayList curr_questions, ArrayList containers)
			throws ParseException {

		// duplicate question
		Cursor repeated_questions_seqno = this.getContentResolver().query(
				Constants.TABLE_SFA_TASK_RESL,
				new String[] { "DISTINCT ask_seqno" },"assign_user = ? AND assign_type = ? AND assign_number = ? AND task_code = ? AND ask_seqno > 0 AND ask_code IN ("
										+ "SELECT ask_code "
										+ "  FROM "+Constants.tableOf(Constants.TABLE_SFA_TASK_ASKL)
										+ "  WHERE task_code = ? "
										+ "   AND group_code = ?)",
									new String[] { m_assign_user, String.valueOf(m_assign_type), String.valueOf(m_assign_number), m_task_code, m_task_code, curr_group }, "ask_seqno");

		while (repeated_questions_seqno.moveToNext()) {
			int seq_no = repeated_questions_seqno.getInt(0);
			LinearLayout seq_linearlayout = new LinearLayout(this);
			seq_linearlayout.setOrientation(LinearLayout.VERTICAL);

			ArrayList seq_questions = new ArrayList();

			for (Iterator it = curr_questions.iterator(); it.hasNext();) {
				Question seq_question = ((Question) it.next())
						.duplicate(seq_no);
				seq_question.load(m_resl, m_resl_bytes);
				seq_questions.add(seq_question);
				m_questions.add(seq_question);
				__addQuestionItem2Layout(seq_question, seq_linearlayout);
			}

			__addQuestionGroup2Layout(false, parent_linear_layout,
					seq_linearlayout, curr_group, seq_questions,
					containers);

		}

		repeated_questions_seqno.close();

	}

	/**
	 * Reuses the shared m_resl, so clear comes first to drop values left over from loading or
	 * saving. It inserts an empty open answer for one ask code at seqno next_seqno + 1; for
	 * example 2 gives a row with seqno 3.
	 */
	final void __insertRepeatedResponses(int next_seqno,
			String original_ask_code) throws SQLException {

		m_resl.clear();
		m_resl.setString("assign_user", m_assign_user);
		m_resl.setInt("assign_type", m_assign_type);
		m_resl.setInt("assign_number", m_assign_number);
		m_resl.setString("task_code", m_task_code);
		m_resl.setString("ask_code", original_ask_code);
		m_resl.setInt("ask_seqno", next_seqno+1);
		m_resl.setString("response_text", "");// default value
		m_resl.setInt("response_state", Constants.RESPONSE_STATE_OPEN);
		m_resl.insert();
	}
	
	/**
	 * Expects a non-empty list of copies from one group, since the seqno and group come from its
	 * first element. It deletes the saved lines of that seqno for every question of the group and
	 * warns when nothing matched. It then calls delete on each question, so saveAll, which checks
	 * isDeleted, does not write them back.
	 */
	final void __deleteRepeatedResponses(ArrayList seq_questions) {
		int affected_rows = this
				.getContentResolver()
				.delete(Constants.TABLE_SFA_TASK_RESL,
						Constants.tableOf(Constants.TABLE_SFA_TASK_RESL) +".assign_user = ? AND\n" +
						Constants.tableOf(Constants.TABLE_SFA_TASK_RESL) +".assign_type = ? AND\n" +
						Constants.tableOf(Constants.TABLE_SFA_TASK_RESL) +".assign_number = ? AND\n" +
						Constants.tableOf(Constants.TABLE_SFA_TASK_RESL) +".task_code = ? AND\n" +
						Constants.tableOf(Constants.TABLE_SFA_TASK_RESL) +".ask_seqno = ? AND\n" +
						Constants.tableOf(Constants.TABLE_SFA_TASK_RESL) +".ask_code IN\n" + // subselect
							"("
							+ "SELECT ask_code "
							+ "  FROM "+Constants.tableOf(Constants.TABLE_SFA_TASK_ASKL)
							+ "  WHERE group_code = ?"
							+")"
				,
						new String[] { m_assign_user,
								String.valueOf(m_assign_type),
								String.valueOf(m_assign_number), m_task_code,
								String.valueOf(((Question) seq_questions.get(0)).getAskSeqno()),
								((Question) seq_questions.get(0)).getGroupCode() });	
		if (affected_rows==0){
		LogUtils.warn(this, "__deleteRepeatedResponses",
				"Failed to delete repeated response with seqno " + ((Question)seq_questions.get(0)).getAskSeqno() );
		}
		
		for(Iterator it = seq_questions.iterator(); it.hasNext(); ) {
    		Question q = (Question)it.next();
    		q.delete();
		}
	}
	
	private void __addQuestionItem2Layout(
			Question question, 
    		LinearLayout parent_linear_layout) throws ParseException {
		
		boolean is_action = false;
		
		TextView label_textview = question.getLabelView();

    	// An action label replaces the input, and the line then holds only the full-width label.
    	// Required non-action questions get an underlined label.
    	is_action = __colorizeLabelActionOrSetText(label_textview, question.getAskText());
    	
		if(!is_action && question.isRequired()) {
			label_textview.setPaintFlags(label_textview.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}
		
    	LinearLayout line = new LinearLayout(this);
    	// The content description is the task code and ask code joined by a comma, for example
    	// T01,Q05.
    	String qid= question.getTaskCode()+","+question.getAskCode()	;
    	
    	line.setContentDescription(qid);
    	line.setOrientation(m_task_label_layout_orientation);
    	
    	if(is_action) {
    		line.addView(label_textview, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		parent_linear_layout.addView(line);
    	}
    	else {
    		label_textview.setPadding(PADDING_5, PADDING_5, PADDING_5, PADDING_5);
    	
			QuestionWidget qw = QuestionWidget.create(question);
			
			// When QuestionWidget.create returns null, neither the label nor the line is added.
			if(qw != null) {
				View w = qw.view;
				question.setUIWidget(qw);
				
				// TextView widgets are registered so later GPS and POS order results can write
				// into them.
				if(w instanceof TextView) {
					question.setTextView((TextView)w);
				}
				
		    	if(m_task_label_layout_orientation == LinearLayout.HORIZONTAL) {
		    		label_textview.setGravity(Gravity.RIGHT);
		    		line.addView(label_textview, new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.30f));
		    		line.addView(w, new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.7f));
		    	}
		    	else {
		    		line.addView(label_textview);
		    		if(!is_action)
		    			line.addView(w);
		    	}
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.bottomMargin = PADDING_5;
				parent_linear_layout.addView(line, params);
				
				if(!m_editable && question.getAskType() != Question.TYPE_START_POS) {
					w.setEnabled(false);
				}
			}
    	}		
	}
	
	/**
	 * Runs two optional checks: the task expression, then a validate script. The expression is
	 * evaluated once per run of equal seqno in m_questions, and curr_seqno starts at -1 so the
	 * first question always triggers it. A result of 0 shows the task message and fails; an
	 * ExpressionException is only logged and counts as passing.
	 */
	private boolean __isSurveyValid() {
		if(m_task_check_exp!=null){
			HashMap assoc= __getColumnValues(0);
			
			int curr_seqno = -1;
	    	for(Iterator it = m_questions.iterator(); it.hasNext(); ) {
	    		Question question = (Question)it.next();
	    		
	    		if(curr_seqno!= question.getAskSeqno()) {
    				curr_seqno = question.getAskSeqno();
    				assoc = __getColumnValues(curr_seqno);
    				
					try {
						double result = ExpressionParser.parse(assoc, m_task_check_exp).evaluateWithEmptyContext();
						
						if (result==0){
							AlertDialog.Builder builder= new AlertDialog.Builder(this);
							builder.setIcon(R.drawable.alert_warning);
							builder.setTitle(Html.fromHtml("<font color='#FF0000'><b>"+
							        DICConfig.getLabel("title_warning") +
							        "</b></font>"));
							
							builder.setMessage(Html.fromHtml("<b>"+
									m_task_check_msg+
									"<b/>"));
							
							builder.setPositiveButton(DICConfig.getLabel("action_ok"),new ValidateErrorListener(SurveyActivity.this));
							AlertDialog alertDialog= builder.create();
							alertDialog.show();
							return false;
						}
						
					} catch (ExpressionException err) {
						LogUtils.error(this, "eval", "Error parsing task expression expression <" + m_task_check_exp + "> values=" + assoc, err);
					}
				}
		
			}
		}
		
		//Check script assign_validate
		String script_name = Constants.tableOf(Constants.TABLE_SFA_TASK_ASSIGN) +".validate";
		// The script named after the assignment table plus .validate blocks the close only when it
		// returns Boolean false. Any other result, including null, lets it pass.
		ScriptRunner script= ScriptRunner.getInstance(this);
		if(script.hasScript(script_name)){
			Object script_result= script.execute(this, this,
							script_name,
							null);
					if(script_result instanceof Boolean) {
						boolean result= (Boolean)script_result;
						if (!result){
							return false;
						}
					}
		}
		
		return true;
	}
	
    /**
     * Builds the printable document and hands it, with the assignment keys, to
     * SurveyPrintActivity.
     */
    private void __startPrintTask() throws IOException, SQLException {
		FormaterBuffers buffers = this.__getDocumentPrintable();

		Intent print_intent = new Intent(SurveyActivity.this, SurveyPrintActivity.class);
		print_intent.putExtra("print_buffers", buffers);
		print_intent.putExtra("assign_user",m_assign_user);
		print_intent.putExtra("assign_type",m_assign_type);
		print_intent.putExtra("assign_number",m_assign_number);
		print_intent.putExtra("task_code",m_task_code);
		startActivity(print_intent);
    }
    
    /**
     * Builds the same document for mail. Its HTML form becomes the body, the address and subject
     * come from the buffers, and the assignment's attached files go in as URIs and stay in
     * m_attached_files for later deletion.
     */
    private void __startMailTask() throws IOException, NoSuchAlgorithmException, SQLException {
		FormaterBuffers buffers = this.__getDocumentPrintable();
		
		m_attached_files = new AttachedFiles(this, m_assign_user,
				String.valueOf(m_assign_type),
				String.valueOf(m_assign_number),
				m_task_code
				);

		Intent mail_intent = MailUtils.buildMailIntent(
				this,
				buffers.getAsHtml().toString(),
				buffers.getMailTo(),buffers.getMailSubject(),
				m_attached_files.getUris(),
				true);

		MailUtils.startMailChooser(this, mail_intent, true);
    }
	
	/**
	 * Output order: printable attributes, a blank line, the assignment EANs as code and
	 * description, another blank line only when there were EANs, then every printable question
	 * under its group banner. Last comes an optional print script that receives the buffers.
	 */
	private FormaterBuffers __getDocumentPrintable() throws IOException, SQLException {
		SQLBean qn = new SQLBean(Constants.TABLE_SFA_TASK_ASKL);
		
		int line_width= PrinterConfig.getInstance().getColumns();
		FormaterBuffers buffers= new FormaterBuffers();
		FormaterHolder formater = new FormaterHolder();
		formater.initBuffers(buffers);
		formater.open("", "");

		boolean draw_logo = false;
		if(draw_logo) {
			formater.printLogo(null);
		}
		
		String separator= ":";
		// Two equal halves around a one-character separator. For example, 32 printer columns give
		// (32 - 1) / 2 = 15 for the text, 1 for ':' and 15 for the answer, 31 in total.
		formater.setColumns(new PrintColumn[] {
				new PrintColumn("ask_text", qn.getColumnLabel("ask_text"), (line_width-separator.length()) / 2, true),
				new PrintColumn("", "", separator.length(), false),
				new PrintColumn("response_text", m_resl.getColumnLabel("response_text"), (line_width-separator.length()) / 2, false)
		});
		
		for(Iterator it = m_attributes.iterator(); it.hasNext(); ) {
			AttributeItem attribute= (AttributeItem)it.next();
			if(attribute.printable) {
				formater.printData(new String[] {attribute.label, separator, attribute.value});
			}
		}
		
		formater.println("");
		
		Cursor eans_cursor = this.getContentResolver().query(Constants.TABLE_SFA_TASK_ASSIGN_EANS,
				new String[] {"*"},
				"assign_user = ? AND assign_type = ? AND assign_number = ?",
				new String[] { m_assign_user, String.valueOf(m_assign_type), String.valueOf(m_assign_number)},
				"ean_code");
		
		while(eans_cursor.moveToNext()) {
			formater.printData(new String[] {eans_cursor.getString(eans_cursor.getColumnIndexOrThrow("ean_code")),
					separator,
					eans_cursor.getString(eans_cursor.getColumnIndexOrThrow("ean_desc"))
					});
		}
		
		if(eans_cursor.getCount() > 0)
			formater.println("");
		eans_cursor.close();
		
		String curr_group = null;
		for(Iterator it = m_questions.iterator() ; it.hasNext();) {
			Question question= (Question)it.next();
			if(question.isPrintable()) {
				// A banner is printed when the group code changes between printable questions and
				// the group exists for this task. Copies of a repeated group follow their original
				// with the same code, so they share one banner.
				if(curr_group == null || !curr_group.equals(question.getGroupCode())) {
					String group_label = null;
					if(m_ask_groups.select(new String[] {m_task_code, question.getGroupCode()})) {
						group_label = m_ask_groups.getString("group_name");
					}
					
					if(group_label != null) {
						formater.printLine(0);
						formater.println(group_label);
						formater.printLine(0);
					}
					
					curr_group = question.getGroupCode();
				}
				
				// Plain types print their raw value and combos their descriptions joined by ';'.
				// START_POS appends the formatted POS ticket when a ticket number exists,
				// START_SYNC prints nothing, and every other type prints the placeholder <data>.
				switch(question.getAskType()) {
					case Question.TYPE_CHAR:
					case Question.TYPE_VARCHAR:
					case Question.TYPE_INTEGER:
					case Question.TYPE_DECIMAL:
					case Question.TYPE_DATE:
					case Question.TYPE_TIME:
					case Question.TYPE_TIMESTAMP:
					case Question.TYPE_CHECKBOX:
					case Question.TYPE_RADIO:
					case Question.TYPE_SOFTREF:
					case Question.TYPE_BARCODE_INPUT:
						formater.printData(new String[] {question.getAskText(), separator, question.getValue()});
						break;

					case Question.TYPE_COMBO:
						formater.printData(new String[] {question.getAskText(), separator, question.getComboValueDescription(";")});
					break;
					
					case Question.TYPE_START_POS:
						if(question.getTicketNumber() != null) {
							// The ticket is looked up by this terminal, the question's serie and
							// its number, formatted into its own buffer and appended.
							SQLBean order= new SQLBean(Constants.TABLE_TICKETH_PRINT, Constants.TABLE_TICKET_NUMBER_MATCH);
							order.select(new String[] {
									POSConfig.getString("terminal_id"),
									question.getTicketSerie(),
									question.getTicketNumber()
								}, true);
							
							FormaterBuffers buffer = new FormaterBuffers();
							CartPrintFormat formatter = new CartPrintFormat(this, order.getRowid(), false);
							formatter.format(buffer);

							buffers.append(buffer);
						}
						break;
						
					case Question.TYPE_START_SYNC:
						break;
					default:
						formater.printData(new String[] {question.getAskText(), separator, "<data>"});
					break;
				}
			}
		}
		
		// The script receives the buffers under the key buffers and may add to them before
		// closing.
		ScriptRunner script= ScriptRunner.getInstance(this);
		if(script.hasScript("apps_sfa_task_assign.print")) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("buffers", buffers);
			script.execute(this, this, "apps_sfa_task_assign.print", params);
		}
		
		formater.closeIfNeed();
		
		return buffers;
	}
	
	/**
	 * Stops at the first failure. An enabled, required question without a value is flagged with
	 * setInputRequired(true); an enabled invalid question just fails. Questions checked before the
	 * failure have their flag cleared, and later ones keep their old flag. Disabled questions
	 * never block.
	 */
	private boolean __isCompleted() {
		for(Iterator it = m_questions.iterator(); it.hasNext(); ) {
			Question question = (Question)it.next();
			if(question.isNull() && question.isEnabled() && question.isRequired()) {
				question.setInputRequired(true);
				return false;
			}
			else if(question.isEnabled() && !question.isValid()) {
				return false;
			}
			else {
				question.setInputRequired(false);
			}
		}
		return true;
	}
	
	/**
	 * Wraps a block body in a dark, padded container under a header with a title, an optional copy
	 * or discard icon and a toggle icon. It adds the whole block to the parent and records a
	 * TaskContainer for it.
	 */
	private View __addQuestionGroup2Layout(boolean assign_attr,
			LinearLayout parent_linear_layout,
	        LinearLayout linear_layout,
	        String group_code,
	        ArrayList questions,
	        ArrayList containers) {

		LinearLayout linear_layout_relative = new LinearLayout(SurveyActivity.this);
		linear_layout_relative.addView(linear_layout, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linear_layout_relative.setPadding(PADDING_10, PADDING_10, PADDING_10, PADDING_10);
		linear_layout_relative.setBackgroundColor(Color.parseColor("#1C1E20"));

		ImageView drawable_delete= new ImageView(this);
		
		ImageView image_drawable= new ImageView(this);
		image_drawable.setImageResource(R.drawable.ic_icon_survey_group_close);
		// The id is needed because the copy or discard icon is placed LEFT_OF this toggle.
		m_id_counter++;
		image_drawable.setId(m_id_counter);
		image_drawable.setOnClickListener(new GroupToggleListener(this,linear_layout_relative));
		
		TextView label= new TextView(SurveyActivity.this);
		
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setPadding(PADDING_10, PADDING_2, PADDING_2, PADDING_2);
		label.setTextColor(FONT_COLOR);
		
		label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
		Typeface font= FontUtils.loadTypeface(this, "Roboto-Bold");

		label.setTypeface(font);
		
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);
		
		
		String text = "";
		Drawable drawable = null;
		if(group_code == null)
			group_code = "";
		
		boolean task_group_repeat= false;
		String task_group_cond=null;
		QuestionGroup questionGroup=null;
		// Attribute blocks take their title from global groups only. Question blocks use the
		// task's own group (name, condition and repeat flag), then the global group, then the code
		// in brackets, for example [G1].
		if(assign_attr) {
			drawable = this.getResources().getDrawable(R.drawable.ic_icon_survey_document_attr);
			if(!group_code.equals("")) {
				if(m_global_groups.select(new String[] {group_code}))
					text = m_global_groups.getString("group_name");
				else
					text = "[" + group_code + "]";
			}
			else
				text = group_code;
		}
		else {
			if(!group_code.equals("")) {
				
				if(m_ask_groups.select(new String[] {m_task_code, group_code})) {
					task_group_cond = StringUtils.nullIfBlank(m_ask_groups.getString("group_cond"));
					text = m_ask_groups.getString("group_name") + "  ";
					task_group_repeat = (m_ask_groups.getInt("group_repeat") == 0 ? false : true);
				}
				else if(m_global_groups.select(new String[] {group_code})){
					text = m_global_groups.getString("group_name") + "  ";
				}
				else {
					text = "[" + group_code + "]";
				}

				
				// Only groups with a non-blank condition get a QuestionGroup registered in
				// m_groups2eval. The others get the same icon and a null group in their container.
				if(task_group_cond!=null) {
					drawable = this.getResources().getDrawable(R.drawable.ic_icon_survey_document_text);
					
					questionGroup= new QuestionGroup(this,
							linear_layout_relative,
							label,image_drawable,
							group_code,task_group_cond,
							(Question[]) questions.toArray(
									new Question[questions.size()]));
					
					m_groups2eval.add(questionGroup);
				}
				else{
					drawable = this.getResources().getDrawable(R.drawable.ic_icon_survey_document_text);
				}
				
			}
			else {
				drawable = this.getResources().getDrawable(R.drawable.ic_icon_survey_document_text);
			}
			
		}

		// only the original (seqno 0) of a repeated group can be copied
		boolean group_copyable = task_group_repeat;
		// In a repeated group, a block whose first question has seqno above 0 is a copy, and its
		// title gets #seqno. The copyable container with the same ask code, the original, records
		// that seqno. Copies arrive in ascending order, so after copies #1 and #2 the original
		// holds 2.
		if (questions!=null){
				Question q= ((Question)questions.get(0));
				if (task_group_repeat){
					if (q.getAskSeqno()>0){
						int seqno= q.getAskSeqno();
						
						text= text + " #"+ seqno;

						for(int i=containers.size()-1;i>=0;i--){
							TaskContainer tc= (TaskContainer)containers.get(i);
							
							if (tc.isExpanded() && tc.getAskCode2().equals(q.getAskCode())){
								tc.setSeqno(seqno);
							}
						}
						group_copyable = false;
					}
				}
		}
		
		TaskContainer tc= new TaskContainer(questionGroup,linear_layout_relative,image_drawable);
		
		containers.add(tc);
		
		
		// The original of a repeated group gets the copy icon and is the only kind of container
		// marked with markExpanded and given an ask code. Copies get the discard icon. For
		// non-repeated groups the extra ImageView is created but never added.
		if (group_copyable){
			tc.markExpanded();
			tc.setAskCode(((Question)questions.get(0)).getAskCode());
			drawable_delete.setImageResource(R.drawable.content_copy);
			drawable_delete.setPadding(PADDING_5, 0, PADDING_5, 0);
			drawable_delete.setOnClickListener(new CopyQuestionListener(this,tc));
			
		}else if (task_group_repeat) {
				drawable_delete.setImageResource(R.drawable.content_discard);
				drawable_delete.setPadding(PADDING_5, 0, PADDING_5, 0);
				
				drawable_delete.setOnClickListener(new DiscardGroupListener(this,questions));
		}
		
		
		label.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		label.setCompoundDrawablePadding(6);
		
		label.setText(text);
		
		
		RelativeLayout layout_header_relative= new RelativeLayout(this);
		
		RelativeLayout.LayoutParams label_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT
				);
		
		
		RelativeLayout.LayoutParams drawable_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT
				);		
		RelativeLayout.LayoutParams drawableDelete_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT
				);
		
		label_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		drawable_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Places the copy or discard icon to the left of the toggle icon, using the id from
		// m_id_counter.
		drawableDelete_params.addRule(RelativeLayout.LEFT_OF,image_drawable.getId());
		
		layout_header_relative.addView(label,label_params);

		
		if (group_copyable) {
			layout_header_relative.addView(drawable_delete,drawableDelete_params);
		}else if (task_group_repeat){
			layout_header_relative.addView(drawable_delete,drawableDelete_params);
		}
		
		
		layout_header_relative.addView(image_drawable,drawable_params);
		
		LinearLayout layout= new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(PADDING_2, PADDING_2, PADDING_2, PADDING_2);
		
		layout.addView(layout_header_relative,LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT
				);
		
		layout.addView(linear_layout_relative,LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
				);
		
		parent_linear_layout.addView(layout, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);		
		
		return linear_layout_relative;
	}
	
	/* COLORIZA */
	private boolean __colorizeLabelActionOrSetText(final TextView tv, String label) {
		boolean is_action = true;
		
		tv.setTextColor(FONT_COLOR);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
		
		if (label.startsWith("callto:")){
			tv.setCompoundDrawablesWithIntrinsicBounds(
				    getResources().getDrawable(R.drawable.ic_menu_call),
				    null,null,null);

			tv.setGravity(Gravity.CENTER);
			tv.setText(label.replace("callto:", ""));
			tv.setPadding(PADDING_10, PADDING_10, PADDING_10, PADDING_10);
			tv.setBackgroundResource(R.drawable.round_border_cmd_callto);
			
			tv.setOnClickListener(new CallToClickListener(this));
			// SMSTO
		}else if (label.startsWith("smsto:")){
			tv.setCompoundDrawablesWithIntrinsicBounds(
				    getResources().getDrawable(R.drawable.ic_menu_share),
				    null,null,null);
			
			tv.setGravity(Gravity.CENTER);
			tv.setText(label.replace("smsto:", ""));
			tv.setPadding(PADDING_10, PADDING_10, PADDING_10, PADDING_10);
			tv.setBackgroundResource(R.drawable.round_border_cmd_smsto);
			tv.setOnClickListener(new SmsClickListener(this));
			
		// MAILTO	
		}else if (label.startsWith("mailto:")){
			tv.setCompoundDrawablesWithIntrinsicBounds(
				    getResources().getDrawable(R.drawable.ic_menu_new_mail),
				    null,null,null);

			tv.setGravity(Gravity.CENTER);
			tv.setText(label.replace("mailto:", ""));
			tv.setPadding(PADDING_10, PADDING_10, PADDING_10, PADDING_10);
			tv.setBackgroundResource(R.drawable.round_border_cmd_mailto);
			tv.setOnClickListener(new MailClickListener(this));
			// GOTO	
		}else if (label.startsWith("goto:")){
			// goto: gets a listener without a question that only records the latest coordinates
			// for the route click. Adding it to m_location_listeners makes it receive updates once
			// registration runs.
			final GpsLocationListener listener = new GpsLocationListener();
			tv.setCompoundDrawablesWithIntrinsicBounds(
				    getResources().getDrawable(R.drawable.ic_menu_mapmode),
				    null,null,null);

			tv.setGravity(Gravity.CENTER);
			
			tv.setText(label.replace("goto:", ""));
			tv.setPadding(PADDING_10, PADDING_10, PADDING_10, PADDING_10);
			tv.setBackgroundResource(R.drawable.round_border_cmd_goto);

			tv.setOnClickListener(new RouteClickListener(this,listener));
			m_location_listeners.add(listener);
		}else if (label.startsWith("disk:")){
			tv.setCompoundDrawablesWithIntrinsicBounds(
				    getResources().getDrawable(R.drawable.ic_menu_save),
				    null,null,null);
			
			tv.setGravity(Gravity.CENTER);
			
			tv.setText(label.replace("disk:", ""));
			tv.setPadding(PADDING_10, PADDING_10, PADDING_10, PADDING_10);
			tv.setBackgroundResource(R.drawable.round_border_cmd_disk);

			tv.setOnClickListener(new DiskToolClickListener(this));
		}else if (label.startsWith("href:")){
			
			tv.setCompoundDrawablesWithIntrinsicBounds(
				    getResources().getDrawable(R.drawable.ic_menu_sfa_href),
				    null,null,null);
			
			
			tv.setGravity(Gravity.CENTER);
			tv.setText(label.replace("href:", ""));
			tv.setPadding(PADDING_10, PADDING_10, PADDING_10, PADDING_10);
			tv.setBackgroundResource(R.drawable.round_border_cmd_href);
			tv.setOnClickListener(new UrlClickListener(this));
		}else if (label.startsWith("jrep:")){
			
			tv.setCompoundDrawablesWithIntrinsicBounds(
				    getResources().getDrawable(R.drawable.ic_menu_view),
				    null,null,null);
			
			tv.setGravity(Gravity.CENTER);
			tv.setText(label.replace("jrep:", ""));
		
			// jrep: and sqlite: texts are URL-encoded argument lists. Parsing them may replace the
			// view text with the title argument, so the text set just above is only the fallback.
			HashMap<String,String> map= __fillArgumentsFromQuestion(tv);
			
			tv.setPadding(PADDING_10, PADDING_10, PADDING_10, PADDING_10);
			tv.setBackgroundResource(R.drawable.round_border_cmd_jrep);
			tv.setOnClickListener(new FormClickListener(this,map));
		}else if (label.startsWith("sqlite:")){
			tv.setCompoundDrawablesWithIntrinsicBounds(
				    getResources().getDrawable(R.drawable.ic_menu_view),
				    null,null,null);
			
			tv.setGravity(Gravity.CENTER);
			tv.setText(label.replace("sqlite:", ""));
			HashMap<String,String> map= __fillArgumentsFromQuestion(tv);
			
			tv.setPadding(PADDING_10, PADDING_10, PADDING_10, PADDING_10);
			tv.setBackgroundResource(R.drawable.round_border_cmd_sqlite);

			tv.setOnClickListener(new SqliteClickListener(this,map));
		}else{
			tv.setText(label);
			is_action = false;
			
		}
		
		return is_action;
	}
	/*
	 * Replaces #variable by real values: #assign_customer, #assign_docori
	 * or the ask code of a question
	 */
	final String __parseArgumentReferences(String query) {
		if (query.indexOf('#')!=-1 ) {
			StringBuilder temp= new StringBuilder();
			StringTokenizer t= new StringTokenizer(query, " '\"\t", true);
			while(t.hasMoreTokens()){
				String token= t.nextToken();
				if (token.startsWith("#")){
					String field_code= token.substring(1);
					if (field_code.equalsIgnoreCase("assign_customer")){
						token= this.m_assign_customer;
					}else if (field_code.equalsIgnoreCase("assign_docori") ){
						token= this.m_assign_docori;
					}else{
						boolean found = false;
						for(Iterator it = m_questions.iterator(); it.hasNext() && !found; ) {
							Question q = (Question)it.next();
							if (q.getAskCode().equalsIgnoreCase(field_code)) {
								token=q.getValue();
								found = true;
							}
						}

						if (!found){
							LogUtils.warn(this, "__fillArgumentsFromQuestion", "Undefined variable reference: " + query + " field: " + field_code);
						}
					}
				}
				temp.append(token);
			}

			query= temp.toString();
		}
		return query;
	}
	
	/**
	 * Decodes the view text and splits it on &, each part as key=value. The map always starts with
	 * dbms, which a dbms argument would overwrite. title also becomes the view text and keeps only
	 * the text up to a second '='. Other values may contain '=', so the split parts are rejoined:
	 * sql=a=b gives sql -> a=b. Parts without '=' are ignored.
	 */
	private HashMap<String,String> __fillArgumentsFromQuestion(TextView tv){
		String query= URLDecoder.decode(tv.getText().toString());
		StringTokenizer t= new StringTokenizer(query, "&");
		HashMap<String,String> params= new HashMap<String,String>();
		
		params.put("dbms", m_dbms);
		
		while(t.hasMoreElements()){
			String param=t.nextToken(); // param=value
			final String[] params_items= param.split("=");
			
			if (params_items.length>=2){
				if (params_items[0].equals("title")){
					tv.setText(params_items[1]);
					params.put(params_items[0], params_items[1]);
				//values may contain '='
				}else{
					LogUtils.debug(this, "__fillArgumentsFromQuestion",
							"argument " + param + " splitted in " +
							String.valueOf(Arrays.asList(params_items)));
					String key= params_items[0];
					StringBuilder value = new StringBuilder(params_items[1]);
					for(int i = 2; i < params_items.length; i++) {
						value.append("=");
						value.append(params_items[i]);
					}
					params.put(key , value.toString());
				}
			}
		}
		LogUtils.debug(this, "__fillArgumentsFromQuestion", params.toString());
		return params;
	}
	
	/**
	 * Either bound to a question and its text view, writing each new position as the question
	 * value, or unbound for goto: actions, only keeping the last coordinates. update_count counts
	 * every callback, even those that repeat the previous point.
	 */
	static class GpsLocationListener implements LocationListener {
		private int update_count;
		private double lat, longit;
		private Question question;
		private TextView view;
		
		public GpsLocationListener() {
		}
		
		public GpsLocationListener(Question question, TextView tv) {
			this.question = question;
			this.view= tv; 
		}
		
		public boolean hasUpdates() {
			return update_count > 0;
		}
		
		public double getLatitude() {
			return lat;
		}
		
		public double getLongitude() {
			return longit;
		}

		@Override
		public void onLocationChanged(Location location) {
			update_count++;
			
	    	// The stored point changes when latitude or longitude differs from the last fix. The
	    	// value is written longitude first, as in "POINT(-3.7 40.4)".
	    	if(lat !=location.getLatitude()  || longit!=location.getLongitude()) {
	    		lat = location.getLatitude();
				longit = location.getLongitude();
		    	if(question != null) {
		    		question.setValue("POINT(" + longit + " " + lat + ")");
		    		view.setText(question.getValue());
		    	}
		    }
		}

		@Override
		public void onProviderDisabled(String provider) {}

		@Override
		public void onProviderEnabled(String provider) {}

		/**
		 * Shows the status name in the bound view and logs it. Status codes other than the three
		 * listed give an empty text.
		 */
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			String status_desc = "";
			if(status == LocationProvider.AVAILABLE) {
				status_desc = "AVAILABLE";
			}
			else if(status == LocationProvider.OUT_OF_SERVICE) {
				status_desc = "OUT_OF_SERVICE";
			}
			else if(status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
				status_desc = "TEMPORARILY_UNAVAILABLE";
			}
			
	    	if(question != null) {
	    		view.setText(status_desc);
	    	}

			LogUtils.warn(this, "onStatusChanged" ,status_desc);
		}
	}

	/**
	 * One attribute row kept for printing. printable comes from attr_print.
	 */
	static class AttributeItem {
		private String label;
		private String value;
		private boolean printable;

		public AttributeItem(String label, String value, boolean printable) {
			this.label = label;
			this.value = value;
			this.printable = printable;
		}
	}
	
	/**
	 * Saves all answers on a background thread and reacts on the UI thread. The constructor shows
	 * the progress dialog, so the task must be created on the UI thread. execute takes the target
	 * assign_state and, optionally, a Boolean that turns a close into close-and-print.
	 */
	class SaveTask extends AsyncTask {
		protected ProgressDialog progress;
		protected int state;
		protected boolean sync_needed = false;
		protected boolean from_printing;
		protected boolean close_activity; // reopen this activity after saving
		
		
		protected SaveTask(boolean	closeActivity) {
			super();
			this.close_activity = closeActivity;
			progress = new ProgressDialog(SurveyActivity.this, ProgressDialog.STYLE_SPINNER);
			progress.setMessage(DICConfig.getLabel("action_saving"));
			progress.show();
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			
			return runInBackground(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			
			onResult((Exception)result);
		}

		/**
		 * Exceptions are returned rather than thrown, so onResult reports them on the UI thread.
		 */
		protected Exception runInBackground(Object... params) {
			state = (Integer)params[0];
			if(params.length > 1)
				from_printing = (Boolean)params[1];
			
			Exception asyncError = null;
			try {
				saveAll(state);
				
				if(sync_needed && state == 2) {
					Bundle b = new Bundle();
					b.putStringArray("tables", new String[] {Constants.tableOf(Constants.TABLE_SFA_TASK_ASSIGN) });
					getContentResolver().call(Uri.parse("content://talverix.android.market.jdbc.sqlite.DatabaseContentProvider/"), "REQUEST_SYNC", null, b);
				}
			}
			catch(Exception exc) {
				asyncError = exc;
			}
			return asyncError;
		}

		protected void onResult(Exception asyncError) {
			if(progress != null)
				progress.dismiss();
			
			if(asyncError != null) {
				LogUtils.showErrorDialog(SurveyActivity.this, "Saving task", asyncError, true);
			}
			else {
				try {
					// State 2 with printing keeps the activity open but read-only: widgets are
					// disabled, the print activity starts, and RESULT_OK is set for when the user
					// leaves. Without printing, state 2 finishes with RESULT_OK.
					if(state == 2) {
							if(from_printing) {
								m_editable = false;
								for(Iterator it = m_questions.iterator() ; it.hasNext();) {
									Question question= (Question)it.next();
									question.setUIEnabled(false);
								}
								
								__startPrintTask();
								
								SurveyActivity.this.setResult(Activity.RESULT_OK, new Intent());
							}
							else {
								Intent data = new Intent();
								setResult(Activity.RESULT_OK, data);
								finish();
							}
					}else{
						// Other states either restart this activity with the same intent and no
						// animation when close_activity is set, or finish with RESULT_OK.
						if (close_activity){
							
							Intent intent = getIntent();
							SurveyActivity.this.overridePendingTransition(0, 0);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							finish(); 
							SurveyActivity.this.overridePendingTransition(0, 0);
							startActivity(intent);
						}else{
							SurveyActivity.this.setResult(Activity.RESULT_OK, new Intent());
							SurveyActivity.this.finish();
						}
					}
				}catch(Exception exc) {
					LogUtils.showErrorDialog(SurveyActivity.this, "Printing task", exc, false);
				}
			}
		}

		
		/**
		 * Writes the header, then every question line and any changed binary content, then the
		 * assignment state and progress. date_to_sync set on m_assign is persisted by the
		 * m_assign.update further down.
		 */
		public void saveAll(int state) throws Exception {
			//guardar en tablas
						
			m_resh.setString("task_code", m_task_code);
			m_resh.setInt("response_state", Constants.RESPONSE_STATE_OPEN);
			m_resh.setDate("assign_date", m_assign_date);
			m_assign.setTimestamp("date_to_sync", new Timestamp(System.currentTimeMillis()));
			m_resh.setTimestamp("response_date_end", new Timestamp(System.currentTimeMillis()));
			if (m_login_code!=null)
				m_resh.setString("login_code", m_login_code);
			
			// response_date_start is written once, on the first save where some non-virtual
			// question has a value, and it uses the time the activity opened.
			if(m_resh.isNull("response_date_start")) {
				for(Iterator it = m_questions.iterator(); it.hasNext(); ) {
					Question question = (Question)it.next();
					
					if(!question.isVirtual() && !question.isNull()) {
						m_resh.setTimestamp("response_date_start", m_date_start);
						break;
					}
				}
			}
			
			// Inserts the header on the first save and updates it afterwards.
			if(m_resh.hasRowSelected())
				m_resh.update();
			else
				m_resh.insert();

			m_resl.setString("assign_user", m_assign_user);
			m_resl.setInt("assign_type", m_assign_type);
			m_resl.setInt("assign_number", m_assign_number);
			m_resl.setInt("response_state", Constants.RESPONSE_STATE_OPEN);
			
			int num_saved = 0;
			
			// Each non-virtual question's line is deleted and, unless the question is deleted or
			// empty, inserted again with the current value, so clearing an answer removes its row.
			// num_saved counts the lines inserted again.
			for(Iterator it = m_questions.iterator(); it.hasNext() ; ) {
				Question question = (Question)it.next();
				
					if(!question.isVirtual()) {
						
						m_resl.setString("task_code", question.getTaskCode());
						m_resl.setString("ask_code", question.getAskCode());
						m_resl.setInt("ask_seqno", question.getAskSeqno());
						m_resl.setString("response_text", question.getValue());
							m_resl.delete();
						
							if(!question.isDeleted() && !question.isNull()) {
								num_saved++;
								
								m_resl.insert();
	
								if(question.isBinary()) {
									QuestionMediaHandler handler = question.getMediaHandler();
									// Binary content is rewritten only when the handler reports a
									// change. All old chunks of that ask code go first, then the
									// stream is stored in chunks of up to 262144 bytes, numbered
									// from 0. A 600000-byte stream gives chunks of 262144, 262144
									// and 75712 bytes.
									if(handler.isModified()) {
										deleteQuestionBytes(question);
										
										int chunk = 0;
										InputStream is = null;
										byte[] buffer = new byte[262144];
										
										is = handler.openInputStream2();
										while(true) {
											int bytes_read = is.read(buffer, 0, buffer.length);
											if(bytes_read == -1)
												break;
											
											m_resl_bytes.setString("assign_user", m_assign_user);
											m_resl_bytes.setInt("assign_type", m_assign_type);
											m_resl_bytes.setInt("assign_number", m_assign_number);
											m_resl_bytes.setString("task_code", question.getTaskCode());
											m_resl_bytes.setString("ask_code", question.getAskCode());
											m_resl_bytes.setInt("response_chunk", chunk);
											m_resl_bytes.setString("response_content_type", handler.getContentType());
											m_resl_bytes.setInt("response_state", Constants.RESPONSE_STATE_OPEN);
											
											// If the stream still reports available bytes after
											// the first read, the handler's PNG bytes are stored
											// as chunk 0 and the block just read follows as chunk
											// 1.
											if(chunk == 0 && is.available() > 0) {
												// saving first chunk from handler
												byte[] first_chunk = handler.getPngBytes();

												m_resl_bytes.setBytes("response_bytes", first_chunk);
												
												m_resl_bytes.setInt("response_content_size", first_chunk.length);
												
												m_resl_bytes.insert();
												chunk++;
												
												m_resl_bytes.setInt("response_chunk", chunk);
											}
											
											// A full read stores the whole buffer; a short final
											// read stores only a copy of the bytes actually read.
											if(buffer.length == bytes_read) {
												m_resl_bytes.setInt("response_content_size", buffer.length);
												m_resl_bytes.setBytes("response_bytes", buffer);
											}
											else {
												byte[] copyOfRange = Arrays.copyOfRange(buffer, 0, bytes_read);
												m_resl_bytes.setInt("response_content_size", bytes_read);
												m_resl_bytes.setBytes("response_bytes", copyOfRange);
											}

											m_resl_bytes.insert();
											chunk++;
										}
										
										is.close();
									}
								}
							}
					
					}

			}
			
			// Closed and cancelled set progress to 100. Pending computes the share of saved lines
			// over all questions, counting at least one: 3 of 12 gives 25, none of 12 gives 1 *
			// 100 / 12 = 8, and no questions gives 1. Any other state throws before the assignment
			// is updated.
			m_assign.setInt("assign_state", state);
			int save_state = Constants.RESPONSE_STATE_OPEN; // needed to change state in DB
			
			switch(state) {
			case Constants.ASSIGN_STATE_CLOSED:
				save_state = Constants.RESPONSE_STATE_CLOSED;
				
				m_assign.setInt("assign_progress", 100);
				break;
			case Constants.ASSIGN_STATE_CANCELED:
				save_state = Constants.RESPONSE_STATE_CANCELLED;
				
				m_assign.setInt("assign_progress", 100);
				break;
			case Constants.ASSIGN_STATE_PENDING:
				num_saved = Math.max(1, num_saved);
				
				m_assign.setInt("assign_progress", m_questions.size() > 0 ? num_saved*100/m_questions.size() : 1);
				break;
			default:
				throw new Exception("Unkonwn state [" + state + "] for apps_sfa_task_assign");
			}
			
			m_assign.update();

			// For closed or cancelled assignments, the final response state goes to the header
			// and, by bulk update, to every line, EAN line and byte chunk of the assignment.
			if(state != Constants.ASSIGN_STATE_PENDING) {
					m_resh.setString("task_code", m_task_code);
					m_resh.setInt("response_state", save_state);
					m_resh.update();
					
					ContentValues values= new ContentValues();
					values.put("response_state", save_state);			
					SurveyActivity.this.getContentResolver().update(
							m_resl.getUri(),
							values,
							"assign_user = ? AND assign_type = ? AND assign_number = ?",
							new String[] {
							m_assign_user, String.valueOf(m_assign_type), String.valueOf(m_assign_number)
							});
					
					values = new ContentValues();
					values.put("response_state", save_state);
					SurveyActivity.this.getContentResolver().update(
							Constants.TABLE_SFA_TASK_RESL_EANS,
							values,
							"assign_user = ? AND assign_type = ? AND assign_number = ?",
							new String[] {
							m_assign_user, String.valueOf(m_assign_type), String.valueOf(m_assign_number)
							});
					
					// GESTION DE TABLA RESPONSE BYTES
					values = new ContentValues();
					values.put("response_state", save_state);
					
					SurveyActivity.this.getContentResolver().update(
							m_resl_bytes.getUri(),
							values,
							"assign_user = ? AND assign_type = ? AND assign_number = ?",
							new String[] {
							m_assign_user,String.valueOf(m_assign_type), String.valueOf(m_assign_number)
							});
			}
		}		
	}
	
	/**
	 * Queries three cursors on a background thread, then builds the form on the UI thread in the
	 * order attributes, EANs, questions, which is the block order on screen. The builders close
	 * their cursors; after a build error the ones still open are closed here. Location listeners
	 * queued during the build are registered at the end.
	 */
	class LoaderTask extends AsyncTask {
		private Cursor attrCursor, eanCursor, questionCursor;
		private String comment;
		private ProgressDialog progress = new ProgressDialog(SurveyActivity.this, ProgressDialog.STYLE_SPINNER);
		private ScrollView scrollView;
		private ArrayList containers;
		
		public LoaderTask(String title, String comment, ScrollView scrollView, ArrayList containers) {
			super();
			
			progress.setIndeterminate(true);
			progress.setMessage(title);
			progress.show();
			this.comment = comment;
			this.scrollView = scrollView;
			this.containers = containers;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return loadData((Integer[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onLoaded((Exception)result);
		}

		protected void onLoaded(Exception asyncError) {
			if(asyncError != null) {
				LogUtils.showErrorDialog(SurveyActivity.this, "Unable to start SurveyActivity", asyncError, true);
			}
			else {
		    	LinearLayout linear_layout = new LinearLayout(SurveyActivity.this);
		    	linear_layout.setOrientation(LinearLayout.VERTICAL);
			
				try {
					__addFormAssignAttr(attrCursor, linear_layout, comment, containers);
					__addFormAssignEans(eanCursor, linear_layout, containers);
					__addFormQuestions(questionCursor, linear_layout, containers);
		    		
		    		// evaluate group and question conditions
					evalGroupsOrQuestions(null);
				}
				catch(Exception exc) {
					if(!attrCursor.isClosed())
						attrCursor.close();
					if(!eanCursor.isClosed())
						eanCursor.close();
					if(!questionCursor.isClosed())
						questionCursor.close();
					
					LogUtils.showErrorDialog(SurveyActivity.this, "Unable to start SurveyActivity", exc, true);
				}

		    	// The container is attached even after a build error and shows whatever blocks
		    	// were built.
		    	scrollView.addView(linear_layout);
		    	
		    	// Refreshes the menu so the close items reflect the loaded questions.
		    	SurveyActivity.this.invalidateOptionsMenu();
		    	
				if(m_location_listeners != null) {
					__registerLocationListeners();
				}
				
		        if(progress != null && progress.isShowing())
					progress.dismiss();
			}
		}

		/**
		 * When a query fails, the error is returned for onLoaded and the cursors not yet opened
		 * stay null.
		 */
		protected Exception loadData(Integer... params) {
			Exception asyncError = null;
			try {
				
				attrCursor= SurveyActivity.this.getContentResolver().query(
						Constants.TABLE_SFA_TASK_ASSIGN_ATTR,
						new String[] { "*" },
						"assign_user = ? AND assign_type = ? AND assign_number = ?",
						new String[] { m_assign_user, String.valueOf(m_assign_type), String.valueOf(m_assign_number)},
						"attr_order");
				
				eanCursor = SurveyActivity.this.getContentResolver().query(Constants.TABLE_SFA_TASK_ASSIGN_EANS,
						new String[] {"*"},
						"assign_user = ? AND assign_type = ? AND assign_number = ?",
						new String[] { m_assign_user, String.valueOf(m_assign_type), String.valueOf(m_assign_number)},
						"group_code, ean_code");
				
				// Question rows come from the task's question table ordered by ask_order. They are
				// left-joined with the task group for group_repeat and with this assignment's
				// defaults for defs_text.
				questionCursor= SurveyActivity.this.getContentResolver().query(Uri.parse(
						Constants.TABLE_SFA_TASK_ASKL
						+ " LEFT OUTER JOIN " + Constants.tableOf(Constants.TABLE_SFA_TASK_ASKG) + " ON "
						+ Constants.columnName(Constants.TABLE_SFA_TASK_ASKL, "group_code") + " = "
						+ Constants.columnName(Constants.TABLE_SFA_TASK_ASKG, "group_code")
						+ " AND "
						+ Constants.columnName(Constants.TABLE_SFA_TASK_ASKL, "task_code") + " = "
						+ Constants.columnName(Constants.TABLE_SFA_TASK_ASKG, "task_code")

						+ " LEFT OUTER JOIN " + Constants.tableOf(Constants.TABLE_SFA_TASK_ASSIGN_DEFS) + " ON "
						+ Constants.columnName(Constants.TABLE_SFA_TASK_ASKL, "ask_code") + " = "
						+ Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN_DEFS, "ask_code")
						+ " AND "
						+ Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN_DEFS, "assign_user") + " =  '" + m_assign_user + "'  AND "
						+ Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN_DEFS, "assign_type") + " =  " + String.valueOf(m_assign_type) + "  AND "
						+ Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN_DEFS, "assign_number") + " =  " + String.valueOf(m_assign_number) + " "
						),
						new String[] { Constants.tableOf(Constants.TABLE_SFA_TASK_ASKL)+".* , "
						+ Constants.columnName(Constants.TABLE_SFA_TASK_ASKG, "group_repeat") + ", "
						+ Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN_DEFS, "defs_text")},
						Constants.columnName(Constants.TABLE_SFA_TASK_ASKL, "task_code") + " = ? ",
						new String[] { m_task_code },
						"ask_order");
			}
			catch(Exception exc) {
				asyncError = exc;
			}
			return asyncError;
		}
	}
	
	/**
	 * Links a group block's body and toggle icon with its optional QuestionGroup. For the original
	 * of a repeated group it also holds the first ask code and the highest copy seqno seen.
	 */
	class TaskContainer {

		private QuestionGroup questionWidget;

		private String askCode;

		private LinearLayout layout;

		private ImageView imageView;

		private boolean expanded;

		private int seqno;

		public TaskContainer(QuestionGroup group, LinearLayout layout,
				ImageView imageAView) {
			super();
			this.questionWidget = group;
			this.layout = layout;
			this.imageView = imageAView;
		}

		public LinearLayout getLayout() {
			return layout;
		}

		public ImageView getImageView() {
			return imageView;
		}

		public void markExpanded() {
			this.expanded = true;
		}

		public boolean isExpanded() {
			return this.expanded;
		}

		/**
		 * Blocks without a condition count as enabled.
		 */
		public boolean isEnabled() {
			return (questionWidget != null ? questionWidget.isEnabled() : true);
		}

		public void setAskCode(String code) {
			this.askCode = code;
		}

		public String getAskCode2() {
			return this.askCode;
		}

		public void setSeqno(int seqno) {
			if (seqno > this.seqno) {
			}
			this.seqno = seqno;
		}

		public int getSeqno() {
			return this.seqno;
		}
	}
	
	/**
	 * Answers one question of today's open assignment from an action URI whose first two path
	 * segments are task code and ask code, for example .../T01/Q05?response_text=yes&close=1. It
	 * returns an intent that opens that assignment, or null when no assignment matches.
	 */
	public static Intent answerQuestionAction(Context context, AbstractAction action) throws SQLException {
		Intent intent = null;
		Uri uri = action.getActionUri();
		List<String> vars = uri.getPathSegments();
		String taskCode = vars.get(0);
		String askCode = vars.get(1);
		String value = uri.getQueryParameter("response_text");
		boolean close = "1".equals(uri.getQueryParameter("close"));

		// limit to today
		Calendar dateStart = Calendar.getInstance();
		dateStart.setTimeInMillis(System.currentTimeMillis());
		Calendar dateEnd = (Calendar)dateStart.clone();
		dateStart.set(Calendar.HOUR_OF_DAY, 0);
		dateStart.set(Calendar.MINUTE, 0);
		dateStart.set(Calendar.SECOND, 0);
		dateStart.set(Calendar.MILLISECOND, 0);
		dateEnd.set(Calendar.HOUR_OF_DAY, 23);
		dateEnd.set(Calendar.MINUTE, 59);
		dateEnd.set(Calendar.SECOND, 59);
		dateEnd.set(Calendar.MILLISECOND, 999);
		
		String loginCode = null;
		// When the login code table has rows, the current POS user code also limits the match to
		// assignments that have no login code or that code.
		if (Constants.existsTableNotEmpty(context.getContentResolver(),Constants.TABLE_SYS_USERS_LOGIN_CODES)){
			loginCode = DbmsProvider.getPosUserCode(context);
		}
		
		StringBuilder where = new StringBuilder();
		String[] args = null;
		
		if (loginCode==null){
			where.append(Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN, "assign_state")).append(" = ?  AND ");
			where.append(Constants.columnName(Constants.TABLE_SFA_TASK_ASKL, "task_code")).append(" = ?  AND ");
			where.append(Constants.columnName(Constants.TABLE_SFA_TASK_ASKL, "ask_code")).append(" = ?  AND ");
			where.append("assign_date  BETWEEN  ? AND ? ");
			args = new String[] { String.valueOf(1), taskCode, askCode, String.valueOf(dateStart.getTimeInMillis()), String.valueOf(dateEnd.getTimeInMillis()) };
		}else{
			where.append(Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN, "assign_state")).append(" = ?  AND ");
			where.append(Constants.columnName(Constants.TABLE_SFA_TASK_ASKL, "task_code")).append(" = ?  AND ");
			where.append(Constants.columnName(Constants.TABLE_SFA_TASK_ASKL, "ask_code")).append(" = ?  AND ");
			where.append("(").append("assign_date  BETWEEN  ? AND ? ").append(")").append(" AND ");
			where.append("(");
			where.append(Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN, "login_code")).append(" IS NULL OR ").append(Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN, "login_code")).append(" = ?");
			where.append(")");
			
			args = new String[] { String.valueOf(1), taskCode, askCode, String.valueOf(dateStart.getTimeInMillis()), String.valueOf(dateEnd.getTimeInMillis()),loginCode};
		}
		
		Cursor cursor = context.getContentResolver().query(
			Uri.parse(Constants.TABLE_SFA_TASK_ASSIGN
				+ Constants.innerJoin(Constants.TABLE_SFA_TASK_ASSIGN, "task_code",
					Constants.TABLE_SFA_TASK_ASKL, "task_code")
				+ Constants.leftJoin(Constants.TABLE_SFA_TASK_ASSIGN, "assign_customer",
					Constants.TABLE_CUSTOMERS, "customer_code")),
			new String[] {
				Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN, "rowid"),
				Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN, "assign_user"),
				Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN, "assign_type"),
				Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN, "assign_number"),
				Constants.columnName(Constants.TABLE_SFA_TASK_ASKL, "ask_order"),
				Constants.columnName(Constants.TABLE_SFA_TASK_ASKL, "ask_type"),
				Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN, "assign_date"),
				Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN, "assign_customer"),
				Constants.columnName(Constants.TABLE_CUSTOMERS, "customer_name"),
			},
			where.toString(),
			args ,
			Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN, "assign_date") + " ASC ");

		// Only the first row, the one with the earliest assign_date, is answered.
		if(cursor.moveToNext()) {
			int rowid = cursor.getInt(cursor.getColumnIndexOrThrow("rowid"));
			String assign_user = cursor.getString(cursor.getColumnIndexOrThrow("assign_user"));
			int assign_type = cursor.getInt(cursor.getColumnIndexOrThrow("assign_type"));
			int assign_number = cursor.getInt(cursor.getColumnIndexOrThrow("assign_number"));
			int ask_type = cursor.getInt(cursor.getColumnIndexOrThrow("ask_type"));
			String assign_customer = cursor.getString(cursor.getColumnIndexOrThrow("assign_customer"));

			long dateMillis = cursor.getLong(cursor.getColumnIndexOrThrow("assign_date"));
			Calendar assignDate = Calendar.getInstance();
			assignDate.setTimeInMillis( cursor.getLong(cursor.getColumnIndexOrThrow("assign_date")));
			
			SQLBean answerd_question = new SQLBean(Constants.TABLE_SFA_TASK_RESL, 
					Constants.columnName(Constants.TABLE_SFA_TASK_RESL, "assign_user")+" = ?  AND " +
					Constants.columnName(Constants.TABLE_SFA_TASK_RESL, "assign_type") +" = ?  AND " +
					Constants.columnName(Constants.TABLE_SFA_TASK_RESL, "assign_number")+" = ?  AND " +
					Constants.columnName(Constants.TABLE_SFA_TASK_RESL, "task_code")+" = ?  AND " +
					Constants.columnName(Constants.TABLE_SFA_TASK_RESL, "ask_seqno")+" = ?  AND " +
					Constants.columnName(Constants.TABLE_SFA_TASK_RESL, "ask_code")+" = ? ");

			// Records whether a seqno 0 line already exists, which decides update or insert below.
			boolean exists_question= answerd_question.select(new String[] { assign_user,String.valueOf(assign_type),String.valueOf(assign_number),taskCode,"0",askCode }, false);
			

			// The header is keyed by user, type and number. Both response dates are set to now,
			// and the header is updated when present and inserted otherwise.
			SQLBean ass_formh = new SQLBean(Constants.TABLE_SFA_TASK_RESH,
					new String[] {"assign_user", "assign_type", "assign_number"});

			if(loginCode!=null){
				ass_formh.setString("login_code", loginCode);
			}
			
			ass_formh.setString("assign_user",assign_user);
			ass_formh.setInt("assign_type", assign_type);
			ass_formh.setInt("assign_number",assign_number);
			ass_formh.setString("assign_customer",assign_customer);
			ass_formh.setString("task_code", taskCode);
			ass_formh.setDate("assign_date", new Date(dateMillis));
			
			ass_formh.setTimestamp("response_date_end", new Timestamp(System.currentTimeMillis()));
			ass_formh.setTimestamp("response_date_start", new Timestamp(System.currentTimeMillis()));
			ass_formh.setInt("response_state", Constants.RESPONSE_STATE_OPEN);
			ass_formh.select(false);
			if(ass_formh.hasRowSelected()) 
				ass_formh.update();
			else
				ass_formh.insert();
			
			answerd_question.setString("assign_user", assign_user);
			answerd_question.setInt("assign_type", assign_type);
			answerd_question.setInt("assign_number", assign_number);
			answerd_question.setString("task_code", taskCode);
			answerd_question.setInt("ask_seqno", 0);
			answerd_question.setString("ask_code", askCode);
			answerd_question.setInt("response_state", Constants.RESPONSE_STATE_OPEN);
			
			value= action.expandPlaceholders(context, value);
			
			String finalValue = value;

			// Most types store the text unchanged. Decimals are reformatted with the SQLBean
			// number format, and text that does not parse is kept as given. Date, time and
			// timestamp accept CURRENT for now in the system format. Unlisted types store null.
			switch (ask_type) {
			case Question.TYPE_CHAR:
			case Question.TYPE_VARCHAR:
			case Question.TYPE_INTEGER:
			case Question.TYPE_CHECKBOX:
			case Question.TYPE_COMBO:
			case Question.TYPE_RADIO:
			case Question.TYPE_SOFTREF:
			case Question.TYPE_NOENTRY:
			case Question.TYPE_BARCODE_EANS:
			case Question.TYPE_BARCODE_INPUT:
			case Question.TYPE_GPS:
			case Question.TYPE_PHOTO:
			case Question.TYPE_CANVAS:
			case Question.TYPE_AUDIO:
			case Question.TYPE_FILE:
			case Question.TYPE_START_POS:
			case Question.TYPE_START_SYNC:
				break;
			case Question.TYPE_DECIMAL:
				try{
					finalValue = SQLBean.getNumberFormat().format(Double.valueOf(value));
				}catch(IllegalArgumentException err) {
					
				}
				break;

			case Question.TYPE_DATE:
				if("CURRENT".equals(value)){
					finalValue = SQLBean.getSystemDateFormat().format(new Date());
				}
				break;
			case Question.TYPE_TIME:
				if("CURRENT".equals(value)){
					finalValue = SQLBean.getSystemTimeFormat().format(System.currentTimeMillis());
				}
				break;
				
			case Question.TYPE_TIMESTAMP:
				if("CURRENT".equals(value)){
					finalValue = SQLBean.getSystemDateTimeFormat().format(System.currentTimeMillis());
				}
				break;
			default:
				finalValue = null;
				break;
			}
			
			answerd_question.setString("response_text", finalValue);
			
			if(exists_question && answerd_question.hasRowSelected())
				answerd_question.update();
			else
				answerd_question.insert();
			
			// Closing marks every line and the header closed and sets the assignment row, found by
			// rowid, to the closed state.
			if (close){
				ContentValues values= new ContentValues();
				values.put("response_state", Constants.RESPONSE_STATE_CLOSED);
				context.getContentResolver().update(
						Constants.TABLE_SFA_TASK_RESL,
						values,
						Constants.columnName(Constants.TABLE_SFA_TASK_RESL, "assign_user")+" = ?  AND " +
						Constants.columnName(Constants.TABLE_SFA_TASK_RESL, "assign_type") +" = ?  AND " +
						Constants.columnName(Constants.TABLE_SFA_TASK_RESL, "assign_number")+" = ?      ",
						new String[] {
						assign_user, String.valueOf(assign_type), String.valueOf(assign_number)
						});

				ass_formh.setInt("response_state", Constants.RESPONSE_STATE_CLOSED);
				ass_formh.update();
				
				SQLBean assign= new SQLBean(Constants.TABLE_SFA_TASK_ASSIGN);
				assign.selectRowid(rowid);
				assign.setInt("assign_state", Constants.ASSIGN_STATE_CLOSED);
				assign.update();
				
			}
			cursor.close();
			// Makes any live SurveyActivity recreate on its next resume.
			m_nfc_data_changed=true;
			// return action intent
			intent = getAssignIntent(context, rowid);
			
		} else {
			cursor.close();
		}
		
		return intent;
	}
	
	/**
	 * The task extra is null when no assignment matches the key.
	 */
	public static Intent getAssignIntent(Context context, String user, int assignType, int assignNumber) throws SQLException {
		CalendarEventItem event =  __getCalendarEventItem(
				context,
				"assign_user = ?  AND " +
				"assign_type = ? AND " +
				"assign_number = ?",
				new String[] { user, String.valueOf(assignType), String.valueOf(assignNumber) });

		
		System.err.println(" event ");
		
		Intent intent = new Intent(context, SurveyActivity.class);
		intent.putExtra("task", event);
		return intent;
	}
	
	public static Intent getAssignIntent(Context context, long rowid) throws SQLException {
		CalendarEventItem event =  __getCalendarEventItem(
				context,
				Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN, "rowid") + " =  ?",
				new String[] { String.valueOf(rowid) });
		
		Intent intent = new Intent(context, SurveyActivity.class);
		intent.putExtra("task", event);
		
		return intent;
	}

	/**
	 * Opens the map with a list holding just this one assignment.
	 */
	public static Intent getAssignMapIntent(Context context, String user, int assignType, int assignNumber)
			throws SQLException {
		CalendarEventItem event =  __getCalendarEventItem(
				context,
				"assign_user = ?  AND " +
				"assign_type = ? AND " +
				"assign_number = ?",
				new String[] { user, String.valueOf(assignType), String.valueOf(assignNumber) });
		
		ArrayList events = new ArrayList();
		events.add(event);

		Intent intent = new Intent(context, MapTasksActivity.class);
		intent.putParcelableArrayListExtra("tasks", events);
		
		return intent;
	}
	
	/**
	 * Joins the assignment with its customer and task header, exposes rowid as _id, orders by
	 * assign_date and builds an item from the first row only. It returns null when no row matches,
	 * and the finally block closes the cursor on every path.
	 */
	private static CalendarEventItem __getCalendarEventItem(Context context, String where_cond, String[] where_params)
			throws SQLException {

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					Constants.tableUri(
							Constants.tableOf(Constants.TABLE_SFA_TASK_ASSIGN)
							+ Constants.leftJoin(Constants.TABLE_SFA_TASK_ASSIGN, "assign_customer", Constants.TABLE_CUSTOMERS,
									"customer_code")
							+ Constants.leftJoin(Constants.TABLE_SFA_TASK_ASSIGN, "task_code", Constants.TABLE_SFA_TASK_ASKH,
									"task_code")),
					new String[] {
							Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN, "rowid _id"),
							Constants.tableOf(Constants.TABLE_SFA_TASK_ASSIGN)+ ".*",
							Constants.columnName(Constants.TABLE_CUSTOMERS, "customer_name"),
							Constants.columnName(Constants.TABLE_CUSTOMERS, "customer_direcc"),
							Constants.columnName(Constants.TABLE_CUSTOMERS, "customer_codpos"),
							Constants.columnName(Constants.TABLE_CUSTOMERS, "customer_poblac"),
							Constants.columnName(Constants.TABLE_CUSTOMERS, "customer_phone1"),
							Constants.columnName(Constants.TABLE_SFA_TASK_ASKH, "task_name"),
							Constants.columnName(Constants.TABLE_SFA_TASK_ASKH, "task_cancel")
					},
					where_cond, where_params,
					"assign_date");
			if(!cursor.moveToNext())
				return null;
			
			return new CalendarEventItem(cursor);
		}
		finally {
			if(cursor != null)
				cursor.close();
		}
	}
}
