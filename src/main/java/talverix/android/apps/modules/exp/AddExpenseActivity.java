/*
 * Builds an expense entry screen in code (a RelativeLayout inside a ScrollView) that either
 * records a new expense or shows a stored one, chosen by the "Id" intent extra, and writes the
 * result to the expense table through the content resolver. onCreate lays out the widgets and
 * queues a background load of the expense types, plus a second load of the stored expense when
 * editing. Those tasks, the listeners attached to the views and onActivityResult all feed shared
 * fields (amount, dateMillis, note, categoryCode, imageBytes), which the SAVE menu item reads to
 * insert or update a row. The "Locked" extra leaves the editing listeners off, disables the note
 * and category inputs and hides the menu items.
 */
package talverix.android.apps.modules.exp;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import talverix.android.apps.Constants;
import talverix.android.apps.DbmsProvider;
import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.config.USRConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.BaseActivity;
import talverix.android.apps.modules.pos.cart.payment.CartItem;
import talverix.android.apps.modules.pos.cart.payment.KeypadView;
import talverix.android.apps.modules.pos.ticket.SerialNumberGenerator;
import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.widget.ExpenseDistributionFragment;
import talverix.android.font.BitmapUtils;
import talverix.android.font.ListViewUtils;
import talverix.android.stream.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Fields are written both by background tasks and by UI callbacks; the tasks only hand results to
 * the views from onPostExecute, which runs on the UI thread.
 */
public class AddExpenseActivity  extends BaseActivity{

	/**
	 * Ids given to each widget so the RelativeLayout BELOW and ALIGN rules below can place one
	 * view relative to another; being static, each is computed once and shared by every instance.
	 */
	private static final int amountViewId = ListViewUtils.generateViewId();	
	private static final int categoryLabelId = ListViewUtils.generateViewId();
	private static final int categoryDividerId = ListViewUtils.generateViewId();
	private static final int categoryGroupViewId = ListViewUtils.generateViewId();
	private static final int spacerViewId = ListViewUtils.generateViewId();
	private static final int dateDividerId = ListViewUtils.generateViewId();
	private static final int dateLabelId = ListViewUtils.generateViewId();
	private static final int dateValueId = ListViewUtils.generateViewId();
	private static final int noteLabelId = ListViewUtils.generateViewId();
	private static final int noteInputId = ListViewUtils.generateViewId();
	private static final int imageLabelId = ListViewUtils.generateViewId();
	private static final int imageSpinnerId = ListViewUtils.generateViewId();
	private static final int imageViewId = ListViewUtils.generateViewId();

	TextView amountText;

	TextView dateText;
	TextView noteInput;

	Spinner imageSourceSpinner;
	private RadioGroup categoryGroup; 

	AddExpenseActivity activity;

	/**
	 * Set when expenseId is positive, meaning an existing expense is shown rather than a new one
	 * entered.
	 */
	private boolean editing;
	/**
	 * Only used to build the initial "0.00" amount text.
	 */
	private String amountInteger;
	private String amountDecimals;

	private boolean hasImage;

	/**
	 * Snapshot of the stored row, filled on the background thread by LoadExpenseTask and read by
	 * showExpense on the UI thread.
	 */
	private byte[] loadedImageBytes;
	private String loadedNote;
	private long loadedDate;
	private double loadedAmount;

	/**
	 * Parallel lists filled in cursor order: position j in each describes the same expense type
	 * and becomes radio button id 100 + j.
	 */
	private ArrayList categoryNames;
	private ArrayList categoryColors;
	private ArrayList categoryCodes;
	private ImageView imageView;
	int expenseId;
	/**
	 * Maps an expense_code to its position in the parallel lists, so a stored code can be turned
	 * into radio button id 100 + index.
	 */
	HashMap<String,Integer> categoryIndexByCode;

	private SQLBean expenseTable;


	/**
	 * Current values written by SAVE; imageBytes stays null until a picture is picked in
	 * onActivityResult.
	 */
	String currencySymbol;
	double amount;
	long dateMillis;
	String note;
	String categoryCode;
	private byte[] imageBytes;

	/**
	 * Position of the category to mark checked; -1 means none, as for a new expense or a code
	 * missing from the type table.
	 */
	private int categoryIndex;
	/**
	 * From the "Locked" extra; when true the screen is read only.
	 */
	private boolean locked;

	@Override
	protected void onCreate(Bundle icicle){		

		super.onCreate(icicle,DICConfig.getLabel("menu_activity_expense"),R.drawable.ic_button_activity_expense);

		activity = this;

		categoryNames = new ArrayList();
		categoryCodes = new ArrayList();
		categoryColors = new ArrayList();
		// Today's date parts feed both the initial date text and the starting point handed to the
		// date listener.
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		editing = false;
		expenseId = 0;
		amountInteger = "0";
		amountDecimals = "00";
		note = "";
		dateMillis = 0;
		categoryCode = "OTHE";
		amount = 0.0;
		categoryIndex = -1;
		// dateMillis ends as the current time, so a new expense saved without touching the date is
		// dated at the moment the screen opened.
		dateMillis = cal.getTimeInMillis();

		categoryIndexByCode = new HashMap();

		// The launching intent must carry extras; a missing "Id" reads as 0, which this code
		// treats as a new expense.
		expenseId = getIntent().getExtras().getInt("Id");
		locked = getIntent().getExtras().getBoolean("Locked");

		// Falls back to a single space when the locale has no currency or the currency no symbol.
		currencySymbol = ExpenseDistributionFragment.localeCurrencySymbol(" ");

		try {
			// expenseTable supplies the column labels for the date and note captions further down.
			expenseTable = new SQLBean(Constants.TABLE_EXPENSE );
		} catch (SQLException e) {
			LogUtils.showErrorDialog(this, "", e,true);
		}

		// Its onPostExecute adds buttons to categoryGroup, which is created later in this method;
		// that still works because onPostExecute runs on the UI thread, which onCreate holds until
		// it returns.
		new LoadExpenseTypesTask().execute();

		if (expenseId > 0){
			editing = true;
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);

		final ScrollView sv = new ScrollView(activity);

		RelativeLayout rl = new RelativeLayout(activity);
		rl.setScrollbarFadingEnabled(true);

		amountText = new TextView(activity);
		// Starts as "0.00" plus a space and the currency symbol; showExpense later replaces it for
		// stored expenses.
		amountText.setText(amountInteger + "." + amountDecimals + " " + currencySymbol); 
		amountText.setPadding(20, 0, 0, 0);
		amountText.setId(amountViewId);

		if (!locked){
			amountText.setOnClickListener(new ExpenseAmountClickListener(this));
		}

		RelativeLayout.LayoutParams amountParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		amountParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		amountText.setLayoutParams(amountParams);
		
		amountText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.expenses_size_big_dp));
		amountText.setTypeface(null, Typeface.BOLD);
		// For a new expense the amount keypad opens immediately; the confirm listener receives the
		// keypad's display field so it can read what was typed.
		if (!editing){ // only show this keypad when adding a new expense (not editing)
			
			CartItem item = new CartItem( "CASH","",0,null);

			KeypadView keypad = new KeypadView(activity,item,true);

			final EditText keypadDisplay = keypad.getKeyPadDisplay();

			AlertDialog.Builder keypadDialog = new AlertDialog.Builder(activity);		
			keypadDialog.setView(keypad);
			
			keypadDialog.setPositiveButton(DICConfig.getLabel("action_ok"), new ExpenseAmountConfirmListener(this,keypadDisplay));
			keypadDialog.setNegativeButton(DICConfig.getLabel("action_cancel"), new DialogDismissListener(this));

			AlertDialog dialog = keypadDialog.create();

			// show() has to come first: AlertDialog only builds its buttons once the dialog is
			// shown, so getButton would return null before it.
			dialog.show();
			// 10 dp converted to pixels for the current density, e.g. 20 px on a screen with
			// density 2.0.
			final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics());
			final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			positiveButton.setTextColor(Color.WHITE);
			positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			positiveButton.setPadding(padding, padding, padding, padding);
			positiveButton.setBackgroundResource(R.drawable.btn_light);   
			// MULTIPLY tints the shared light button drawable with the dialog's OK color while
			// keeping its shading.
			positiveButton.getBackground().setColorFilter(activity.getResources().getColor(R.color.dialog_ok_button), PorterDuff.Mode.MULTIPLY);

			final Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			negativeButton.setTextColor(Color.WHITE);
			negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
			negativeButton.setPadding(padding, padding, padding, padding);
			negativeButton.setBackgroundResource(R.drawable.btn_light);   
			negativeButton.getBackground().setColorFilter(activity.getResources().getColor(R.color.dialog_cancel_button), PorterDuff.Mode.MULTIPLY);

		}

		TextView categoryLabel = new TextView(activity);
		categoryLabel.setText(DICConfig.getLabel("exp_category"));
		categoryLabel.setTextColor(Color.WHITE);
		// getDimension returns pixels, and 5 px are taken off for labels; the same size is used by
		// the other captions and by each radio button.
		categoryLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,(getResources().getDimension(R.dimen.expenses_size_dp)-5));
		categoryLabel.setId(categoryLabelId);
		RelativeLayout.LayoutParams categoryLabelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		categoryLabelParams.addRule(RelativeLayout.BELOW,amountText.getId());
		categoryLabel.setLayoutParams(categoryLabelParams);

		TextView categoryDivider = new TextView(activity);
		categoryDivider.setBackgroundColor(Color.parseColor("#555555"));
		categoryDivider.setId(categoryDividerId);
		// A 2-pixel-high full-width view drawn as a grey divider line.
		RelativeLayout.LayoutParams categoryDividerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
		categoryDividerParams.addRule(RelativeLayout.BELOW,categoryLabel.getId());
		categoryDivider.setLayoutParams(categoryDividerParams);


		// The group starts empty; radio buttons arrive from LoadExpenseTypesTask.
		categoryGroup = new RadioGroup(activity);
		categoryGroup.setId(categoryGroupViewId);

		if (!locked){
			categoryGroup.setOnCheckedChangeListener(new CategoryCheckedListener(this));
		}

		// 20 dp in pixels, reused as the top padding of the date and note rows.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		categoryGroup.setPadding(padding, padding, 0, padding);

		RelativeLayout.LayoutParams categoryGroupParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		categoryGroupParams.addRule(RelativeLayout.BELOW,categoryDivider.getId());

		categoryGroup.setLayoutParams(categoryGroupParams);

		// An empty view below the category group that the date divider is anchored to.
		TextView spacer = new TextView(activity);
		spacer.setId(spacerViewId);

		RelativeLayout.LayoutParams spacerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		spacerParams.addRule(RelativeLayout.BELOW,categoryGroup.getId());

		spacer.setLayoutParams(spacerParams);

		TextView dateDivider = new TextView(activity);
		dateDivider.setBackgroundColor(Color.parseColor("#555555"));
		dateDivider.setId(dateDividerId);
		RelativeLayout.LayoutParams dateDividerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
		dateDividerParams.addRule(RelativeLayout.BELOW,spacer.getId());
		dateDivider.setLayoutParams(dateDividerParams);

		TextView dateLabel = new TextView(activity);
		dateLabel.setText(expenseTable.getColumnLabel("expense_date"));
		dateLabel.setPadding(0, padding, 0, 0);
		dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,(getResources().getDimension(R.dimen.expenses_size_dp)-5));
		dateLabel.setId(dateLabelId);
		RelativeLayout.LayoutParams dateLabelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dateLabelParams.addRule(RelativeLayout.BELOW,dateDivider.getId());
		dateLabel.setLayoutParams(dateLabelParams);

		dateText = new TextView(activity);
		dateText.setId(dateValueId);
		dateText.setPadding(0, padding, 0, 0);
		dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(getResources().getDimension(R.dimen.expenses_size_dp)-5));
		// Calendar.MONTH is zero-based, so 1 is added; a January date shows its month as 1 in the
		// day / month / year text.
		String dateString = day + " / " + (month+1) + " / " + year; 
		dateText.setText(dateString);

		if (!locked){
			// The listener gets today's parts as the picker's initial date.
			dateText.setOnClickListener(new DatePickerClickListener(this, year, month,day));
		}
		RelativeLayout.LayoutParams dateValueParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dateValueParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		dateValueParams.addRule(RelativeLayout.BELOW,dateDivider.getId());
		dateText.setLayoutParams(dateValueParams);	

		TextView noteLabel = new TextView(activity);
		noteLabel.setId(noteLabelId);
		noteLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,(getResources().getDimension(R.dimen.expenses_size_dp)-5));
		noteLabel.setText(expenseTable.getColumnLabel("expense_note"));
		noteLabel.setPadding(0, padding, 0, 0);
		RelativeLayout.LayoutParams noteLabelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		noteLabelParams.addRule(RelativeLayout.BELOW,dateLabel.getId());
		noteLabel.setLayoutParams(noteLabelParams);


		noteInput = new EditText(activity);
		noteInput.setId(noteInputId);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(noteInput.getWindowToken(), 0);
		noteInput.setOnClickListener(new FocusFieldClickListener(this));

		// With the note field disabled and no watcher attached, a locked expense's note can only
		// be viewed.
		if (locked){
			noteInput.setEnabled(false);
		}

		noteInput.setLines(2);
		RelativeLayout.LayoutParams noteInputParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		noteInputParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		noteInputParams.addRule(RelativeLayout.BELOW,noteLabel.getId());
		noteInputParams.setMargins(0, 0, 10, 10);
		noteInput.setLayoutParams(noteInputParams);

		if (!locked){
			noteInput.addTextChangedListener(new NoteTextWatcher(this));
		}

		categoryGroup.requestFocus();

		TextView imageLabel = new TextView(activity);
		imageLabel.setId(imageLabelId);
		if (!locked){
			imageLabel.setText(DICConfig.getLabel("exp_selectimg"));
		}
		else{
			imageLabel.setText("IMAGE");
		}
		imageLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,(getResources().getDimension(R.dimen.expenses_size_dp)-5));
		RelativeLayout.LayoutParams imageLabelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageLabelParams.addRule(RelativeLayout.BELOW,noteInput.getId());
		imageLabel.setLayoutParams(imageLabelParams);

		// The spinner stays INVISIBLE in both branches below; INVISIBLE still reserves its space,
		// so the image view anchored under it keeps its place.
		imageSourceSpinner = new Spinner(activity);
		imageSourceSpinner.setId(imageSpinnerId);
		imageSourceSpinner.setVisibility(View.INVISIBLE);
		if (!locked){
			List<String> list = new ArrayList<String>();
			// The blank first entry is the initial selection, so at start the spinner names no
			// image source.
			list.add("");
			list.add("FROM FILE");
			list.add("FROM CAMERA");
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity,
					android.R.layout.simple_spinner_item, list);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			imageSourceSpinner.setAdapter(dataAdapter);
			imageSourceSpinner.setOnItemSelectedListener(new AttachmentSelectedListener(this));
		}
		else{
			imageSourceSpinner.setVisibility(View.INVISIBLE);
		}
		RelativeLayout.LayoutParams imageSpinnerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		imageSpinnerParams.addRule(RelativeLayout.BELOW,imageLabel.getId());
		imageSourceSpinner.setLayoutParams(imageSpinnerParams);

		// Before a picture is chosen the image view is a square placeholder a quarter of the
		// screen width, e.g. 270 px on a 1080 px wide screen.
		imageView = new ImageView(activity);
		imageView.setId(imageViewId);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		imageView.setMinimumHeight(metrics.widthPixels/4);
		imageView.setMinimumWidth(metrics.widthPixels/4);

		imageView.setMaxHeight(metrics.widthPixels/4);
		imageView.setMaxWidth(metrics.widthPixels/4);

		imageView.setImageResource(R.drawable.ic_action_choose_pic);
		if (!locked)
		{
			imageView.setOnClickListener(new PerformClickListener(this));
		}

		RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		imageViewParams.addRule(RelativeLayout.BELOW,imageSourceSpinner.getId());
		imageView.setLayoutParams(imageViewParams);

		// Lets the layout itself hold focus in touch mode.
		rl.setFocusableInTouchMode(true);
		rl.addView(amountText);
		rl.addView(categoryLabel);
		rl.addView(categoryDivider);
		rl.addView(categoryGroup);
		rl.addView(spacer);
		rl.addView(dateDivider);
		rl.addView(dateLabel);
		rl.addView(dateText);
		rl.addView(noteLabel);
		rl.addView(noteInput);
		rl.addView(imageSourceSpinner);
		rl.addView(imageLabel);
		rl.addView(imageView);
		rl.setPadding(20, 0, 10, 0);
		sv.addView(rl);
		this.setContentView(sv);

		// Queued after both the type task and the view tree, so the views that showExpense fills
		// already exist when it runs.
		if (editing){
			new LoadExpenseTask().execute();
		}
	}




	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 (SAVE) and 1 (DELETE) match the cases in onOptionsItemSelected; a locked
		// screen gets neither.
		if (!locked){
			MenuItem m1 = menu.add(0, 0, 0, "SAVE");
			m1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			m1.setIcon(R.drawable.ic_action_content_save);

			if (editing){
				MenuItem m2 = menu.add(2, 1, 2, "DELETE");
				m2.setIcon(R.drawable.ic_action_action_delete);
				m2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {

		switch(mi.getItemId()){


		case 0:{
			Toast.makeText(activity, "saving expense into database", Toast.LENGTH_SHORT).show();

			// User code saved with the row and also used to pick the serial number sequence.
			String userCode = USRConfig.getString("user_code");

			ContentValues values = new ContentValues();


			values.put("user_code", userCode);
			values.put("expense_amount", amount);
			values.put("expense_note", note);
			values.put("expense_date", dateMillis);
			values.put("expense_code", categoryCode);
			// A new row starts with state 0 and its creation time.
			values.put("expense_state", 0);
			values.put("expense_bytes", imageBytes);
			values.put("date_created", System.currentTimeMillis());
			values.put("login_code", DbmsProvider.getPosUserCode(this));

			SerialNumberGenerator sngen;
			try {
				// The next expense number is requested from the generator for this user and table;
				// if that throws, an error dialog is shown and values simply lacks expense_number.
				sngen = new SerialNumberGenerator(userCode,Constants.tableOf(Constants.TABLE_EXPENSE));
				int nextNumber = sngen.nextNumber("0");
				values.put("expense_number", nextNumber);

			} catch (SQLException e){
				LogUtils.showErrorDialog(this, "Error when getting serie number", e,false);	
			}

			// Editing sends only the fields this screen changes, so user, state and creation
			// columns of the stored row stay as they were.
			if (editing){

				ContentValues values1 = new ContentValues();
				values1.put("expense_amount", amount);
				values1.put("expense_note", note);
				values1.put("expense_date", dateMillis);
				values1.put("expense_code", categoryCode);
				// Without a new image the stored receipt is kept.
				if (imageBytes != null)
					values1.put("expense_bytes", imageBytes);


				// Select expense to update
				String selection = "expense_number = ?";
				// The "Id" extra is matched against expense_number, the same column
				// LoadExpenseTask reads by.
				String[] selectionArgs = {String.valueOf(expenseId)};

				// Update expense
				this.getContentResolver().update(Constants.TABLE_EXPENSE, values1, selection, selectionArgs);			

			}
			else{
				this.getContentResolver().insert(Constants.TABLE_EXPENSE, values);
			}

			// The resolver calls return once they complete, so the screen closes after the write.
			this.finish();

			break;
		}
		case 1:{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			// Not cancelable, so the user must pick OK or Cancel to leave the dialog.
			alertDialog.setCancelable(false);
			alertDialog.setPositiveButton(DICConfig.getLabel("action_ok"), new DeleteExpenseListener(this));
			alertDialog.setNegativeButton(DICConfig.getLabel("action_cancel"), new DeleteCancelListener(this));			
			alertDialog.setMessage(DICConfig.getLabel("exp_del"));
			alertDialog.create();
			alertDialog.show();	

			break;
		}
		case android.R.id.home:{

			finish();
			break;
		}
		}
		// Every case, including the handled ones, still passes the item to the base class.
		return super.onOptionsItemSelected(mi);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		Bitmap bmp;

		// A cancelled pick or a result without data changes nothing.
		if (resultCode == RESULT_OK) {
			if (data!=null){
				if (requestCode == 1) {
					// Request code 1 reads the camera's small bitmap from the "data" extra and
					// stores it as PNG; any other code is treated as a picked file given by its
					// content Uri.
					bmp = (Bitmap) data.getExtras().get("data");
					bmp.compress(CompressFormat.PNG, 100, stream);

					imageBytes =  stream.toByteArray();

				} else {

					Uri photoUri = data.getData();
					bmp = null;

					try {

						// The file's bytes are kept as read, in whatever format the file has, and
						// only decoded to get a bitmap for display and scaling.
						StreamUtils.copyStreamClosing(getContentResolver().openInputStream(photoUri), stream);

						imageBytes = stream.toByteArray();

						bmp = BitmapFactory.decodeByteArray(imageBytes, 0,imageBytes.length);

					} catch (IOException e) {

						// If reading fails, bmp stays null and imageBytes keeps whatever it held
						// before.
						LogUtils.showErrorDialog(this, "Error when getting the file image", e,false);


					}

				}
				// A null bitmap, from a failed read or bytes BitmapFactory cannot decode, skips
				// both the shrinking and the preview.
				if (bmp!=null){																			

					// shrink the image until it fits in 1 MB
					while(imageBytes.length > 1024 * 1024){	

						// Each pass scales to 75% of the current height and re-encodes as PNG,
						// e.g. heights 2000, 1500, 1125 until the bytes are at most 1 MB; after
						// one pass the stored bytes are PNG even if the file was not.
						int newHeight = (int)(bmp.getHeight() * 0.75);
						bmp = BitmapUtils.scaleToSize(bmp, newHeight);
						stream.reset();
						bmp.compress(CompressFormat.PNG, 100, stream);
						imageBytes = stream.toByteArray();

					}

					// show the bitmap in the imageView at full width
					imageView.setImageBitmap(bmp);
					// The preview is given square bounds the width of the screen, replacing the
					// quarter-width placeholder size.
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					imageView.setMinimumHeight(metrics.widthPixels);
					imageView.setMaxHeight(metrics.widthPixels);
					imageView.setMinimumWidth(metrics.widthPixels);
					imageView.setMaxWidth(metrics.widthPixels);
				}


			}
		}

	}
	/**
	 * Reads every expense type on a background thread into the parallel lists and the code map,
	 * then builds the radio buttons on the UI thread.
	 */
	private class LoadExpenseTypesTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// get expense types from database
			int index = 0;
			// expense_code is also returned under the alias _id alongside the columns read below.
			Cursor cursor = getContentResolver().query(Constants.TABLE_EXPENSE_TYPE, new String[]{"expense_code _id", "expense_code", "expense_desc", "expense_color"}, null, null,null);

			while (cursor.moveToNext()){

				categoryNames.add(cursor.getString(cursor.getColumnIndexOrThrow("expense_desc")));			
				categoryCodes.add(cursor.getString(cursor.getColumnIndexOrThrow("expense_code")));			
				categoryColors.add(cursor.getString(cursor.getColumnIndexOrThrow("expense_color")));

				// If a code appears twice, the map keeps the later position.
				categoryIndexByCode.put(cursor.getString(cursor.getColumnIndexOrThrow("expense_code")), index);

				index++;
			}
			cursor.close();

			return null;

		}
		@Override
		protected void onPostExecute(Void result){

			populateCategoryButtons(result);
		}



		/**
		 * Builds one radio button per type with id 100 + j, the code as its tag, and the stored
		 * color string as text color; Color.parseColor throws IllegalArgumentException for a
		 * string it cannot parse.
		 */
		protected void populateCategoryButtons(Void result) {

			int catSize = categoryNames.size();
			for (int j = 0; j < catSize; j++) {
				RadioButton rb = new RadioButton(activity);
				rb.setTag(categoryCodes.get(j));
				rb.setText((String) categoryNames.get(j));
				rb.setTextColor(Color.parseColor((String) categoryColors.get(j)));
				int idb = 100 + j;
				rb.setId(idb);
				System.out.println("ID " + idb);
				rb.setPadding(35, 5, 0, 0);
				rb.setTextSize(TypedValue.COMPLEX_UNIT_PX,(getResources().getDimension(R.dimen.expenses_size_dp)-5));
				if(locked){
					rb.setEnabled(false);
				}
				categoryGroup.addView(rb);
				
				// For edits this check and the one in showExpense both run on the UI thread, and
				// whichever runs later sees both the buttons and categoryIndex, so the stored
				// category ends up checked either way.
				if (idb == 100 + categoryIndex) {
					rb.setChecked(true);				
					rb.setTypeface(null, Typeface.BOLD_ITALIC);
				}
			}
		}
	}
	/**
	 * Loads the row whose expense_number equals expenseId into the loaded fields and the current
	 * values, then fills the views on the UI thread.
	 */
	private class LoadExpenseTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// get the expense from database

			Cursor cursor = getContentResolver().query(Constants.TABLE_EXPENSE, new String[]{"user_code _id", "user_code", "expense_number", "expense_note", "expense_amount", "expense_date", "expense_state", "expense_bytes", "expense_code"}, "expense_number = " + expenseId, null,null);
			// Only the first matching row is read; with no match the loaded fields keep their
			// defaults and showExpense shows 0.00.
			if (cursor.moveToNext()){
				loadedAmount = cursor.getDouble(cursor.getColumnIndexOrThrow("expense_amount"));
				// Current values are copied from the row, so SAVE without further changes writes
				// back the same amount, category, date and note.
				amount = loadedAmount;
				categoryCode = cursor.getString(cursor.getColumnIndexOrThrow("expense_code"));
				// categoryIndexByCode is filled by LoadExpenseTypesTask, which onCreate queues
				// before this task. AsyncTask.execute runs tasks one after another on one
				// background thread, so that map is complete before this line runs. A code not in
				// the map leaves categoryIndex at -1.
				Integer storedIndex = categoryIndexByCode.get(categoryCode);
				categoryIndex = (storedIndex == null) ? -1 : storedIndex;
				loadedDate = cursor.getLong(cursor.getColumnIndexOrThrow("expense_date"));
				dateMillis=loadedDate;
				loadedNote = cursor.getString(cursor.getColumnIndexOrThrow("expense_note"));
				note = loadedNote;

				// getBlob returns null for a null column, so hasImage marks only rows that store
				// an image.
				if (cursor.getBlob(cursor.getColumnIndexOrThrow("expense_bytes")) !=null){
					hasImage = true;

					loadedImageBytes = cursor.getBlob(cursor.getColumnIndexOrThrow("expense_bytes"));

					note = loadedNote;

				}


			}
			cursor.close();

			publishProgress();

			return null;

		}

		@Override
		protected void onPostExecute(Void result){

			showExpense(result);
		}



		protected void showExpense(Void result) {

			// Rounds to two decimals, e.g. 12.5 becomes "12.50", with the symbol appended directly
			// and formatting taken from the default locale.
			amountText.setText(String.format("%.2f",loadedAmount) + currencySymbol);

			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(loadedDate);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);


			// Same day / month / year text as onCreate, with the zero-based month shifted by 1.
			dateText.setText(String.valueOf(day + " / " + (month+1) + " / " + year));
			dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX,(getResources().getDimension(R.dimen.expenses_size_dp)-5));
			noteInput.setText(loadedNote);
			noteInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,(getResources().getDimension(R.dimen.expenses_size_dp)-5));

			if (categoryIndex >= 0) {
				// findViewById returns null if the type buttons have not been added yet; in that
				// case the type task's loop checks the button instead.
				RadioButton storedButton = (RadioButton) categoryGroup.findViewById(100 + categoryIndex);
				if (storedButton != null) {
					storedButton.setChecked(true);
					storedButton.setTypeface(null, Typeface.BOLD_ITALIC);
				}
			}

			if (hasImage){
				Bitmap bmp;
				// Only the preview uses the stored bytes; imageBytes stays null, so SAVE leaves
				// the stored image unchanged unless a new one was picked.
				bmp = BitmapFactory.decodeByteArray(loadedImageBytes, 0, loadedImageBytes.length);
				// show the stored image at full width
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				imageView.setMinimumHeight(metrics.widthPixels);
				imageView.setMaxHeight(metrics.widthPixels);
				imageView.setMinimumWidth(metrics.widthPixels);
				imageView.setMaxWidth(metrics.widthPixels);
				imageView.setImageBitmap(bmp);
			}

		}
	}
}
