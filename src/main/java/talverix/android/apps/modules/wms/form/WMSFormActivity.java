/*
 * Screen that loads one warehouse form definition and lets the user fill it in. onCreate pushes
 * the user formats into FormatCache and starts LoadFormTask, which reads the form header and its
 * ordered column rows on a background thread and then, on the UI thread, calls buildForm.
 * buildForm creates an RFColumn per row, registers it with the SqlFormAction controller, lays
 * fields out in collapsible group sections with optional lookup and barcode icons, adds the header
 * bar and optional OK button, and initializes the controller. Results from the lookup view and the
 * scanner come back through onActivityResult, and the back key asks for confirmation while the
 * controller reports unsaved changes.
 */
package talverix.android.apps.modules.wms.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import talverix.android.apps.Constants;
import talverix.android.apps.DbmsProvider;
import talverix.android.apps.IntentFactory;
import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.wms.columns.FormatCache;
import talverix.android.apps.sql.SQLArray;
import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.util.SystemInfo;
import talverix.android.widget2.RoundButton;

import java.sql.SQLException;
import java.util.ArrayList;

public class WMSFormActivity extends Activity
{
	private static final int okColor             = Color.parseColor("#54bc00");
	public  static final int neutralColor        = Color.parseColor("#626262");
	/**
	 * Null until buildForm runs, which is why onKeyDown checks it before use.
	 */
	SqlFormAction  controller;
	private SQLBean  	formBean;
	private SQLArray  	columnList;
	private int       	commandType;
	String      commandName;
	private String      commandCode;
	/**
	 * Each receiver registered in buildForm is kept here so onDestroy can unregister every one.
	 */
	private ArrayList<BroadcastReceiver> barcodeReceivers = new ArrayList<BroadcastReceiver>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// format setup
			setTitle(DICConfig.getLabel("menu_activity_warehouse"));

			// The formats are set before the form loads, so FormColumn.evalDefaultSql renders
			// dates with the user's formats.
			FormatCache.setNumberFormat(SQLBean.getNumberFormat());
			FormatCache.setDateFormat(SQLBean.getUserDateFormat());
			FormatCache.setTimeFormat(SQLBean.getUserTimeFormat());
			FormatCache.setDateTimeFormat(SQLBean.getUserDateTimeFormat());

		// setup
		commandType	 = getIntent().getExtras().getInt("command_type");
		commandName = getIntent().getExtras().getString("command_name");
		commandCode = getIntent().getExtras().getString("command_code");



		// load form data
			this.new LoadFormTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onDestroy()
	{
		for (BroadcastReceiver receiver : barcodeReceivers)
			unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int reqCode,int resultCode,Intent data)
	{
		super.onActivityResult(reqCode,resultCode,data);
		LogUtils.debug(this,"onActivityResult", "result code="+resultCode+" intent="+data);
		switch (reqCode)
		{
			// Request code 1 is the one startSoapView uses; the origin extra names the form field
			// that receives the chosen value.
			case 1:		// SQL view selection
						if (resultCode==RESULT_OK)
						{
						String origin = data.getStringExtra("selected-colorig");
						String value  = data.getStringExtra("selected-value");
							try
							{
								controller.setFieldValue(origin,value);
							}
							catch (Exception ex)
							{
								LogUtils.showErrorDialog(this,"Unable to set selected data in form",ex,false);
							}
						}
					  break;
			case 7:		// scanned code
							if (resultCode==RESULT_OK)
							{
							String value = data.getStringExtra("SCAN_RESULT");
								// The scanned text becomes the default of the field named by
								// controller.actionCode.
								controller.getField(controller.actionCode).setDefault(value);
							}
							break;
			default:
		}
	}

  @Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
	boolean consumed = false;

		// Back is intercepted only after buildForm has created the controller and it reports
		// cancellable; otherwise normal handling applies.
		if (keyCode==KeyEvent.KEYCODE_BACK && controller!=null && controller.isCancellable())
		{
			// With unsaved changes the user must confirm; DialogOkListener handles "yes" and "no"
			// only closes the dialog.
			if (controller.isDirty())
			{
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(DICConfig.getLabel("warehouse_message_cancel"))
						.setMessage(DICConfig.getLabel("warehouse_message_process"))
						.setPositiveButton(DICConfig.getLabel("action_yes"), new DialogOkListener(this))
						.setNegativeButton(DICConfig.getLabel("action_no"), null)
						.show();
			}
			else
				controller.cancel();

			// Marked consumed so the system does not also finish the activity.
			consumed = true;
		}
		else
			consumed = super.onKeyDown(keyCode, event);

		return consumed;
	}

	@Override
	public void onBackPressed()
	{
	  super.onBackPressed();
	  overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

  @Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
	  // Clearing on every prepare keeps the options menu empty.
	  menu.clear();

		return true;
	}
// SOAP browser for select operations
	public void startSoapView(RFColumn column)
	{
	  try
	  {
			// The lookup SQL comes from the column itself, including its resolved where clause;
			// colorig and coldest tell the view which form field and database column the selection
			// is for.
			Intent intent = IntentFactory.createIntent((Context) this, "talverix.android.activity.soap.SOAPSQLViewActivity");
						 intent.putExtra("dbms", DbmsProvider.getDbms(this));
						 intent.putExtra("sql",    column.buildSelectSql());
						 intent.putExtra("colorig",column.getColumnName());
						 intent.putExtra("coldest",column.getDbColumn());

			startActivityForResult(intent, 1);
	  }
	  catch (Exception ex)
	  {
			LogUtils.showErrorDialog(this,"Error starting SOAPSQLViewActivity",ex,false);
	  }
	}

	// inner Load Form data
	class LoadFormTask extends AsyncTask<Integer,Integer,Exception>
	{
		private ProgressDialog progressDialog;

		/**
		 * Runs on the thread that creates the task, the UI thread in onCreate, so showing the
		 * dialog here is allowed.
		 */
		public LoadFormTask()
		{
			// Do progressDialog
				progressDialog = new ProgressDialog(WMSFormActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setTitle("Loading "+commandCode);
				progressDialog.show();
		}

		@Override
		protected Exception doInBackground(Integer... param)
		{
			// Runs off the UI thread; failures are returned, not thrown, so onPostExecute can
			// report them on the UI thread, and null means success.
			return loadFormData(param);
		}

		@Override
		protected void onPostExecute(Exception errResult)
		{
			onLoaded(errResult);
		}

		// is called on UI thread
		protected void onLoaded(Exception errResult)
		{
		// dismiss progress, change layout
			progressDialog.dismiss();
		// error handling check
			if (errResult!=null)
				LogUtils.showErrorDialog(WMSFormActivity.this,"Unable to load WarehouseFormActivity",errResult,true);
			else
			try
			{
				buildForm();	// UI
			}
			catch (Exception exUI)
			{
				LogUtils.showErrorDialog(WMSFormActivity.this,"Failed to draw WarehouseFormActivity",exUI,true);
			}

		}
		// data loading
		protected Exception loadFormData(Integer... param)
		{
		Exception errResult = null;

			try
			{
				loadFormDefinition();
			}
			catch (Exception ex)
			{
				errResult = ex;
			}

			return errResult;
		}
	}


	private void loadFormDefinition() throws SQLException
	{
		// The header row is selected by form_code; its cabid then selects the column rows ordered
		// by col_seqno, which fixes on-screen order and where group breaks fall.
		formBean = new SQLBean(Constants.TABLE_WMS_FORMATH, new String[]{"form_code"});
		formBean.select(new String[]{commandCode},true);
		columnList = new SQLArray(new SQLBean(Constants.TABLE_WMS_FORMATL),"cabid = ?",new String[] {formBean.getString("cabid")},"col_seqno");
	}

	private void buildForm() throws SQLException
	{
		boolean isLandscape = SystemInfo.isLandscape(getWindowManager());
	// notifications
		if (!formBean.isNull("form_comment"))
			Toast.makeText(this,formBean.getString("form_comment"),Toast.LENGTH_LONG).show();
	// setup
		LinearLayout input = new LinearLayout(this);
		input.setOrientation(LinearLayout.VERTICAL);
	// form controller
		controller = new SqlFormAction(this,formBean);
	// group rendering
	int lastGroup = -1;
	int group     = -1;
	LinearLayout  groupLayout = null;
	SQLBean groupBean = new SQLBean(Constants.TABLE_WMS_FORMATG,"cabid = ? AND group_code = ?");

		for (int i=0;i<columnList.size();i++)
		{
			group = columnList.getInt(i, "col_group");
		// create group layout
			if (lastGroup!=group || groupLayout==null)
			{
				if (groupLayout!=null)
				{
					// The group title comes from the group table by cabid and group code, falling
					// back to the group number as text.
					String groupName = (groupBean.select(new String[] { formBean.getString("cabid"),String.valueOf(lastGroup) }))
								? groupBean.getString("group_name")
								: String.valueOf(lastGroup);
					addGroupSection(input,groupName,groupLayout);
				}
			// default group starter
				groupLayout = new LinearLayout(this);
				groupLayout.setOrientation(LinearLayout.VERTICAL);
			}

			lastGroup	 = group;

			TextView header   = new TextView(this);
					 // Header text is 1.35 times its default size.
					 header.setTextSize(TypedValue.COMPLEX_UNIT_PX,header.getTextSize()*1.35f);

			// Each column is built from row i of the list, then registered with the controller
			// before configure runs.
			RFColumn   column = new RFColumn(this,controller,columnList,header,i);
					   header.setText(column.getDisplayName());
					 if (column.isRequired())
							 header.setPaintFlags(header.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
					 if (isLandscape) header.setGravity(Gravity.RIGHT);

			controller.addField(column);
			column.configure();

		  ImageView softView = null;
		  // Only columns with a table name get the lookup icon.
		  if (column.hasTableName())
		  {
				softView = new ImageView(this);
				softView.setImageResource(R.drawable.sqlbean_softref_remote);
				softView.setOnClickListener(new FieldClickListener(this,column));
		  }

			ImageView barcode=null;
			// The barcode receiver and icon are added for columns whose type code starts with B;
			// each receiver listens for the hardware barcode broadcast action.
			if (column.isBoolean())
			{
				System.err.println("AAAA");
				IntentFilter 	intentFilter = new IntentFilter("talverix.android.hardware.barcode.DATA_READ");
				BroadcastReceiver barcodeReceiver = new ScanReceiver(this,column);
				column.getEditText().getContext().registerReceiver(barcodeReceiver, intentFilter);
				barcodeReceivers.add(barcodeReceiver);

				barcode=new ImageView(this);
				barcode.setImageResource(R.drawable.form_imput_barcode);
				barcode.setOnClickListener(new BarcodeClickListener(this,i));
			}

			// In landscape header and field sit side by side, each with zero width and weight 0.5;
			// in portrait both take full width and stack.
			LinearLayout.LayoutParams param = isLandscape
							? new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,0.5f)
							: new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			param.setMargins(6,2,6,2);

		LinearLayout line = new LinearLayout(this);
					 line.setOrientation(isLandscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
					 line.addView(header,param);
			// Three mutually exclusive layouts follow: lookup icon with optional barcode icon,
			// barcode icon alone, or the bare field; in the boxes the field takes all width left
			// by the icons.
			if (softView!=null)
			{
					softView.setPadding(5,0,5,0);

			LinearLayout hbox = new LinearLayout(this);
						 hbox.setOrientation(LinearLayout.HORIZONTAL);
						 hbox.addView(column.getEditText(),new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
						 hbox.addView(softView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
						 if (barcode!=null)
							 hbox.addView(barcode,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));

					line.addView(hbox,param);
			}
			if (softView==null && barcode!=null)
			{
					barcode.setPadding(5,0,5,0);

			LinearLayout hbox = new LinearLayout(this);
						 hbox.setOrientation(LinearLayout.HORIZONTAL);
						 hbox.addView(column.getEditText(),new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
						 hbox.addView(barcode,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));

				line.addView(hbox,param);
			}

			if (softView==null && barcode==null)
				line.addView(column.getEditText(),param);

			groupLayout.addView(line,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			}

			// The last open group is flushed after the loop using the final row's group; with no
			// rows groupLayout stays null and no section is added.
			if (groupLayout!=null && groupLayout.getChildCount()>0)
			{
				String groupName = (groupBean.select(new String[] { formBean.getString("cabid"),String.valueOf(group) }))
										 ? groupBean.getString("group_name")
										 : String.valueOf(group);
				addGroupSection(input,groupName,groupLayout);
			}

		ScrollView scroll = new ScrollView(this);
		scroll.addView(input);

		LinearLayout commandHeader = new LinearLayout(this);
		commandHeader.setOrientation(LinearLayout.HORIZONTAL);
		commandHeader.setBackgroundResource(R.drawable.round_border_darkgray);

		TextView      label    = new TextView(this);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX,label.getTextSize()*1.5f);
		label.setTextColor(Color.WHITE);
		label.setPadding(5,5,5,5);
		label.setText(commandName);

		ImageView img = new ImageView(this);
		img.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);

		// Tapping anywhere on the title bar goes to FinishClickListener.
		commandHeader.setOnClickListener(new FinishClickListener(this));
		commandHeader.setPadding(5,5,5,5);
		commandHeader.setGravity(Gravity.CENTER_VERTICAL);
		commandHeader.addView(label,new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
		commandHeader.addView(img,  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

	RoundButton ok = new RoundButton(this);
							ok.applyColors(Color.parseColor("#92C500"),Color.parseColor("#92C500"),Color.parseColor("#342f2a"));
							ok.setTextSize(TypedValue.COMPLEX_UNIT_PX,ok.getTextSize()*1.5f);
							ok.setTextColor(Color.WHITE);
							ok.setGravity(Gravity.CENTER);
							ok.setText(DICConfig.getLabel("action_ok"));
							ok.setOnClickListener(new ProcessClickListener(this));

		LinearLayout layout = new LinearLayout(this);
					 layout.setOrientation(LinearLayout.VERTICAL);
					 layout.addView(commandHeader,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
					 // Zero height with weight 1 lets the scroll area fill the space between the
					 // title bar and the OK button.
					 layout.addView(scroll,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0,1.0f));

	// The OK button is added and handed to the controller only when the controller reports it
	// needs one.
	if (controller.hasButton())
	{
					 controller.setButton(ok);
					 layout.addView(ok,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
	}

		// The controller is initialized only after every field and the button are registered, and
		// before the layout is shown.
		controller.initialize();
		setContentView(layout);
	}

	/**
	 * Wraps a group's fields in a bordered body under a title row with the label on the left and a
	 * collapse icon on the right; the icon's ToggleClickListener receives the bordered body, which
	 * is also returned. An empty name shows no brackets, and "Totals" shows as "[Totals]".
	 */
	private View  addGroupSection(LinearLayout  layout,String groupName,LinearLayout groupBody)
	{
	LinearLayout groupLayout = new LinearLayout(this);
							 groupLayout.setPadding(10, 10, 10, 10);
							 groupLayout.setBackgroundResource(R.drawable.border_round_header_close);
							 groupLayout.addView(groupBody,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
	// group visual effect
	ImageView collapse = new ImageView(this);
					  collapse.setImageResource(R.drawable.single_row_header_close);
					  collapse.setOnClickListener(new ToggleClickListener(this,groupLayout));
	// group name
	TextView  groupLabel = new TextView(this);
						groupLabel.setGravity(Gravity.CENTER_VERTICAL);
						groupLabel.setPadding(10, 2,2, 2);
						groupLabel.setTextColor(Color.WHITE);
						groupLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD),Typeface.BOLD);
						groupLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,groupLabel.getTextSize()*1.25f);
				groupName = !groupName.equals("") ? "["+groupName+"]" : "";

				groupLabel.setCompoundDrawablePadding(6);
				groupLabel.setText(groupName);

	RelativeLayout  displayLayout = new RelativeLayout(this);
	RelativeLayout.LayoutParams hdr = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	RelativeLayout.LayoutParams img = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							hdr.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							img.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

							displayLayout.addView(groupLabel,hdr);
							displayLayout.addView(collapse,img);

	LinearLayout groupContainer = new LinearLayout(this);
						groupContainer.setOrientation(LinearLayout.VERTICAL);
						groupContainer.setPadding(2, 2,2, 2);
						groupContainer.addView(displayLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
						groupContainer.addView(groupLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

					layout.addView(groupContainer,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));

	return groupLayout;
	}
}
